/*
 * Checks how the schemas of models.yaml become SDTs, domains and items. Generation runs once for
 * the class, and each assertion reads a single property through GeneratorRun. The tests cover
 * basic types and formats, enums, arrays, free-form objects, sub-levels, composed schemas, modules
 * from dotted names and renames. The last test checks that every type reference names an object
 * that was written.
 */
package genexus.codegen.v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.NodeList;

public class ModelTest {
    /**
     * Set once in generate and only read afterwards, so the tests do not depend on one another or
     * on their order.
     */
    private static GeneratorRun run;

    @BeforeClass
    public static void generate() throws Exception {
        run = new GeneratorRun("models.yaml");
    }

    /**
     * XPath gives "" for a missing property, so an empty ATTCUSTOMTYPE falls back to idBasedOn and
     * one expected string covers either property. If both are missing the result is "", which
     * every type assertion rejects.
     */
    private static String type(String file, String item) throws Exception {
        String type = run.property(file, item, "ATTCUSTOMTYPE");
        return type.isEmpty() ? run.property(file, item, "idBasedOn") : type;
    }

    @Test
    public void basicTypesAndFormatsGetTheirGenexusTypeAndLength() throws Exception {
        // Each row gives item, type and Length. An empty Length asserts there is none, as for
        // plain i, while i32 and i64 carry 9 and 18.
        String[][] expected = {{"i", "bas:Numeric", ""}, {"i32", "bas:Numeric", "9"}, {"i64", "bas:Numeric", "18"},
            {"f", "bas:Numeric", "10"}, {"d", "bas:Numeric", "10"}, {"s", "bas:VarChar", "256"},
            {"pw", "bas:VarChar", "256"}, {"day", "bas:Date", ""}, {"at", "bas:DateTime", ""}, {"id", "bas:GUID", ""},
            {"ok", "bas:Boolean", ""}, {"bin", "ext:File", ""}};
        for (String[] item : expected) {
            assertEquals(item[0], item[1], type("Basic.xml", item[0]));
            assertEquals(item[0], item[2], run.property("Basic.xml", item[0], "Length"));
        }
        assertEquals("2", run.property("Basic.xml", "d", "Decimals"));
        assertEquals("40", run.property("Basic.xml", "s", "AttMaxLen"));
        // An empty expectation asserts absence, so this fails if pw gets any AttMaxLen at all.
        assertEquals("", run.property("Basic.xml", "pw", "AttMaxLen"));
        assertEquals("True", run.property("Basic.xml", "pw", "IsPassword"));
    }

    @Test
    public void enumsBecomeDomainsAndUriAndEmailUseTheGenexusDomains() throws Exception {
        assertEquals("Domain:Basic_color", type("Basic.xml", "color"));
        assertEquals("bas:VarChar", run.property("Domains.xml", "Basic_color", "ATTCUSTOMTYPE"));
        // Each enum value becomes three colon-separated fields closed by a semicolon; for example,
        // green gives "green:green:green;".
        assertEquals("green:green:green;red:red:red;", run.property("Domains.xml", "Basic_color", "EnumValues"));
        // An enum named as an SDT is prefixed with d_ and keeps its JSON name.
        assertEquals("Domain:Owner_d_dog", type("Owner.xml", "d_dog"));
        assertEquals("dog", run.property("Owner.xml", "d_dog", "idJsonName"));
        // The ",Genexus" suffix marks built-in domains. everyTypeReferenceNamesAWrittenObject
        // accepts these references without a matching written object.
        assertEquals("Domain:URL,Genexus", type("Basic.xml", "site"));
        assertEquals("Domain:Email,Genexus", type("Basic.xml", "mail"));
    }

    @Test
    public void arraysBecomeCollectionsAndArraysOfArraysMatrices() throws Exception {
        String[][] expected = {{"names", "bas:VarChar"}, {"amounts", "bas:Numeric"}, {"days", "bas:Date"},
            {"ids", "bas:GUID"}, {"tags", "bas:Date"}};
        for (String[] item : expected) {
            assertEquals(item[0], item[1], type("Lists.xml", item[0]));
            // Every listed array must be a collection of its element type. amounts also keeps the
            // Numeric Length 10 that plain f has.
            assertEquals(item[0], "True", run.property("Lists.xml", item[0], "AttCollection"));
        }
        assertEquals("10", run.property("Lists.xml", "amounts", "Length"));
        assertEquals("bas:Numeric", type("Lists.xml", "matrix"));
        // An array of arrays is expected as one Numeric item with two dimensions, not as a nested
        // collection.
        assertEquals("2", run.property("Lists.xml", "matrix", "AttNumDim"));
        assertEquals("True", run.property("TagList.xml", "TagList", "AttCollection"));
        assertEquals("bas:LongVarChar", type("Lists.xml", "props"));
    }

    @Test
    public void freeFormObjectsAreTypedWithJsonObject() throws Exception {
        assertEquals("sdt:JsonObject", type("Basic.xml", "free"));
        // The JsonObject SDT used for free-form objects must have exactly one item at its top
        // level.
        assertEquals(1, run.count("JsonObject.xml", "//Object[@name='JsonObject']/Part/Level/Item"));
    }

    @Test
    public void gxLevelMakesASubLevelOfItsParent() throws Exception {
        // xml() parses the file, so a missing OrderLine.xml throws instead of counting 0. The file
        // must exist yet hold no Object.
        assertEquals(0, run.count("OrderLine.xml", "//Object"));
        // lines must be a collection sub-level of Order. The last check makes sure it is not also
        // written as a plain item.
        assertEquals("True", run.text("Order.xml", "//Level[@Name='Order']/Level[@Name='lines']/LevelInfo//Property[Name='AttCollection']/Value"));
        assertEquals("bas:Numeric", type("Order.xml", "qty"));
        assertEquals(0, run.count("Order.xml", "//Level[@Name='Order']/Item[@name='lines']"));
    }

