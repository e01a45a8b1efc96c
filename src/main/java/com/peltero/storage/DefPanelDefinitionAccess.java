/*
 * Reads panel definitions from the backend data source for the session user and, for lookups by
 * id, narrows that backend list to the requested ids before assembling them with
 * BEPanelDefinitionHandler inside a pooled transaction. Single-id lookups wrap the object in a
 * one-element list and go through the list lookup. Backend lists are always fetched in two steps:
 * first the id list for the user, then the full definitions for those ids.
 */
package com.peltero.storage;

import com.peltero.accessmodel.PanelDefinitionAccess;
import com.peltero.backenddatahandler.BEData;
import com.peltero.backenddatahandler.BERepository;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.Institution;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKLists;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.PanelDefinition;
import com.peltero.datamodel.PanelDefinitionList;
import com.peltero.datamodel.User;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;
import com.peltero.syncengine.BEClassHandler;
import com.peltero.syncengine.BELists;
import com.peltero.syncengine.BEPanelDefinitionHandler;

import java.util.Iterator;

/**
 * Default implementation of PanelDefinitionAccess for working with panel definitions.
 * @see PanelDefinitionAccess
 */
public class DefPanelDefinitionAccess extends DefAccessBase implements PanelDefinitionAccess {

	/**
	 * Constructor.
	 * @param session	Used to connect to the Persistent repository
	 */
	public DefPanelDefinitionAccess(Session session) {
		super(session);
	}

	/**
	 * Create an empty panel definition of the given id
	 * @param id ID of the panel definition id
	 * @return empty panel definition
	 * @throws PelteRoException
	 */
	public PanelDefinition createPanelDefinition(long id) throws PelteRoException {
		// No repository access happens here; only the id is set on the new definition.
		PanelDefinition panelDefinition = new PanelDefinition();
		panelDefinition.setId(id);
		return panelDefinition;	
	}
	
	/**
	 * Fetches the user's id list from the backend, then the definitions for those ids, and returns
	 * that second list.
	 */
	public PanelDefinitionList findPanelDefinitionAll(SemanticStack ss) throws PelteRoException {
		new PanelDefinitionList();
		PanelDefinitionList persList = null;
		BEData beData = BERepository.getInstance().createBEData(session);
		SemanticStack ssp = ss.start("getPersonnelIdList");
		persList = beData.getPanelDefinitionIdList(session.getUser(), ss);
		PanelDefinitionList pptdList = beData.getPanelDefinitionList(session.getUser(), persList,ss);
		ssp.end();
		return pptdList;	
	}
	
	/**
	 * The lookup goes by the session user through the same two backend calls as
	 * findPanelDefinitionAll.
	 */
	public PanelDefinitionList findPanelDefinitionForInstitution(Institution institution,  SemanticStack ss) throws PelteRoException {
		new PanelDefinitionList();
		PanelDefinitionList pptdList = null;
		BEData beData = BERepository.getInstance().createBEData(session);
		SemanticStack ssp = ss.start("getPersonnelIdList");
		PanelDefinitionList persList = beData.getPanelDefinitionIdList(session.getUser(), ss);
		pptdList = beData.getPanelDefinitionList(session.getUser(), persList,ss);
		ssp.end();
		return pptdList;	
	}

	public PanelDefinition findPanelDefinitionById(PanelDefinition idobj, SemanticStack ss) throws PelteRoException {
		// build list
		long id = idobj.getId();
		PanelDefinitionList list = new PanelDefinitionList();
		list.add(idobj);
		
		PanelDefinitionList retList = findPanelDefinitionByIds(list, ss);
		PanelDefinition ret = null;
		// An empty result leaves ret null, so callers get null when the id has no backend match.
		if (retList.size() > 0) {
			ret = retList.getPanelDefinitionById(id);
		}
		return ret;
	}
	
	/**
	 * Same two-step backend fetch as the public finders, used here as the source to filter by id.
	 */
	private PanelDefinitionList getBackendPopulatedList(SemanticStack ss) throws PelteRoException {
		BEData beData = BERepository.getInstance().createBEData(session);
		User user = session.getUser();
		PanelDefinitionList ids = beData.getPanelDefinitionIdList(user,ss);
		PanelDefinitionList list = beData.getPanelDefinitionList(user, ids,ss);
		return list;
	}
	
	/**
	 * For each id object, looks up the object with that id in src and appends it to dest, skipping
	 * ids with no match; for example, ids {3, 7} against a src holding only 3 adds just object 3.
	 */
	private static PKList fillListUsingIds(PKList dest, PKList src, PKList ids) throws PelteRoException {
		Iterator iter = ids.iterator();
		while (iter.hasNext()) {
			PKSyncObject idobj = (PKSyncObject)iter.next();
			PKSyncObject persobj = src.getObjectById(idobj.getId());
			if (persobj != null) {
				dest.add(persobj);
			}
		}
		return dest;
	}
	
	public PanelDefinitionList findPanelDefinitionByIds(PanelDefinitionList idList, SemanticStack ss) throws PelteRoException {
	    // A null stack is replaced so the ss.start call below has a stack to work on.
	    if (ss == null)
	    	ss = new SemanticStack(null, "PanelDefinitionAccess");
	    SemanticStack ssp = ss.start("getPanelDefinitionById");
	    Transaction trans = null;
		
		User user = session.getUser();
		try{
		    trans = TransactionPool.getInstance().getTransaction();
		    trans.start();
			
			BERepository.getInstance().createBEData(session);
			PKLists assembled = new PKLists("PERSISTENT");
			BELists belists = new BELists(log,user);
			PKLists cernerLists = new PKLists("CERNER");
			PKLists persistanceLists = new PKLists("PERSISTENT");
			PanelDefinitionList retlist = null;
			
			// get the PanelDefinitions for this user from the backend
			PanelDefinitionList all_paneldefs = getBackendPopulatedList(ss);
			
			// get subset of backend PanelDefinitions that we're interested in
			PanelDefinitionList be_paneldefs = new PanelDefinitionList();
			fillListUsingIds(be_paneldefs, all_paneldefs, idList);
			// Returning here leaves trans set, so the finally block aborts it and ends ssp.
			if (be_paneldefs.size() == 0) {
				// nothing found: the transaction is aborted in the finally block
				retlist = be_paneldefs;
				return retlist;
			}
			
			// populate a PanelDefinitionList
			cernerLists.insertList(be_paneldefs);
			// The persistent lists are registered empty, so assembly sees only the backend data
			// under "CERNER".
			belists.insertLists(persistanceLists, "PERSISTENT");
			belists.insertLists(cernerLists, "CERNER");
			BEClassHandler assembler = new BEPanelDefinitionHandler();
			// The handler assembles from idList, with the filtered backend definitions available
			// through belists.
			retlist = (PanelDefinitionList)assembler.assembleList(trans, session, belists, assembled, idList, ss);
			assembled.insertList(retlist);

			// Clearing trans after end keeps the finally block from aborting a completed
			// transaction.
			trans.end();
			trans = null;
			return retlist;
		}
		finally{
			// Reached with trans still set on an exception or the early empty return.
			if(null != trans)
				trans.abort();
			ssp.end();
		}	
	}
	
	public void savePanelDefinitionList( PanelDefinitionList panelDefinitionList) throws PelteRoException {
		return;
	}

}
