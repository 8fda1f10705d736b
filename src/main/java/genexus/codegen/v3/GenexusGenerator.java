/*
 * Turns an OpenAPI 3 document into XML files for GeneXus, rendered from mustache templates: SDTs
 * for schemas, one procedure per operation, domains for enums and server variables, and modules
 * for dotted schema names. The codegen framework calls the model hooks first. fromModel and
 * postProcessModels rewrite each model's types, names and domains, while composed schemas (allOf,
 * oneOf, anyOf) are recorded in shared name maps. postProcessAllModels folds those composed names
 * into generated models and then builds levels and modules. The operation hooks then swap composed
 * body and return types for the generated names, and postProcessSupportingFileData adds
 * server-override data. Nearly all state (sdtNames, domains, modules, the composed maps and
 * counters) accumulates on the instance across these hooks, and two depth counters are static.
 */
package genexus.codegen.v3;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import genexus.codegen.GuidHelper;

import io.swagger.codegen.v3.CodegenModel;
import io.swagger.codegen.v3.CodegenOperation;
import io.swagger.codegen.v3.CodegenParameter;
import io.swagger.codegen.v3.CodegenProperty;
import io.swagger.codegen.v3.CodegenResponse;
import io.swagger.codegen.v3.CodegenSecurity;
import io.swagger.codegen.v3.CodegenType;
import io.swagger.codegen.v3.SupportingFile;
import io.swagger.codegen.v3.generators.DefaultCodegenConfig;
import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.Operation;
import io.swagger.v3.oas.models.PathItem;
import io.swagger.v3.oas.models.Paths;
import io.swagger.v3.oas.models.media.ArraySchema;
import io.swagger.v3.oas.models.media.ComposedSchema;
import io.swagger.v3.oas.models.media.MediaType;
import io.swagger.v3.oas.models.media.ObjectSchema;
import io.swagger.v3.oas.models.media.Schema;
import io.swagger.v3.oas.models.parameters.RequestBody;
import io.swagger.v3.oas.models.security.SecurityScheme;
import io.swagger.v3.oas.models.servers.Server;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

/**
 * The class passes templates raw Map<String, Object> bundles and casts them back, so unchecked
 * warnings are silenced for the whole class.
 */
@SuppressWarnings("unchecked")
public class GenexusGenerator extends DefaultCodegenConfig {
    /**
     * Left empty, so modelFileFolder and apiFileFolder both resolve to the output folder when the
     * model and API packages are empty as well.
     */
    protected String sourceFolder = "";
    /**
     * Published to the templates as "apiVersion" by the constructor.
     */
    protected String apiVersion = "3.0.0";
    /**
     * Top-level servers of the spec. The first entry seeds every namespaced GUID, and
     * ServerOverridingInServer removes that first entry from this list in place.
     */
    private List<Server> gxServersLevel;
    /**
     * Path map of the spec, walked by processServerOverriding to find server overrides per
     * operation.
     */
    private Paths gxPaths;
    // Modules
    private List<Module> modules;
    /**
     * Lower-cased names of every model handled by postProcessModels. Operation ids and enum
     * property names are checked against it to avoid clashing with an SDT.
     */
    private HashSet<String> sdtNames;
    /**
     * GeneXus types treated as primitive; a property or parameter of one of these gets baseType
     * "bas".
     */
    private List<String> baseTypes;
    /**
     * Types that get baseType "ext"; anything that is neither base nor ext is treated as an SDT.
     */
    private List<String> extTypes;
    /**
     * getDataType returns these two values unchanged instead of passing them through toModelName.
     */
    private List<String> genexusBaseDomains; // Types that are not supported by the typeMapping directly but are closely related and are present as possible domains in a xpz 
    /**
     * Keyed by the lower-cased model name and holding the model's arrayModelType; the first
     * registration for a name wins.
     */
    private HashMap<String, String> arraySdtNames; // references to arrays of sdts
    // JsonObject
    private JsonObject jsonObject;
    // Domains
    private List<Domain> domains;
    /**
     * Dotted module names found in model class names; getDataTypeAndModuleForSDT matches type
     * prefixes against them.
     */
    private List<String> moduleNames;
    // Name collision
    private List<String> varNames;
    /**
     * Appended to a parameter name that clashes with varNames or with the return type, so
     * "localVarPath" becomes "localVarPathIN".
     */
    private String collisionSuffix = "IN";
    // Composed Models
    private int nameComposedCounter = 0;
    /**
     * Numbers nested composed bodies such as "Pet_AllOfBody_1"; shared by every schema, so numbers
     * are unique but not consecutive per schema.
     */
    private int nameGeneralComposedCounter = 0;
    /**
     * Model bundles built from composed members, keyed by generated name. postProcessAllModels
     * copies them into the output, and entries are dropped once folded into another schema.
     */
    private Map<String, Map<String, Object>> modelsFromComposed = new HashMap<>();
    /**
     * Each allOf name mapped to the ordered names of its members; the AnyOf and OneOf maps below
     * hold the same for the other two kinds.
     */
    private Map<String, List<String>> namesAllOfComposed = new HashMap<>();
    private Map<String, List<String>> namesAnyOfComposed  = new HashMap<>();
    private Map<String, List<String>> namesOneOfComposed  = new HashMap<>();
    /**
     * Kind of the outermost composition for each schema name; a non-null entry is what marks a
     * name as composed elsewhere.
     */
    private Map<String, ComposedElems> composedVarType = new HashMap<>();
    /**
     * Class name to a one-element list of maps such as {"bodyOneOfName": "Pet"}; operations read
     * it to replace composed body and return types.
     */
    private Map<String, List<Map<String, String>>> allComposedSchemas = new HashMap<>();
    // Composed Models Body as property inside other models
    private List<String> nameAllComposedVars = new ArrayList<>();
    /**
     * Class names of models met while no other postProcessModels call was running;
     * postProcessAllModels keeps them even when they are composed.
     */
    private List<String> mainAllowedSchema = new ArrayList<>();
    private List<String> fileMediaTypes;
    /**
     * Nesting depth inside composedSchemasProcess. At 0 a composition keeps its schema's own name;
     * deeper levels get generated names. Static, so it is shared by every instance.
     */
    private static int mainComposedLevel = 0;
    /**
     * Counts nested postProcessModels calls, which happen because composedGenerationCommon calls
     * it; the value 1 means the call did not come from inside another one.
     */
    private static int mainLevelSchema = 0;
    /**
     * Composed names that survive the pruning in postProcessAllModels.
     */
    private List<String> mainComposedNamesAllowed = new ArrayList<>();
    /**
     * Prefix for domains made from server variables: a variable "region" with an enum gives the
     * domain "TemplateServer_region".
     */
    private final String DOMAIN_SERVER_PREFIX = "TemplateServer_";
    // Object Schema declared as composed schema
    private List<Map<String,String>> nestedComposedInsideObjectTypePending = new ArrayList<>();
    /**
     * Composed name to the class name of the model that owns the pending properties queued above.
     */
    private Map<String, String> mappingClassAndComposedNames = new HashMap<>();
    /**
     * Model names holding a map-container property; parameters and responses of those types become
     * LongVarChar.
     */
    private List<String> mapDataTypes = new ArrayList<>();
    /**
     * Enum values that equal one of these after trimming are skipped when building a Domain.
     */
    private List<String> forbiddenCharsForDomain;
    
    /**
     * Copy of components.requestBodies; each inline schema here becomes a "<name>_Body" model in
     * postProcessAllModels.
     */
    private Map<String, RequestBody> requestBodies = new HashMap<>();
    /**
     * Suffix counter for renamed properties; it is reset whenever a model is processed at the
     * outer level.
     */
    private int counterNameRepeatedNamingInModels = 0;

    /**
     * Its constant names are put into keys such as "bodyAllOfName", "IsOneOf" and
     * "bodiesAnyOfName", so renaming a constant changes those keys.
     */
    enum ComposedElems {
        OneOf, 
        AllOf,
        AnyOf
    };
    
    public CodegenType getTag() {
        return CodegenType.CLIENT;
    }

    /**
     * Identifier under which the codegen framework selects this generator.
     */
    public String getName() {
        return "genexus";
    }

    public String getHelp() {
        return "Generates a Genexus client library.";
    }

    /**
     * Overwrites any templateEngine option with mustache after the base options are read, then
     * asks the base class to set the engine.
     */
    @Override
    public void processOpts() {
        super.processOpts();

        additionalProperties.put("templateEngine", "mustache");
        super.setTemplateEngine();
    }

    /**
     * Stores servers, paths and request bodies for later hooks and adds fixed GUIDs for the
     * supporting objects to the template properties.
     */
    @Override
    public void preprocessOpenAPI(OpenAPI api) {
        super.preprocessOpenAPI(api);
        gxServersLevel = api.getServers();
        gxPaths = api.getPaths();
        // Each GUID comes from a GuidHelper namespace plus the first server and a fixed name, so
        // it depends on the first server of the spec.
        additionalProperties.put("apiGuid", this.getNewGuid(GuidHelper.Folder, "Api"));
        additionalProperties.put("modelGuid", this.getNewGuid(GuidHelper.Folder, "Model"));
        additionalProperties.put("clientGuid", this.getNewGuid(GuidHelper.Folder, "Client"));
        additionalProperties.put("baseUrlGuid", this.getNewGuid(GuidHelper.Folder, "ApiBaseUrl"));
        additionalProperties.put("processServerGuid", this.getNewGuid(GuidHelper.Folder, "ProcessServer"));
        additionalProperties.put("authReadMeGuid", this.getNewGuid(GuidHelper.Folder, "AuthReadMe"));
        // A spec without components or without requestBodies throws a NullPointerException here;
        // it is swallowed and the map stays empty.
        try {
            this.requestBodies.putAll(api.getComponents().getRequestBodies());
        } catch(NullPointerException n) {}
    }

    /**
     * Random GUID for values that need no stability, such as property baseNames, new modules and
     * JsonObject.guidProp.
     */
    private String getNewGuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * Joins the first server's string form with the name and hands it to GuidHelper.Create. A null
     * or empty server list, or any failure, prints a warning and returns a random GUID.
     */
    private String getNewGuid(UUID namespace, String name) {
        try {
            return GuidHelper.Create(namespace, gxServersLevel.get(0) + name, false).toString();
        } catch (Exception e) {
            System.err.println("Warning: could not generate deterministic guid for " + name + " Exception:" + e.getMessage());
            return UUID.randomUUID().toString();
        }
    }

    /**
     * Sets template locations and the file mapping (each model and each API becomes one .xml
     * file), fills reserved words and type mappings, and sets up the lookup lists the other
     * methods use.
     */
    public GenexusGenerator() {
        modules = new ArrayList<>();
        moduleNames = new ArrayList<>();
        domains = new ArrayList<>();
        this.sdtNames = new HashSet<>();
        arraySdtNames = new HashMap<>();
        jsonObject = null;
        
        // Every template directory points to "genexus/v3", so custom and embedded templates come
        // from the same place.
        outputFolder = "generated-code/Genexus";
        customTemplateDir = "genexus/v3";
        templateDir = "genexus/v3";
        embeddedTemplateDir = "genexus/v3";
        
        this.modelTemplateFiles.put("model.mustache", ".xml");
        this.apiTemplateFiles.put("api.mustache", ".xml");

        // Empty packages keep model and API files directly in the output folder.
        apiPackage = "";
        modelPackage = "";

        // Compared in lower case and escaped by appending "_", so a schema or operation named
        // "Modules" becomes "Modules_"; the words cover the names of the supporting files and some
        // procedure names.
        this.reservedWords = new HashSet<String>();
        this.reservedWords.add("folders");
        this.reservedWords.add("apiresponse");
        this.reservedWords.add("callapi");
        this.reservedWords.add("processserver");
        this.reservedWords.add("authreadme");
        this.reservedWords.add("modules");
        this.reservedWords.add("apibaseurl");
        this.reservedWords.add("tojsonformat");
        this.reservedWords.add("domains");
        this.reservedWords.add("jsonobject");
        this.reservedWords.add("execute");
        this.reservedWords.add("release");
        this.reservedWords.add("cleanup");
        this.reservedWords.add("initialize");

        additionalProperties.put("apiVersion", apiVersion);

        // Each supporting file is written once at the output root under the fixed XML name given.
        supportingFiles.add(new SupportingFile("folders.mustache","","Folders.xml"));
        supportingFiles.add(new SupportingFile("callApi.mustache","","CallApi.xml"));
        supportingFiles.add(new SupportingFile("apiResponse.mustache","","ApiResponse.xml"));
        supportingFiles.add(new SupportingFile("modules.mustache","","Modules.xml"));
        supportingFiles.add(new SupportingFile("baseURL.mustache","","ApiBaseUrl.xml"));
        supportingFiles.add(new SupportingFile("toJsonFormat.mustache","","ToJsonFormat.xml"));
        supportingFiles.add(new SupportingFile("domains.mustache","","Domains.xml"));
        supportingFiles.add(new SupportingFile("jsonObject.mustache","","JsonObject.xml"));
        supportingFiles.add(new SupportingFile("processServer.mustache","","ProcessServer.xml"));
        supportingFiles.add(new SupportingFile("authReadMe.mustache","","AuthReadMe.xml"));

        // No schema is left out for a Java import: Date, File, Map, List and DateTime are SDTs here.
        this.importMapping.clear();
        // Keys are OpenAPI types and formats in lower case; getDataType tries the format before
        // the type, so ("string", "uuid") yields GUID.
        this.typeMapping.put("integer", "Numeric");
        this.typeMapping.put("uuid", "GUID");
        this.typeMapping.put("long", "Numeric");
        this.typeMapping.put("double", "Numeric");
        this.typeMapping.put("number", "Numeric");
        this.typeMapping.put("float", "Numeric");
        this.typeMapping.put("bigdecimal", "Numeric");
        this.typeMapping.put("string", "VarChar");
        this.typeMapping.put("boolean", "Boolean");
        this.typeMapping.put("date", "Date");
        this.typeMapping.put("datetime", "DateTime");
        this.typeMapping.put("level", "Level");
        this.typeMapping.put("file", "File");
        this.typeMapping.put("byte", "File");
        this.typeMapping.put("binary", "File");
        this.typeMapping.put("base64", "File");
        this.typeMapping.put("bytearray", "File");
        this.typeMapping.put("hostname", "VarChar");
        this.typeMapping.put("ipv4", "VarChar");
        this.typeMapping.put("ipv6", "VarChar");
        // Special mapping for uri/url to Address + Genexus domain
        this.typeMapping.put("uri", "URL,Genexus");
        // Special mapping for email to Email + Genexus domain
        this.typeMapping.put("email", "Email,Genexus");
        // getDataType also publishes a JsonObject support object whenever this mapping is
        // returned.
        this.typeMapping.put("object", "JsonObject");
        //Special mapping for map type
        this.typeMapping.put("map", "Properties");
        // A mapped type in this list gets baseType "bas"; the check is case-sensitive.
        this.baseTypes = new ArrayList<String>(Arrays.asList("Numeric", "VarChar", "LongVarChar", 
            "Boolean", "GUID", "DateTime", "Date"));
        this.extTypes = new ArrayList<String>(Arrays.asList("File", "Properties"));
        // These values pass through getDataType unnormalized and become single-value domain
        // markers in defineDomainsInModelProperty.
        this.genexusBaseDomains = new ArrayList<String>(Arrays.asList("URL,Genexus", "Email,Genexus"));
        // A parameter whose name equals one of these exactly gets collisionSuffix in
        // postProcessOperations and SetCorrectedParamsInGroup.
        this.varNames = new ArrayList<String>(Arrays.asList("HttpMessage", "IsSuccess",  "localFileFormParams", 
            "localVarFormParams", "localVarStatusCode", "localVarResponse", "localVarQueryParams", "localVarPathParams",
            "localVarPath", "ApiResponse"));
        // Matched against the first consumed media type when it is none of the JSON, XML or JWT
        // types.
        this.fileMediaTypes = new ArrayList<String>(Arrays.asList("application/x-www-form-urlencoded", 
            "multipart/form-data", "image/png", "application/pdf", "image/*", "application/octet-stream"));
        //Url addrees forbidden chars added here:
        this.forbiddenCharsForDomain = new ArrayList<String>(Arrays.asList(".", "-"));
    }

    /**
     * Returns the base class's schema type without any container wrapping.
     */
    public String getTypeDeclaration(Schema schema) {
        return getSchemaType(schema);
    }

    /**
     * "my-pet/v2" becomes "my_pet_v2": toVarName replaces the dash and the slash is replaced here.
     */
    private String cleanComposedVar(String var) {
        return toVarName(var).replaceAll("\\/","_");
    }

    @Override
    public String toVarName(String name) {
        // The reserved check runs on the original name, and the dash and space replacements below
        // still apply to the escaped result.
        if (reservedWords.contains(name.toLowerCase())) {
            name = escapeReservedWord(name);
        }

        // "first-name" becomes "first_name" and "pet id" becomes "pet_id".
        return name.replaceAll("-", "_").replaceAll(" ", "_");
    }

    @Override
    public String toParamName(String name) {
        // A reserved name is only escaped, so no character replacement runs on it.
        if (reservedWords.contains(name.toLowerCase())) {
            return escapeReservedWord(name);
        } else {
            // "page.size" becomes "page_size", "$top" becomes "top" and "a&b" becomes "ab".
            return name.replaceAll("-", "_").replaceAll("\\.", "_").replaceAll("\\$", "").replaceAll("&", "");
        }
    }

