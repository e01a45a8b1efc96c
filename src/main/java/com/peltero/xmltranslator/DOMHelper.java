package com.peltero.xmltranslator;

import com.peltero.central.PelteRoException;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * A helper class to perform common DOM operations without 
 * specifying the tedious tree-walk code again and again.
 *
 * This class cannot be instantiated.
 */
public class DOMHelper
{
	/**
	 * Shared by createDocumentFromReader and parseString. It is null until the first parse, then
	 * configured once and reused, so its features are set only when it is created.
	 */
	private static DocumentBuilderFactory docBuilderFactory = null;

	/**
	 * Both formats are shared by every serialization call, so changing one affects all later
	 * output. This one is used when no indentation is requested.
	 */
	private static OutputFormat outputFormat            = new OutputFormat();
	private static OutputFormat indentedOutputFormat    = new OutputFormat();

	static 
	{
		indentedOutputFormat.setIndenting(true);
		indentedOutputFormat.setLineWidth(30000); // long to make sure we do not wrap at about 80 chars
	}

	private DOMHelper() { }

	/**
	 * Splits on both '/' and '\' and trims each tag. StringTokenizer drops empty tokens, so
	 * "/AAAA\phone/ number" gives [AAAA, phone, number]. Leading, trailing or doubled separators
	 * are ignored, and a path of only separators yields an empty vector.
	 */
	public static Vector breakPathIntoTags(String path) 
	{
		StringTokenizer st = new StringTokenizer(path, "/\\");
		Vector tags = new Vector<String>();
		while (st.hasMoreTokens()) 
		{
			tags.addElement(st.nextToken().trim());
		}
		return tags;
	}
	
	/**
	 * Create the children elements of the 'startElm' along the path if they do not exist already.
	 * 
	 * The path should be of the form Tag1/Tag2/... where Tag1 is a child
	 * of the 'startElm'.
	 *
	 * A new leaf element is always appended, even if one with the same tag
	 * already exists as a child.
	 */
	public static Element createElement(Element startElm, String path) 
	{
		return createElement(startElm, path, true);  
	}
	
	/**
	 * Same as createElement, but an already existing leaf element is reused.
	 */
	public static Element createExistingElement(Element startElm, String path) 
	{
		return createElement(startElm, path, false);  
	}

	/**
	 * Serializes with the unindented format. An IOException from the writer is rethrown wrapped.
	 */
	public static String element2String(Element element) throws PelteRoException
    { 
		try
		{
			StringWriter stringOut = new StringWriter();
			XMLSerializer serializer = new XMLSerializer(stringOut, outputFormat);
			serializer.asDOMSerializer();
			serializer.serialize(element);
			stringOut.close();
			return stringOut.toString(); 
		}
		catch (IOException ex)
		{
			throw new PelteRoException("Elemnt2String", ex);
		}
	}

	/**
	 * Serialize the element and everything underneath it, to a string.
	 * 
	 * @param indent use cosmetic indentation in the output.
	 */
	public static String element2String(Element element, boolean indent) throws IOException
	{
		OutputFormat currentOutputFormat = indent ? indentedOutputFormat : outputFormat;
		
		// Unlike element2String(Element), an IOException here reaches the caller unwrapped.
		StringWriter stringOut = new StringWriter();
		XMLSerializer serializer = new XMLSerializer(stringOut, currentOutputFormat);
		serializer.asDOMSerializer();
		serializer.serialize(element);
		stringOut.close();
		return stringOut.toString(); 
	}

