package com.peltero.xmltranslator;

import com.peltero.central.PelteRoException;

import java.util.ArrayList;

import org.w3c.dom.Element;

/**
 * This class parses the xml string to DOM object and converts each item in xml into an
 * object specified in query file.
 * <p> In addition, it does fixupObjectBeforeAddingToPKList on the new object before adding it to the PKList
 */

public class HHXmlToObjectConverter extends XmlToObjectConverter {
    /**
     * Defaults to EmptyModifier, so it is never null here and objects pass through unchanged.
     */
    private PrePKListModifier modifier;

    /**
     * Constructor .
     * @param xmlFileName The XML file name.
     * @exception While parsing XML file error occured.
     */
    public HHXmlToObjectConverter(String xmlFileName) throws PelteRoException {
        super(xmlFileName);
        modifier = new EmptyModifier();
    }

    /**
     *This method generates the objects of class specified from xml
     * string and return it in ArrayList
     * @param xmlData Xml string data.
     * @return ArrayList Of objects created
     * @exception Parser Error or Object Not created from String is thrown
     */
    public ArrayList generateList(String xmlData) throws PelteRoException {

        // converts the xml string to element
        Element rootElement = null;

        try {
            // Any parse failure is reported as malformed XML, with the full input included in the
            // message.
            rootElement = DOMHelper.createDocumentFromXMLString(xmlData);
        } catch (Exception e) {
            throw new PelteRoException("Xml is not well formed. " + "XML= " + xmlData, e);
        }
        // generate the list from the given xml string
        // doesn't take log as arg and so logging isn't performed for this overloaded version
        return listGenerator.createList(rootElement, modifier);
    }

    /**
     * This method generates the objects of class specified from xml
     * string and return it in ArrayList
     * @param xmlData Xml string data.
     * @return ArrayList Of objects created
     * @exception Parser Error or Object Not created from String is thrown
     */
    public ArrayList generateList(String xmlData, boolean isByTag) throws PelteRoException {

        // converts the xml string to element
        Element rootElement = null;

        try {
            rootElement = DOMHelper.createDocumentFromXMLString(xmlData);
        } catch (Exception e) {
            throw new PelteRoException("Xml is not well formed. " + "XML= " + xmlData, e);
        }
        // Uses the inherited log; isByTag only changes how the main element names are matched, and
        // no attribute mappings are applied on this path.
        return listGenerator.createList(log, rootElement, isByTag, modifier);
    }

}
