package com.vmware.vdi.commontestutils;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

@Deprecated
public class XmlUtils {
   /**
    * Returns null for null, empty or all-whitespace input, otherwise the trimmed string.
    */
   private static String normalizeString(String str) {
      if (str != null) {
         //remove leading and trailing spaces
         str = str.trim();
      } else {
         // sometimes str can be null
         str = "";
      }

      if (str.length() == 0) {
         return null;
      }

      return str;
   }

   /**
    * Get the first child element, or null if there is none
    */
   public static Element getChildElement(Element parent) {
      NodeList children = parent.getChildNodes();
      for (int i = 0; i < children.getLength(); i++) {
         Node child = children.item(i);
         // Skips text, comment and other non-element nodes, such as the whitespace between tags.
         if (child.getNodeType() == Node.ELEMENT_NODE) {
            return (Element) child;
         }
      }
      // fall through, can't find child
      return null;
   }

   /**
    * Get the first child element with the given name (ignoring case), this will
    * throw exception if the child element does not exist
    * @param parent, parent element
    * @param childName, child name
    * @return the child element
    * @throws Exception, exception if the child element does not exist
    */
   public static Element getRequiredChildElement(Element parent, String childName)
   throws Exception {
      Element el = getChildElement(parent, childName);
      if (el == null) {
         throw new Exception("Element (" + childName  + ") does not exist");
      }

      return el;
   }

   /**
    * Get the first child element with the given name (ignoring case), or null
    * if there is none
    */
   public static Element getChildElement(Element parent, String childName) {
      NodeList children = parent.getChildNodes();
      for (int i = 0; i < children.getLength(); i++) {
         Node child = children.item(i);
         if (child.getNodeType() == Node.ELEMENT_NODE) {
            Element e = (Element) child;
            if (e.getTagName().equalsIgnoreCase(childName)) {
               return e;
            }
         }
      }
      // fall through, can't find child
      return null;
   }

   /**
    * Get child elements which have the tag name
    * @param parent
    * @param childName
    * @return the matching child elements, possibly empty
    */
   public static List<Element> getChildElements(Element parent, String childName) {
      List<Element> elements = new ArrayList<Element>();

      NodeList children = parent.getChildNodes();
      for (int i = 0; i < children.getLength(); i++) {
         Node child = children.item(i);
         if (child.getNodeType() == Node.ELEMENT_NODE) {
            Element e = (Element) child;
            if (e.getTagName().equalsIgnoreCase(childName)) {
               elements.add(e);
            }
         }
      }

      return elements;
   }

   public static Element getElement(Element parent, String childName, boolean errorOnNull) {
      // getElementsByTagName searches all descendants, not just direct children, and matches the
      // tag name case-sensitively, unlike getChildElement.
      NodeList list = parent.getElementsByTagName(childName);
      if (list == null || list.getLength() < 1) {
         if (errorOnNull) {
            throw new RuntimeException("Element (" + childName + ") does not exist");
         }

         return null;
      }

      // More than one match is always an error, whatever errorOnNull says.
      if (list.getLength() != 1) {
         throw new RuntimeException("There are multiple (" + childName + ") element (" + list.getLength() + ")");
      }

      Element el = (Element)list.item(0);
      if (el == null && errorOnNull) {
         throw new RuntimeException("Element (" + childName + ") is null");
      }

      return el;
   }

   /**
    * Return element's tag name
    * @param element
    * @return the tag name, or null if element is null
    */
   public static String getElementName(Element element) {
      if (element == null) {
         return null;
      }

      return element.getTagName();
   }

   /**
    * Return element's attribute value
    * @param element
    * @param attributeName
    * @return the attribute value, or null if element is null
    */
   public static String getElementAttribute(Element element, String attributeName) {
      if (element == null) {
         return null;
      }

      return element.getAttribute(attributeName);
   }

   public static int getElementIntegerAttribute(Element element, String attributeName)
   throws NumberFormatException {
      String textVal = getElementAttribute(element, attributeName);
      // will throw exception
      return Integer.parseInt(textVal);
   }

   /**
    * Parse a whole XML string and returns the root element.
    * @param xml
    * @return the root element
    * @throws Exception
    */
   public static Element getRootElementFromXmlString(String xml)
   throws Exception {
      return getRootElementFromXmlString(xml, false);
   }

   /**
    * Parse a whole XML string and returns the root element.
    * @param xml The xml string
    * @param secured Whether to use secured mode to avoid DOM entity expansion attacks
    * @return The root element
    * @throws Exception
    */
   public static Element getRootElementFromXmlString(String xml, boolean secured)
   throws Exception {
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      // With secured set, any DOCTYPE makes parsing fail outright; the other settings back this
      // up.
      if (secured) {
         String FEATURE;

         // This is the PRIMARY defense. If DTDs (doctypes) are disallowed, almost all XML
         // entity attacks are prevented
         // Xerces 2 only - http://xerces.apache.org/xerces2-j/features.html#disallow-doctype-decl
         FEATURE = "http://apache.org/xml/features/disallow-doctype-decl";
         dbf.setFeature(FEATURE, true);

         // If you can't completely disable DTDs, then at least do the following:
         // Xerces 1 - http://xerces.apache.org/xerces-j/features.html#external-general-entities
         // Xerces 2 - http://xerces.apache.org/xerces2-j/features.html#external-general-entities

         // This feature has to be used together with the following one,
         // otherwise it will not protect you from XXE for sure
         FEATURE = "http://xml.org/sax/features/external-general-entities";
         dbf.setFeature(FEATURE, false);

         FEATURE = "http://xml.org/sax/features/external-parameter-entities";
         dbf.setFeature(FEATURE, false);

         dbf.setXIncludeAware(false);
         dbf.setExpandEntityReferences(false);
      } else {
         // Never resolve external entities, even when doctypes are allowed; the external DTD
         // subset is one too
         dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
         dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      }

      DocumentBuilder db = dbf.newDocumentBuilder();
      // The XML is read from the string directly, so no system id is set for resolving relative
      // references.
      Document dom = db.parse(new InputSource(new StringReader(xml)));

      return dom.getDocumentElement();
   }

