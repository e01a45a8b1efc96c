package com.peltero.persistencemodel;

import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.CustomComponentDefinition;
import com.peltero.datamodel.CustomComponentDefinitionList;
import com.peltero.datamodel.CustomPanelDefinition;
import com.peltero.datamodel.CustomPanelDefinitionList;
import com.peltero.datamodel.Institution;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.User;
import com.peltero.repository.PKRepositoryException;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;
import com.peltero.repositoryobjects.PCustomComponentDef;
import com.peltero.repositoryobjects.PCustomPanelDef;
import com.peltero.repositoryobjects.PKPersistentObject;

import java.util.Iterator;

/**
 * Persistence client for custom panel definitions. Each panel owns a list of custom component
 * definitions, linked through their sync parent id.
 */
public class PCustomPanelDefinitionClient extends PClient {
/**
 * constructor with no args
 */
public PCustomPanelDefinitionClient() {

	super();

}

public PKPersistentObject generatePersistentObject() {

	return (new PCustomPanelDef());

}	

public PKList generatePKList() {

	return (new CustomPanelDefinitionList());

}

public PKSyncObject generatePKSyncObject() {

	return (new CustomPanelDefinition());

}

/**
 * @return CustomPanelDefinitionList which references CustomComponentDefinitionList
 * @param user
 */
public CustomPanelDefinitionList getCustomPanelDefinitionIDList(User user) throws PelteRoCriticalException 
{
	// Runs the lookup in a transaction of its own.
	Transaction trans = null;
	try{
		trans = TransactionPool.getInstance().getTransaction();
		CustomPanelDefinitionList list = getCustomPanelDefinitionIDList(trans, user);
		trans.end();
		trans = null;
		return list;
	}catch(PKRepositoryException e){
		throw new PelteRoCriticalException("PCustomPanelDefinitionClient.getCustomPanelDefinitionIDList: ",e);
	}finally{
		if (trans != null) trans.abort();
	}
}

/**
	 * retrieves the custom panel definitions for the user's institution
	 * @return CustomPanelDefinitionList which references CustomComponentDefinitionList
	 * @param user
	 */
	public CustomPanelDefinitionList getCustomPanelDefinitionIDList(
			Transaction trans, User user) 
			throws PelteRoCriticalException 
	{
		Institution institution = user.getInstitution();
		// The institution must be non-null. If it is null, the method
		// throws instead of querying.
		if (institution != null)
			return getCustomPanelDefinitionListForInstitution(trans, institution);
		else
			throw new PelteRoCriticalException("PCustomPanelDefinitionClient.getCustomComponentDefinitionIDList: "+
					" Institution is null in user");
	}

public CustomPanelDefinitionList getCustomPanelDefinitionListForInstitution(
		Transaction trans , 
		Institution pInstitution)
		throws PelteRoCriticalException
{
	PCustomPanelDef match = new PCustomPanelDef();
	try{
		// A null pInstitution causes a NullPointerException here, which the catch below wraps as
		// PelteRoCriticalException.
		match.setValue("INSTITUTIONID", pInstitution.getSyncId());
		return (CustomPanelDefinitionList) getListByMatch(trans, match);
	}catch(Exception e){
		throw new PelteRoCriticalException("PCustomPanelDefinitionClient.getCustomPanelDefinitionListForInstitution: ",e);
	}	
}

/**
 * persist child objects
 */
protected void persistChildObjects (Transaction trans, PKSyncObject custompaneldef)
	throws PelteRoCriticalException {
	// The stored children are read before the in-memory list is touched. persistChanges then
	// compares the current list against what is already saved.
	CustomPanelDefinition	cpaneldef = (CustomPanelDefinition)custompaneldef;
	PCustomComponentDefinitionClient	custCompClient = new PCustomComponentDefinitionClient();
	CustomComponentDefinition			custComp = null;
	CustomComponentDefinitionList		custComps = null;
	PCustomComponentDef							pcustcomp = new PCustomComponentDef();
	PKList 															original = null;
	Iterator															iter = null;

	try{
		// Stored children are found by sync parent id equal to the panel's sync id, the same link
		// that populateChildObjects queries on.
		pcustcomp.setSyncParentId(cpaneldef.getSyncId());
		original = custCompClient.getListByMatch(trans, pcustcomp);
		custComps = cpaneldef.getCustomComponentDefinitionList();
		iter = custComps.iterator();
		// Each child is stamped with the panel's sync id before persistChanges, so new components
		// get linked to this panel. Only PelteRoException is caught, so a null component
		// list fails with an unwrapped NullPointerException.
		while(iter.hasNext())
		{
			custComp = (CustomComponentDefinition)iter.next();
			custComp.setSyncParentId(cpaneldef.getSyncId());
		}
		custCompClient.persistChanges(trans, (PKList)custComps, original);
		return;
	}catch(PelteRoException e){
		throw new PelteRoCriticalException("PCustomPanelDefinitionClient.persistChildObjects: ",e);
	}
}

/**
 * populate child objects
 */
protected void populateChildObjects (Transaction trans , PKSyncObject custpaneldef)
	throws PelteRoCriticalException {

	CustomPanelDefinition 					cpaneldef = (CustomPanelDefinition)custpaneldef;
	PCustomComponentDef							compmatch = new PCustomComponentDef();
	PCustomComponentDefinitionClient	custCompClient = new PCustomComponentDefinitionClient();
	CustomComponentDefinitionList		custComps = null;

	try{
		// Children are loaded by SYNCPARENTID, the link persistChildObjects writes on each
		// component.
		compmatch.setValue("SYNCPARENTID",cpaneldef.getSyncId());
		custComps = (CustomComponentDefinitionList)custCompClient.getListByMatch(trans,compmatch);
		cpaneldef.setCustomComponentDefinitionList(custComps);
		return;
	}catch(PelteRoException e){
		throw new PelteRoCriticalException("PCustomPanelDefinitionClient.persistChildObjects: ",e);
	}
}

/**
 * remove child objects
 */
protected void removeChildObjects (Transaction trans , PKSyncObject pkobj)
	throws PelteRoCriticalException {
	CustomPanelDefinition	cpaneldef = (CustomPanelDefinition)pkobj;
	PCustomComponentDefinitionClient	custCompClient = new PCustomComponentDefinitionClient();
	CustomComponentDefinitionList		custcompdefs = null;

	// Removal uses the list held on the panel object, not a fresh query. Components that were
	// never loaded into it are not passed to remove.
	custcompdefs = cpaneldef.getCustomComponentDefinitionList();
	custCompClient.remove(trans,(PKList)custcompdefs);
}

}
