/*
 * Builds the location group reference data set from a backend code set lookup. Before building the
 * detail request, it checks that the reference data manager's id for "LocationGroup" equals the
 * expected constant. The request then asks the configured location group servlet for code set 220
 * entries with one fixed meaning. translate turns the response into reference data values and
 * wraps them in a single ReferenceDataSet whose id, display name and terms come from the manager.
 * That set is then added to the output list.
 */
package com.peltero.cerner;

import com.peltero.accessmodel.LocationGroupAccess;
import com.peltero.backenddatahandler.AbstractBackendHandler;
import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendDetailHandler;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.backenddatahandler.ReferenceDataSetManager;
import com.peltero.backenddatahandler.XmlMessage;
import com.peltero.backenddatahandler.xml.XmlHandler;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.ReferenceDataSet;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.datamodel.ReferenceDataValueList;
import com.peltero.utils.Configuration;
import com.peltero.xmltranslator.DOMHelper;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Cerner specific handler, map the LocationGroup codeset.
 */
public class CernerLocationGroupHandler extends CernerHandler implements BackendDetailHandler {

    /**
     * Built once in the constructor from the configured location group servlet and reused for
     * every request.
     */
    private String locationGroupUrl = null;    
    /**
     * Sent as the only meaning in each code set request.
     */
    private String LOCATION_GROUP_MEANING = "PATLISTROOT";
    
    // Cached list class, loaded on first use.
    static Class referenceDataSetListClass = null;
    
    public CernerLocationGroupHandler() throws PelteRoException {
        // Uses a chunk size of 5000; the list class is loaded on the first construction and cached
        // in the static field.
        super("LocationGroup", 5000, referenceDataSetListClass == null ? (referenceDataSetListClass = loadClass("com.peltero.datamodel.ReferenceDataSetList")) : referenceDataSetListClass);
        locationGroupUrl = XmlHandler.makeUrl(Configuration.BackendServletLocationGroup.getValue());
    }

    /**
     * Create a request for the code set and return it.
     */
    public BackendRequest createDetailRequest(
            BackendSession bsess, BackendArgs bargs,
            PKList idlist, Object iterobj, SemanticStack ss)
            throws PelteRoException
    {
        String transName = "ReadCodesByMeanings";

        try {
            // The message is built from a new document instead of getBasicRequest, and idlist and
            // iterobj are not used.
            BackendRequest result = new XmlMessage(transName, -1L, DOMHelper.createNewDocument("RequestMessage"));
            result.setPathValue("TransactionName", transName);

            // A mismatch throws here. Like any other failure in this block, it is rethrown wrapped
            // under the name getLocationGroupRequest.
            long grp = ReferenceDataSetManager.getInstance().lookupId("LocationGroup");
            // The location group id must correspond to code set 220.
            if (grp != LocationGroupAccess.LOCATION_GROUP_MAGIC_CODE_SET)  {
                throw new PelteRoException
                ("Invalid value for location group magic number."  + 
                        "  Expected 100000220 but got "  + grp);
            }

            result.setExistingPathValue("Payload/CodeSetNumber", Long.toString(220L));
            result.setExistingPathValue("Payload/Meanings/Meaning", LOCATION_GROUP_MEANING);
            result.setUrl(locationGroupUrl);
            return result;
        } catch (Exception e) {
            throw AbstractBackendHandler.exception("getLocationGroupRequest", e);
        }
    }

    public boolean getReturnEmptyDetailsForMissingIds() {
        return false;
    }
    
    public void translate(
            BackendSession bsess,
            BackendRequest request,
            BackendResponse response,
            PKList list,
            BackendArgs bargs,
            Object iterobj)
        throws PelteRoException
    {
        // Values are translated into a separate list because the output list holds
        // ReferenceDataSet objects, not values.
        ReferenceDataValueList rdvList = new ReferenceDataValueList();
        defaultTranslator(bsess, request, response, "LocationGroupCodeSet.xml", rdvList, true);
        
         ReferenceDataSetManager manager = ReferenceDataSetManager.getInstance();
        
        // One set is added per response even when no values were translated. Its name and terms
        // are set only when the manager returns non-null results.
        ReferenceDataSet codeset = new ReferenceDataSet();
        codeset.setId(manager.lookupId("LocationGroup"));
        long codesetId = codeset.getId();
        String name = manager.lookupDisplay(codesetId);
        if (name != null)
            codeset.setName(name);
        
        ArrayList terms = manager.lookupTerms(codesetId);
        if (terms != null)
            codeset.addTerms(terms);
        
        for (Iterator i = rdvList.iterator(); i.hasNext();) {
            ReferenceDataValue rdv = (ReferenceDataValue) i.next();
            // Every value gets the same set id, namely the id that lookupId("LocationGroup")
            // returned.
            rdv.setReferenceDataSetId(codesetId);
        }
        
        codeset.setReferenceDataValueList(rdvList);
        list.add(codeset);
    }
    
    
    static Class loadClass(String className) {
        try { 
            return Class.forName(className);
        } catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
    }
   
}
