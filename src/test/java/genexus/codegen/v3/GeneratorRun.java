package genexus.codegen.v3;

import io.swagger.codegen.v3.ClientOptInput;
import io.swagger.codegen.v3.DefaultGenerator;
import io.swagger.codegen.v3.config.CodegenConfigurator;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Runs the host's DefaultGenerator with language genexus on a spec of src/test/resources and reads
 * the export files it writes.
 */
class GeneratorRun {
    /**
     * A fresh temporary directory per run, so two runs in one test never read each other's output.
     */
    final File dir;
    final List<File> files;

    GeneratorRun(String spec) throws Exception {
        dir = Files.createTempDirectory("genexus").toFile();
        ClientOptInput input = new CodegenConfigurator()
            .setLang("genexus")
            .setInputSpecURL(new File("src/test/resources/" + spec).getAbsolutePath())
            .setOutputDir(dir.getAbsolutePath())
            .toClientOptInput();
        // Every file the host reports as written; tests walk this list for checks that cover all
        // output.
        files = new DefaultGenerator().opts(input).generate();
    }

    /** Parses an export file, so a file that is not well formed fails the test. */
    Document xml(String name) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(dir, name));
    }

    String text(String name, String xpath) throws Exception {
        // A string XPath yields "" when nothing matches, so tests compare with "" to assert that a
        // property is absent.
        return XPathFactory.newInstance().newXPath().evaluate(xpath, xml(name));
    }

    int count(String name, String xpath) throws Exception {
        return ((NodeList) XPathFactory.newInstance().newXPath().evaluate(xpath, xml(name), XPathConstants.NODESET)).getLength();
    }

    /** The procedure source (part Source) or the parm rule (part Rules) of an export file. */
    String source(String name) throws Exception {
        return text(name, "//Part[@type='528d1c06-a9c2-420d-bd35-21dca83f12ff']/Source");
    }

    String rule(String name) throws Exception {
        return text(name, "//Part[@type='9b0a32a3-de6d-4be1-a4dd-1b85d3741534']/Source");
    }

    /** The named property of an SDT item or a variable, such as ATTCUSTOMTYPE or Length. */
    String property(String name, String element, String property) throws Exception {
        // Matches an element by either lowercase name or Name. When several match, only the first
        // in document order is returned.
        return text(name, String.format("//*[@name='%1$s' or @Name='%1$s']/Properties/Property[Name='%2$s']/Value", element, property));
    }

    boolean exists(String name) {
        // False for a missing file and for a directory.
        return new File(dir, name).isFile();
    }
}
