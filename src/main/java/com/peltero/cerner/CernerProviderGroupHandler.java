/*
 * Reads provider groups from Cerner and maps the reply through ProviderGroup.xml. It reads either
 * every group of the classes given as ids, or the groups linked to one personnel member found by
 * user name. Only the all-groups request is sent to a separate servlet URL, which is read from
 * configuration when the handler is built.
 */
package com.peltero.cerner;

import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendArgsDef;
import com.peltero.backenddatahandler.BackendDetailHandler;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.backenddatahandler.xml.XmlHandler;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.PKList;
import com.peltero.utils.Configuration;

/**
 *
 * Cerner specific handler for provider groups.
 *
 */

public class CernerProviderGroupHandler extends CernerHandler implements BackendDetailHandler {
    
    /**
     * Built once in the constructor from the BackendServletProviderGroup setting and reused for
     * every all-groups request.
     */
    private String providerGroupUrl = null;
    
    public CernerProviderGroupHandler() throws PelteRoException {
        // The list class is loaded by name on first construction and cached in the static
        // providerGroupListClass.
        super("ProviderGroup", 1, (providerGroupListClass == null ? (providerGroupListClass = loadClass("com.peltero.datamodel.ProviderGroupList")) : providerGroupListClass));
        providerGroupUrl = XmlHandler.makeUrl(Configuration.BackendServletProviderGroup.getValue());
        setReturnEmptyDetailsForMissingIds(false);
    }
    
    /**
     * Create the Detail request
     */
    public BackendRequest createDetailRequest(BackendSession session, BackendArgs cargs, PKList idlist, Object iterobj, SemanticStack ss) throws PelteRoException {
        BackendArgsDef.ProviderGroupArgs args = (BackendArgsDef.ProviderGroupArgs) cargs;
        BackendRequest request = null;
        if (args.all) {
            // In this branch the ids in idlist are written as PrsnlGroupClass values, so each id
            // selects a group class, not a single group.
            request = getBasicListRequest(session, cargs, idlist, "ReadPrsnlGroupsByFilters", "Payload/PrsnlGroupClass/Value");
            request.setUrl(providerGroupUrl);
        } else {
            // Otherwise the personnel record is looked up by user name, with the group-relation
            // indicator set so its group links come back.
            String username = args.forPersonnel.getUserName();
            request = getBasicRequest(session, args, "ReadPelteRoPrsnl");
            request.setExistingPathValue("Payload/Username", username);
            request.setExistingPathValue("Payload/PrsnlPrsnlGroupReltnsIndicator", "true");
        }
        return request;
    }
    
    /**
     * Create the translator process.
     */
    public void translate(BackendSession session, BackendRequest request, BackendResponse response, PKList outList, BackendArgs cargs, Object iterobj) throws PelteRoException {
        defaultTranslator(session, request, response, "ProviderGroup.xml", outList, true);
    }
    
    static Class providerGroupListClass;
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