    /**
     * Follows the base class's import handling for a bundle built here. Each import is resolved
     * through importMapping or toModelImport, null and default includes are dropped, and the
     * sorted result is stored as a list of {"import": name} maps under "imports".
     */
    private Map<String, Object> setImportsInComposedSchema(Set<String> imports, Map<String, Object> modelMaps) {
        final Set<String> importsTemp = new TreeSet<>();
        for (String i : imports) {
            String instantiationType = instantiationTypes().get(i);

            // importMapping is cleared in the constructor, so in practice this falls through to
            // toModelImport.
            String newImport = importMapping().get(i);
            if (newImport == null) {
                newImport = toModelImport(i);
            }
            // Avoid empty import (for instance, if a python dict is imported)
            if (newImport != null && !defaultIncludes().contains(newImport)) {
                importsTemp.add(newImport);
            }
            // Add instantiationType (for instance for a Java HashMap will add also import for HashMap
            if (instantiationType != null && !defaultIncludes().contains(instantiationType)) {
                importsTemp.add(instantiationType);
            }
        }

        List<Map<String, String>> mappedImports = new ArrayList<Map<String, String>>();
        for (String nextImport : importsTemp) {
            Map<String, String> mappedImport = new HashMap<String, String>();
            mappedImport.put("import", nextImport);
            mappedImports.add(mappedImport);
        }

        modelMaps.put("imports", mappedImports);

        return modelMaps;
    }

    /**
     * Drops maps equal to an earlier one and keeps first-occurrence order.
     */
    private List<Map<String, String>> checkAndCleanRepeatedElems(List<Map<String, String>> elems) {
        return elems.stream().distinct().collect(Collectors.toList());
    }

    /**
     * Picks the kind by priority allOf, then oneOf, then anyOf; a schema that has both allOf and
     * oneOf is handled as allOf only, and the AnyOf list may be null.
     */
    private Pair<ComposedElems, List<Schema>> getPairFromComposedSchema(ComposedSchema composedSchema){
        return composedSchema.getAllOf() != null ? 
            new ImmutablePair<ComposedElems, List<Schema>>(ComposedElems.AllOf, composedSchema.getAllOf()) : 
            composedSchema.getOneOf() != null ?
            new ImmutablePair<ComposedElems, List<Schema>>(ComposedElems.OneOf, composedSchema.getOneOf()) : 
            new ImmutablePair<ComposedElems, List<Schema>>(ComposedElems.AnyOf, composedSchema.getAnyOf());
    }


    /**
     * Only schemas with a non-empty allOf lose their parent; oneOf and anyOf models keep what the
     * base class produced.
     */
    @Override
    public CodegenModel fromModel(String name, Schema schema, Map<String, Schema> allSchemas) {
        CodegenModel cm = super.fromModel(name, schema, allSchemas);
        // OpenAPI importers are built with the idea in mind that composed types declared with a 'composed + ref' should be implemented as interfaces rather than
        // using using a 'xx extends Base_class'. At the moment general templates builder does not support 'composed' on templates so here all declared models with
        // composed are forced as interfaces (parent == null) and allows Genexus builder use our 'IsInterface' var. 
        if (schema instanceof ComposedSchema) {
            ComposedSchema composedSchema = (ComposedSchema) schema;
            // Check here if AllOf exists
            if(composedSchema.getAllOf() != null && !composedSchema.getAllOf().isEmpty()) {
                cm.parent = null;
                cm.parentSchema = null;
            }
        }
        return cm;
    }

    /**
     * For an inline member schema. The first call of the run gives "From_Composed_1", and the
     * model is built with domains suppressed and without the missing-type pass.
     */
    private String composedGenerationCommon(Boolean doNotAddDomain, Schema schema){
        this.nameComposedCounter++;
        // The counter is incremented before use, so names start at 1.
        String generatedName =  "From_Composed_" + this.nameComposedCounter;
        composedGenerationCommon(doNotAddDomain, schema, generatedName, null, null);
        return generatedName;
    }

    /**
     * Builds a one-model bundle shaped like the framework's, runs fromModel and postProcessModels
     * on it, and stores it in modelsFromComposed under the given name, replacing any earlier
     * bundle of that name.
     */
    private void composedGenerationCommon(Boolean doNotAddDomain, Schema schema, String name, Map<String, Map<String, String>> checkNullDataTypeMissingTypes, Map<String,Object>processedModels){
        Map<String, Object> nestedComposedSubModels = new HashMap<>();
        nestedComposedSubModels.put("package", modelPackage());
        List<Object> modelsGenerated = new ArrayList<>();
        Map<String, Object> modelGenerated = new HashMap<>();
        modelGenerated.put("schema", schema);
        Map<String, Schema> modelGeneratedMap = new HashMap<>();
        // Only this schema is offered to fromModel as the set of all schemas.
        modelGeneratedMap.put(name, schema);
        CodegenModel cm = fromModel(name, schema,  modelGeneratedMap);
        // Only postProcessComposedSchemas passes processed models. First the types collected by
        // checkNullDataTypes are applied, then any property still untyped is looked up in the
        // member models.
        if(processedModels != null) {
            addDataTypeIfMissingInComposed(cm, checkNullDataTypeMissingTypes);
            CheckAndSetLastDataTypeControl(cm, processedModels);
        }
        // The flag is present only while postProcessModels runs, so inline members get no enum
        // domains; it is removed afterwards so it does not reach the templates.
        if(doNotAddDomain) {
            cm.getVendorExtensions().put("do-not-add-domain", true);
        }
        Set<String> allImports = new LinkedHashSet<String>();
        allImports.addAll(cm.imports);
        setImportsInComposedSchema(allImports, nestedComposedSubModels);
        modelGenerated.put("model", cm);
        modelGenerated.put("importPath", toModelImport(cm.classname));
        modelsGenerated.add(modelGenerated);
        nestedComposedSubModels.put("models", modelsGenerated);
        // This nested call raises mainLevelSchema above 1, so the generated model is not added to
        // mainAllowedSchema.
        postProcessModels(nestedComposedSubModels);
        if(doNotAddDomain) {
            cm.getVendorExtensions().remove("do-not-add-domain");
        }
        nestedComposedSubModels.put("classname", toModelName(name));
        // Global template values are copied into the bundle because it is rendered like a
        // framework model.
        nestedComposedSubModels.putAll(additionalProperties());
        this.modelsFromComposed.put(name, nestedComposedSubModels);
    }

    /**
     * Resolves each member to a model name: nested compositions recurse one level deeper, inline
     * schemas get a From_Composed name, and $refs use the schema name. The member list is stored
     * under the composition's name in the map for its kind. Example: Pet oneOf [$ref Cat,
     * allOf[...]] stores namesOneOfComposed["Pet"] = ["Cat", "Pet_AllOfBody_1"] and returns
     * [{"bodyOneOfName": "Pet"}].
     */
    private List<Map<String, String>>  composedSchemasProcess(Pair<ComposedElems, List<Schema>> composedData, String schemaName) {
        List<Schema> schemaData = composedData.getRight();
        ComposedElems composedContainer = composedData.getLeft();
        List<Map<String, String>> composedNames = new ArrayList<>();
        List<String> schemaNames = new ArrayList<>();
        List<String> justNames = new ArrayList<>();
        for (Schema elem: schemaData) {
            if(elem instanceof ComposedSchema) {
                // The depth is raised around the recursion so the nested composition gets a
                // generated name instead of the schema name.
                mainComposedLevel++;
                // Nested composed declaration
                List<Map<String, String>> result = composedSchemasProcess(getPairFromComposedSchema((ComposedSchema) elem), schemaName);
                mainComposedLevel--;
                // A nested call returns one map whose only value is its generated name; that name
                // becomes a member here.
                for(Map<String, String> m : result ) {
                    for(String s : m.keySet()){
                        schemaNames.add(m.get(s));
                    }
                }
            }
            // Inline schema declaration
            else if( elem.get$ref() == null) {
                String name = composedGenerationCommon(true, elem);
                schemaNames.add(name);
            // Normal composed declaration with refs
            } else {
                // Only the "#/components/schemas/" prefix is removed; a ref into another section
                // keeps its full text.
                String name = elem.get$ref().replaceFirst("#/components/schemas/","");
                schemaNames.add(cleanComposedVar(name));
                // Raw lower-cased ref names, used below to see whether a nested composition refers
                // back to the schema that contains it.
                justNames.add(name.toLowerCase());
            }
        }
        // Set after the nested declarations, which share the schema name, so the outer kind wins.
        composedVarType.put(schemaName, composedContainer);
        Map<String, String> map = new HashMap<>();
        // If this is main composed declaration preserves the same name avoiding gerenal name declaration
        String sfx = composedContainer.toString();
        String composedName;
        // A nested composition gets "<schema>_<Kind>Body_<n>"; if it refers to its own schema by
        // ref, that schema name is also kept in the output.
        if( mainComposedLevel > 0){
            this.nameGeneralComposedCounter++;
            composedName = String.format("%1$s_%2$sBody_%3$d", schemaName, sfx, this.nameGeneralComposedCounter);
            if(justNames.contains(schemaName.toLowerCase())) {
                mainComposedNamesAllowed.add(schemaName);
            }
        }
        else {
            // The outer composition keeps the schema name, so the model generated for it replaces
            // the framework model of the same name.
            composedName = schemaName;
            mainComposedNamesAllowed.add(composedName);
        }
        nameAllComposedVars.add(composedName);
        // For example "bodyAnyOfName" maps to the composition's name; getFullComposedName and
        // operations read it with the same key pattern.
        map.put(String.format("body%sName", sfx), composedName);
        composedNames.add(map);
        if(composedContainer == ComposedElems.AllOf)
            namesAllOfComposed.put(composedName, schemaNames);
        else if(composedContainer == ComposedElems.AnyOf)
            namesAnyOfComposed.put(composedName, schemaNames);
        else
            namesOneOfComposed.put(composedName, schemaNames);
        return composedNames;
    }

    /**
     * Returns the first name stored under "body<Kind>Name" for the given kind, or null when no map
     * has that key.
     */
    private String getFullComposedName(List<Map<String, String>> composedNames, ComposedElems composedElem) {
        for (Map<String, String> m : composedNames ) {
            if (m.get(String.format("body%sName", composedElem)) != null)
                return m.get(String.format("body%sName", composedElem));
        }
        return null;
    }

    /**
     * Records the model name so parameters and responses typed with it also become LongVarChar,
     * and stores the map property itself as long text.
     */
    private String getModelMapDataType(String className){
        this.mapDataTypes.add(className);
        return "LongVarChar";
    }

    /**
     * Copies an enum model's values onto its first property and flags it, so
     * defineDomainsInModelProperty later turns the property into a Domain.
     */
    private void defineDomainInModel(CodegenModel cm, String name) {
        if (cm.getIsEnum() && cm.allowableValues.get("values") != null && ((List) cm.allowableValues.get("values")).size() > 0) {
            // Push list of values to "enum" for Native OpenAPI Gen
            cm.getAllVars().get(0)._enum = (List) cm.allowableValues.get("values");
            cm.getAllVars().get(0).getVendorExtensions().put("x-is-enum", true);
        }
    }

    /**
     * Returns the normalized name, with a counter suffix only when normalizing changed the name
     * and another property already has the result. Properties "first-name" and "first_name" with
     * the counter at 0 give "first_name_1" for the first one.
     */
    private String normalizeNameAndChangeRepeated(String name, List<CodegenProperty> allProperties){
        String normalizedName = normalizeName(name);
        if (!normalizedName.equalsIgnoreCase(name) && allProperties.stream().filter(_prop -> 
            _prop.name.equalsIgnoreCase(normalizedName)).count() >= 1) {
            this.counterNameRepeatedNamingInModels ++ ;
            return normalizedName + "_" + this.counterNameRepeatedNamingInModels;
        } else {
            return  normalizedName;
        }
    }

    // This pre-loads potential enums as Domains and make sdt parent level dependencies
    public Map<String, Object> postProcessModels(Map<String, Object> objs) {
        // Do not process models with composed schemas
        if(objs.get("x-is-composed-model") == null || !(boolean)objs.get("x-is-composed-model")) {
            // Raised for each call and lowered at the end, so nested calls from
            // composedGenerationCommon see values above 1.
            mainLevelSchema++;
            List<Object> models = (List<Object>) objs.get("models");
            // The bundle GUID is derived from the string form of its models list.
            objs.put("guid", this.getNewGuid(GuidHelper.SDT, models.toString()));
            // One level GUID is shared by every model in this bundle and is handed to the
            // templates through allowableValues.
            String levelGuid = this.getNewGuid(GuidHelper.SDTLevel, models.toString());
            for (Object _mo : models) {
                String composedName = null;
                Map<String, Object> mo = (Map<String, Object>) _mo;
                CodegenModel cm = (CodegenModel) mo.get("model");
                // A model named like a mapped type (for example a schema "Date") gets "_"
                // appended, and the lower-cased pair "date" to "date_" is recorded so response
                // types can follow the rename.
                if(typeMapping.containsKey(cm.getName().toLowerCase()) || 
                    typeMapping.containsKey(cm.getClassname().toLowerCase())) {
                    this.conflictNamingWithGXDatatypes.put(cm.classname.toLowerCase(), cm.classname.toLowerCase() + "_");
                    cm.name += "_";
                    cm.classname += "_";
                }
                
                // Only outer-level models are remembered as allowed, and the rename counter
                // restarts for each of them.
                if( mainLevelSchema ==  1){
                    this.mainAllowedSchema.add(cm.getClassname());
                    this.counterNameRepeatedNamingInModels = 0;
                }    
                
                if(mo.get("schema") instanceof ComposedSchema) {
                    ComposedSchema composedSchema = (ComposedSchema) mo.get("schema");
                    Pair<ComposedElems, List<Schema>> composedData = getPairFromComposedSchema(composedSchema);
                    // Registers the composition names and stores the one-element name list under
                    // the class name for the operation hooks.
                    List<Map<String, String>> composedNames = checkAndCleanRepeatedElems(composedSchemasProcess(composedData, cm.getClassname()));
                    allComposedSchemas.put(cm.getClassname(), composedNames);
                    composedName = getFullComposedName(composedNames, composedData.getLeft());
                        
                } 
                // Map from property name to generated composed name: for object schemas the
                // composed properties, for arrays of composed items the item body, otherwise null.
                Map<String, String> nestedComposeInObjectSchema = mo.get("schema") instanceof ObjectSchema ?
                getNestedComposedInObjectSchema((ObjectSchema) mo.get("schema"), cm) : ((mo.get("schema") instanceof ArraySchema && ((ArraySchema) mo.get("schema")).getItems() != null && 
                                 ((ArraySchema) mo.get("schema")).getItems() instanceof ComposedSchema) ? 
                                 getNestedComposedInArraySchema((ArraySchema) mo.get("schema"), cm) : null );
                // Names derive from the possibly suffixed class name, so "Date_" also names the
                // SDT "Date_".
                cm.name = toVarName(cm.classname);
                // "PetOwner" becomes the description "Pet Owner".
                cm.description = descriptionFromName(cm.classname); // Suggested property
                if (cm.allowableValues == null){
                    cm.allowableValues = new LinkedHashMap<String, Object>();
                }
                
                // Every model of the bundle carries the same level GUID, read by the templates
                // from allowableValues.
                cm.allowableValues.put("levelGuid", levelGuid);
                String currentSdtName = cm.name.toLowerCase();
                if(!sdtNames.contains(currentSdtName)){
                    sdtNames.add(currentSdtName);
                }
                // Only the first array model registered under a name is kept.
                if (cm.getIsArrayModel() && !arraySdtNames.containsKey(currentSdtName)){
                    arraySdtNames.put(currentSdtName, cm.arrayModelType);
                }
                // A model without vars (a primitive alias) receives one property of its own type
                // here.
                addPropertiesToModel(cm);
                // A free-form "{}" model with no vars and no type gets one "object" property,
                // which the type mapping below turns into JsonObject.
                if (cm.modelJson.matches("\\{[ ]*}") && (cm.allVars == null || cm.allVars.size() == 0)
                    && (cm.dataType == null)) {
                    if(cm.allVars == null) {
                        cm.allVars = new ArrayList<>();
                    }
                    CodegenProperty property = new CodegenProperty();
                    property.name = cm.name;
                    property.datatype = "object";
                    cm.allVars.add(property);
                }
                // For enum string Types at model level. Replace name of enum class for property method type
                if (cm.dataType != null && cm.dataType.equalsIgnoreCase("string") && cm.allVars != null && cm.allVars.size() == 1 && 
                    (cm.getVendorExtensions().get("do-not-add-domain") == null || !(boolean)cm.getVendorExtensions().get("do-not-add-domain"))) {
                    // Single-property string models whose enum values exist are pushed toward a
                    // Domain on that property.
                    defineDomainInModel(cm, cm.getName());
                }
                for(CodegenProperty var:cm.allVars){
                    var.description = descriptionFromName(var.name);
                    // The type is chosen in order: the generated name for a hidden nested composed
                    // property, LongVarChar for a map container, the property's own type and
                    // format for object models, the property type with the model's type as format
                    // for others; File stays as is. An untyped "object" property resolves to
                    // JsonObject.
                    var.datatype =  var.getVendorExtensions().get("is-hidden-nested-composed") != null && (boolean)var.getVendorExtensions().get("is-hidden-nested-composed") ? 
                    nestedComposeInObjectSchema.get(var.baseName) : var.getVendorExtensions().get("x-is-map-container") != null && (boolean)var.getVendorExtensions().get("x-is-map-container") ? 
                    getModelMapDataType(cm.getName())  : (cm.dataType != null && cm.dataType.equalsIgnoreCase("object")) ? 
                    getDataType(var.datatype, var.dataFormat) : (var.datatype != null && !var.datatype.equalsIgnoreCase("File")) ? getDataType(var.datatype, cm.dataType)
                    : var.datatype;
                    // Fixes composed null data types at model level
                    if(var.datatype == null) {
                        // Properties of a composed model with no type are queued with the
                        // composition's name, or VarChar when none was found, and typed after all
                        // models exist.
                        if (mo.get("schema") instanceof ComposedSchema ){
                            Map<String,String> nestedComposedInsideObjectType = new HashMap<String,String>();
                            nestedComposedInsideObjectType.put(var.baseName, composedName == null ? "VarChar" : composedName);
                            nestedComposedInsideObjectTypePending.add(nestedComposedInsideObjectType);
                            mappingClassAndComposedNames.put(composedName, cm.getClassname());
                        // Free/Open Form schemas to be mapped as JsonObject types 
                        } else {
                            // Only a property with no format at all becomes JsonObject; one with a
                            // format keeps a null type.
                            if(var.dataFormat == null || var.dataFormat == "" ) {
                                var.datatype = getDataType("JsonObject", ""); // This returns the JsonObject class instance
                            }
                        }
                    }
                    // The JSON name is saved before baseName is overwritten, so the idJsonName
                    // property can still be emitted.
                    String jsonName = var.baseName != null ? var.baseName : var.name;
                    // From here on baseName holds a random GUID, so nothing below may match on the
                    // JSON name through it.
                    var.baseName = getNewGuid();
                    var.baseType = "";
                    var.example = null;
                    if(cm.getVendorExtensions().get("do-not-add-domain") == null ||
                        !(boolean)cm.getVendorExtensions().get("do-not-add-domain")) {    
                        // Domains run before renaming so the domain name uses the current property
                        // name and the "d_" prefix is kept.
                        defineDomainsInModelProperty(var,  cm.getName());
                    }
                    // The new name is computed after domains are defined, so a "d_" prefix stays,
                    // and applied only after complexType is built.
                    String newPropertyName = normalizeNameAndChangeRepeated(var.name, cm.allVars);
                    // Collections first turn "List" into the item type, and the classification
                    // then decides bas, ext or sdt from that item type.
                    defineCollectionsInModel(var, cm);
                    defineVarTypeInModel(var);
                    // complexType is built from the current name and type and only then extended
                    // with the idJsonName property.
                    var.complexType = defineComplexType(var, cm);
                    // When the name differs from the JSON name, the JSON name is kept as idJsonName.
                    // "first-name" is sent as first-name but named first_name in the SDT.
                    if(!var.name.equals(newPropertyName) || !jsonName.equals(var.name)) {
                        // The original JSON name is kept so serialization still uses it while the
                        // SDT uses the normalized name.
                        var.complexType += extraJsonNameProperties(jsonName);
                        var.name = newPropertyName;
                    }
                }
            }
            // Domains are republished after every bundle, so templates always see the full list
            // gathered so far.
            additionalProperties.put("domains", this.domains);
            mainLevelSchema--;
        }
        return objs;
    }
    
