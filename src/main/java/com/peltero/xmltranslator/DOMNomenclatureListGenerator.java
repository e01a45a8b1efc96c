package com.peltero.xmltranslator;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.Nomenclature;
import com.peltero.datamodel.NomenclatureList;

import java.util.Iterator;
import java.util.Vector;

import org.w3c.dom.Element;

public class DOMNomenclatureListGenerator
{
    public DOMNomenclatureListGenerator()
    {
    }

    public NomenclatureList generateNomenclatureList(String xmlToParse) throws PelteRoException
    {
        NomenclatureList nomenclatureList = new NomenclatureList();
        Element root = DOMHelper.parseString(xmlToParse);
        if (root == null)
        {
            throw new PelteRoException("empty xml not allowed");
        }
        // Nomenclature elements may sit under Payload/Nomenclatures or directly under Payload. If
        // neither exists, an empty list is returned.
        Element container = DOMHelper.getElement(root, "Payload/Nomenclatures");
        if (container == null)
        {
            container = DOMHelper.getElement(root, "Payload");
        }
        if (container == null)
        {
            return nomenclatureList;    
        }
        Vector nomenclatures = DOMHelper.getChildElements(container, "Nomenclature");
        for (Iterator nomenclatureIter = nomenclatures.iterator(); nomenclatureIter.hasNext(); ) 
        {
            Element nomenclatureElement = (Element)nomenclatureIter.next();
            Nomenclature nomenclature = new Nomenclature();
            // NomenclatureId must be present and numeric, or parseLong throws
            // NumberFormatException. The same id becomes both the object id and the external id.
            long nomenclatureId = Long.parseLong(DOMHelper.getElementValue(nomenclatureElement, "NomenclatureId"));            
            nomenclature.setObjectId(nomenclatureId);
            nomenclature.setExternalId(nomenclatureId);
            String sourceId = DOMHelper.getElementValue(nomenclatureElement, "SourceIdentifier");
            // A missing SourceIdentifier becomes an empty code, while a missing SourceString
            // leaves the description null.
            if (sourceId == null)
            {
                nomenclature.setCode("");
            }
            else
            {
                nomenclature.setCode(sourceId);
            }
            nomenclature.setDescription(DOMHelper.getElementValue(nomenclatureElement, "SourceString"));
            nomenclatureList.add(nomenclature);
        }
        return nomenclatureList;
    }
}
