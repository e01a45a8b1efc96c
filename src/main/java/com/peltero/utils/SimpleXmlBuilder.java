/*
 * Builds an XML DOM tree using a stack of open elements, then serializes it as text. The
 * constructor pushes the root. start appends a child to the element on top and pushes it, and end
 * pops it, so start and end calls must pair. Attributes, text and imported XML all go to whichever
 * element is on top at the time.
 */
package com.peltero.utils;

import com.peltero.central.PelteRoException;
import com.peltero.xmltranslator.DOMHelper;

import java.io.IOException;
import java.io.Writer;
import java.util.Stack;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * Brute force XML generation.
 */
public class SimpleXmlBuilder {
    private final Document document;
    private final Element rootNode;
    /**
     * The element on top receives new children, attributes and text, and the root stays at the
     * bottom.
     */
    private Stack nodeStack;

    public SimpleXmlBuilder(String rootName)
    {
        document = new DocumentImpl();
        nodeStack = new Stack();
        rootNode = document.createElement(rootName);
        nodeStack.push(rootNode);
    }

    public void start(String elementName) {
        Element el = (Element) nodeStack.peek();
        Element child = el.getOwnerDocument().createElement(elementName);
        el.appendChild(child);
        nodeStack.push(child);
    }

    public void addXmlString(String xmlString) throws PelteRoException {
       Element el = (Element) nodeStack.peek();
       // The parsed node belongs to another document, so importNode deep-copies it into this one
       // before it can be appended.
       Node newNode = el.getOwnerDocument().importNode(DOMHelper.parseString(xmlString), true);
       el.appendChild(newNode);
    }

    public void addAttribute(String name, String value)
    {
        Element el = (Element) nodeStack.peek();
        Attr attr = el.getOwnerDocument().createAttribute(name);
        attr.setNodeValue(value);

        el.setAttributeNode(attr);
    }

    public void setText(String text)
    {
        Element el = (Element) nodeStack.peek();
        Text textNode = el.getOwnerDocument().createTextNode(text);
        el.appendChild(textNode);
    }

    public void addTextElement(String name, String value)
    {
        this.start(name);
        this.setText(value);
        this.end();
    }
    
    /**
     * Popping the root as well leaves the stack empty, and the next peek throws
     * EmptyStackException.
     */
    public void end() {
        nodeStack.pop();
    }

    public void toWriter(Writer out) throws PelteRoException, IOException{
        // Serializes from the root element, however many elements are still open on the stack.
        out.write(DOMHelper.element2String(rootNode, true));
    }

    public String toString() {
        try {
            return DOMHelper.element2String(rootNode, true);
        } catch (IOException ioe) {
            return "Failed to convert XML to string.";
        }
    }

     public static void main(String args[]) {
         SimpleXmlBuilder xml = new SimpleXmlBuilder("TestXml");

         xml.start("Element");
         xml.addTextElement("TextElement", "This is a very long string with many spaces that will be word-wrapped unless this fix fixes things.");
         xml.end();

         System.out.println(xml.toString());
     }

}