    /**
     * For an array model whose items are composed. The items are processed one level deep under
     * "<model>_inner", so they get a generated body name that becomes the array's item type.
     */
    private Map<String, String> getNestedComposedInArraySchema(ArraySchema modelSchema, CodegenModel cm) {
        String nestedModelNameProcess = "";
        if (modelSchema.getType().equalsIgnoreCase("array")){
            nestedModelNameProcess = cm.name + "_inner";
            mainComposedLevel++;
            // The depth is raised so the items never take the "<model>_inner" name itself but a
            // generated one such as "Pets_inner_OneOfBody_3".
            List<Map<String, String>> nestedComposedSubModelsNames = checkAndCleanRepeatedElems(composedSchemasProcess(getPairFromComposedSchema((ComposedSchema) modelSchema.getItems()), nestedModelNameProcess));
            mainComposedLevel--;
            String composedType =  "body%sName";
            // The kind is chosen here in the order allOf, anyOf, oneOf to build the same
            // "body<Kind>Name" key composedSchemasProcess wrote.
            composedType = String.format(composedType, (((ComposedSchema)modelSchema.getItems()).getAllOf() != null ? 
                        ComposedElems.AllOf : ((ComposedSchema)modelSchema.getItems()).getAnyOf() != null ? ComposedElems.AnyOf :  ComposedElems.OneOf));
            // Stored under the generated name so operations that return this body can find its
            // composed names.
            this.allComposedSchemas.put(nestedComposedSubModelsNames.get(0).get(composedType), nestedComposedSubModelsNames);
            cm.arrayModelType = nestedComposedSubModelsNames.get(0).get(composedType);
            Map<String,String> arrayParent = new HashMap<>();
            arrayParent.put(nestedComposedSubModelsNames.get(0).get(nestedModelNameProcess), nestedComposedSubModelsNames.get(0).get(composedType));
            return arrayParent;
        } 
        return null;
    }


    /**
     * For each property of an object model that is itself composed. The matching var is flagged as
     * hidden nested composed, the composition is processed one level deep under the property name,
     * and the property name is mapped to the generated body name. Composed properties with no
     * matching var are skipped.
     */
    private Map<String, String> getNestedComposedInObjectSchema(ObjectSchema modelSchema, CodegenModel cm) {
        String nestedModelNameProcess = "";
        if (modelSchema.getType().equalsIgnoreCase("object") && modelSchema.getProperties() != null){
            Map<String, String>  allNestedComposedInside = new HashMap<>();
            for(String modelProperty : modelSchema.getProperties().keySet()){
                if(modelSchema.getProperties().get(modelProperty) instanceof ComposedSchema) {
                    CodegenProperty property = null;
                    nestedModelNameProcess = modelProperty;
                    try {
                        // Matched by JSON name first, then by property name, since either may
                        // differ from the schema key.
                        property = cm.getAllVars().stream().filter(cv -> cv.baseName.equalsIgnoreCase(modelProperty)).findFirst().get();
                    } catch(NoSuchElementException e) {
                            try {
                                property = cm.getAllVars().stream().filter(cv -> cv.name.equalsIgnoreCase(modelProperty)).findFirst().get();
                            } catch(NoSuchElementException e2) {}
                    }
                    if (property != null) {
                        // The flag makes postProcessModels take the property's type from the
                        // returned map.
                        property.getVendorExtensions().put("is-hidden-nested-composed", true);
                        mainComposedLevel++;
                        List<Map<String, String>> nestedComposedSubModelsNames = checkAndCleanRepeatedElems(composedSchemasProcess(getPairFromComposedSchema((ComposedSchema)modelSchema.getProperties().get(modelProperty)), nestedModelNameProcess));
                        mainComposedLevel--;
                        // Stored under the property name, so operations referencing that name find
                        // the composition.
                        this.allComposedSchemas.put(nestedModelNameProcess, nestedComposedSubModelsNames);
                        String composedType =  "body%sName";
                        allNestedComposedInside.put(nestedModelNameProcess, nestedComposedSubModelsNames.get(0).get(String.format(composedType, (((ComposedSchema) modelSchema.getProperties().get(modelProperty)).getAllOf() != null ? 
                        ComposedElems.AllOf : ((ComposedSchema) modelSchema.getProperties().get(modelProperty)).getAnyOf() != null ? ComposedElems.AnyOf :  ComposedElems.OneOf))));
                    }
                } 
            }
            return allNestedComposedInside;
        }
        return null;
    }

    /**
     * The property's own JSON (the model's, for a property the generator added) is parsed for its
     * first format. oneOf/anyOf models also get XML and JSON include properties that skip null
     * members. Any failure returns null.
     */
    private String defineComplexType(CodegenProperty var, CodegenModel cm){
        // Line breaks are removed before Jackson parses the text.
        String complexString = (var.jsonSchema != null ? var.jsonSchema : cm.modelJson).replaceAll("(\\r|\\n)", "");
        ObjectMapper mapper = new ObjectMapper();
        try {
            JsonNode json = mapper.readTree(complexString);
            // findValuesAsText searches the whole tree, so a nested format can be the first one
            // found.
            List<String> propertyTypes = json.findValuesAsText("format");
            // Non-list properties use the first format (VarChar with "password" gives Length 256
            // plus IsPassword) or their own type. Lists pass the complexType, so a "matrix" adds
            // the two-dimension property.
            String complexType = ((!var.datatypeWithEnum.equals("List") && !var.datatypeWithEnum.equals("array") && !var.datatype.equals("List") ? 
                (propertyTypes != null && !propertyTypes.isEmpty() ? extraProperties(var.datatype, propertyTypes.get(0), json) : extraProperties(var.datatype, var.datatype, json)):
                extraProperties(var.datatype, var.complexType)));
            if (composedVarType.get(cm.getClassname()) != null && (composedVarType.get(cm.getClassname()) == ComposedElems.OneOf || composedVarType.get(cm.getClassname()) == ComposedElems.AnyOf)) {
                complexType += "<Property><Name>idXmlInclude</Name><Value>idXmlIncludeNotNull</Value></Property><Property><Name>idJsonInclude</Name>" +   
                                "<Value>idJsonNoProperty</Value></Property>";
            }
            return complexType;
        } catch(Exception e) {
            return null;
        }
    }

    @Override
    public Map<String, Object> postProcessSupportingFileData(Map<String, Object> objs) {
        // The server-override entries are added before the domain list so any domains for server
        // variables are already included.
        processServerOverriding(objs);
        // Server and parameter domains reach Domains.xml also when the spec has no schemas.
        objs.put("domains", this.domains);
        return objs;
    }

    /**
     * Sorts every operation, named "<path> - <METHOD>" such as "/pets - GET", into three groups:
     * servers on the operation, servers on its path, or neither. It then writes template entries
     * for each group and domains for enum server variables at operation, path and global level.
     * Global domains are built before ServerOverridingInServer, which removes the first global
     * server, so that server's variables are still included.
     */
    private Map<String, Object> processServerOverriding(Map<String, Object> objs) {
        List<String> opIDWithOutOverride = new ArrayList<>();
        Map<Integer, List<String>> pathsOPID = new HashMap<>();
        Map<Integer, List<Server>> pathsOPsURL = new HashMap<>();
        List<String> opIdsOverriding = new ArrayList<>();
        Map<String, List<Server>> opsOverriding = new HashMap<>();
        // Starts at -1 so the first path gets 0 after the increment.
        int pathNumber = -1;
        for (String pathGX : gxPaths.keySet()){
            PathItem pathItem = gxPaths.get(pathGX);
            // Paths are numbered 0..n-1 in key order, but only paths with overrides get entries.
            pathNumber++;
            // Keyed by method name in a HashMap, so the order of operations within a path follows
            // hash order rather than spec order.
            Map<String, Operation> ops = new HashMap<>();
            getAllOpsInPath(pathItem, ops);

            for(String method : ops.keySet()) {
                Operation op = ops.get(method);
                String opName = pathGX + " - " + method;
                // Override at the operation level
                if(op.getServers() != null) {
                    // The operation's own servers take priority over path servers.
                    opIdsOverriding.add(opName.trim());
                    opsOverriding.put(opName.trim(), op.getServers());
                // Override at the path level   
                } else if (pathItem.getServers() != null) {
                    // Path servers are stored once per path number; later operations of the same
                    // path only add their names.
                    if(pathsOPsURL.get(pathNumber) == null) {
                        pathsOPsURL.put(pathNumber, pathItem.getServers());
                    }
                    if(pathsOPID.get(pathNumber) == null) {
                        List<String> newOPName = new ArrayList<>();
                        newOPName.add(opName.trim());
                        pathsOPID.put(pathNumber, newOPName);
                    } else {
                        pathsOPID.get(pathNumber).add(opName.trim());
                    }
                // No override at all 
                } else {
                    opIDWithOutOverride.add(opName.trim());
                }
            }
        }
        // Generates and append overriding at the operation level
        ServerOverridingInOperations(objs, opIdsOverriding, opsOverriding);
        // Check and generates new domains for overriding
        for(String opKey : opsOverriding.keySet()) {
            GenerateDomainsForServerVars(objs, opsOverriding.get(opKey));
        }
        // Generates and append overriding at the path level
        ServerOverridingInPaths(objs, pathsOPID, pathsOPsURL);
        // Check and generates new domains for overriding
        for(Integer pathIndex : pathsOPsURL.keySet()) {
            // Path-level domains come after operation-level ones; a variable name already present
            // keeps its first Domain because domains compare by name.
            GenerateDomainsForServerVars(objs, pathsOPsURL.get(pathIndex));
        }
        // Generates Domains at level server
        GenerateDomainsForServerVars(objs, gxServersLevel);

        // Generates and append overriding server level for operations that don't alter servers, paths nor application server
        ServerOverridingInServer(objs, opIDWithOutOverride);
        return objs;
    }

    /**
     * Each server variable with a non-empty enum becomes a VarChar domain
     * "TemplateServer_<variable>". A variable without an enum throws a NullPointerException that
     * is swallowed, and a Domain with no usable values is skipped.
     */
    private void GenerateDomainsForServerVars(Map<String, Object> objs, List<Server> servers) {
        for(Server s : servers) {
            if(s.getVariables() != null) {
                for(String varKey : s.getVariables().keySet()){
                    try {
                        if(!s.getVariables().get(varKey).getEnum().isEmpty()) {
                            try {
                                Domain d  = new Domain(DOMAIN_SERVER_PREFIX + varKey, "VarChar", s.getVariables().get(varKey).getEnum());
                                // Domains compare by name only, so the same variable on another
                                // server does not add a second domain.
                                if(!this.domains.contains(d)) {
                                    this.domains.add(d);
                                }
                            } catch(Exception e) {}
                        }
                    } catch(NullPointerException e) {}
                }
            }
        }
    }

    /**
     * Fills the map with the operations present, keyed "GET", "PUT" and so on, and returns the
     * same map.
     */
    private Map<String, Operation> getAllOpsInPath(PathItem pathItem, Map<String, Operation> ops) {
        if(pathItem.getGet() != null){
            ops.put(PathItem.HttpMethod.GET.toString(), pathItem.getGet());
        }
        if(pathItem.getPut() != null){
            ops.put(PathItem.HttpMethod.PUT.toString(), pathItem.getPut());
        }
        if(pathItem.getPost() != null){
            ops.put(PathItem.HttpMethod.POST.toString(), pathItem.getPost());
        }
        if(pathItem.getDelete() != null){
            ops.put(PathItem.HttpMethod.DELETE.toString(), pathItem.getDelete());
        }
        if(pathItem.getOptions() != null){
            ops.put(PathItem.HttpMethod.OPTIONS.toString(), pathItem.getOptions());
        }
        if(pathItem.getHead() != null){
            ops.put(PathItem.HttpMethod.HEAD.toString(), pathItem.getHead());
        }
        if(pathItem.getPatch() != null){
            ops.put(PathItem.HttpMethod.PATCH.toString(), pathItem.getPatch());
        }
        if(pathItem.getTrace() != null){
            ops.put(PathItem.HttpMethod.TRACE.toString(), pathItem.getTrace());
        }
        return ops;
    }

    /**
     * The first operation without an override and the first global server are the primary entries.
     * The rest are listed as extras. The global server list must be non-empty; both lists are
     * changed in place, which also shrinks the list stored from the spec.
     */
    private Map<String, Object> ServerOverridingInServer(Map<String, Object> objs, List<String> opIDWithOutOverride){
        // When every operation has servers of its own or of its path, none is listed here.
        if(!opIDWithOutOverride.isEmpty()) {
            // The first operation without an override becomes the primary entry, and the rest are
            // listed as extras below.
            objs.put("firstServerProcName", opIDWithOutOverride.remove(0));
        }
        List<Object> moreProcServNames = new ArrayList<>();
        for(String servLevelName : opIDWithOutOverride) {
            Map<String, Object> nextServerProcNameMapped = new HashMap<>();
            nextServerProcNameMapped.put("MoreServerProcName", servLevelName);
            moreProcServNames.add(nextServerProcNameMapped);
        }
        objs.put("AreMoreServerProcName", moreProcServNames);

        // Removes the primary server from the stored spec list, so the remaining entries are the
        // extra hosts.
        gxServersLevel.remove(0);
        List<Object> areMoreHostsServer = new ArrayList<>();
        for(Server gxServerLevel : gxServersLevel) {
            Map<String, Object> nextHostsLevel = new HashMap<>();
            nextHostsLevel.put("MoreHostsServer", gxServerLevel.getUrl());
            areMoreHostsServer.add(nextHostsLevel);
        }
        objs.put("AreMoreHostsServer", areMoreHostsServer);
        return objs;
    }


