package com.peltero.wellogic;

import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendArgsDef;
import com.peltero.backenddatahandler.BackendDetailHandler;
import com.peltero.backenddatahandler.BackendIdHandler;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.backenddatahandler.ReferenceDataSetManager;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.ReferenceDataSet;
import com.peltero.datamodel.ReferenceDataSetList;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.xmltranslator.XmlToObjectConverter;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Serves code sets both as id lists and as details. Magic code set ids are never put into a
 * request; they are supplied locally, and their terms come from the manager.
 */
public class WellogicReferenceDataSetHandler extends WellogicHandler implements BackendIdHandler, BackendDetailHandler {
    private String[] codeSetIds;

    public WellogicReferenceDataSetHandler() throws PelteRoException {
        // The configured ids are copied into an array once, here, so later changes to the
        // manager's list do not reach this instance.
        this("ReferenceDataSet", ReferenceDataSetList.class, readCodeSetIds());
        setXsltPropertyNames(3L, "ReadPelteRoCodeSets");
    }

    protected WellogicReferenceDataSetHandler(
        String unadornedName,
        Class listClass,
        String[] codeSetIds) throws PelteRoException
    {
        super(unadornedName, 5000, listClass);
        this.codeSetIds = codeSetIds;
    }

    private static String[] readCodeSetIds() throws PelteRoException {
        ArrayList array = ReferenceDataSetManager.getInstance().getReferenceDataSetsToRetrieve();
        // Ids are held as strings and parsed with Long.parseLong in createIdRequest, so a
        // non-numeric entry fails there with NumberFormatException.
        return (String[]) array.toArray(new String[array.size()]);
    }
    
    public BackendRequest createIdRequest(BackendSession bsess, BackendArgs args, Object iterobj) throws PelteRoException {
        BackendRequest request = getBasicRequest(
            bsess, args, "ReadPelteRoCodeSetsKey");

        // add all the codeset-ids to the request
        if (((BackendArgsDef.ReferenceDataArgs)args).idList == null) {
            // in this case we're getting everything, so use pre-set static list.
            for (int i = 0; i < codeSetIds.length; ++i) {
                String id = codeSetIds[i];
                // Magic ids are dropped, so if every configured id is magic the request carries no
                // CodeSetNumber at all.
                if (ReferenceDataSetManager.isMagicCodeSetId(Long.parseLong(id)))
                    continue;

                request.setPathValue("Payload/CodeSetNumbers/CodeSetNumber", id);
            }
            return request;
        }
        
        // in this case we have a list from the client.
        for (Iterator iter = ((BackendArgsDef.ReferenceDataArgs)args).idList.iterator(); iter.hasNext(); ) {
            ReferenceDataSet rds = (ReferenceDataSet)iter.next();
            long id = rds.getId();
            if (ReferenceDataSetManager.isMagicCodeSetId(id)) {
                // skip magic code sets
                continue;
            }
            // Client ids go in as long here, but createDetailRequest passes them as strings.
            request.setPathValue("Payload/CodeSetNumbers/CodeSetNumber", id);
        }
        return request;
    }

    /**
     * Builds the detail request from idlist, one CodeSetNumber per non-magic id. An all-magic
     * idlist gives a request with no numbers.
     */
    public BackendRequest createDetailRequest(BackendSession bsess, BackendArgs args, PKList idlist, Object iterobj, SemanticStack ss) throws PelteRoException {
        BackendRequest request =  getBasicRequest(bsess, args, "ReadPelteRoCodeSets");
        
        // The client wants a list of code sets -- probably a single one.
        for (Iterator iter = idlist.iterator(); iter.hasNext(); ) {
            PKSyncObject syncobj = (PKSyncObject)iter.next();
            long id = syncobj.getId();
            if (ReferenceDataSetManager.isMagicCodeSetId(id)) {
                // skip magic code sets
                continue;
            }

            request.setPathValue(
                "Payload/CodeSetNumbers/CodeSetNumber",
                String.valueOf(id));
        }
        return request;
    }

    public void translate(BackendSession bsess, BackendRequest request, BackendResponse response, PKList list, BackendArgs args, Object iterobj) throws PelteRoException {
        // A request that involves magic ids may get an error back for them, so the response is
        // converted directly rather than through the default translator.
        if (containsMagicCode(args)) {
            // need to ignore the error if we're including a non-backend code set
            translatorIgnoreError(
                bsess, request, response, "CodeSet.xml", list, true);
        }
        else {
            defaultTranslator(bsess, request, response, "CodeSet.xml", list, true);
        }
        
        // Id requests stop here. Names, local terms and value back-links are added only for detail
        // responses.
        if (!args.isDetailRequest()) {
            return;
        }
        
        ReferenceDataSetManager manager = ReferenceDataSetManager.getInstance();
        
        // we need to link the Name into the ReferenceDataSet; the manager handles that now.
        // we need to add our local terms
        ReferenceDataSet codeset;
        for (Iterator iter = list.iterator(); iter.hasNext(); ) {
            codeset = (ReferenceDataSet)iter.next();
            long codesetId = codeset.getId();
            // A null name from the manager leaves the name that came from the response.
            String name = manager.lookupDisplay(codesetId);
            if (name != null)
                codeset.setName(name);

            // Terms held by the manager are added on top of the terms from the backend.
            ArrayList terms = manager.lookupTerms(codesetId);
            if (terms != null)
                codeset.addTerms(terms);

            // make sure the ReferenceDataValue knows which RDS it comes from

            Long l = new Long(codesetId);
            ReferenceDataValue val;
            for (Iterator valIter = codeset.getReferenceDataValueList().iterator(); valIter.hasNext(); ) {
                val = (ReferenceDataValue)valIter.next();
                // Every value in the set gets the set's id, so it can still be matched to its set
                // once it leaves this list.
                val.setReferenceDataSetId(codesetId);
            }
        }
    }

    // returns true if the list we're looking for contains a magic code
    //
    private boolean containsMagicCode(BackendArgs args) {
        // True when idList is null, because a request for all sets always includes the magic ones.
        // An id that cannot be mapped counts as false, which selects the default translator.
        try {
            if (((BackendArgsDef.ReferenceDataArgs)args).idList == null) {
                // we need to ignore error if we're getting
                // ALL of the code sets!  Since we always provide our magic code sets, we need to
                // indicate that we have magic code sets in response to a generic request.
                //
                return true;
            }
        
            for (Iterator iter = ((BackendArgsDef.ReferenceDataArgs)args).idList.iterator(); iter.hasNext(); ) {
                ReferenceDataSet rds = (ReferenceDataSet)iter.next();
                long id = rds.getId();
                if (ReferenceDataSetManager.isMagicCodeSetId(id)) {
                    return true;
                }
            }
    
            return false;
        }
        catch (PelteRoInvalidIdException ex) {
            // the requested id could not be mapped
            return false;
        }
    }

    /**
     * Converts the response straight into outputList with XmlToObjectConverter. Entries already in
     * outputList are kept and the new ones are appended.
     */
    private void translatorIgnoreError(
        BackendSession bsess,
        BackendRequest request,
        BackendResponse response,
        String queryDefFileName,
        PKList outputList,
        boolean isByTagName)
    throws PelteRoException
    {
        XmlToObjectConverter xmlConverter = new XmlToObjectConverter(bsess.getLog(), converterPathname(queryDefFileName), null);
        
        PKList tempList = xmlConverter.generatePKList(request.getString(), response.getElement(), isByTagName, false, this);
        outputList.addAll(tempList);
    }
}