    @Test
    public void composedSchemasGiveMergedBodies() throws Exception {
        // Both files must expose purrs and barks, so each merges the properties of every composed
        // schema.
        for (String file : new String[] {"Pet.xml", "AnyPet.xml"}) {
            assertEquals(file, "bas:Boolean", type(file, "purrs"));
            assertEquals(file, "bas:Boolean", type(file, "barks"));
        }
        assertEquals("bas:Numeric", type("BigCat.xml", "weight"));
        assertEquals("bas:Boolean", type("BigCat.xml", "purrs"));
        // The reference is pet_OneOfBody_1 while the file is Pet_OneOfBody_1.xml. The two differ
        // only in case, which the reference check tolerates because it compares in lower case.
        assertEquals("sdt:pet_OneOfBody_1", type("Owner.xml", "pet"));
        assertEquals("bas:Boolean", type("Pet_OneOfBody_1.xml", "purrs"));
        assertEquals("bas:VarChar", type("NewTag_Body.xml", "label"));
        assertEquals("sdt:Zoo_inner_OneOfBody_2", type("Zoo.xml", "Zoo"));
        assertEquals("True", run.property("Zoo.xml", "Zoo", "AttCollection"));
        assertEquals("bas:Boolean", type("Zoo_inner_OneOfBody_2.xml", "barks"));
        // Chimera only needs each property to have some type, not a particular one.
        for (String item : new String[] {"purrs", "barks", "value"}) {
            assertTrue(item, !type("Chimera.xml", item).isEmpty());
        }
    }

    @Test
    public void dottedNamesPutSdtsInModules() throws Exception {
        // store is a root module with an empty parent; inventory and orders point at store's guid,
        // and Item points at inventory's. References add the module path after a comma, from a
        // sibling module and from Basic alike.
        String store = run.text("Modules.xml", "//Object[@name='store']/@guid");
        String inventory = run.text("Modules.xml", "//Object[@name='inventory']/@guid");
        assertEquals(store, run.text("Modules.xml", "//Object[@name='inventory']/@parent"));
        assertEquals(store, run.text("Modules.xml", "//Object[@name='orders']/@parent"));
        assertEquals("", run.text("Modules.xml", "//Object[@name='store']/@parent"));
        assertEquals(inventory, run.text("Store.inventory.Item.xml", "//Object[@name='Item']/@parent"));
        assertEquals("sdt:Item, store.inventory", type("Store.orders.Slip.xml", "item"));
        assertEquals("sdt:Item, store.inventory", type("Basic.xml", "item"));
    }

    @Test
    public void namesClashingWithGenexusTypesOrReservedWordsAreRenamed() throws Exception {
        // Folders_.xml keeps a model apart from the generator's Folders.xml. In Folders.xml the
        // count expects three objects of one fixed type.
        assertEquals("Date_", run.text("Date.xml", "//Object/@name"));
        assertTrue(run.exists("Folders_.xml"));
        assertEquals(3, run.count("Folders.xml", "//Object[@type='00000000-0000-0000-0000-000000000008']"));
    }

    @Test
    public void invalidPropertyNamesAreNormalizedAndKeepTheirJsonName() throws Exception {
        // first_name is the normalized item name and idJsonName keeps first-name. A name that
        // needs no change, like s, gets no idJsonName.
        assertEquals("first-name", run.property("Basic.xml", "first_name", "idJsonName"));
        assertEquals("", run.property("Basic.xml", "s", "idJsonName"));
    }

    @Test
    public void everyTypeReferenceNamesAWrittenObject() throws Exception {
        // Names are lowered so that references match objects regardless of case.
        Set<String> objects = new HashSet<>();
        for (File file : run.files) {
            if (file.getName().endsWith(".xml")) {
                NodeList names = (NodeList) XPathFactory.newInstance().newXPath().evaluate("//Object/@name", run.xml(file.getName()), XPathConstants.NODESET);
                for (int i = 0; i < names.getLength(); i++) {
                    objects.add(names.item(i).getNodeValue().toLowerCase());
                }
            }
        }
        for (File file : run.files) {
            if (!file.getName().endsWith(".xml")) {
                continue;
            }
            // Every ATTCUSTOMTYPE or idBasedOn value must name a collected object, unless it is
            // bas:, ext: or ends in ",Genexus".
            NodeList types = (NodeList) XPathFactory.newInstance().newXPath().evaluate(
                "//Property[Name='ATTCUSTOMTYPE' or Name='idBasedOn']/Value", run.xml(file.getName()), XPathConstants.NODESET);
            for (int i = 0; i < types.getLength(); i++) {
                String type = types.item(i).getTextContent();
                // Drops everything up to the first colon and any module after a comma. For
                // example, "sdt:Item, store.inventory" gives "item" and "Domain:Basic_color" gives
                // "basic_color".
                String name = type.substring(type.indexOf(':') + 1).split(",")[0].trim().toLowerCase();
                boolean known = type.startsWith("bas:") || type.startsWith("ext:") || type.endsWith(",Genexus");
                assertTrue(file.getName() + " " + type, known || objects.contains(name));
                // Catches values such as "bas:", whose prefix alone would pass the previous
                // assertion.
                assertFalse(file.getName() + " " + type, name.isEmpty());
            }
        }
    }
}