    /**
     * For each path with servers, the first operation is the primary entry and the rest are
     * extras; the first URL is primary and the other URLs are extras. The operation lists are
     * shortened in place, while the server lists are not.
     */
    private Map<String, Object> ServerOverridingInPaths(Map<String, Object> objs, Map<Integer, List<String>> pathsOPIDWithOverride, Map<Integer, List<Server>> pathsURLS){
        List<Object> allPaths = new ArrayList<>();
        for(int i : pathsOPIDWithOverride.keySet()) {
            Map<String, Object> pathOverride = new HashMap<String, Object>();
            Map<String, Object> pathMap = new HashMap<>();
            pathMap.put("PathServerProcName", pathsOPIDWithOverride.get(i).get(0));
            // Removing the primary makes the loop below list only the other operations of the
            // path.
            pathsOPIDWithOverride.get(i).remove(0);
            List<Object> areOtherPathServerOverride = new ArrayList<>();
            for(String opName : pathsOPIDWithOverride.get(i)){
                Map<String, Object> nextPathOverrideMap = new HashMap<>();
                nextPathOverrideMap.put("OtherPathServerOverride",  opName);
                areOtherPathServerOverride.add(nextPathOverrideMap);
            }
            pathMap.put("AreOtherPathServerOverride", areOtherPathServerOverride);
            pathMap.put("PathURL", pathsURLS.get(i).get(0).getUrl()); 
            List<Object> areMorePathsURL = new ArrayList<>();
            // subList from 1 skips the primary URL; a single-server path gives an empty extras
            // list.
            for(Server url: pathsURLS.get(i).subList(1, pathsURLS.get(i).size())) {
                Map<String, Object> nextPathURL = new HashMap<>();
                nextPathURL.put("MorePathURL", url.getUrl());
                areMorePathsURL.add(nextPathURL);
            }
            pathMap.put("AreMorePathsURL", areMorePathsURL);
            pathOverride.put( "PathServerOverride", pathMap);
            allPaths.add(pathOverride);
        }
        objs.put("PathsServerOverride", allPaths);
        return objs;
    }


    /**
     * Each override lists its first URL as primary and the rest as extras. The server lists are
     * left whole, so the domains of their variables are generated afterwards.
     */
    private Map<String, Object> ServerOverridingInOperations(Map<String, Object> objs, List<String> opNamesWithOverride, Map<String, List<Server>> opsOverriding){
        List<Object> allOperations = new ArrayList<>();
        for(String opOverride : opNamesWithOverride) {
            Map<String, Object> opMap = new HashMap<>();
            Map<String, Object> opsOverrideMap = new HashMap<>();
            opsOverrideMap.put("OperationProcName", opOverride);
            // Each override list is known to be non-empty, because an operation only gets here
            // when getServers is non-null; an empty list would throw.
            opsOverrideMap.put("OperationURL", opsOverriding.get(opOverride).get(0).getUrl()); 
            List<Object> moreOperationsURL = new ArrayList<>();
            for(Server url: opsOverriding.get(opOverride).subList(1, opsOverriding.get(opOverride).size())) {
                Map<String, Object> nextURL = new HashMap<>();
                nextURL.put("MoreOperationURL", url.getUrl());
                moreOperationsURL.add(nextURL);
            }
            opsOverrideMap.put("MoreOperationsURL", moreOperationsURL);
            opMap.put("OperationOverride", opsOverrideMap);
            allOperations.add(opMap);
        }
        objs.put("OperationsOverride", allOperations);
        return objs;
    }


    /**
     * addOperationToGroup puts each operation in its own group, so the first entry is the only
     * one. A body whose base type is composed is taken off the framework's parameters and flagged
     * with its kind and body names; composed response and return types are replaced by the
     * generated body name.
     */
    @Override
    public Map<String, Object> postProcessOperationsWithModels(Map<String, Object> objs, List<Object> allModels) {
        CodegenOperation op = (CodegenOperation)((List<Object>)((Map<String, Object>) objs.get("operations"))
            .get("operation")).get(0);
        this.CorrectRepeatedNamesInParams(op);
        if(op.bodyParams.size() > 0){
            // A copy is iterated because the cleanup removes entries from bodyParams.
            for(CodegenParameter bp : new ArrayList<>(op.bodyParams)){
                if(this.composedVarType.get(bp.baseType) != null){
                    this.bodyAutoGeneratedCleanUp(op, bp.baseType);
                    op.getVendorExtensions().put(String.format("Is%1$s", this.composedVarType.get(bp.baseType).toString()) , true);
                    // For example "bodiesOneOfName" receives the list such as [{"bodyOneOfName":
                    // "Pet"}] stored for the type.
                    op.getVendorExtensions().put(String.format("bodies%1$sName", this.composedVarType.get(bp.baseType).toString()) , this.allComposedSchemas.get(bp.baseType));
                }
            }
        }
        if(op.returnType != null && !op.returnType.isEmpty() && op.responses.size() > 0) {
            for(CodegenResponse rp : new ArrayList<>(op.responses)){
                if(this.composedVarType.get(rp.dataType) != null){
                    // For a return type "Pet" that is oneOf, this reads
                    // allComposedSchemas["Pet"][0]["bodyOneOfName"], which is "Pet" for an outer
                    // composition.
                    rp.dataType = this.allComposedSchemas.get(rp.dataType).get(0).get(String.format("body%1$sName", this.composedVarType.get(rp.dataType).toString()));
                }
            }
            if(this.composedVarType.get(op.returnType) != null){
                op.returnType = this.allComposedSchemas.get(op.returnType).get(0).get(String.format("body%1$sName" ,this.composedVarType.get(op.returnType).toString()));
            }
        }
        return objs;
    }

