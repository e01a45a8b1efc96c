package com.peltero.meditech;

import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendDetailHandler;
import com.peltero.backenddatahandler.BackendIdHandler;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.EventCode;
import com.peltero.datamodel.PKClinicalEventDefinition;
import com.peltero.datamodel.PKClinicalEventDefinitionList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.ReferenceDataSet;
import com.peltero.datamodel.ReferenceDataSetList;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.datamodel.SetDefinition;
import com.peltero.datamodel.SetDefinitionList;

import java.util.Iterator;

/**
 * Builds definitions from the single code set, picked by codeSetId, out of a CodeSet.xml response.
 * ID requests yield a root or clinical event definitions. Detail requests yield the root plus
 * every code as its child.
 */
public abstract class MeditechCodeSetAsSetDefinitionHandler extends MeditechMnemonicHandler
implements BackendIdHandler, BackendDetailHandler {

	
	private int codeSetId;

	public MeditechCodeSetAsSetDefinitionHandler (String unadornedName, Class listClass, int codeSetId) throws PelteRoException
	{
		// The chunking size is Integer.MAX_VALUE, a count no list reaches.
		super (unadornedName, Integer.MAX_VALUE, listClass);
		
		this.codeSetId = codeSetId;
	}
	
	public BackendRequest createIdRequest (BackendSession bsess, BackendArgs args, Object iterobj) throws PelteRoException		
	{
		TransactionMap.Entry entry = getTransactionEntry (getIdTransactionName ());
        BackendRequest request = getBasicRequest (bsess, args, entry);
 		// The request carries only the transaction name, with no arguments. Detail requests reuse
 		// it, so both steps fetch the whole code set.
 		String message = entry.getRequestName ();
 		request.setExistingPathValue (MeditechHandler.PAYLOAD_ELEMENT, message);
		return request;
	}
	
	
	abstract String getIdTransactionName ();
	
	
	public BackendRequest createDetailRequest (BackendSession bsess, BackendArgs args, PKList idlist,
                            Object iterobj, SemanticStack ss) throws PelteRoException 	

	{
		return createIdRequest (bsess, args, iterobj);
	}
	
	public void translate (BackendSession bsess, BackendRequest request, BackendResponse response, PKList outList,
			BackendArgs args, Object iterobj) throws PelteRoException
	{
		ReferenceDataSetList refList = new ReferenceDataSetList ();
		defaultTranslator (bsess, request, response, "CodeSet.xml", refList, true);
		// The response must contain the set with codeSetId. The steps below dereference it with no
		// null check.
		ReferenceDataSet codeSet = refList.getReferenceDataSetById (codeSetId);
		
		if (args.isIdRequest()) {
			// A SetDefinitionList receives only the root, which keeps the code set's own id. Any
			// other list must be a PKClinicalEventDefinitionList.
			if (outList instanceof SetDefinitionList) {
				createRootInternal ((SetDefinitionList)outList, codeSet);
			}
			else {			
				translateCodeSetsToClinicalEventDefinitions ((PKClinicalEventDefinitionList)outList, codeSet);
			}
		}
		else { // detail
			addCodeSetAsSetDefinition ((SetDefinitionList)outList, codeSet);				
		}

	}

	
	private void translateCodeSetsToClinicalEventDefinitions (PKClinicalEventDefinitionList list, ReferenceDataSet codeSet) throws PelteRoException
	{
		Iterator i = codeSet.getReferenceDataValueList().iterator ();
		while (i.hasNext ()) {
			ReferenceDataValue value = (ReferenceDataValue) i.next ();
			// Each value becomes one definition holding a single event code. Id and name are
			// shared, and the abbreviated name repeats the name.
			PKClinicalEventDefinition def = (PKClinicalEventDefinition)list.generateSyncObject ();
			def.setId (value.getId());
			def.setName (value.getName());
			def.setSyncKey (codeSet.getSyncKey());
			def.setAbbrevName (value.getName());
			EventCode code = new EventCode ();
			code.setId (value.getId());
			code.setDisplay (value.getName());
			def.addEventCode (code);
			list.add (def);
		}
	}

	private void addCodeSetAsSetDefinition (SetDefinitionList list, ReferenceDataSet codeSet) throws PelteRoException
	{
		String rootKey = codeSet.getSyncKey();
        Iterator codes = codeSet.getReferenceDataValueList().iterator ();
        while (codes.hasNext()) {
        	ReferenceDataValue rdv = (ReferenceDataValue) codes.next ();
        	// shouldAdd runs before the fields are copied, so edits it makes to rdv's id, name or
        	// abbreviation are kept.
        	if (shouldAdd (rdv)) {
	        	SetDefinition code = (SetDefinition) list.generateSyncObject ();
	        	code.setId (rdv.getId());
	        	code.setLabel (rdv.getName());
	        	code.setMeaning (rdv.getAbbrevName());
	        	list.add (code);
        	}
        }
        
        
        /*
         * All items, the root included, get the code set's syncKey.
         * Every item other than the root gets the root id as its parent id.
         */
		long rootId = createRoot (list, codeSet);
		Iterator iter = list.iterator ();
		while (iter.hasNext ()) {
			SetDefinition code = (SetDefinition) iter.next ();
			code.setSyncKey(rootKey);
			if ((rootId != 0) && (rootId != code.getId ())) { // if not root, and not the root object
				code.setParentId (rootId);
			}
		}
	}
	
	/**
	 * By default: sets the code set id to 1 and adds a root with that id.
	 * <p>Subclasses should override this method if they want to do something 
	 * different -- "make-up" an id for the root, etc.
	 * <p>The returned id becomes the parent id of all non-root items.
	 * @param codeSet
	 * @return long The id of the root, if any. 
	 */		
	protected long createRoot (SetDefinitionList list, ReferenceDataSet codeSet) throws PelteRoException
	{
 		
 		// This changes the code set's id itself, so the detail root is always 1. The ID-request
 		// path calls createRootInternal directly and keeps the real id.
 		codeSet.setId (1);
		return createRootInternal (list, codeSet);
	}
	
	private long createRootInternal (SetDefinitionList list, ReferenceDataSet codeSet) throws PelteRoException
	{
		SetDefinition root = (SetDefinition) list.generateSyncObject ();
		long rootId = codeSet.getId();
		String rootKey = codeSet.getSyncKey();
		root.setLabel (codeSet.getName());
		root.setId (rootId);
		// Parent id 0 together with meaning "PKROOT" marks this item as the root.
		root.setParentId (0);
		root.setSyncKey (rootKey);
		root.setMeaning ("PKROOT"); 
		list.add (root);
		return rootId;
	}
	
    /**
     * Subclasses should override this method if:
     * 1) They want to filter out a particular item
     * 2) They want to make modifications to the particular item (id, name, etc.) but still add it
     * 
     * @param rdv - this code. Modify it as necessary.
     * @return boolean - true to keep the item
     */		
	protected boolean shouldAdd (ReferenceDataValue rdv) throws PelteRoException
	{
		return true;
	}

}
