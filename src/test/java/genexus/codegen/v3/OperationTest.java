/*
 * Checks the procedures generated from operations.yaml. It covers the parm rule and the variable
 * types built from parameters, bodies and responses, and the request code for each parameter
 * location, media type and auth scheme. It also covers the shared CallApi procedure and
 * ApiResponse SDT, the choice of response by status code, and renames that keep names unique.
 * Generation runs once, and most assertions search the procedure source for fragments.
 */
package genexus.codegen.v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class OperationTest {
    private static GeneratorRun run;

    @BeforeClass
    public static void generate() throws Exception {
        run = new GeneratorRun("operations.yaml");
    }

    /**
     * Collapsing whitespace lets fragments match whatever line breaks and indentation the
     * generator writes. Each fragment is checked on its own, so their order in the source is not
     * asserted.
     */
    private static void assertHas(String text, String... parts) {
        String flat = text.replaceAll("\\s+", " ");
        for (String part : parts) {
            assertTrue(part + " in " + flat, flat.contains(part));
        }
    }

    @Test
    public void parmRuleAndVariablesFollowParametersBodiesAndResponses() throws Exception {
        // Inputs come first, then one output per response type, then ApiResponse. Problem serves
        // both the 5XX and the default response yet appears only once.
        assertEquals("parm(in:&itemId, in:&tags, in:&X_Trace, in:&session, in:&ApiResponse_, out:&Item, out:&VarChar, out:&Problem, out:&ApiResponse);",
            run.rule("GetItem.xml"));
        assertEquals("bas:Numeric", run.property("GetItem.xml", "itemId", "ATTCUSTOMTYPE"));
        assertEquals("18", run.property("GetItem.xml", "itemId", "Length"));
        assertEquals("True", run.property("GetItem.xml", "tags", "AttCollection"));
        assertEquals("sdt:Problem", run.property("GetItem.xml", "Problem", "ATTCUSTOMTYPE"));
        assertEquals("sdt:ApiResponse", run.property("GetItem.xml", "ApiResponse", "ATTCUSTOMTYPE"));
        assertEquals("parm(in:&body, out:&ApiResponse);", run.rule("AddShape.xml"));
        assertEquals("sdt:Shape", run.property("AddShape.xml", "body", "ATTCUSTOMTYPE"));
        // A oneOf with a nested allOf: the body and the response keep the outer oneOf's name.
        assertEquals("parm(in:&body, out:&Figure, out:&ApiResponse);", run.rule("AddFigure.xml"));
        assertEquals("sdt:Figure", run.property("AddFigure.xml", "body", "ATTCUSTOMTYPE"));
        assertEquals("True", run.property("ItemApi.xml", "Item", "AttCollection"));
        // Responses typed by an SDT of a module, alone and as a collection.
        assertEquals("parm(in:&body, out:&Box, out:&Part, out:&storeroom, out:&ApiResponse);", run.rule("PutShape.xml"));
        assertEquals("sdt:Box, store", run.property("PutShape.xml", "Box", "ATTCUSTOMTYPE"));
        assertEquals("sdt:Part, store.inventory", run.property("PutShape.xml", "Part", "ATTCUSTOMTYPE"));
        assertEquals("True", run.property("PutShape.xml", "Part", "AttCollection"));
        assertEquals("sdt:storeroom", run.property("PutShape.xml", "storeroom", "ATTCUSTOMTYPE"));
    }

    @Test
    public void requestCarriesPathQueryHeaderAndCookieParameters() throws Exception {
        // ProcessServer picks the server for the key '/items/{itemId} - Get'. The path keeps its
        // {itemId} template, and the value goes into localVarPathParams under the same name. The
        // cookie value is appended to the existing Cookie header rather than replacing it.
        assertHas(run.source("GetItem.xml"),
            "&localVarPath = ProcessServer('/items/{itemId} - Get') + '/items/{itemId}'",
            "&localVarPathParams.Set('itemId', ToJsonFormat(&itemId.ToString()))",
            "For &tagsItem in &tags", ",' + ToJsonFormat(&tagsItem.ToString()))",
            "&localVarHeaderParams.Set('X-Trace', ToJsonFormat(&X_Trace.ToString()))",
            "&localVarHeaderParams.Get('Cookie') + 'session=' + ToJsonFormat(&session.ToString())",
            "CallApi('Get', &localVarPath, &localVarPathParams, &localVarQueryParams, &localVarHeaderParams, &localVarFormParams, &localFileFormParams, &localVarPostBody, &localVarStatusCode, &localVarResponse, &IsSuccess, &HttpMessage)");
    }

    @Test
    public void bodyIsSentAsItsMediaTypeSays() throws Exception {
        // Bodies follow their content type: XML bodies use ToXml, JSON bodies use ToJson, and jwt
        // and AddLabels bodies are sent as the variable itself. The trailing space in "&body "
        // keeps that fragment from matching "&body.ToJson()".
        assertHas(run.source("PutItemsItemId.xml"), "'Content-Type', 'application/xml'", "&localVarPostBody = &body.ToXml()");
        assertHas(run.source("PostTokens.xml"), "'Content-Type', 'application/jwt'", "&localVarPostBody = &body ");
        assertHas(run.source("AddShape.xml"), "'Content-Type', 'application/json'", "&localVarPostBody = &body.ToJson()");
        assertHas(run.source("AddFigure.xml"), "&localVarPostBody = &body.ToJson()", "&Figure.FromJson(&localVarResponse)");
        assertHas(run.source("PutShape.xml"), "'Content-Type', 'application/xml'", "&localVarPostBody = &body.ToXml()");
        assertHas(run.source("AddLabels.xml"), "&localVarPostBody = &body ");
        assertEquals("bas:LongVarChar", run.property("AddLabels.xml", "body", "ATTCUSTOMTYPE"));
        // An operation with form fields fills the form and file parameters and must not assign
        // localVarPostBody at all.
        String upload = run.source("ExecuteApi.xml");
        assertHas(upload, "&localVarFormParams.Set('title', ToJsonFormat(&title.ToString()))",
            "&localFileFormParams.Set('file', &file.GetAbsoluteName())");
        assertFalse(upload, upload.contains("&localVarPostBody ="));
        assertEquals("ext:File", run.property("ExecuteApi.xml", "file", "ATTCUSTOMTYPE"));
    }

    @Test
    public void eachAuthMethodSendsItsCredentialWhereItsSchemeSays() throws Exception {
        // Each credential is read from configuration under its scheme name. API keys go to the
        // query, cookie or header that their scheme names. Basic, bearer and OAuth2 go to
        // Authorization with their prefix, and the OAuth scope appears as a comment.
        assertHas(run.source("GetItem.xml"),
            "&localVarQueryParams.Set('key', ConfigurationManager.GetValue('key_query'))",
            "'sid=' + ConfigurationManager.GetValue('key_cookie')",
            "Set('Authorization', 'Basic ' + ConfigurationManager.GetValue('basic'))",
            "Set('Authorization', 'Bearer ' + ConfigurationManager.GetValue('bearer'))",
            "// Scope read: Reads items", "'Bearer ' + ConfigurationManager.GetValue('oauth')");
        assertHas(run.source("AddShape.xml"), "&localVarHeaderParams.Set('X-Key', ConfigurationManager.GetValue('key_header'))");
        // The readme must describe each scheme on one line, including where an API key is sent and
        // the token URL for OAuth2.
        assertHas(run.text("AuthReadMe.xml", "//Part[@type='babf62c5-0111-49e9-a1c3-cc004d90900a']/Source"), "Scheme key_cookie (apiKey): API key sent in the cookie sid.",
            "Scheme key_query (apiKey): API key sent in the query parameter key.",
            "Scheme key_header (apiKey): API key sent in the header X-Key.",
            "Scheme basic (http): HTTP basic", "Scheme oauth (oauth2): Bearer token", "token URL https://ops.example/token");
    }

    @Test
    public void callApiAndApiResponseCarryTheExchange() throws Exception {
        // CallApi takes the method, path, four parameter collections, file parameters and body. It
        // returns the status, response text, success flag and message.
        assertEquals("parm(in:&localVarHttpMethod, in:&localVarPath, in:&localVarPathParams, in:&localVarQueryParams, in:&localVarHeaderParams, in:&localVarFormParams, in:&localFileFormParams, in:&localVarPostBody, out:&localVarStatusCode, out:&localVarResponse, out:&IsSuccess, out:&HttpMessage);",
            run.rule("CallApi.xml"));
        assertHas(run.source("CallApi.xml"), "&HttpClient.Execute(Upper(&localVarHttpMethod), &localVarPath)",
            "&localVarStatusCode = &HttpClient.StatusCode", "&localVarResponse = &HttpClient.ToString()");
        // ApiResponse must have three items; each operation fills StatusCode, IsSuccess and
        // Message from CallApi's outputs.
        assertEquals(3, run.count("ApiResponse.xml", "//Object[@name='ApiResponse']/Part/Level/Item"));
        assertHas(run.source("GetItem.xml"), "&ApiResponse.StatusCode = &localVarStatusCode",
            "&ApiResponse.IsSuccess = &IsSuccess", "&ApiResponse.Message = &HttpMessage");
    }

    @Test
    public void statusCodeSelectsTheResponseThatIsLoaded() throws Exception {
        // Explicit codes become Case branches, a 5XX range becomes a 500 to 599 bound check, and
        // default becomes Otherwise. Each branch loads its own type, using FromString for text.
        assertHas(run.source("GetItem.xml"), "Do Case Case &localVarStatusCode = 200 // The item &Item.FromJson(&localVarResponse)",
            "Case &localVarStatusCode = 404 // Text &VarChar.FromString(&localVarResponse)",
            "Case &localVarStatusCode >= 500 and &localVarStatusCode <= 599 // Server error &Problem.FromJson(&localVarResponse)",
            "Otherwise // Other &Problem.FromJson(&localVarResponse) EndCase");
        // With only a default response, the response is loaded unconditionally, with neither Case
        // nor If.
        String lonely = run.source("PutItemsItemId.xml");
        assertHas(lonely, "// Default response: Anything &Item.FromJson(&localVarResponse)");
        assertFalse(lonely, lonely.contains("Case") || lonely.contains("If "));
        // ItemApi also writes the raw response to the file ItemApi.response before choosing a
        // branch; even the VarChar of 203 is read with FromJson.
        assertHas(run.source("ItemApi.xml"), "&File.Source = 'ItemApi.response' &File.WriteAllText(&localVarResponse, '')",
            "Case &localVarStatusCode = 202 // Properties &Properties.FromJson(&localVarResponse)",
            "Case &localVarStatusCode = 203 // Names &VarChar.FromJson(&localVarResponse)");
        assertEquals("ext:File", run.property("ItemApi.xml", "File", "ATTCUSTOMTYPE"));
        // A single coded response with nothing to load gives an If with only its comment inside.
        assertHas(run.source("AddShape.xml"), "If &localVarStatusCode = 204 // Done EndIf");
    }

    @Test
    public void operationAndParameterNamesStayUnique() throws Exception {
        assertTrue(run.exists("GetItem.xml") && run.exists("PutItemsItemId.xml"));
        assertTrue(run.exists("ItemApi.xml") && run.exists("Item.xml"));
        assertTrue(run.exists("ExecuteApi.xml") && run.exists("PostTokens.xml"));
        // localVarPath clashes with the generated variable and becomes localVarPathIN. ID clashes
        // with id by case and becomes ID_1. x-id normalizes to x_id, so the real x_id becomes
        // x_id_1. Enum parameters take the operationId prefix, and a case clash adds _1.
        assertEquals("parm(in:&body, in:&localVarPathIN, in:&id, in:&ID_1, in:&x_id, in:&x_id_1, in:&AddLabels_Mode, in:&AddLabels_mode_1, out:&ApiResponse);",
            run.rule("AddLabels.xml"));
        // Each location sends the renamed variable of its own parameter, enums (operationId prefix) too.
        assertHas(run.source("AddLabels.xml"), "Set('localVarPath', ToJsonFormat(&localVarPathIN.ToString()))",
            "&localVarHeaderParams.Set('ID', ToJsonFormat(&ID_1.ToString()))",
            "Set('x-id', ToJsonFormat(&x_id.ToString()))", "Set('x_id', ToJsonFormat(&x_id_1.ToString()))",
            "Set('mode', ToJsonFormat(&AddLabels_mode_1.ToString()))");
    }
}