    /**
     * Every later parameter whose name equals an earlier one, ignoring case, gets "_1" appended.
     * The counter restarts per pair, so names "id", "id", "ID" end as "id", "id_1" and "ID_1_1":
     * the third clashes first with "id" and then with "id_1".
     */
    private void CorrectRepeatedNamesInParams(CodegenOperation op) {
        List<CodegenParameter> params = op.getAllParams();
        for(int i = 0; i < params.size(); i++) {
            for(int z = i+1; z < params.size(); z++) {
                int counter = 0;
                if(params.get(i).paramName.equalsIgnoreCase(params.get(z).paramName)) {
                    counter++;
                    String repeatedName = params.get(z).paramName;
                    params.get(z).paramName += "_" + counter;
                    // The vendor flags decide which location list holds the copy to rename; with
                    // no flag set, the form list is used.
                    boolean isPathParam = params.get(z).getVendorExtensions().get("x-is-path-param") != null && (Boolean)params.get(z).getVendorExtensions().get("x-is-path-param");
                    boolean isBodyParam = params.get(z).getVendorExtensions().get("x-is-body-param") != null && (Boolean)params.get(z).getVendorExtensions().get("x-is-body-param");
                    boolean isQueryParam = params.get(z).getVendorExtensions().get("x-is-query-param") != null && (Boolean)params.get(z).getVendorExtensions().get("x-is-query-param");
                    boolean isHeaderParam = params.get(z).getVendorExtensions().get("x-is-header-param") != null && (Boolean)params.get(z).getVendorExtensions().get("x-is-header-param");
                    boolean isCookieParam = params.get(z).getVendorExtensions().get("x-is-cookie-param") != null && (Boolean)params.get(z).getVendorExtensions().get("x-is-cookie-param");
                    List<CodegenParameter> fullParams = isPathParam ? op.getPathParams() : isBodyParam ? op.getBodyParams() : isQueryParam ? op.getQueryParams() : isHeaderParam ? op.getHeaderParams() : isCookieParam ? op.getCookieParams() : op.getFormParams();
                    // The location lists and requiredParams hold copies of the parameter, found by its
                    // JSON, as their names may differ (an enum has no operationId prefix there) or repeat.
                    for(CodegenParameter coPa : fullParams) {
                        if (Objects.equals(coPa.jsonSchema, params.get(z).jsonSchema)) {
                            coPa.paramName += "_" + counter;
                            break;
                        }
                    }
                    // Aditional control in case of isBadyParams(will appear inside bodyparams too)
                    if(isBodyParam && op.bodyParam.paramName.equals(repeatedName)){
                        // op.bodyParam is a separate copy of the body parameter, so it is renamed
                        // too when it still has the old name.
                        op.bodyParam.paramName += "_" + counter;
                    }
                    // Aditional control in case requiredParams
                    for(CodegenParameter coPa: op.getRequiredParams()){
                        if(Objects.equals(coPa.jsonSchema, params.get(z).jsonSchema)){
                            coPa.paramName += "_" + counter;
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes the first body parameter and the first entry in allParams whose type matches the
     * composed base type, and moves op.bodyParam to the next body parameter or null.
     */
    private void bodyAutoGeneratedCleanUp(CodegenOperation op, String baseType) {
        if(op.bodyParam.baseType.equalsIgnoreCase(baseType)) {
            op.bodyParam = null;
        }
        for(CodegenParameter bp : op.bodyParams){
            if(!bp.baseType.equalsIgnoreCase(baseType)) continue;
            // Removing and then breaking right away stops the for-each before it steps over the
            // changed list.
            op.bodyParams.remove(bp);
            if(op.bodyParam != null && op.bodyParam.dataType.equalsIgnoreCase(baseType)) {
                op.bodyParam = op.bodyParams.size() > 0 ? op.bodyParams.get(0) : null; 
            }
            break;
        }
        for(CodegenParameter ap : op.allParams){
            if(ap.dataType.equalsIgnoreCase(baseType)) {
                op.allParams.remove(ap);
                break;
            }
        }
    }
    
    /**
     * Each operation gets its own group, keyed by its id. The first letter is upper-cased and dots
     * are dropped, so "pets.list" becomes "Petslist". A duplicate id is rebuilt from method and
     * path, and an id equal to an SDT name or reserved word gets "Api", so "pet" next to a model
     * "Pet" becomes "PetApi".
     */
    @Override
    public void addOperationToGroup(String tag, String resourcePath, Operation operation,
                                    CodegenOperation co, Map<String, List<CodegenOperation>> operations) {
        co.operationId = (co.operationId.substring(0,1).toUpperCase() + co.operationId.substring(1)).replace(".", "");
        if (operations.get(co.operationId) != null) {
            co.operationId = createNewTag(co);
        } else {
            co.operationId = sanitizeName(co.operationId);
        }
        if(this.sdtNames.contains(co.operationId.toLowerCase()) || this.reservedWords.contains(co.operationId.toLowerCase())) {
            co.operationId += "Api";
        }
        List<CodegenOperation> opList = new ArrayList<CodegenOperation>();
        opList.add(co);
        operations.put(co.operationId, opList);
}


    /**
     * Builds a name from method and path. "GET" with "/pet_store/{id}" gives "Get", "PetStore" and
     * "Id", joined as "GetPetStoreId", because braces are dropped, each segment is capitalized and
     * each underscore is removed and the next letter raised.
     */
    private String createNewTag(CodegenOperation co){
        String path = co.path.replaceAll("\\{", "");
        path = path.replaceAll("\\}", "");
        String newNameVerbPath = co.httpMethod.substring(0,1) + co.httpMethod.substring(1).toLowerCase() + "/" + path;
        String[] pathsNames = newNameVerbPath.split("/");
        StringBuilder newName = new StringBuilder();
        // The root path yields "root" followed by the method, such as "rootGet".
        if ("/".equals(path)) { //default to root path
            newName.append("root");
        }
        for (String resourceName : pathsNames) {
            if (resourceName.length() > 0) {
                resourceName = initialCaps(resourceName);
                while(resourceName.contains("_")){
                    int index = resourceName.indexOf("_");
                    resourceName = resourceName.substring(0, index)+ resourceName.substring(index + 1, index + 2).toUpperCase() + resourceName.substring(index + 2);
                }
            }
            newName.append(resourceName);
        }
        return sanitizeName(newName.toString());
    }

    @Override
    public String sanitizeName(String name) {
        // "{id}" turns into "_id" before the base sanitizing runs.
        return super.sanitizeName(name.replaceAll("\\{", "_").replaceAll("\\}", ""));
    }
    
    /**
     * A blank operationId is built from the method and the capitalized path segments split on
     * braces, slashes and dashes: "get" with "/pets/{petId}" gives "GetPetsPetId". The generated
     * id is also printed to standard output.
     */
    protected String getOrGenerateOperationId(Operation operation, String path, String httpMethod) {
        String operationId = operation.getOperationId();
        if (StringUtils.isBlank(operationId)) {
            operationId = httpMethod.substring(0, 1).toUpperCase() + httpMethod.substring(1).toLowerCase();
            String[] paths = null;
            if (path.contains("{") || path.contains("/") || path.contains("-")) {
                paths = path.split("[\\{\\}/-]");
            } 
            for (String segment : paths) {
                if(segment.isEmpty())
                    continue;
                operationId += segment.substring(0,1).toUpperCase() + segment.substring(1);                    
            }
            System.out.println("Empty operationId found for path: " + httpMethod + " " + path + ". Renamed to auto-generated operationId: " + operationId);
        } else {
            // initialCaps leaves names with two or more uppercase characters together as they appear in the api
            operationId = initialCaps(operationId);
        }

        return operationId;
    }

    /**
     * Removes interface models whose names start with "OneOf", "AnyOf" or "AllOf", so they are not
     * emitted as interfaces. A copy is iterated so removal is allowed, and a model without
     * interface models throws a NullPointerException that is ignored.
     */
    private Map<String, Object> checkAndRemoveComposedInterfaceModel(Map<String,Object> obj) {
        for (Map<String, Object> _mo : (List<Map<String, Object>>) obj.get("models")) {
            CodegenModel cm = (CodegenModel) _mo.get("model");
            try{
                for(CodegenModel interfaceModel : new ArrayList<CodegenModel>(cm.getInterfaceModels())) {
                    if(interfaceModel.name.startsWith("OneOf") || interfaceModel.name.startsWith("AnyOf") || 
                        interfaceModel.name.startsWith("AllOf")) {
                        cm.getInterfaceModels().remove(interfaceModel);
                    }
                }
            } catch (NullPointerException e) {
                // Nothing
            }
        }
        return obj;
    }


    /**
     * Folds one member name into the schema being built. A name that is neither a processed model
     * nor a generated one, or whose model is composed, is expanded through its own members.
     * Otherwise the member's properties and required list are copied in and the result is typed
     * "object", so allOf [Base{id}, From_Composed_1{name}] gives one object with id and name.
     */
    private Schema generateSchemeForComposedSchemas(Schema schema, String nestedComposedSubModelName, Map<String, Object> objs) {
        if(objs.get(nestedComposedSubModelName) == null && this.modelsFromComposed.get(nestedComposedSubModelName) == null){
            schema = nestedComposed(schema, nestedComposedSubModelName, objs);
        } else {
            // Processed models in objs are preferred over bundles generated from composed members.
            Schema nestedModel = (Schema) ((List<Map<String, Object>>) ((Map<String, Object>) (objs.get(nestedComposedSubModelName)== null ? 
                this.modelsFromComposed.get(nestedComposedSubModelName) : objs.get(nestedComposedSubModelName))).get("models")).get(0).get("schema");
            if (nestedModel instanceof ComposedSchema){                 
                schema = nestedComposed(schema, nestedComposedSubModelName, objs);
            } else {
                // Control for array of properties declared as a ref
                if(nestedModel instanceof ArraySchema && ((ArraySchema )nestedModel).getItems() != null &&
                 ((ArraySchema )nestedModel).getItems() instanceof ComposedSchema ) {
                    // The array model takes the member name as its type, so the copied property
                    // refers to that name.
                    nestedModel.type(nestedComposedSubModelName);
                }

                try {
                    // Keys compare case-insensitively, so "Id" and "id" collapse and the later
                    // member's schema wins.
                    Map<String, Schema> nestedModelConverted = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                    if(nestedModel.getProperties() != null){
                        nestedModelConverted.putAll(nestedModel.getProperties());
                    } else {
                        // A member without properties, such as an array or primitive, is added as
                        // a single property named after the member.
                        nestedModelConverted.put(nestedComposedSubModelName, nestedModel);
                    }
                    if(schema.getProperties() == null) { 
                        schema.setProperties(nestedModelConverted);
                    } else {
                        schema.getProperties().putAll(nestedModelConverted);
                    }
                } catch(NullPointerException e) {
                    // Nothing
                }

                try {
                    //Use ArrayList because this causes excepction sometimes if read and write to the list at the same time
                    ArrayList<String> nestedModelRequiredAttrs = new ArrayList<>(nestedModel.getRequired());
                    if (schema.getRequired() == null) { 
                        schema.setRequired(nestedModelRequiredAttrs);
                    } else {
                        schema.getRequired().addAll(nestedModelRequiredAttrs != null ? nestedModelRequiredAttrs : null);
                    }

                } catch(NullPointerException e) {
                    // Nothing
                }
                // The merged result is always an object schema, whatever the members' types were.
                schema.setType("object");
                // Here we clear nested already generated main composed models;
                try {
                    // The member's own generated bundle is dropped so it is not emitted besides
                    // the merged model.
                    this.modelsFromComposed.remove(nestedComposedSubModelName);
                } catch(NullPointerException e){}
            }
        }
        return schema;
    }

	/**
	 * Expands a composed name by folding each of its members into the schema, looking the name up
	 * in the allOf, anyOf and oneOf maps in that order. A name in none of them leaves the list
	 * null, which is caught and reported on standard error.
	 */
	private Schema nestedComposed(Schema schema, String nestedComposedSubModelName, Map<String, Object> objs) {
        try {
            List<String>  compNames = this.namesAllOfComposed.get(nestedComposedSubModelName) != null ? 
                this.namesAllOfComposed.get(nestedComposedSubModelName) : this.namesAnyOfComposed.get(nestedComposedSubModelName) != null ? 
                this.namesAnyOfComposed.get(nestedComposedSubModelName) : this.namesOneOfComposed.get(nestedComposedSubModelName);
            for (String s : compNames) {
                schema = generateSchemeForComposedSchemas(schema, s, objs);
            }
        } catch(NullPointerException e) {
            System.err.println("OpenApi import building error: " + nestedComposedSubModelName + " may not be defined in the input file.");
        }
        // Clean composed aggregators after replaced by the final generated body schema
        try {
            // Once expanded, the composed name is removed from its map, so a later lookup for the
            // same name does not expand it again.
            // Names are never mapped to null, so a null remove means the name is not in that map.
            if (this.namesAllOfComposed.remove(nestedComposedSubModelName) == null && this.namesAnyOfComposed.remove(nestedComposedSubModelName) == null) {
                // Reached only when neither the allOf nor the anyOf map held the name.
                this.namesOneOfComposed.remove(nestedComposedSubModelName);
            }
        } catch(NullPointerException e) {}
        return schema;
    }

    /**
     * Sets the type on the first model of the owning bundle.
     */
    private void AddMissingDataType(String missingDataType, String name, Map<String, Object> objs){
        AddMissingDataTypeInModel(missingDataType, name, (CodegenModel) ((List<Map<String, Object>>) objs.get("models")).get(0).get("model"));
        
    }
    

    /**
     * Only the first property whose name matches, ignoring case, receives the type.
     */
    private void AddMissingDataTypeInModel(String missingDataType, String name, CodegenModel cm) {
        for (CodegenProperty prop : cm.getAllVars()) {
            if (name.equalsIgnoreCase(prop.getName())) {
                prop.setDatatype(missingDataType);
                break;
            }
        }
    }
    

    /**
     * Resolves the queued untyped properties. Each is searched for in the composition's members in
     * order, and the first member property with the same name gives its type both to the owning
     * model and to the returned map. Example: "color" in Pet oneOf [Cat{color: VarChar}, Dog]
     * gives {"Pet": {"color": "VarChar"}}. It reads the composed maps, so it has to run before
     * folding removes entries from them.
     */
    private Map<String, Map<String, String>> checkNullDataTypes(Map<String,Object> objs) {
        // This map contains a key for the name of the composed across all main composed schemas
        // The inner map contains all variables names that have no assigned type
        Map<String, Map<String, String>> checkNullDataTypeMissingTypes = new HashMap<>();

        for (Map<String,String> nestedComposedInsideObjectType : this.nestedComposedInsideObjectTypePending) {
            for (String variableName : nestedComposedInsideObjectType.keySet()) {
                String composedName = nestedComposedInsideObjectType.get(variableName);
                // The list for the composition is taken from the allOf, anyOf or oneOf map, in
                // that order.
                List<String> schemaNames = this.namesAllOfComposed.get(composedName) != null ? this.namesAllOfComposed.get(composedName) : this.namesAnyOfComposed.get(composedName) != null ? this.namesAnyOfComposed.get(composedName) : this.namesOneOfComposed.get(composedName);
                Boolean isConsumed = false;
                // Here enters with composed names
                for (String composedSchemaName : schemaNames) {
                    // These are all props inside composeds
                    for(CodegenProperty propComposed : ((CodegenModel)((List<Map<String,Object>>) ((Map<String, Object>) (objs.get(composedSchemaName) != null ? objs.get(composedSchemaName) : this.modelsFromComposed.get(composedSchemaName))).get("models")).get(0).get("model")).allVars) {
                        if(variableName.equalsIgnoreCase(propComposed.getName())){
                            isConsumed = true;
                            // The owning model is found through the class name recorded with the
                            // composed name.
                            AddMissingDataType(propComposed.getDatatype(), variableName, (Map<String, Object>) objs.get(mappingClassAndComposedNames.get(composedName)));
                            Map<String, String> missingTypeNamesTmp = checkNullDataTypeMissingTypes.get(composedName) == null ? new HashMap<>() : checkNullDataTypeMissingTypes.get(composedName) ;
                            missingTypeNamesTmp.put(propComposed.getName(), propComposed.getDatatype());
                            checkNullDataTypeMissingTypes.put(composedName, missingTypeNamesTmp);
                            break;
                        }
                    }
                    // The first member that has the property wins; later members are not searched.
                    if(isConsumed) break;
                }
            }
        }
        return checkNullDataTypeMissingTypes;
    }

    /**
     * Applies the types collected by checkNullDataTypes to the generated model named like the
     * composition; each name sets only the first matching property.
     */
    private void addDataTypeIfMissingInComposed(CodegenModel cm, Map<String, Map<String, String>> checkNullDataTypeMissingTypes) {
        if(checkNullDataTypeMissingTypes.get(cm.getName()) != null) {
            Map<String, String> missingTypes = checkNullDataTypeMissingTypes.get(cm.getName());
            for(String name: missingTypes.keySet()) {
                for(CodegenProperty var: cm.getAllVars()){
                    if(var.getName().equalsIgnoreCase(name)){
                        var.setDatatype(missingTypes.get(name));
                        break;
                    }
                }
            }
        }
    }

    /**
     * Gives any property still untyped the type of the same-named property in the first member
     * model that has one. A member missing from the processed models is skipped. Without a match
     * the property becomes VarChar with baseType "bas".
     */
    private void CheckAndSetLastDataTypeControl(CodegenModel cm, Map<String,Object>processedModels) {
        List<String> schemaNames = this.namesAllOfComposed.get(cm.getName()) != null ? this.namesAllOfComposed.get(cm.getName()) : this.namesAnyOfComposed.get(cm.getName()) != null ? this.namesAnyOfComposed.get(cm.getName()) : this.namesOneOfComposed.get(cm.getName());
        for (CodegenProperty var: cm.getAllVars()) {
            if( var.datatype != null) 
                continue;
            Boolean isResolved = false;
            for (String composedSchemaName : schemaNames) {
                try {
                    List<CodegenProperty> allCompVars = ((CodegenModel)((List<Map<String,Object>>) ((Map<String, Object>) processedModels.get(composedSchemaName)).get("models")).get(0).get("model")).allVars;
                    for(CodegenProperty partVar : allCompVars) {
                        if(partVar.name.equalsIgnoreCase(var.name)){
                            var.datatype = partVar.datatype;
                            isResolved = true;
                            break;
                        }
                    }
                } catch(NullPointerException e) { continue; }
                if(isResolved) break;
            }
            if(!isResolved){
                var.baseType = "bas";
                var.datatype  = "VarChar";
            }
            
        }
    }

    /**
     * Snapshots every composed name first, because folding removes names from the live maps. Names
     * already removed as members of another composition are skipped, and each remaining one is
     * folded into a new schema and generated as a model under its own name. Iteration follows
     * HashMap order.
     */
    private void postProcessComposedSchemas(Map<String,Object> objs){
        Map<String, Map<String, String>> checkNullDataTypeMissingTypes = this.checkNullDataTypes(objs);
        Map<String,List<String>> composed = new HashMap<>(this.namesAllOfComposed);
        composed.putAll(this.namesAnyOfComposed);
        composed.putAll(this.namesOneOfComposed);
        for(String classname: composed.keySet()) {
           // A name folded as a member of an earlier composition is no longer in the live maps and
           // is not generated again.
           if(this.namesAnyOfComposed.containsKey(classname) || this.namesAllOfComposed.containsKey(classname) || this.namesOneOfComposed.containsKey(classname)) {
                Schema nestedComposedModel = new Schema();
                for (String nestedComposedSubModelName : composed.get(classname)) {
                    nestedComposedModel = generateSchemeForComposedSchemas(nestedComposedModel, nestedComposedSubModelName, objs);
                }
                composedGenerationCommon(false, nestedComposedModel, classname,  checkNullDataTypeMissingTypes, objs);
            }
        }
    }

    /**
     * For each request-body component, the first media type that has a schema is used. An inline
     * schema there becomes a model "<name>_Body" placed straight into the output, so "PetInput"
     * with an inline JSON object gives "PetInput_Body"; a $ref schema adds nothing.
     */
    private void processRequestBodiesComponentSchemas(Map<String,Object> objs){
        
        for(String reqBodyName : this.requestBodies.keySet()){
            RequestBody requestBody = this.requestBodies.get(reqBodyName);
            if(requestBody.getContent() != null){
                for(String mediaType : requestBody.getContent().keySet()){
                    MediaType mediaTypeObj = requestBody.getContent().get(mediaType);
                    if(mediaTypeObj.getSchema() != null){
                        if (!(mediaTypeObj.getSchema().get$ref() != null )) {
                            String bodyModelName =  reqBodyName + "_Body";
                            // Built through the composed path with domains enabled, then moved
                            // from modelsFromComposed to objs so later folding does not drop it.
                            this.composedGenerationCommon(false, mediaTypeObj.getSchema(), bodyModelName, null, null);
                            objs.put(bodyModelName, this.modelsFromComposed.get(bodyModelName));
                            this.modelsFromComposed.remove(bodyModelName);
                        }
                        break;
                    }
                }
            }
        }
    }
    
    /**
     * Order matters: request-body models, composed folding, merging generated models, pruning,
     * base processing, then levels, modules and array types.
     */
    @Override
    public Map<String, Object> postProcessAllModels(Map<String, Object> objs) {
        // This option maps inline composed declared as requestBody as isolated models
        this.processRequestBodiesComponentSchemas(objs);
        // Apply normalize properies and  some inner attributes at the level composed schema subschemas
        this.postProcessComposedSchemas(objs);
        // Add the models generated from composed schemas
        for(String key : this.modelsFromComposed.keySet()) {
           // Generated bundles are added after folding, so members folded into another model are
           // no longer in the map.
           objs.put(key, this.modelsFromComposed.get(key)); 
        }                    
        // Remove models that will not be generated (no needed) from the final output
        Map<String, Object> allModelsCopy = new HashMap<>(objs);
        for (String classname : allModelsCopy.keySet()) {
            Map<String, Object> modelBundle = checkAndRemoveComposedInterfaceModel((Map<String, Object>) allModelsCopy.get(classname));  
            // Bundles flagged as composed models are dropped, as are composed names that are
            // neither kept composed names nor outer-level models.
            if ((modelBundle.get("x-is-composed-model") != null && (boolean)modelBundle.get("x-is-composed-model")) || 
              (!mainComposedNamesAllowed.contains(classname) && 
                this.composedVarType.get(classname) != null && 
                !mainAllowedSchema.contains(classname))) {
                objs.remove(classname); 
            }
            // A model named like a reserved word is moved to the escaped key, so "Modules" becomes
            // "Modules_".
            if (reservedWords.contains(classname.toLowerCase())) {
                Object model = objs.get(classname);
                objs.remove(classname);
                objs.put(toVarName(classname), model);
            }
        }
        // Later steps work on the CodegenModel instances themselves, so their changes reach the
        // bundles the templates render.
        Map<String, CodegenModel> allModels = castMapModels(super.postProcessAllModels(objs));
        // All models, operation: would be SDTS
        defineSDTLevelsInModels(allModels);
        // Levels are set before modules because a model given a parent here is skipped there;
        // modules come before array types because SDT types look up module names.
        defineModulesForSDTs(allModels.values()); 
        // Re-defining CodegenProperty and CodegenParameters to Array type models
        reDefineArrayofSDTs(allModels.values());
        
        // Published only after defineModulesForSDTs has registered all modules.
        additionalProperties.put("modules", this.modules);
        return objs;
    }

    @Override
    public List<CodegenSecurity> fromSecurity(Map<String, SecurityScheme> securitySchemeMap) {

        // A null scheme map leaves this null, and the method returns null.
        List<CodegenSecurity> authMethods = null;

        if (securitySchemeMap != null) {
            authMethods = super.fromSecurity(securitySchemeMap);
            for (String key : securitySchemeMap.keySet()) {
                SecurityScheme schemeDefinition = securitySchemeMap.get(key);
                if (SecurityScheme.Type.APIKEY.equals(schemeDefinition.getType())) {
                    if (schemeDefinition.getIn() == SecurityScheme.In.COOKIE) {
                        // An API key in a cookie is flagged as in query by the base generator.
                        // This moves the scheme's own entry to a cookie flag.
                        for (CodegenSecurity codegenSecurity : authMethods) {
                            // workaround as there's no x-is-key-in-cookie default codegen
                            if (codegenSecurity.name.equals(key) && (boolean) codegenSecurity.getVendorExtensions().get("x-is-key-in-query")
                                    && !(boolean) codegenSecurity.getVendorExtensions().get("x-is-key-in-header")) {
                                // Only the first entry whose name matches the scheme key is
                                // changed.
                                codegenSecurity.getVendorExtensions().put("x-is-key-in-query", false);
                                codegenSecurity.getVendorExtensions().put("x-is-key-in-cookie", true);
                                break;
                            }
                        }
                    }
                }
            }
        }
        return authMethods;
    }

    /**
     * Keeps, for each bundle, the first model when it is a CodegenModel; other bundles are left
     * out of the result.
     */
    private Map<String, CodegenModel> castMapModels(Map<String, Object> objs){
        Map<String, CodegenModel> newObjs = new HashMap<>();
        for (Map.Entry<String, Object> entry : objs.entrySet()) {
            // Each entry is a model bundle: {"models": [{"model": CodegenModel}]}
            Object model = ((List<Map<String, Object>>) ((Map<String, Object>) entry.getValue()).get("models")).get(0).get("model");
            if (model instanceof CodegenModel){
                newObjs.put(entry.getKey(), (CodegenModel) model);
            }
        }
        return newObjs;
    }
    
    /**
     * Parent-level models skip this. A property whose type names an array model is replaced by
     * that array's item type and flagged as a collection, and SDT types get their module.
     */
    private void reDefineArrayofSDTs(Collection<CodegenModel> allmodels){
        for(CodegenModel cm : allmodels) {
            // A model already placed as a level under another model is skipped.
            if (cm.parent != null){
                continue;
            }
            for (CodegenProperty prop : cm.allVars) {
                // Lower-cased to match the keys of arraySdtNames.
                String key = prop.datatype.toLowerCase();
                if (arraySdtNames != null && arraySdtNames.containsKey(key)){
                    // The array model's item type replaces the property type, so a property typed
                    // "PetList" refers to the item SDT itself.
                    prop.datatype = getDataType(arraySdtNames.get(key));
                    prop.baseType = "";
                    prop.getVendorExtensions().put("x-is-enum", true);
                }
                // Modules are known only now, so SDT types get their module here.
                if (!"bas".equals(prop.baseType) && !"ext".equals(prop.baseType)) {
                    // Base and ext types were classified earlier; only SDT types still need their
                    // module split off.
                    defineVarTypeInModel(prop);
                }
            }
        }
    }

    private void defineModulesForSDTs(Collection<CodegenModel> models){
        // Everything is inside a module
        // So we need to check models parents at sdt level to add sdt interfaces attribute
        for (CodegenModel model : models) {
            // A parent that starts with "null<" (the container of a map or array model) is
            // dropped, so such models go through the module/SDT handling as top-level models.
            if(model.parent != null && model.parent.startsWith("null<")) {
                model.parent = null;
            }
            // we only want to create one sdt for each parent model
            if (model.parent != null){
                continue;
            }
            
            // "store.inventory.Item" gives classname "Item" and module "store.inventory"; a name
            // without dots stays at the root.
            String[] parts = model.classname.split("[.]");
            if (parts.length > 1){
                model.classname = parts[parts.length - 1];
                String moduleName = parts[0];
                for (int i = 1; i < parts.length - 1; i++ ) {
                    moduleName += "." + parts[i];
                }
                // vendorExtensions is replaced, not merged, so any earlier extensions on the model
                // are discarded.
                model.vendorExtensions = new LinkedHashMap<>();
                model.vendorExtensions.put("module", moduleName);
                // A guid-less module chain is built only to compare with registered modules, whose
                // equality uses name and parent chain.
                Module mod = this.generateModule(moduleName);
                if(modules.contains(mod)){
                    model.vendorExtensions.put("guidM", modules.get(modules.indexOf(mod)).guidM);
                } else {
                    // Registering the whole hierarchy makes the lookup on the next line find the
                    // module.
                    this.addParentModules(moduleName);
                    model.vendorExtensions.put("guidM", modules.get(modules.indexOf(mod)).guidM);
                }
                if(!this.moduleNames.contains(moduleName))
                    this.moduleNames.add(moduleName);
            }
        }
    }

    /**
     * Registers every prefix of the hierarchy. "a.b.c" adds a, a.b and a.b.c if they are missing,
     * each with a fresh random guid, so parent folders exist before their children. Each new module
     * gets the registered module of its prefix as parent, so it can read the parent's guid.
     */
    private void addParentModules(String moduleHierarchy){
        // The loop walks the dotted parts from the outermost module inward.
        String[] parts = moduleHierarchy.split("[.]");
        Module parent = null;
        for (String p : parts) {
            Module mod = new Module(parent, p);
            if(!this.modules.contains(mod)) {
                mod.guidM = this.getNewGuid();
                // Only new modules get a guid. An existing prefix keeps its guid.
                mod.parent = parent;
                this.modules.add(mod);
            }
            // Continues with the registered instance, so new children point at modules that carry
            // a GUID.
            parent = this.modules.get(this.modules.indexOf(mod));
        }
    }

    /**
     * Returns the innermost module of a guid-less chain: "a.b" gives module "b" with parent "a".
     */
    private Module generateModule(String moduleHierarchy){
        String[] parts = moduleHierarchy.split("[.]");
        Module parent = null;
        for (String p : parts) {
            parent = new Module(parent, p);
        }
        return parent;
    }

    @Override
    public String toApiName(String name) {
        // An operation without a tag name is grouped under "DefaultApi".
        if (name.length() == 0) {
            return "DefaultApi";
        } 
        return name;
    }

    @Override
    public String escapeUnsafeCharacters(String input) {
        // No characters are escaped; input goes to the templates unchanged.
        return input;
    }

    @Override
    public String escapeQuotationMark(String input) {
        // Only double quotes are escaped with a backslash.
        return input.replace("\"", "\\\"");
    }

    @Override
    public String toModelName(final String name) {
        // Dots are kept: "store.inventory.Item" names the SDT Item in the module store.inventory.
        return Arrays.stream(name.split("[.]")).map(this::normalizeName).collect(Collectors.joining("."));
    }

    /**
     * A model whose JSON has "x-gx-level" naming another model's classVarName becomes a level of
     * it. The child gets that model's name as parent, the parent's property of the child's type is
     * removed, and the child is put first in the parent's interfaces. When that property was an
     * array, the child is flagged as a collection and takes the property name.
     */
    private void defineSDTLevelsInModels(Map<String,CodegenModel> objs){
        for(CodegenModel cm: objs.values()) {
            CodegenModel levelModel = getParentLevel(cm, objs);
            if (levelModel != null) {
                // Replacing the vendor extensions discards any set earlier on the child model.
                cm.vendorExtensions = new HashMap<>();
                cm.parent = levelModel.name;
                if (levelModel.interfaces == null) {
                    levelModel.interfaces = new ArrayList<String>();
                }
                for (CodegenProperty prop : levelModel.allVars) {
                    if (prop.datatype.equalsIgnoreCase(cm.classname)) {
                        if(prop.datatypeWithEnum.equals("array")) {
                            cm.getVendorExtensions().put("x-is-enum", true);
                            cm.defaultValue = prop.items.description;
                            cm.name = prop.name;
                        }
                        // Removing and breaking at once keeps the for-each from continuing over
                        // the changed list.
                        levelModel.allVars.remove(prop);
                        break;
                    }
                }
                // The level keeps only the last dotted part, so "store.Line" is listed as "Line".
                String[] parts = cm.classname.split("[.]");
                if (parts.length > 0) {
                    cm.classname = parts[parts.length - 1];
                }
                // Each level is inserted at the front, so levels handled later appear first.
                levelModel.interfaces.add(0, cm.classname);
                if (levelModel.interfaceModels == null) {
                    levelModel.interfaceModels = new ArrayList<>();
                }
                levelModel.interfaceModels.add(0, cm);
            }
        }
    }
	
	/**
	 * Takes the first "x-gx-level" value found anywhere in the model JSON, nested nodes included,
	 * and returns the model whose classVarName equals it exactly. A parse error prints its message
	 * and returns null.
	 */
	private CodegenModel getParentLevel(CodegenModel cm, Map<String,CodegenModel> objs) {
        String complexString = cm.modelJson.replaceAll("(\\r|\\n)", "");
        ObjectMapper mapper = new ObjectMapper();
        try {
            JsonNode json = mapper.readTree(complexString);
            List<String> levels = json.findValuesAsText("x-gx-level");
            if (!levels.isEmpty()) {
                String levelName = levels.get(0);
                for (CodegenModel aux : objs.values()) {
                    if (aux.classVarName.equals(levelName)) {
                        return aux;
                    }
                }
            }
            return null;
        }
        catch(Exception e) {
            System.out.println(e.getMessage());
            return null;
        }
    }

    /**
     * Marks the parameter so templates treat it as long text.
     */
    private String getBodyMapDataType(CodegenParameter bp){
        bp.getVendorExtensions().put("IsDataTypeLongVarChar", true);
        return "LongVarChar";
    }

    /**
     * For a JsonObject body whose operation has a request body given as
     * "#/components/requestBodies/PetInput", the type becomes "PetInput_Body", the model built
     * from that component; an inline body leaves the type alone.
     */
    private void checkIfChangeBodyParamDataType(CodegenParameter bodyParam, CodegenOperation op) {
        PathItem pathItem = this.openAPI.getPaths().get(op.getPath());
        String httpVerb = op.getHttpMethod();
        Operation operation = httpVerb.equalsIgnoreCase("get") ? pathItem.getGet() : 
                              httpVerb.equalsIgnoreCase("put") ? pathItem.getPut() :
                              httpVerb.equalsIgnoreCase("post") ? pathItem.getPost() : 
                              httpVerb.equalsIgnoreCase("delete") ? pathItem.getDelete() : 
                              httpVerb.equalsIgnoreCase("options") ? pathItem.getOptions() :
                              httpVerb.equalsIgnoreCase("head") ? pathItem.getHead() : 
                              httpVerb.equalsIgnoreCase("patch") ? pathItem.getPatch() : 
                              httpVerb.equalsIgnoreCase("trace") ? pathItem.getTrace() : null;
       if(operation != null) {
           RequestBody req = operation.getRequestBody();
           if(req.get$ref() != null){
                bodyParam.dataType = req.get$ref().replaceFirst("#/components/requestBodies/", "") + "_Body"; 
           }
       }
    }

    
    /**
     * Sets procedure data for each operation: flags from the first consumed media type, responses,
     * parameter names, types and domains, file bodies moved to form, auth data, method casing and
     * ASCII text.
     */
    public Map<String, Object> postProcessOperations(Map<String, Object> objs) {
        Map<String, Object> operations = (Map<String, Object>) objs.get("operations");
        // The GUID is derived from the string form of the operations map.
        objs.put("guid", this.getNewGuid(GuidHelper.Procedure, operations.toString()));
        if (operations != null) {
            List<CodegenOperation> ops = (List<CodegenOperation>) operations.get("operation");
            for (CodegenOperation op : ops) {                
                // look for consume type
                if(op.getHasConsumes()) {
                    // Only the first consumed media type decides the body flags.
                    switch(op.consumes.get(0).get("mediaType")) {
                        case "application/json":
                            op.getVendorExtensions().remove("x-has-consumes");
                            break;
                        case "application/xml":
                            op.getVendorExtensions().put("IsAppXMLMediaTypeBody", true);
                            break;
                        case "text/xml":
                            op.getVendorExtensions().put("IsAppTextXMLMediaTypeBody", true);
                            break;
                        case "application/jwt":
                            op.getVendorExtensions().put("IsAppJwtMediaTypeBody", true);
                            break;
                        default:
                            // Media types handled as files
                            if(fileMediaTypes.contains(op.consumes.get(0).get("mediaType"))) {
                                op.getVendorExtensions().put("ConsumesIsFileType", true);
                            }
                            break;
                    }
                }
                // Fix respomse messages with escape duble quotes and some responses that do have a ""
                for(CodegenResponse cr : op.responses){
                    if (cr.message != null) {
                        // Each double quote in a response message becomes a single quote.
                        cr.message = cr.message.replaceAll("\\\"", "'");
                    }
                    if(cr.dataType != null && this.reservedWords.contains(cr.dataType.toLowerCase())) {
                        cr.dataType = this.toVarName(cr.dataType);
                    }
                }
                // Response types are settled first because parameter names are compared with the
                // return type below.
                this.defineResponseTypeUnique(op);
                for(CodegenParameter param: op.allParams){
                    this.fixEmptyCodeParameterName(param);
                    if(this.varNames.contains(param.paramName)) {
                        param.paramName += this.collisionSuffix;
                    }
                    // A parameter "pet" in an operation returning "Pet" becomes "petIN".
                    if (op.returnType != null && param.paramName.equalsIgnoreCase(op.returnType)) {
                        param.paramName += this.collisionSuffix;
                    }
                    param.paramName  = this.toParamName(param.paramName);
                    this.CorrectionFileDataType(param);
                    // Type and format are mapped together, so ("string", "uuid") gives GUID while
                    // ("integer", "int64") gives Numeric through the type.
                    String paramType = getDataType(param.dataType, param.dataFormat);
                    // example is reused to carry extra XML properties: an integer parameter gets
                    // Length 9, and a VarChar with maxLength 50 gets Length 256 plus AttMaxLen 50.
                    param.example = extraProperties(paramType, param.dataType, param);
                    param.dataType = this.mapDataTypes.contains(paramType) ? this.getBodyMapDataType(param) : paramType;
                    // Cleared so that for SDT types it can carry the module name set by the
                    // classification step.
                    param.baseName = null;
                    // Domains come before classification, which returns early for baseType
                    // "Domain".
                    this.defineDomainsInOperation(param, op.operationId);
                    this.defineCollectionsInOperation(param);
                    this.defineParameterTypeInOperation(param);

                    if(param.getVendorExtensions().get("x-is-body-param") != null && (boolean)param.getVendorExtensions().get("x-is-body-param") && param.dataType.equalsIgnoreCase("JsonObject")){
                        this.checkIfChangeBodyParamDataType(param, op);                      
                    }
                }
                // Every location list is checked so File bodies move to form parameters wherever
                // they are listed.
                this.SetCorrectedParamsInGroup(op.pathParams, op);
                this.SetCorrectedParamsInGroup(op.queryParams,op);
                this.SetCorrectedParamsInGroup(op.formParams,op);
                this.SetCorrectedParamsInGroup(op.bodyParams,op);
                this.SetCorrectedParamsInGroup(op.headerParams,op);
                this.processAuthInfo(op.authMethods);

                for(CodegenParameter cp : op.bodyParams) {
                    if(this.isBasType(cp.dataType)){
                        cp.getVendorExtensions().put("x-is-primitive-type", true);
                    }
                }
                // Changes the method positioning method a defined in the GXws template, ex. POST -> Post
                op.httpMethod = op.httpMethod.substring(0,1) + op.httpMethod.substring(1).toLowerCase();  
                // Only an operation with exactly one response is flagged.
                if(op.responses.size() == 1) {
                    op.getVendorExtensions().put("x-is-response-binary", true);
                } else {
                    op.getVendorExtensions().remove("x-is-response-binary");
                }

                // Fixxes some multilanguage characters
                try {
                    if (op.summary != null) {
                        // The ASCII round trip turns every non-ASCII character into "?", so "Año"
                        // becomes "A?o"; only the summary is changed when there is one.
                        op.summary = new String(op.summary.getBytes(StandardCharsets.US_ASCII), StandardCharsets.US_ASCII);
                    }
                    else{
                        op.unescapedNotes = new String(op.unescapedNotes.getBytes(StandardCharsets.US_ASCII), StandardCharsets.US_ASCII);
                    }
                } catch(NullPointerException e) {
                    // With both summary and notes null, the notes become empty.
                    op.unescapedNotes = "";
                }
            }
        } 
        return objs;
    }

    // fix nulls scopes and code parameters
    private void processAuthInfo(List<CodegenSecurity> authMethods){
        // Names are normalized even when the scheme has no scopes.
        normalizeNames(authMethods);
        if(authMethods != null){
            for(CodegenSecurity au : authMethods) {
                if(au.type.equalsIgnoreCase("oauth2") || au.type.equalsIgnoreCase("openIdConnect")) {
                    if(au.scopes != null) {
                        Set<?> entrySet = au.scopes.entrySet();
                        // The entry set of the scopes is exposed so templates can list name and
                        // description pairs.
                        au.getVendorExtensions().put("Scopes-in-set", entrySet);
                    }
                }
            }
        }
    }

    /**
     * An "Object" parameter flagged x-is-binary becomes "binary", which the type mapping then
     * turns into File. A missing flag throws a NullPointerException while unboxing, and it is
     * ignored.
     */
    private void CorrectionFileDataType(CodegenParameter param) {
        try {
            if(param.dataType.equalsIgnoreCase("Object") && (boolean)param.getVendorExtensions().get("x-is-binary")) {
                param.dataType = "binary";
            }
        } catch(NullPointerException e){}
    }

    private void normalizeNames(List<CodegenSecurity> authMethods){
        if(authMethods != null){
            for(CodegenSecurity au : authMethods) {
                au.name = normalizeName(au.name);
            }
        }
    }

    /**
     * The location lists hold their own copies of parameters. Each copy gets the collision suffix,
     * and its allParams entry is found by name or by the operationId-prefixed name used for enum
     * domains. A File body is moved to the form parameters and flagged as a file, and bodyParam
     * passes to another member of the group or becomes null.
     */
    private void SetCorrectedParamsInGroup(List<CodegenParameter> paramGroup, CodegenOperation cop) {
        // A copy is iterated because the group may lose an element.
        for(CodegenParameter pg : new ArrayList<>(paramGroup)) {
            if(this.varNames.contains(pg.paramName) || (cop.returnType != null && pg.paramName.toLowerCase().equals(cop.returnType.toLowerCase())) ) {
                pg.paramName += this.collisionSuffix;
            }
            CodegenParameter fullParam = null;
            try {
                fullParam = cop.allParams.stream().filter(_ap -> _ap.paramName.equalsIgnoreCase(pg.getParamName())).findFirst().get();
            } catch(NoSuchElementException e) {
                try {
                    // Enum parameters carry an "<operationId>_" prefix in allParams, so the second
                    // lookup adds it.
                    fullParam = cop.allParams.stream().filter(_ap -> _ap.paramName.equalsIgnoreCase(cop.operationId + "_" + pg.getParamName())).findFirst().get(); 
                } catch(NoSuchElementException e2) {}
            }
            // if Declared in body param
            if( fullParam != null && fullParam.dataType != null && fullParam.dataType.equalsIgnoreCase("File") && fullParam.getVendorExtensions().get("x-is-body-param") != null  && (boolean)fullParam.getVendorExtensions().get("x-is-body-param")) {
                fullParam.getVendorExtensions().remove("x-is-body-param");
                fullParam.getVendorExtensions().put("x-is-form-param", true);
                fullParam.getVendorExtensions().put("x-is-file", true);
                cop.formParams.add(fullParam);
                try {
                    if(cop.bodyParam.paramName.equalsIgnoreCase(fullParam.paramName)) {
                        cop.bodyParam = paramGroup.size() > 1 ? paramGroup.stream().filter(_ap -> !_ap.paramName.equals(pg.getParamName())).findFirst().get() : null ;
                    }
                } catch(NullPointerException e) {}
                paramGroup.remove(paramGroup.stream().filter(_ap -> _ap.paramName.equals(pg.getParamName())).findFirst().get());
            }
        }
    }

    /**
     * Sets baseType to "bas", "ext" or "sdt"; domain parameters are left alone. An SDT's dotted
     * type is split so dataType keeps the bare name and baseName receives the module.
     */
    private void defineParameterTypeInOperation(CodegenParameter param) {
        if(param.baseType == null)
            param.baseType = ""; 
        if(param.baseType.equals("Domain")) return;
        if(this.isBasType(param.dataType)) {
            param.baseType = "bas";
            param.getVendorExtensions().put("x-is-primitive-type", true);
        }
        else if (this.isExtType(param.dataType)) {
            param.baseType = "ext";
             param.getVendorExtensions().put("x-is-primitive-type", true);
             param.getVendorExtensions().put("isExtBaseType", true);
             // Properties types get isDataTypeProperties; every other ext type gets
             // isDataTypeFile.
             param.getVendorExtensions().put("isDataType" + (param.dataType.equalsIgnoreCase("Properties") ? "Properties" : "File"), true);
        }
        else {
            param.baseType = "sdt";
            param.getVendorExtensions().remove("x-is-primitive-type");
            String[] dataTypeAndModule = this.getDataTypeAndModuleForSDT(param.dataType);
            param.dataType = dataTypeAndModule[0];
            param.baseName = dataTypeAndModule[1];
        }
    }

    /**
     * Follows the first "items" node down until its type is not "array", then maps that type: an
     * array of arrays of integer gives Numeric.
     */
    private String getCollectionItemDataType(String jsonObj) throws JsonProcessingException {
        ObjectMapper mapper = new ObjectMapper();
        JsonNode json = mapper.readTree(jsonObj);
        json = json.findValues("items").get(0);
        while(json.findValuesAsText("type").get(0).equalsIgnoreCase("array")){
            json = json.findValues("items").get(0);
        }
        return this.getDataType(json.findValuesAsText("type").get(0));
    }

    /**
     * A "List" parameter takes its item type: directly from baseType for single arrays, or from
     * the innermost items in the JSON for arrays of arrays, and is flagged as a collection.
     */
    private void defineCollectionsInOperation(CodegenParameter param){
        if (param.dataType.equals("List") && param.baseType != null){
            // Not an enum
            if(!param.baseType.equalsIgnoreCase("array")){
                param.getVendorExtensions().put("x-is-enum", true);
                param.dataType = getDataType(param.baseType);
            }
            // Made of other collections
            else {
                String complexString = param.jsonSchema.replaceAll("(\\r|\\n)", "");
                try {
                    param.dataType = this.getCollectionItemDataType(complexString);
                    param.getVendorExtensions().put("x-is-enum", "true");
                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Turns an enum parameter into a Domain "<operationId>_<param>", such as "FindPets_status",
     * and types the parameter with that name while keeping the old type in datatypeWithEnum. The
     * name is prefixed before the Domain is built, so it stays prefixed even when the Domain has
     * no usable values.
     */
    private void defineDomainsInOperation(CodegenParameter param, String operationId){
        if (param.getIsEnum() && param._enum != null) {
            param.paramName = operationId + "_" + param.paramName;
            try {
                Domain aux = new Domain(param.paramName, param.dataType, param._enum);
                // Domains compare by name, so the first Domain of a given name keeps its values.
                if(!this.domains.contains(aux)){
                    this.domains.add(aux);
                }
                // Finalize
                param.baseType = "Domain";
                param.datatypeWithEnum = param.dataType;
                param.dataType = param.paramName;
                param.getVendorExtensions().remove("x-is-enum");
                param.getVendorExtensions().remove("x-is-primitive-type");
                param.uniqueItems = true;
            } catch(Exception e){
                // NOOP
            }
        }
    }

    /**
     * An empty name becomes the description with spaces removed, or a random GUID when there is no
     * description.
     */
    private void fixEmptyCodeParameterName(CodegenParameter param) {
        if(param.paramName.isEmpty()) {
            if(StringUtils.isNotEmpty(param.description)) {
                param.paramName = param.description.replace(" ", "");
            } else { 
                param.paramName = this.getNewGuid();
            }
        }
    }

    // Map data types in responses are handled as LongVarChar
    private String getMapDataType(CodegenResponse response){
        // A map response is not flagged primitive by this step; the caller flags it again.
        response.getVendorExtensions().remove("x-is-primitive-type");
        return "LongVarChar";
    }

    /**
     * Reads the position of the first "X": "4XX" or "4xx" gives the range 400 to 499 and sets
     * IsStatusCodeRange; "XX1" or "40X" only print a message, and a code without X is left alone.
     */
    private void checkIfStatusCodeIsRange(CodegenResponse cr) {
        switch(cr.code.toUpperCase().indexOf("X")) {
            case -1: return;
            case 0: System.err.println("Http status code allowed with 'X' range character are 1XX, 2XX, 3XX, 4XX, and 5XX only"); 
                    break;
            case 1:  cr.getVendorExtensions().put("StatusCodeRange", new ArrayList<Integer>(Arrays.asList(Integer.parseInt(cr.code.substring(0, 1) + "00"), Integer.parseInt(cr.code.substring(0, 1) + "99"))));
                     cr.getVendorExtensions().put("IsStatusCodeRange", true);
                     break;
            case 2: System.err.println("Http status code allowed with 'X' range character are 1XX, 2XX, 3XX, 4XX, and 5XX only");
                    break;
            default: System.err.println("Http status code greater than 999 with 'X' range simbol not supported by the importer"); 
                    break;
        }
    }

    /**
     * Follows a response type renamed because it clashed with a mapped type. When the response
     * schema refers to that name, the renamed form is used; for arrays the item schema is checked.
     * A response referring to schema "Date" becomes "date_".
     */
    private String CheckIfConflictingWithGXNames(Schema schema, String responseDataType){
        if (this.conflictNamingWithGXDatatypes.containsKey(responseDataType.toLowerCase())) {
            if (schema instanceof ArraySchema) {
                responseDataType = CheckIfConflictingWithGXNames(((ArraySchema) schema).getItems(), responseDataType);
            } else if (schema.get$ref() != null && responseDataType.equalsIgnoreCase(schema.get$ref().replaceFirst("#/components/schemas/",""))){
                responseDataType = this.conflictNamingWithGXDatatypes.get(responseDataType.toLowerCase());
            }
        }
        return responseDataType;
    }

    /**
     * Lower-cased original model name to its lower-cased renamed form, filled by
     * postProcessModels.
     */
    private Map<String,String> conflictNamingWithGXDatatypes = new HashMap<>();

    /**
     * Types each response and keeps the first response of each type in the unique-response list.
     * When there is more than one response, the default response (code "0") is taken off the list
     * and exposed on its own. A single remaining default response flagged x-is-default marks the
     * operation as having a lonely default response.
     */
    private void defineResponseTypeUnique(CodegenOperation op){
        List<String> dataTypes = new ArrayList<>();
        List<CodegenResponse> uniqueResponses = new ArrayList<>();
        List<CodegenResponse> allResponses = new ArrayList<>(op.responses);
        for(CodegenResponse cr : allResponses) {
            this.checkIfStatusCodeIsRange(cr);
            // A response without a schema maps to null and is left out of the unique list.
            String responseDataType = this.getDataType(cr.dataType); 
            // Responses with no schemas like 401, etc
            if (responseDataType != null) {
                // "List" types declared in responses take the type from the base type
                cr.dataType =  responseDataType.equals("List") ? this.getDataType(CheckIfConflictingWithGXNames((Schema) cr.schema, cr.baseType)) : this.mapDataTypes.contains(responseDataType) ? this.getMapDataType(cr) : CheckIfConflictingWithGXNames((Schema) cr.schema, responseDataType);
                // Map responses are treated as a primitive long-text type rather than as an SDT.
                if(this.mapDataTypes.contains(responseDataType)) {
                    cr.baseType = "bas";
                    cr.getVendorExtensions().put("x-is-primitive-type", true);
                    cr.getVendorExtensions().put("x-is-map-container", false);
                } else {
                    this.defineParameterTypeInResponse(cr);
                }
                // 'default' responses should appear in the codes always.
                // Is the respoinse types are not unique
                if(!dataTypes.contains(cr.dataType)) {
                    uniqueResponses.add(cr);
                    dataTypes.add(cr.dataType);
                    // The simple-type flag is set on non-primitive responses and removed from
                    // primitive ones.
                    if(!cr.getPrimitiveType()){
                        cr.getVendorExtensions().put("x-is-simple-type", true);
                    } else {
                        cr.getVendorExtensions().remove("x-is-simple-type");
                    }
                }
            }
            // Default responses never are encluded in the status code list. Can be assiosiated to a specific body response type.
            if(allResponses.size() > 1 && cr.code == "0") {
                // The default response is stored whole so templates can still read its type.
                op.getVendorExtensions().put("IsDefaultResponse", true);
                op.getVendorExtensions().put("DefaultResponse", cr);
                // The removal is by equals on the live list, which the loop does not iterate.
                for(int i = 0; i < op.responses.size(); i++){
                    if(cr.equals(op.responses.get(i))){
                        op.responses.remove(i);
                        break;
                    }
                }
            }
        }
        // Case there are duplicated response types
        if(dataTypes.size() > 0) {
            op.getVendorExtensions().put("unique-response-types", uniqueResponses);
        }

        // if there are only one status code respoinse, this has code = "0" and is default then generate the client to return that model directly and then if parse is ok continue, this will refleck as the status code not specified.
        if(op.responses.size() == 1 && op.responses.get(0).code.equalsIgnoreCase("0") && 
           op.responses.get(0).getVendorExtensions().get("x-is-default") != null && (boolean)op.responses.get(0).getVendorExtensions().get("x-is-default")) {
            // Templates then return that model directly.
            op.getVendorExtensions().put("HasLonelyDefaultResponse", true);
        }
    }

    /**
     * Classifies a response type: "array" is only flagged primitive; base and ext types get "bas"
     * or "ext", with ext split into file or properties flags. Anything else is an SDT: an array
     * model takes its item type unless that type is a mapping key, and the module is split off.
     */
    private void defineParameterTypeInResponse(CodegenResponse cr){
        
        if(cr.dataType != null) {
            if( cr.dataType.equals("array")) {
                cr.getVendorExtensions().put("x-is-primitive-type", true);
            } else if(this.isBasType(cr.dataType)) {
                cr.baseType = "bas";
                cr.getVendorExtensions().put("x-is-primitive-type", true);
            }
            // Is ext base type file
            else if (this.isExtType(cr.dataType)) {
                cr.baseType = "ext";
                cr.getVendorExtensions().put("x-is-primitive-type", true);
                if(cr.dataType.equalsIgnoreCase("File")) {
                    cr.getVendorExtensions().put("x-is-response-file", true);
                } else {
                    cr.getVendorExtensions().put("x-is-response-properties", true);
                }
            }
            else {
                cr.baseType = "sdt";
                cr.getVendorExtensions().remove("x-is-primitive-type");
                String arraySdtType = cr.dataType.toLowerCase();
                if (arraySdtNames != null && arraySdtNames.containsKey(arraySdtType)){
                    // Only use the array item type when it is not a mapped type
                    if(!typeMapping.containsKey(arraySdtNames.get(arraySdtType))) {
                        cr.dataType = arraySdtNames.get(arraySdtType);
                    }
                    // The list flag is set whether or not the item type replaced the array model
                    // name.
                    cr.getVendorExtensions().put("x-is-list-container", true);
                }
                // As for parameters, an SDT of a module is named alone and its module is kept apart.
                String[] dataTypeAndModule = this.getDataTypeAndModuleForSDT(cr.dataType);
                cr.dataType = dataTypeAndModule[0];
                cr.getVendorExtensions().put("module", dataTypeAndModule[1]);
            }
        }
    }

    /**
     * "petOwnerID" becomes "pet Owner ID": a space goes only between a lower-case letter and the
     * upper-case letter after it.
     */
    private String descriptionFromName(String name) {
        // Lower case followed by Upper case gets whitespace
        Pattern camel = Pattern.compile("(\\p{Ll})(\\p{Lu})");
        Matcher camelMatcher = camel.matcher(name);
        return camelMatcher.replaceAll("$1 $2");
    }

    private void addPropertiesToModel(CodegenModel cm) {
        // If it has vars then it should also have a parent so nulling that to prevent multiple parents
        if (!cm.getHasVars()) {
            // A model without vars is not treated as a child of another model.
            cm.parent = null;
            String complexString = cm.modelJson.replaceAll("(\\r|\\n)", "");
            ObjectMapper mapper = new ObjectMapper();
            try {
                JsonNode json = mapper.readTree(complexString);
                // The first type and format anywhere in the model JSON decide the property.
                List<String> propertyTypes = json.findValuesAsText("type");
                List<String> propertyFormats = json.findValuesAsText("format");
                if(propertyTypes != null && propertyTypes.size() > 0) {
                    CodegenProperty property = new CodegenProperty();
                    property.name = cm.classname;
                    // A string schema with format "password" gives VarChar, since "password" is
                    // not a mapping key, and the property then carries Length 256 plus IsPassword.
                    property.datatype = (propertyFormats != null && !propertyFormats.isEmpty()) ? getDataType(propertyTypes.get(0), propertyFormats.get(0)) : getDataType(propertyTypes.get(0));
                    property.example = (propertyFormats != null && !propertyFormats.isEmpty()) ? extraProperties(property.datatype, propertyFormats.get(0), json) : extraProperties(property.datatype, propertyTypes.get(0), json);
                    property.datatypeWithEnum = property.datatype;
                    // The property is named after the class, so the SDT holds its single value
                    // under its own name.
                    cm.allVars.add(property);
                }
            }
            catch (Exception e) {
                System.out.println(e.getMessage());
            }
        }
    }

    private String getDataType(String dt){
        return getDataType(dt, null);
    }

    /* GENEXUS DATA TYPES */
    /* 
        The datatype itself has the ability to specify the properties or characteristics of an object in GeneXus, whether it is variable, attribute, property, or parameter.
        This implies that these objects of the same datatype can share values and behaviors. In some datatypes, the field of the object which can contain the qualifiers
        depends on the similarity to the representation of these objects in programming languages.
        Non-existent datatypes, such as dates, dates with time, relationships, etc., will be implemented by inferring their nature from other datatypes. 
        GX Data types can be classified in the following way:

        - Character -> Representation of a sequence of characters. Character, or Char is a data type used to represent alphabetical, numeric, and symbolic characters.
                 
        (+) Char:	            No length limits.	
                                Use: For storing either single characters -not numbers- or short strings value into a single variable.	
                                Example: Single alphabetical, numeric and symbolic characters.	
                                C# Type: Char

        (+) Varchar:
                 		        Length limited to 100,000 characters	
                                Use: For storing multiple characters or strings values.	
                                Example: Any alphanumerical string	
                                C# Type: String

        (-) Imported from the OpenAPI file: 
        (-) Added by the exporter in the extras. namespace: predefined Genexus
        -------------------------------------------------------------------------------------------
        - Numeric -> Representation of a number with or without decimals and optionally with sign. 
                It is composed of an integer part (digits) and another decimal (following the integer part), separated by a (dot).
                 
        (+) Numeric:       Optionally can be signed. It could have decimals, depending on the value settled for Scale.
                        Use: To store non-whole numbers. Numeric type is the most general one for storing whole and decimal numbers.
                        Example: Numbers like 1 or 3.14	
                        C#/.Net Type: Decimal (20 characters)

        (+) Date		Day, month, year. Default format is MM/DD/YYYY.	
                                Use: Dates can be operated through calculations and comparisons. There are Calculation functions to retrieve information such as month, year, day, day of the week, etc.
                                Example: 01/20/2016	
                                C# Type: DateTime

        (+) DateTime		
                                Date and time, with hours, minutes, seconds and milliseconds. Default format is MM/DD/YYYY HH:MM (24-Hour format).	
                                Use: Same as Date, but including time in calculations.
                                Example: 01/25/2015 08.45 am	
                                C# Type: DateTime
                        
        (+) Boolean            Accepts true / false values.	
                        Use: Boolean variables are used typically to store the answer to a yes/no question.	
                        Example: Y/N, Yes/No, 0/1, True/False	
                        C# Type: Bool

        (+) Blob		A Blob (Binary Long Object) is data intended to be stored as it is, without being interpreted.	
                        Use: To be used for storing various unstructured types of data, such as documents or audio and video files.	
    
        (+) Guid		A GUID (Globally Unique Identifier) is a unique reference identifier used in a software application, which is useful to identify inherent uniqueness within tables.	
                        Use: To store unique global identifiers	
        C#/. NET: System.Guid.NewGuid

        
        (+) Level		It is an alpha numeric value.	
                        Use: To define the lower level in a record hierarchy.	
        (+) Hash		Length limited to 40 characters.	
                        Use: To store values which are generated based on a characteristic of information.	
    */

    private String getDataType(String dt, String fmt){
        // When a format is present it takes priority over the type. ("string", "date-time") maps
        // through the format, and ("string", "uuid") gives GUID. A format that is no key, such as
        // "int32" or "password", leaves the type to be mapped as if there were no format.
        if (fmt != null && fmt != "" && (this.typeMapping.containsKey(fmt.toLowerCase()) || this.genexusBaseDomains.contains(fmt) || this.genexusBaseDomains.contains(dt))) {
            // When the type or format is a GeneXus base domain, the domain string is returned as
            // is, with the format preferred.
            if(this.genexusBaseDomains.contains(fmt) || this.genexusBaseDomains.contains(dt)) {
                return this.genexusBaseDomains.contains(fmt) ? fmt  : dt;
            }
            // Lookup is tried lowercase first, then exactly as given.
            dt = this.typeMapping.get(fmt.toLowerCase()) != null ? this.typeMapping.get(fmt.toLowerCase()) : this.typeMapping.get(fmt);
        } else{
            if(dt != null &&( this.typeMapping.containsKey(dt) || this.typeMapping.containsKey(dt.toLowerCase()))){
                // Without a usable format only the type is mapped; an unknown type passes through
                // to be normalized.
                dt  =  this.typeMapping.get(dt.toLowerCase()) != null ? this.typeMapping.get(dt.toLowerCase()) : this.typeMapping.get(dt);
            }
        }   
        if(dt != null) {
            if(dt.equals("JsonObject")) {
                // Each JsonObject result replaces the published support object with a new one.
                this.jsonObject = new JsonObject();
                additionalProperties.put("jsonObject", this.jsonObject);
            }
            // Non-domain results are normalized, so each dot-separated part of the returned type is
            // alphanumeric plus underscore and starts with a letter. A null dt is returned as null.
            return this.genexusBaseDomains.contains(dt) ? dt : toModelName(dt);
        } else {
            // The null type is returned unchanged.
            return dt;
        }
    }

    /**
     * Every non-alphanumeric ASCII character becomes "_", and a name not starting with a letter
     * gets "value_": "2-fa" becomes "value_2_fa". Non-ASCII letters also become "_". The name must
     * not be empty, since its first character is read.
     */
    private String normalizeName(String name) {
        name = name.replaceAll("[^\\p{Alnum}]", "_");
        // find first character thats a letter and should like at the start of the expression
        Pattern p = Pattern.compile("[a-zA-Z]");
        Matcher m = p.matcher(name.charAt(0) + "");
        if (!m.matches()) {
            name = "value_" + name;
        }
        return name;
    }

    // Example  values, extra properties for the 'type'
    private String extraProperties(String complexString, String typeArg){
        // With no source object, VarChar gets no maxLength or pattern properties.
        return extraProperties(complexString, typeArg, null);
    }

    /**
     * complexString is the mapped GeneXus type and typeArg the original type or format.
     * ("Numeric", "int64") adds Length 18, ("VarChar", x) adds the string properties, and other
     * types add nothing besides the matrix dimension.
     */
    private String extraProperties(String complexString, String typeArg, Object ob){
        String complexType = "";
        if( complexString != null && typeArg != null) {
            switch (complexString){
                case "Numeric": complexType = extraPropertiesForTypeNumeric(typeArg );
                        break;
                case "VarChar": complexType = extraPropertiesForTypeVarChar(typeArg, ob);
                        break;
                default: 
                        break;
            }
            if(typeArg == "matrix"){ // Default matrix (array of array) initial dimention size 2.
                // A "matrix" list (array of arrays) is given two dimensions.
                complexType += extraPropertiesForTypeArray();
            }
        }
        return complexType;
    }

    private String extraPropertiesForTypeArray() {
        return "<Property><Name>AttNumDim</Name><Value>2</Value></Property>";
    }

    
    /*
        Limitations of numeric.

        Data Type	Transact-SQL 	Mysql	        DB2 	        SQL Azure 	Salesforce	            MD 	            Genexus 	  
        Decimal 	18,2	        22,4		                        18,2	                    22,6 	        19,4	
        Numeric	    18							                    18									18
        int											                        9					9		
        tinyint	                                    0,3			
        smallint									0,9 	   			5
        bigint								        0,18	            18					 18                
        float										        				        			10,2
        real				                                                                    13 	            10,2
        Byte		 									
        Double Precision 						    		                                                    
    */
    private String extraPropertiesForTypeNumeric(String type) {
        // integer and int32 give length 9, int64 and long 18, float and double 10 with 2 decimals;
        // any other value, such as "number", adds nothing.
        switch (type.toLowerCase()) {
            case "integer": return "<Property><Name>Length</Name><Value>9</Value></Property><Property><Name>AttMaxLen</Name><Value>9</Value></Property>";
            case "int32": return "<Property><Name>Length</Name><Value>9</Value></Property><Property><Name>AttMaxLen</Name><Value>9</Value></Property>";
            case "int64": return "<Property><Name>Length</Name><Value>18</Value></Property><Property><Name>AttMaxLen</Name><Value>18</Value></Property>";
            case "long": return "<Property><Name>Length</Name><Value>18</Value></Property><Property><Name>AttMaxLen</Name><Value>18</Value></Property>";  // would be 20 if the representation requires the sign.
            case "float": return "<Property><Name>Length</Name><Value>10</Value></Property><Property><Name>Decimals</Name><Value>2</Value></Property><Property><Name>AttMaxLen</Name><Value>10</Value></Property><Property><Name>AttAvgLen</Name><Value>2</Value></Property>";
            case "double": return "<Property><Name>Length</Name><Value>10</Value></Property><Property><Name>Decimals</Name><Value>2</Value></Property><Property><Name>AttMaxLen</Name><Value>10</Value></Property><Property><Name>AttAvgLen</Name><Value>2</Value></Property>";
            default: break;
        }
        return "";
    }
    
    /**
     * Every VarChar gets Length 256, plus IsPassword for "password". With a parameter or JSON node
     * it also gets AttMaxLen from maxLength and AttRegEx from the pattern, XML-escaped so "a<b" is
     * written as "a&lt;b".
     */
    private String extraPropertiesForTypeVarChar(String type, Object ob) {
        /* 
            Allowed strings limitations:
            - MD: Max 256 chars, using alphanumeric [a-z, A-Z] chars and virtually limitless symbols: !@#$%^&*()~_-+=[]{}? 
            
            - Transact-SQL: char [ ( n ) ], truncated if > than n
                
            - Ms Access: limit is set at 255 bytes (ASCII)[1 or 2 bytes]
            
            - SQL Azure: Text is fine. No char limits (4000 chars max for varchar)

            - Salesforce: 255 limit. It is obligated to set a length for a text field.

            - Mysql: [1Byte] if length is from 0 to 255. [2Bytes] length is 256 to 65535
        */
        String complexType = "<Property><Name>Length</Name><Value>256</Value></Property>";
        switch (type.toLowerCase()) {
            case "password" : complexType += "<Property><Name>IsPassword</Name><Value>True</Value></Property>";
                        break;
            default: break;
        }
        if(ob != null) {
            int maxLength = -1;
            String pattern = null;
            if(ob instanceof CodegenParameter) {
                CodegenParameter aux = (CodegenParameter) ob;
                try{    
                    // A NullPointerException while reading maxLength leaves it at -1, which adds
                    // no AttMaxLen.
                    maxLength = aux.maxLength;
                } catch(NullPointerException e) {}              
                pattern = aux.pattern;
            } else {
                JsonNode json = (JsonNode) ob;
                List<String> maxLengthArray = json.findValuesAsText("maxLength");
                // The first maxLength anywhere in the JSON tree is used and parsed as an int.
                maxLength = maxLengthArray != null && !maxLengthArray.isEmpty() ? Integer.parseInt(maxLengthArray.get(0)) : -1;
                List<String> patternArray = json.findValuesAsText("pattern");
                pattern = patternArray != null && !patternArray.isEmpty() ? patternArray.get(0) : null;
            }
            complexType +=  (maxLength == -1 ? "" : "<Property><Name>AttMaxLen</Name><Value>"+ maxLength +"</Value></Property>") + 
                            (pattern == null ? "" : "<Property><Name>AttRegEx</Name><Value>" + StringEscapeUtils.escapeXml10(pattern) + "</Value></Property>");
        }
        return complexType;
    }

    /**
     * "first-name" gives an idJsonName property with value first-name; the value is not
     * XML-escaped.
     */
    private String extraJsonNameProperties(String oldPropertyName){
        return String.format("<Property><Name>idJsonName</Name><Value>%s</Value></Property>", oldPropertyName);
    }

    /* END GENEXUS BUILT-IN DATA TYPES */

    private void defineDomainsInModelProperty(CodegenProperty prop, String classnameArg) {
        // Enum properties and properties of a GeneXus base domain type are handled; all others are
        // left untouched.
        if (prop.getIsEnum() && prop._enum != null || this.genexusBaseDomains.contains(prop.datatype)) {
            // Avoid collisions with SDT names
            if(sdtNames.contains(prop.name.toLowerCase())) {
                // A property named like an SDT gets the "d_" prefix, so its domain name does not
                // clash.
                prop.name = "d_" + prop.name;
            }
            if(this.genexusBaseDomains.contains(prop.datatype)) {
                // For a base domain such as "URL,Genexus", the single enum value is the type
                // itself and no Domain object is created.
                prop._enum =  new ArrayList<>(Arrays.asList(prop.datatype));
                prop.baseType = "Domain";
                prop.getVendorExtensions().remove("x-is-enum");
                prop.getVendorExtensions().remove("x-is-primitive-type");
            }
            else {
                try {
                    // Using the class name as prefix for the domain name
                    String domainName =  String.format("%1$s_%2$s",classnameArg, toParamName(prop.name));
                    Domain aux = new Domain(domainName, prop.datatype, prop._enum);
                    // Reached only when the Domain was built, so a property whose values were all
                    // skipped keeps its type.
                    prop.datatype = domainName;
                    if(!this.domains.contains(aux)) {
                        this.domains.add(aux); 
                    }
                    prop.baseType = "Domain";
                    prop.getVendorExtensions().remove("x-is-enum");
                    prop.getVendorExtensions().remove("x-is-primitive-type");
                } catch(Exception e){
                    // NOOP
                }
            }
        }
    }

    /**
     * Turns a list property into its item type and flags it as a collection. An array model uses
     * its arrayModelType, or the innermost items of its JSON for arrays of arrays. Otherwise the
     * property's complexType is used, a matrix keeps its inner item type, and free-form items
     * become JsonObject.
     */
    private void defineCollectionsInModel(CodegenProperty prop, CodegenModel cm){
        if ((prop.datatypeWithEnum != null && (prop.datatypeWithEnum.equals("List") || prop.datatypeWithEnum.equals("array"))) ||(prop.datatype != null && prop.datatype.equals("List"))) {
            if(cm.arrayModelType != null){
                // Not an enum
                if(!cm.arrayModelType.equalsIgnoreCase("array")){
                    // Special case if this array was not declared in an array schema but was declared as a nested composed one. In this case datatype = List is inherited from the parentt
                    prop.datatype = getDataType(cm.arrayModelType);
                    prop.getVendorExtensions().put("x-is-enum", "true");
                }
                // Made of other collections
                else {
                    String complexString = cm.modelJson.replaceAll("(\\r|\\n)", "");
                    try {
                        prop.datatype = this.getCollectionItemDataType(complexString);
                        prop.getVendorExtensions().put("x-is-enum", "true");
                    } catch (JsonProcessingException e) {
                        e.printStackTrace();
                    }
                }
            // Case it was declared as a nested array in other schema. In this case the model created is not considered array
            }
            else {
                prop.datatype = getDataType(prop.complexType);
                prop.getVendorExtensions().put("x-is-enum", "true");
                CodegenProperty items = prop.items;
                // Case declared in the properties as Array prop
                if(items != null) {
                    // Case of matrix
                    if(items.datatype != null && items.datatype.equals("array")){
                        // The "matrix" marker makes defineComplexType add the two-dimension
                        // property later.
                        prop.complexType = "matrix";
                        // The inner items' complexType gives the cell type; without one, cells are
                        // JsonObject.
                        prop.datatype = items.items.complexType != null ? getDataType(items.items.complexType) : "JsonObject";
                        prop.getVendorExtensions().remove("x-is-enum");
                    } 
                    // Case of free Schema declared in items like items: {'description': ..., 'example': ...}
                    else if(items.datatype == null){
                        items.datatype = "JsonObject";
                        if(prop.datatype == null) {
                            prop.datatype ="JsonObject";
                        }
                    }
                }
            }
        }
    }


    private void defineVarTypeInModel(CodegenProperty prop) {
        // (-) just for model correctness. Used to set the baseType property. Though baseType = ext only goes as a parameter in methods. ie, types enclosing file. Not appear directly as a model property
        if(prop.baseType.equals("Domain"))
            return;
        // Same split as for parameters, but an SDT's module goes into example instead of baseName.
        if(this.isBasType(prop.datatype)) {
            prop.baseType = "bas";
            prop.getVendorExtensions().put("x-is-primitive-type", "true");
        }
        else if (this.isExtType(prop.datatype)) {
            prop.baseType = "ext";
             prop.getVendorExtensions().put("x-is-primitive-type", "true");
        }
        else {
            prop.baseType = "sdt";
            prop.getVendorExtensions().remove("x-is-primitive-type");
            String[] dataTypeAndModule = this.getDataTypeAndModuleForSDT(prop.datatype);
            prop.datatype = dataTypeAndModule[0];
            prop.example = dataTypeAndModule[1];
        }
    }

    private boolean isBasType(String currentBaseType) {
        return baseTypes.contains(currentBaseType);
    }

    private boolean isExtType(String currentBaseType) {
        return extTypes.contains(currentBaseType);
    }

    /*
        In this method we try to get the SDT data type and module/guid string that depends on in case they are inside levels.
        We look for the longest tracked module name that the input data type starts with.
    */
    private String[] getDataTypeAndModuleForSDT(String dataType){
        // Example: with modules "store" and "store.inventory", "store.inventory.Item" gives
        // ["Item", "store.inventory"]; a type with no module prefix gives [type, null].
        String[] dataTypeAndModule  = new String[2];
        int biggestMatchSize = 0;
        String bestMatchModuleName = null;
        for ( String moduleName : this.moduleNames) {
            // for each possible module folder, "models", "internal", ...
            // The module is followed by a dot, so "storeroom" is not taken as in module "store".
            if(dataType.indexOf(moduleName + ".") == 0) {
                // The longest match wins, so the deepest module is chosen.
                if(moduleName.length() > biggestMatchSize) {
                    bestMatchModuleName = moduleName;
                    biggestMatchSize = moduleName.length();
                }
            }
        }
        // Best predicted module name
        if(bestMatchModuleName != null){
            // replace removes every occurrence of "<module>." in the type, not only the leading
            // one.
            dataType = dataType.replace(bestMatchModuleName + ".", "");
        }
        dataTypeAndModule[0] = dataType;
        dataTypeAndModule[1] = bestMatchModuleName;

        return dataTypeAndModule;
    }

    @Override
    public String escapeReservedWord(String name) {
        // Appends "_": "Execute" becomes "Execute_".
        return name + "_";
    }

    @Override
    public String modelFileFolder() {
        // With the defaults this is "generated-code/Genexus//", since both the source folder and
        // package are empty.
        return outputFolder + "/" + sourceFolder + "/" + modelPackage().replace('.', File.separatorChar);
    }

    @Override
    public String apiFileFolder() {
        return outputFolder + "/" + sourceFolder + "/" + apiPackage().replace('.', File.separatorChar);
    }

    @Override
    public String getArgumentsLocation() {
        // No argument definitions are declared for this generator.
        return null; 
    }


    protected String getTemplateDir() {
        return templateDir;
    }

    @Override
    public String getDefaultTemplateDir() {
        return templateDir;
    }

    // Here is a class for data structures
    // -----------------------------------------
    // Domains
    class Value{
        /**
         * One enum entry: "a;b" gives name "a_b" and description and value "a\;b", so semicolons
         * are escaped in the XML values.
         */
        public String name;
        public String description;
        public String value;

        public Value(String originalName){
            this.name = normalizeName(originalName);
            this.description = originalName.replaceAll(";", Matcher.quoteReplacement("\\;"));
            this.value = originalName.replaceAll(";", Matcher.quoteReplacement("\\;"));
        }
    }

    class Domain {
        // static fields that substitute the property "defaultLength" of each field (that will be null by default). 
        static final int defaultLength = 20;
        
        /**
         * Domain equality and hash use only the name, so a second Domain with the same name but
         * other values is treated as already present.
         */
        public String name;
        public String type;
        public List<Value> values;
        /**
         * Derived from the name and type, so the same domain gets the same GUID for the same spec.
         */
        public String guid;
        /**
         * Length of the longest escaped value.
         */
        public int maxLength;
        /**
         * True when no value is longer than 20 characters.
         */
        public boolean lengthIsDefault;
    
        public Domain(){}
    
        /**
         * Throws when every value was skipped, and callers then leave the property or parameter
         * without a domain.
         */
        public Domain(String name, String type, List<String> values) throws Exception {
            this.name = name;
            this.type = type;
            this.values = createListOfValues(values);
            if(this.values.size() == 0)
                throw new Exception("No valid values were found to create the Domain");
            this.maxLength = maxLengthOfValues(this.values);
            this.lengthIsDefault = this.maxLength <= defaultLength;
            this.guid = getNewGuid(GuidHelper.Domain, name + "," +type);    
        }
    
        @Override
        public int hashCode() {
            int hash = 3;
            hash = 59 * hash + Objects.hashCode(this.name);
            return hash;
        }
    
        /**
         * Builds values from the last input to the first, so the result is in reverse order.
         * Whitespace is removed, and empty values or values equal to "." or "-" are skipped. A
         * name equal to an earlier one, ignoring case, gets a counter shared across the list:
         * ["published", "Published"] yields "Published" and then "published_1".
         */
        private List<Value> createListOfValues(List<String> values){
            List<Value> allValues = new ArrayList<>();
            int valueDupNameCounter = 0;
            for (int i = (values.size() -1); i >= 0; i--) {
                if (values.get(i).isEmpty() || forbiddenCharsForDomain.contains(values.get(i).trim())) {
                    continue;
                }
                Value aux = new Value(values.get(i).replaceAll("\\s+",""));
                Optional<Value> dup = allValues.stream().filter(_value -> _value.name.equalsIgnoreCase(aux.name)).findFirst();
                if(dup.isPresent()) {
                    valueDupNameCounter ++;
                    // Value name allready exist and it is different in other case,, Ok, special case like published, Published, PUBLISHED, etc
                    aux.name = aux.name + "_" + valueDupNameCounter;
                }
                allValues.add(aux);
            }
            return allValues;
        }

        
        /**
         * Returns 0 for an empty list; lengths include any semicolon escapes.
         */
        private int maxLengthOfValues(List<Value> values) {
            int max  = 0;
            for(Value val: values) {
                if(val.value.length() > max)
                    max = val.value.length();
            }
            return max;
        }
    
        @Override
        public boolean equals(Object obj) {
            // Only the name is compared, which keeps contains checks on the domain list working by
            // name.
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            final Domain other = (Domain) obj;
            if (!Objects.equals(this.name, other.name)) {
                return false;
            }
            return true;
        }
    
    }
    
    // JsonObject
    class JsonObject {
        /**
         * A single support SDT named "JsonObject". Its SDT and level GUIDs derive from that name,
         * while the property GUID is random on each construction.
         */
        public String name = "JsonObject";
        public String guid; 
        public String guidLevel;
        public String guidProp; // guid property
    
        public JsonObject() {
            this.guid =  getNewGuid(GuidHelper.SDT, this.name);
            this.guidLevel =  getNewGuid(GuidHelper.SDTLevel, this.name);
            this.guidProp =  getNewGuid();
        }
    
        @Override
        public int hashCode() {
            int hash = 3;
            hash = 29 * hash + Objects.hashCode(this.name);
            return hash;
        }
    
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            final JsonObject other = (JsonObject) obj;
            if (!Objects.equals(this.name, other.name)) {
                return false;
            }
            return true;
        }
    }
    
    // Modules de GX
    class Module {
        /**
         * A module is identified by its name and its parent chain; equals does not compare guidM,
         * so a guid-less lookup key matches a registered module.
         */
        public Module parent;
        public String name;
        public String guidM;

        public Module(){}

        public Module(Module parent, String name) {
            this.parent = parent;
            this.name = name;
        }

        /**
         * Builds the dotted path by walking parents: module "b" under "a" gives "a.b".
         */
        public String getFullName() {
            String fullName = this.name;
            Module auxParent = this.parent;
            while(auxParent != null) {
                fullName = auxParent.name + "." + fullName;
                auxParent = auxParent.parent;
            }
            return fullName;
        }

        @Override
        public int hashCode() {
            int hash = 5;
            hash = 79 * hash + Objects.hashCode(this.parent);
            hash = 79 * hash + Objects.hashCode(this.name);
            hash = 79 * hash + Objects.hashCode(this.guidM);
            return hash;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            final Module other = (Module) obj;
            if ( !Objects.equals(this.name, other.name)) {
                return false;
            }
            // Parents are compared recursively, so two modules are equal only when their whole
            // chain of names matches.
            if (!Objects.equals(this.parent, other.parent)) {
                return false;
            }
            return true;
        }
    }

}