	/**
	 *  Return the first child element of 'startElm' with name 'childName'. 
	 */
	public static Element getChildElement(Element startElm, String childName)
	{
		// Only direct children are searched, and the tag name must match exactly. A null start
		// element returns null, so a path walk keeps returning null once a step is missing.
		if (startElm == null || childName == null) return null;
		NodeList nl = startElm.getChildNodes();
		Element elem;
		for (int i=0; i<nl.getLength(); i++) 
		{
			Node node = nl.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE)
			{
				elem = (Element)node;
				if ((elem.getTagName()).equals(childName))
				{
					return elem; 
				}
			}
		}
		return null;
	}

	/**
	 * helper method to walk down from the 'startElement' along the given
	 * 'tags', taking the first child with each tag name. Assumes there are
	 * only one element with a given name among the children at each level.
	 *
	 * Returns null if any step of the path does not exist.
	 */
	private static Element getChildElement(Element startElement, Vector tags) 
	{
		// An empty tag vector returns startElement unchanged.
		for (int i=0; i<tags.size(); i++) 
		{
			startElement = getChildElement(startElement, (String)tags.elementAt(i));
		}	
		return startElement;
	}

	/**
	 * Return the text contained in the direct text children of the 'element'.
	 * If that text is blank, the CDATA children are returned instead.
	 * Returns null if there is no text containing children.
	 */
	public static String getElementValue(Element element) 
	{
		StringBuffer value = new StringBuffer();
		StringBuffer cdatavalue = new StringBuffer();
		
		NodeList nodes = element.getChildNodes();

		if (nodes != null)
		{
		    Node textNode;
		    
		    for (int i=0; i<nodes.getLength(); i++) 
			{
		        textNode = nodes.item(i);
		        // All direct text children are concatenated in document order. Text inside child
		        // elements is not included.
		        if (textNode.getNodeType() == Node.TEXT_NODE) 
		        {
				    value.append(textNode.getNodeValue());
		        }
		        else if (textNode.getNodeType() == Node.CDATA_SECTION_NODE) 
		        {
		        	cdatavalue.append(textNode.getNodeValue());
		        }
		    }
        }
		// Text wins whenever it has a non-whitespace character, and it is returned untrimmed, so "
		// 42 " comes back as " 42 ". Whitespace-only text with no CDATA returns null.
		if (value.toString().trim().length() > 0)
		{
			return value.toString();
		}
		else if (cdatavalue.length() > 0)
		{
			return cdatavalue.toString();
		}
		else
		{
			return null;
		}
	}

	/**
	 * Only the first child is examined. If it is text, its value is replaced. Otherwise a new text
	 * node is inserted as the first child, and all other children, including later text nodes,
	 * stay in place.
	 */
	public static void setElementValue(Element element, String value) throws DOMException 
	{
		Node txtNode = null;
		Node node = element.getFirstChild();
		if ((node != null) && (node.getNodeType() == Node.TEXT_NODE)) 
		{
			// set the text of the first text child of the element
			node.setNodeValue(value);
		}
		else 
		{ // non existing OR first child not text
			// The text node must come from the element's own document, or appendChild and
			// insertBefore reject it.
			txtNode = element.getOwnerDocument().createTextNode(value);
			if (node == null) 
			{ // not having any children 
				element.appendChild(txtNode);
			}
			else 
			{
				element.insertBefore(txtNode, node);
			}
		}
	}

	/**
	 * Creates the element at path under startElm, or reuses it when createEvenIfExists is false,
	 * then sets its text.
	 */
	public static void setElementValue(Element startElm, String path, boolean createEvenIfExists, String value) throws DOMException 
	{
		Element element = createElement(startElm, path, createEvenIfExists);
		setElementValue(element, value);
	}

	/**
	 * Always appends a new leaf, so repeated calls with the same path create sibling elements.
	 */
	public static void setElementValue(Element startElm, String path, String value) throws DOMException 
	{
		setElementValue(startElm, path, true, value);
	}

	public static void setElementValue(Element startElm, String path, boolean createEvenIfExists, long value) throws DOMException 
	{
		setElementValue(startElm, path, createEvenIfExists, String.valueOf(value));
	}

	/**
	 * The long overloads store the decimal form, so 214 becomes "214".
	 */
	public static void setElementValue(Element startElm, String path, long value) throws DOMException 
	{
		setElementValue(startElm, path, String.valueOf(value));
	}

	/**
	 * Creates an empty DOM document element with the given rootName.
	 */
	public static Element createNewDocument(String rootName)
	throws ParserConfigurationException, SAXException, IOException 
	{
		// erroneous inits
		if(rootName == null || rootName.trim().length() == 0) return null;

		// The root is owned by the new document but is not appended to it, so the document has no
		// document element. The returned element can still create children through
		// getOwnerDocument().
		Document doc = new DocumentImpl();
		Element root = doc.createElement(rootName);

		return root;
	}

	/**
	 * Creates an empty DOM document.
	 */
	public static Document createNewDocument() throws PelteRoException
	{
		try
		{
			return new DocumentImpl();
		}
		catch (Exception e)
		{
			throw new PelteRoException(e); 
		}
	}

	/*
	 * Return a vector of child elements of the 'startElm' that have the 
	 * given name 'childName'. If the 'startElm' itself has that name, only
	 * the 'startElm' is returned.
	 *
	 * if nothing is found the vector is empty
	 */
	public static Vector getChildElements(Element startElm, String childName)
	{
		Vector childElms = new Vector();
		// Null arguments give an empty vector rather than null.
		if (startElm == null || childName == null) return childElms;

		// if the start element itself is the child element we want, return that.
 		if (childName.equals(startElm.getTagName())) 
 		{
 		    childElms.addElement(startElm);
			return childElms; 
		}

		// Only direct children are matched, not deeper descendants with the same name.
		NodeList nl = startElm.getChildNodes();
		Element element;
		for (int i=0; i<nl.getLength(); i++) 
		{
			Node node = nl.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) 
			{
				element = (Element)node;
				if ((childName.equals(element.getTagName())))
				{
					childElms.addElement(element);
				}
			}
		}
		return childElms;
	}

	 // Returns DOM element given by path
	public static Element getElement(Element startElm, String path) 
	{
		// An empty path returns startElm itself.
		return getElement(startElm, breakPathIntoTags(path));
	}

	 /* Returns DOM element given by tags
	  * helper function for getElement(Element,String), does the actual lookup.
	  *
	  * Returns null if any step of the path does not exist.
	  */
	private static Element getElement(Element startElm, Vector tags) 
	{
		for (int i=0; i<tags.size(); i++) 
		{
			startElm = getChildElement(startElm, (String)tags.elementAt(i));
		}
		return startElm;
	}

	// Returns DOM elements(s) given by path
	public static Vector getElements(Element startElm, String path) 
	{
		return getElements(startElm, breakPathIntoTags(path));
	}

	/*
	 * helper function for getElements(Element,String), does the actual lookup.
	 *
	 * Returns an empty vector if the parent path does not exist.
	 */
	private static Vector getElements(Element startElm, Vector tags) 
	{
		// For "a/b" this walks to the first a and returns every b under it. If a is missing, the
		// walk yields null and getChildElements returns an empty vector.
		int len_1 = tags.size()-1;
		// walk down to the parent of the leaf tag
		for (int i=0; i<len_1; i++) 
		{
			startElm = getChildElement(startElm, (String)tags.elementAt(i));
		}
		return getChildElements(startElm, (String)tags.elementAt(len_1));
	}

	/**
	 * Return the text contained inside the leaf tag of path relative 
	 * to the 'startElement'.
	 *
	 * Same as {@link #getElementValue getElementValue(getElement(startElm,path))}
	 */
	public static String getElementValue(Element startElm, String path) 
	{
		Element element = getElement(startElm, path);
		return ( (element != null) ? getElementValue(element) : null);
	}

	/**
	 * Create the children elements of the 'startElm' along the path if they do not exist already.
	 *
	 * If createEvenIfExists is specified, a new leaf element is appended even if
	 * one with the same tag already exists; otherwise the existing one is reused.
	 */
	public static Element createElement(Element startElm, String path, boolean createEvenIfExists) 
	{
		return createElement( startElm, breakPathIntoTags(path), createEvenIfExists);
	}

	/**
	 * Create the children elements of the 'startElm' along the tags if they do not exist already.
	 *
	 * Returns null if 'startElm' is null.
	 *
	 * If createEvenIfExists is specified, a new leaf element is appended even if
	 * one with the same tag already exists; otherwise the existing one is reused.
	 */
	private static Element createElement(Element startElm, Vector tags, boolean createEvenIfExists) 
	{
		if (startElm == null) return null;

		Element   element = null;
		int len = tags.size();
		int len_1 = len-1;
		for (int i=0; i < len; i++) 
		{
			String tagName = (String)tags.elementAt(i);
			element = getChildElement(startElm, tagName);
			// Intermediate tags always reuse the first existing child with that name. Only the
			// last tag honours createEvenIfExists, so "address/phone" called twice with true gives
			// one address holding two phone elements.
			if (element == null || i == len_1 && createEvenIfExists)
			{ 
				// New elements come from startElm's owner document so that they can be appended to
				// it.
				element = startElm.getOwnerDocument().createElement(tagName);
				startElm.appendChild(element);
			}
			startElm = element;
		}
		return startElm;
	}

	/**
	 * The core logic for turning the xml into a Document.
	 */
	public static Element createDocumentFromReader(Reader reader) throws PelteRoException
	{
		try
		{
			// Both parse methods apply the same options here, so it does not matter which one runs
			// first.
			if (docBuilderFactory == null)
			{
				docBuilderFactory = DocumentBuilderFactory.newInstance();
				docBuilderFactory.setValidating(false);
				// do not resolve external entities or external DTDs
				docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			}

			// Reapplied on every call, although it is already set when the factory is created.
			docBuilderFactory.setValidating(false);
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			Document doc = docBuilder.parse(new InputSource(reader));

			return doc.getDocumentElement();
		}
		catch (ParserConfigurationException ex)
		{
			throw new PelteRoException(ex);
		}
		catch (SAXException ex)
		{
			throw new PelteRoException(ex);
		}
		catch (IOException ex)
		{
			throw new PelteRoException(ex);
		}
	}

	/**
	 * Parse the xml and turn it into a DOM tree which has xml element as the
	 * root.
	 * 
	 * This assumes the xml in a string matches the following pattern 
	 *   a. non empty element.
	 *   b. for deterministic behavior it should not contain a doc type definition.
	 *      Errors in the xml will be thrown as SAX exceptions.
	 */
	public static Element createDocumentFromXMLString(String xmlString) throws PelteRoException
	{
		return createDocumentFromReader(new StringReader(xmlString)); 
	}

	/**
	 *  Expects a non-null xml string, parses it and returns the
	 *  root element of the resulting document.
	 *
	 *  The string is expected to look something like this:
	 *
	 *     <?xml version="1.0" encoding="UTF-8"?>
	 *     <someElement>
	 *       ...
	 *    </someElement>
	 *
	 * Here the root of the document will be as defined in the string,
	 * i.e. <someElement> and so forth.
	 */
	public static Element parseString(String xmlString) throws PelteRoException
	{
		// Parses like createDocumentFromXMLString, but failures are wrapped with a message naming
		// the parser stage.
		try
		{
			if (docBuilderFactory == null)
			{
			    docBuilderFactory = DocumentBuilderFactory.newInstance();
				docBuilderFactory.setValidating(false);
				// do not resolve external entities or external DTDs
				docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			}

			docBuilderFactory.setValidating(false);
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			Document doc = docBuilder.parse(new InputSource(new StringReader(xmlString)));

			return doc.getDocumentElement();
		}
		catch (ParserConfigurationException ex)
		{
			throw new PelteRoException("DOM error", ex);
		}
		catch (SAXException ex)
		{
			throw new PelteRoException("Sax error", ex);
		}
		catch (IOException ex)
		{
			throw new PelteRoException("Sax error", ex);
		}
	}

	/**
	 * Return the attribute value of the given attribute name. 
	 * Returns null if the attribute is null or zero-length
	 * i.e. an empty Attr, or does not exist.
	 */
	public static String getAttributeValue(Element element, String attributeName)
	{
		String temp = element.getAttribute(attributeName);
		
		// DOM getAttribute returns an empty string for a missing attribute, so absent and empty
		// attributes both come back as null.
		return ((temp == null) ? null : ((temp.length() == 0) ? null : temp));
	}

	public static void main(String[] args) 
	{
		try
		{
			myTest();
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	private static void originalTest() throws Exception 
	{
	    Element root = createDocumentFromXMLString("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
	            + "<personnel><person id=\"Big.Boss\"><name><family>Boss</family><given>Big</given>"
	            + "</name><email>chief@mail.example</email><link subordinates=\"one.worker two.worker three.worker"
	            + " four.worker five.worker\"/></person><person id=\"one.worker\"><name><family>Worker</family>"
	            + "<given>One</given></name><email>one@mail.example</email><link manager=\"Big.Boss\"/></person>"
	            + "<person id=\"two.worker\"><name><family>Worker</family><given>Two</given></name>"
	            + "<email>two@mail.example</email><link manager=\"Big.Boss\"/></person>"
	            + "<person id=\"three.worker\"><name><family>Worker</family><given>Three</given></name>"
	            + "<email>three@mail.example</email><link manager=\"Big.Boss\"/></person>"
	            + "<person id=\"four.worker\"><name><family>Worker</family><given>Four</given></name>"
	            + "<email>four@mail.example</email><link manager=\"Big.Boss\"/></person>"
	            + "<person id=\"five.worker\"><name><family>Worker</family><given>Five</given>"
	            + "</name><email>five@mail.example</email><link manager=\"Big.Boss\"/></person></personnel>");
	    // add a phone element 
	    Element intl = createElement(root, "AAAA/phone/international", false);
	    setElementValue(intl, "91"); 

	    // The leading slash is ignored. With false, the AAAA/phone made above is reused, so all
	    // three values end up under one phone element.
	    Element areacode = createElement(root, "/AAAA/phone/areacode", false);
	    setElementValue(areacode, "214"); 

	    Element num = createElement(root, "/AAAA/phone/number", false);
	    setElementValue(num, "555-0100"); 

	    System.out.println(element2String(root, true));

	    // get the phone number
	    System.out.println(getElementValue(getElement(root, "/AAAA\\phone\\number")));
	    // With several person elements, the first one at each step is used, giving "Boss".
	    System.out.println(getElementValue(root, "person/name/family"));

	    // Create a New Doc
	    Element root1 = createNewDocument("NNN");

	    setElementValue(root1, "createcustomer/address/addrline1", false, "P.O.Box 345");
	    setElementValue(root1, "createcustomer/address/addrline2", false, "2222");
	    // An empty value creates an empty text node, so getElementValue on addrline3 returns null.
	    setElementValue(root1, "createcustomer/address/addrline3", false, "");
	    setElementValue(root1, "createcustomer/address/state", false, "TX");
	    // true appends a second phone beside the first one, and getChildElements below returns
	    // both.
	    setElementValue(root1, "createcustomer/address/phone", true, "214-555-0100"); 
	    setElementValue(root1, "createcustomer/address/phone", true, "972-555-0199"); 

	    Element addr = getElement(root1, "createcustomer/address");

	    System.out.println("Addrline1 = " + getElementValue(addr, "addrline1"));
	    System.out.println("Addrline2 = " + getElementValue(addr, "addrline2"));

	    Vector elements = getChildElements(addr, "phone");
	    for (int i=0; i<elements.size(); i++) 
	    {
	      System.out.println("phone =" + getElementValue((Element) elements.elementAt(i)));
	    }

	    System.out.println(element2String(root1, true));
	}

	private static void myTest() throws Exception 
	{
	    Element root = createDocumentFromXMLString("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
	            + "<personnel><person id=\"Big.Boss\"><name><family>Boss Name</family><given>Big</given>"
	            + "</name><email>chief@mail.example</email><link subordinates=\"one.worker two.worker three.worker"
	            + " four.worker five.worker\"/></person><person id=\"one.worker\"><name><family>Worker</family>"
	            + "<given>One</given></name><email>one@mail.example</email><link manager=\"Big.Boss\"/></person>"
	            + "<person id=\"two.worker\"><name><family>Worker</family><given>Two</given></name>"
	            + "<email>two@mail.example</email><link manager=\"Big.Boss\"/></person>"
	            + "<person id=\"three.worker\"><name><family>Worker</family><given>Three</given></name>"
	            + "<email>three@mail.example</email><link manager=\"Big.Boss\"/></person>"
	            + "<person id=\"four.worker\"><name><family>Worker</family><given>Four</given></name>"
	            + "<email>four@mail.example</email><link manager=\"Big.Boss\"/></person>"
	            + "<person id=\"five.worker\"><name><family>Worker</family><given>Five</given>"
	            + "</name><email>five@mail.example</email><link manager=\"Big.Boss\"/></person></personnel>");
	    String name = getElementValue(root, "person/name/family");
	    System.out.println("person/name/family " + name);
	}
}
