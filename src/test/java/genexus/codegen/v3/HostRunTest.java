/*
 * Runs the generator end to end through the host. The first test expects the host's lookup by
 * language name to give GenexusGenerator, and a run on petstore.yaml to write a fixed list of
 * export files, each of which must parse, as must every other XML file the run reports. The second
 * test expects object GUIDs to depend only on the spec: two runs on one spec agree, and a spec
 * with another server differs.
 */
package genexus.codegen.v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import io.swagger.codegen.v3.CodegenConfigLoader;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

public class HostRunTest {
    private static final String OBJECT = "//Object[@name='%s']/@guid";

    @Test
    public void hostFindsGeneratorAndWritesEveryDeclaredFile() throws Exception {
        assertTrue(CodegenConfigLoader.forName("genexus") instanceof GenexusGenerator);
        GeneratorRun run = new GeneratorRun("petstore.yaml");
        for (String name : Arrays.asList("Folders.xml", "CallApi.xml", "ApiResponse.xml", "Modules.xml",
                "ApiBaseUrl.xml", "ToJsonFormat.xml", "Domains.xml", "JsonObject.xml", "ProcessServer.xml",
                "AuthReadMe.xml", "Pet.xml", "GetPet.xml", "AddPet.xml")) {
            assertTrue(name, run.exists(name));
            run.xml(name);
        }
        for (File file : run.files) {
            if (file.getName().endsWith(".xml")) {
                run.xml(file.getName());
            }
        }
    }

    @Test
    public void sameSpecKeepsItsGuidsAndAnotherSpecGetsOthers() throws Exception {
        GeneratorRun first = new GeneratorRun("petstore.yaml");
        GeneratorRun second = new GeneratorRun("petstore.yaml");
        GeneratorRun other = new GeneratorRun("petstore-other-server.yaml");
        String[][] objects = {{"Pet.xml", "Pet"}, {"GetPet.xml", "GetPet"}, {"Folders.xml", "Api"},
            {"Domains.xml", "Pet_status"}};
        for (String[] object : objects) {
            String guid = first.text(object[0], String.format(OBJECT, object[1]));
            // A GUID in canonical text has 36 characters. text() gives "" when the attribute is
            // missing, and two empty strings would pass the equality check below, so this length
            // check catches that case first.
            assertEquals(object[1], 36, guid.length());
            assertEquals(object[1], guid, second.text(object[0], String.format(OBJECT, object[1])));
            assertNotEquals(object[1], guid, other.text(object[0], String.format(OBJECT, object[1])));
        }
    }
}
