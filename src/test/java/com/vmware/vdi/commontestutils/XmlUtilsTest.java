/*
 * Checks XmlUtils: parsing in default and secured modes, child and descendant lookup, typed value
 * reads and their errors, and indented serialization. Secured parsing refuses a DOCTYPE outright.
 * Default parsing accepts one but never pulls in external entity or DTD content.
 */
package com.vmware.vdi.commontestutils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

@SuppressWarnings("deprecation")
public class XmlUtilsTest {

   @TempDir
   Path dir;

   @Test
   void parsesRootElement() throws Exception {
      Element root = XmlUtils.getRootElementFromXmlString("<root><a/></root>");
      assertEquals("root", root.getTagName());
      // The second argument true selects secured parsing, which still accepts plain documents.
      assertEquals("root", XmlUtils.getRootElementFromXmlString("<root/>", true).getTagName());
   }

   @Test
   void parsingRefusesDoctypeWhenSecuredAndNeverReadsExternalEntities() throws Exception {
      Path secret = Files.writeString(dir.resolve("secret.txt"), "SECRET");
      Path dtd = Files.writeString(dir.resolve("ext.dtd"), "<!ENTITY d \"FROMDTD\">");
      // The external entity points at a local file, so its text would appear in the element if it
      // were resolved.
      String external = "<!DOCTYPE r [<!ENTITY e SYSTEM \"" + secret.toUri() + "\">]><r>&e;</r>";

      // Secured mode rejects any DOCTYPE.
      assertThrows(Exception.class, () -> XmlUtils.getRootElementFromXmlString(external, true));
      // Default mode parses the document but leaves the file's content out of the text.
      assertFalse(XmlUtils.getRootElementFromXmlString(external).getTextContent().contains("SECRET"));
      String usingDtd = "<!DOCTYPE r SYSTEM \"" + dtd.toUri() + "\"><r>&d;</r>";
      // The external DTD is not loaded either, so the entity it declares never expands.
      assertFalse(XmlUtils.getRootElementFromXmlString(usingDtd).getTextContent().contains("FROMDTD"));

      // Malformed XML throws in both modes.
      assertThrows(Exception.class, () -> XmlUtils.getRootElementFromXmlString("<r><a></r>"));
      assertThrows(Exception.class, () -> XmlUtils.getRootElementFromXmlString("<r><a></r>", true));
   }

   @Test
   void navigatesChildrenDescendantsAndAttributes() throws Exception {
      Element root = XmlUtils.getRootElementFromXmlString(
         "<root><!-- c --> <Item id='7'/><item id='8'/><group><leaf/></group></root>");

      // The comment and whitespace nodes are skipped, so the first child element is Item.
      assertEquals("Item", XmlUtils.getElementName(XmlUtils.getChildElement(root)));
      // Name matching ignores case, so "ITEM" finds Item, and "item" below matches both Item and
      // item.
      assertEquals("7", XmlUtils.getElementAttribute(XmlUtils.getChildElement(root, "ITEM"), "id"));
      assertEquals(2, XmlUtils.getChildElements(root, "item").size());
      assertEquals("group", XmlUtils.getRequiredChildElement(root, "group").getTagName());
      // With true, the lookup searches descendants and finds leaf nested inside group.
      assertEquals("leaf", XmlUtils.getElement(root, "leaf", true).getTagName());
      assertEquals(8, XmlUtils.getElementIntegerAttribute(XmlUtils.getChildElements(root, "item").get(1), "id"));
   }

   @Test
   void navigationErrors() throws Exception {
      Element root = XmlUtils.getRootElementFromXmlString("<root><a><leaf/></a><leaf/></root>");

      assertThrows(Exception.class, () -> XmlUtils.getRequiredChildElement(root, "missing"));
      // leaf appears twice among the descendants, so this lookup throws.
      assertThrows(RuntimeException.class, () -> XmlUtils.getElement(root, "leaf", false));
      // A missing element throws when required is true and gives null when it is false.
      assertThrows(RuntimeException.class, () -> XmlUtils.getElement(root, "missing", true));
      assertNull(XmlUtils.getElement(root, "missing", false));
   }

   @Test
   void readsTypedValues() throws Exception {
      Element root = XmlUtils.getRootElementFromXmlString(
         "<root><name>Bob</name><n>42</n><big>9000000000</big><flag>TRUE</flag>"
         + "<opt>False</opt><mixed>a<b>c</b></mixed></root>");

      assertEquals("Bob", XmlUtils.getTextValue(XmlUtils.getChildElement(root)));
      // The element name is trimmed before lookup.
      assertEquals("Bob", XmlUtils.getTextValue(root, " name "));
      assertEquals(42, XmlUtils.getIntValue(root, "n"));
      // 9000000000 is above the int maximum of 2147483647, so it needs the long reader.
      assertEquals(9000000000L, XmlUtils.getLongValue(root, "big"));
      // Boolean parsing ignores case: "TRUE" and "False" both parse.
      assertTrue(XmlUtils.getBooleanValue(root, "flag"));
      assertEquals(Boolean.FALSE, XmlUtils.getOptionalBoolean(root, "opt", true));
      // An absent element returns the given default.
      assertEquals(Boolean.TRUE, XmlUtils.getOptionalBoolean(root, "absent", true));
      // Mixed content joins the text of all descendants: "a" plus "c" gives "ac".
      assertEquals("ac", XmlUtils.fetchOptionalValue(root, "mixed"));
      assertNull(XmlUtils.fetchOptionalValue(root, "absent"));
   }

   @Test
   void valueErrors() throws Exception {
      Element root = XmlUtils.getRootElementFromXmlString(
         "<root><twice/><twice/><bad>maybe</bad></root>");

      // A blank name and a duplicated element give IllegalArgumentException, while a missing
      // element gives IllegalStateException.
      assertThrows(IllegalArgumentException.class, () -> XmlUtils.getTextValue(root, "  "));
      assertThrows(IllegalStateException.class, () -> XmlUtils.getTextValue(root, "missing"));
      assertThrows(IllegalArgumentException.class, () -> XmlUtils.getTextValue(root, "twice"));
      // A value other than true or false throws even when the default is null.
      assertThrows(IllegalArgumentException.class, () -> XmlUtils.getOptionalBoolean(root, "bad", null));
   }

   @Test
   void serializesIndentedWithoutDeclaration() throws Exception {
      Element root = XmlUtils.getRootElementFromXmlString("<root><a x=\"1\">t</a></root>");
      String nl = System.lineSeparator();
      // Output has no XML declaration, indents four spaces per level and ends each line with the
      // platform line separator.
      assertEquals("<root>" + nl + "    <a x=\"1\">t</a>" + nl + "</root>" + nl, XmlUtils.toString(root));
   }
}