   public static String getTextValue(Element element) {
      // Only the first child is read, so text split across several nodes, or text after a leading
      // child element, is not returned in full.
      Node n = element.getFirstChild();
      if (n == null) {
         return "";
      }

      String textVal = n.getNodeValue();

      if (textVal == null) {
         return "";
      }

      return textVal;
   }

   /**
    * Throws exception if two sub elements exist
    * @param parentEl
    * @param tagName
    * @return the text of the sub-element, or "" if it has none
    * @throws IllegalArgumentException
    * @throws IllegalStateException if no sub-element exists
    */
   public static String getTextValue(Element parentEl, String tagName)
   throws IllegalArgumentException, IllegalStateException {
      // The tag is trimmed before lookup, so " name " finds <name>; an empty or blank tag is
      // rejected.
      tagName = normalizeString(tagName);
      if (tagName == null) {
         throw new IllegalArgumentException("Empty tag argument");
      }

      String textVal = null;
      // Searches all descendants, so a matching tag nested deeper than a direct child also counts
      // toward the single-match rule.
      NodeList nl = parentEl.getElementsByTagName(tagName);
      if (nl != null && nl.getLength() > 0) {
         if (nl.getLength() != 1) {
            throw new IllegalArgumentException("There are more than one tags with name " + tagName);
         }

         Element e = (Element)nl.item(0);
         if (e.getFirstChild() == null) {
            return "";
         }
         textVal = e.getFirstChild().getNodeValue();
         if (textVal == null) {
            return "";
         }

         return textVal;
      } else {
         throw new IllegalStateException("Tag(" + tagName + ") does not exist");
      }
   }

   public static int getIntValue(Element parentEl, String tagName)
   throws IllegalArgumentException, NumberFormatException {
      String textVal = getTextValue(parentEl, tagName);
      // will throw exception
      return Integer.parseInt(textVal);
   }

   public static long getLongValue(Element parentEl, String tagName)
   throws IllegalArgumentException, IllegalStateException, NumberFormatException {
      String textVal = getTextValue(parentEl, tagName);
      // will throw exception
      return Long.parseLong(textVal);
   }

   public static boolean getBooleanValue(Element parentEl, String tagName)
   throws IllegalArgumentException {
      String textVal = getTextValue(parentEl, tagName);

      // Anything other than "true", ignoring case, including an empty value, gives false, unlike
      // getOptionalBoolean which rejects unknown text.
      return Boolean.parseBoolean(textVal);
   }

   public static String toString(Element e) throws TransformerException {
      // Indented output without an XML declaration, so the result can be embedded or compared as a
      // fragment.
      Transformer transformer = TransformerFactory.newInstance().newTransformer();
      transformer.setOutputProperty(OutputKeys.INDENT, "yes");
      transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");

      StreamResult result = new StreamResult(new StringWriter());
      DOMSource source = new DOMSource(e);

      transformer.transform(source, result);
      return result.getWriter().toString();
   }

   /**
    * Get an optional element that should contain only a true or false as the value
    * @param element The element that is a parent node to an element to check and retrive the value for
    * @param name The tag name of the element whose value is to be retrieved
    * @param defaultValue The default value to return if the element is not present
    * @return The value of the element as a Boolean
    */
   public static Boolean getOptionalBoolean(Element element, String name, Boolean defaultValue) {
      // Only direct children are searched, and the name is matched ignoring case.
      Element vElement = XmlUtils.getChildElement(element, name);
      if (vElement != null) {
         // The text content is compared as is, without trimming whitespace
         String value = vElement.getTextContent();
         if (value == null) {
            throw new IllegalArgumentException("Require a value for " + name + " elements");
         }

         // Compare with known values explicitly - don't just blindly do a parseBoolean
         if ("true".equalsIgnoreCase(value)) {
            return true;
         }
         if ("false".equalsIgnoreCase(value)) {
            return false;
         }

         // Value is not a boolean, throw error
         throw new IllegalArgumentException(value + " is not a boolean which is required for " + name);
      } else {
         // Element is not present, return the specified default
         return defaultValue;
      }
   }

   public static String fetchOptionalValue(Element parentNode, String elementName) {
      Element element = XmlUtils.getChildElement(parentNode, elementName);
      if (element != null) {
         // Returns the concatenated text of all descendants, untrimmed; null only when the element
         // is absent.
         return element.getTextContent();
      }
      return null;
   }
}
