/*
 * Locates a query definition file under the QueryDefinitions folder of Const.path and turns XML
 * into object lists through the inherited listGenerator. generateList validates the root element
 * before building, convertSource parses a Reader first, and convertElement takes an element as
 * given.
 */
package com.peltero.xmltranslator;

import com.peltero.central.Const;
import com.peltero.central.PelteRoException;

import java.io.Reader;
import java.util.ArrayList;

import org.w3c.dom.Element;

public class QueryDefinition extends XmlToObjectConverter {
    /**
     * Query Definition Constructor.
     *
     * @param queryFileName The query Definition XML file name.
     * @throws PelteRoException Exception occurs while Parsing XML , creating
     *                                DOM Tree from XML , initializing the generator of List of objects.
     */
    public QueryDefinition(String queryFileName) throws PelteRoException
    {
        this(queryFileName, null);
    }

    public QueryDefinition(String queryFileName, Class mainObjectClass) throws PelteRoException {
        // The file name is resolved as Const.path + "/QueryDefinitions/" + queryFileName, so
        // callers pass only the bare name.
        super(Const.path + "/QueryDefinitions/" + queryFileName , mainObjectClass);
    }

    public ArrayList generateList(Element rootElement, boolean isByTag, PrePKListModifier modifier) throws PelteRoException {
        if (rootElement == null) {
            // A null root yields null rather than an empty list, so callers must check for it.
            return null;
        } else {
            validate("", rootElement);
            // This always uses the tag-name overload, so attribute mappings set on the generator
            // are not applied here even when isByTag is false.
            return listGenerator.createList(log, rootElement, isByTag, modifier);
        }
    }

    public ArrayList convertSource(Reader reader, boolean isByTagName, PrePKListModifier modifier) throws PelteRoException{
        if (isByTagName) {
            return listGenerator.createList(log, DOMHelper.createDocumentFromReader(reader), true, modifier);
        } else {
            // The XPath overload also applies attribute mappings and skips main elements whose
            // creation throws PelteRoInvalidIdException.
            return listGenerator.createList(log, DOMHelper.createDocumentFromReader(reader), modifier);
        }
    }

    public ArrayList convertElement(Element element, boolean isByTagName, PrePKListModifier modifier) throws PelteRoException {
        if (isByTagName) {
            return listGenerator.createList(log, element, true, modifier);
        } else {
            return listGenerator.createList(log, element, modifier);
        }
    }

}
