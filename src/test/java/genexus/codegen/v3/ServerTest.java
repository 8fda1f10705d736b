/*
 * Checks server handling from servers.yaml. ApiBaseUrl returns the first global server.
 * ProcessServer lists the URLs per operation key, taking operation servers first, then path
 * servers, then global ones. Server variables are read from configuration, and enum variables
 * become domains. A second spec has only operation and path servers.
 */
package genexus.codegen.v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class ServerTest {
    private static GeneratorRun run;

    @BeforeClass
    public static void generate() throws Exception {
        run = new GeneratorRun("servers.yaml");
    }

    @Test
    public void apiBaseUrlReturnsTheFirstServer() throws Exception {
        // The placeholders {region} and {version} are kept as written, not substituted at
        // generation.
        assertEquals("&BaseUrl = 'https://{region}.api.example/{version}'", run.source("ApiBaseUrl.xml").trim());
        assertEquals("parm(out:&BaseUrl);", run.rule("ApiBaseUrl.xml"));
    }

    @Test
    public void eachOperationGetsItsOwnThenItsPathsThenTheGlobalServersInOrder() throws Exception {
        String source = run.source("ProcessServer.xml").replaceAll("\\s+", " ");
        // A key is path plus method, compared in upper case, so 'Put' in PutBeta's call still
        // matches 'PUT'.
        assertTrue(source, source.contains("Case Upper(&OperationKey) = Upper('/alpha - POST')"
            + " &ServerUrls.Add('https://write.api.example') &ServerUrls.Add('https://write2.api.example')"));
        assertTrue(source, source.contains("Case Upper(&OperationKey) = Upper('/beta - "));
        // Both /beta methods share the path's servers in one Case joined by or; the regex accepts
        // either method order.
        assertTrue(source, source.matches(".*Upper\\('/beta - (GET|PUT)'\\) or Upper\\(&OperationKey\\) = Upper\\('/beta - (GET|PUT)'\\)"
            + " &ServerUrls.Add\\('https://beta.api.example'\\) &ServerUrls.Add\\('https://beta2.api.example'\\).*"));
        // Otherwise covers operations with only global servers, listing ApiBaseUrl first, and the
        // first URL of the list is returned.
        assertTrue(source, source.contains("Otherwise // /alpha - GET &ServerUrls.Add(ApiBaseUrl())"
            + " &ServerUrls.Add('https://backup.api.example') EndCase &ServerUrl = &ServerUrls.Item(1)"));
        assertEquals("parm(in:&OperationKey, out:&ServerUrl);", run.rule("ProcessServer.xml"));
        assertTrue(run.source("PutBeta.xml").contains("&localVarPath = ProcessServer('/beta - Put') + '/beta'"));
    }

    @Test
    public void serverVariablesResolveFromSettingsAndEnumsBecomeDomains() throws Exception {
        assertEquals("us:us:us;eu:eu:eu;", run.property("Domains.xml", "TemplateServer_region", "EnumValues"));
        // version has no enum, so it must not become a domain.
        assertEquals(0, run.count("Domains.xml", "//Object[@name='TemplateServer_version']"));
        assertTrue(run.source("ProcessServer.xml").contains("ConfigurationManager.GetValue('TemplateServer_' + &VariableName)"));
    }

    @Test
    public void operationAndPathServersAloneListTheirUrlsAndGiveTheirVariablesDomains() throws Exception {
        GeneratorRun own = new GeneratorRun("servers-own.yaml");
        String source = own.source("ProcessServer.xml").replaceAll("\\s+", " ");
        assertTrue(source, source.contains("Upper('/gamma - POST') &ServerUrls.Add('https://{stage}.write.example')"));
        assertTrue(source, source.contains("Upper('/gamma - GET') &ServerUrls.Add('https://{zone}.gamma.example')"));
        assertEquals("test:test:test;live:live:live;", own.property("Domains.xml", "TemplateServer_stage", "EnumValues"));
        // The expected b before a shows that values are not sorted.
        assertEquals("b:b:b;a:a:a;", own.property("Domains.xml", "TemplateServer_zone", "EnumValues"));
    }
}
