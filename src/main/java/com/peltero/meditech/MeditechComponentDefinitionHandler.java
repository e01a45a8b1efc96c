/*
 * Fetches component definitions from Meditech with one transaction that serves as both the ID and
 * the detail request: the payload is the transaction's request name followed by |T, and the
 * response is mapped into the list through the MeditechComponentDefinition.xml query definition.
 * The list class is resolved by name on first construction and cached in a static field.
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

public class MeditechComponentDefinitionHandler extends MeditechMnemonicHandler
implements BackendIdHandler, BackendDetailHandler {

	
	public MeditechComponentDefinitionHandler () throws PelteRoException 
	{
		// The list class lookup runs inside the super call, which is possible only because the
		// cache field and classForName are static.
		super ("ComponentDefinition", 0, (componentDefinitionListClass == null)? (componentDefinitionListClass = classForName("com.peltero.datamodel.ComponentDefinitionList")) : componentDefinitionListClass);
	}
	
	public BackendRequest createIdRequest (BackendSession bsess, BackendArgs args, Object iterobj) throws PelteRoException		
	{
		TransactionMap.Entry entry = getTransactionEntry (TransactionMap.TRANSACTION_COMPONENTDEFINITION);
        BackendRequest request = getBasicRequest (bsess, args, entry);
 		String message = entry.getRequestName ();
 		message = message + "|T";
 		request.setExistingPathValue (MeditechHandler.PAYLOAD_ELEMENT, message);
		return request;
	}
	
	
	public BackendRequest createDetailRequest (BackendSession bsess, BackendArgs args, PKList idlist,
                            Object iterobj, SemanticStack ss) throws PelteRoException 	

	{
		// Delegates to createIdRequest, so the ID and detail phases send identical requests and
		// idlist is not used.
		return createIdRequest (bsess, args, iterobj);
	}
	
	public void translate (BackendSession bsess, BackendRequest request, BackendResponse response, PKList list,
	                       BackendArgs args, Object iterobj) throws PelteRoException
	{	
		defaultTranslator (bsess, request, response, "MeditechComponentDefinition.xml", list, true);	
	}

 

	static Class componentDefinitionListClass;
	
	/**
	 * A missing class is rethrown as an unchecked NoClassDefFoundError, so the lookup needs no
	 * catch block at its call site.
	 */
	static Class classForName (String className)
	{
		try {
			return Class.forName (className);
		}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError (e.getMessage ());
		}
	}
}
