/*
 * Loads panel definitions with a single request that serves as both the id request and the detail
 * request, and translates the response with MeditechPanelDefinition.xml. The request payload is
 * just the request name of the panel-definition transaction. Objects added to the list go through
 * the inherited mnemonic fixup, which maps each definition into the PanelDefinition id space.
 */
package com.peltero.meditech;

import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendDetailHandler;
import com.peltero.backenddatahandler.BackendIdHandler;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.PKList;

public class MeditechPanelDefinitionHandler extends MeditechMnemonicHandler
implements BackendIdHandler, BackendDetailHandler
{
    static Class panelDefinitionListClass = null;
    
    public MeditechPanelDefinitionHandler() throws PelteRoException
    {
        // The list class is cached in the static field after the first construction. It is passed
        // with a chunking size of 0.
        super("PanelDefinition", 0, (panelDefinitionListClass == null ? (panelDefinitionListClass = classForName("com.peltero.datamodel.PanelDefinitionList")) : panelDefinitionListClass));
    }
    
    /**
     * Builds the request from the panel-definition transaction entry and puts the entry's request
     * name into the payload element. The iterator object is not used.
     */
    public BackendRequest createIdRequest(BackendSession bsess, BackendArgs args, Object iterobj) 
        throws PelteRoException
    {
        TransactionMap.Entry entry = 
            getTransactionEntry(TransactionMap.TRANSACTION_PANELDEFINITION);
        BackendRequest request = getBasicRequest(bsess, args, entry);
        String message = entry.getRequestName(); 
        request.setExistingPathValue(PAYLOAD_ELEMENT, message);
        return request;
    }

    public BackendRequest createDetailRequest(
        BackendSession bsess, BackendArgs args, 
        PKList idlist, Object iterobj, SemanticStack ss)
        throws PelteRoException
    {
        // The id list, iterator object and semantic stack are ignored, so the detail step sends
        // the same request as the id step.
        return createIdRequest(bsess, args, iterobj);
    }
    
    public void translate(
        BackendSession bsess, BackendRequest request, BackendResponse response, 
        PKList list, BackendArgs args, Object iterobj)
        throws PelteRoException
    {
        defaultTranslator(bsess, request, response, "MeditechPanelDefinition.xml", list, true);
    }

    /**
     * Turns a missing class into NoClassDefFoundError so the lookup can be used inside the super()
     * argument.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
}
