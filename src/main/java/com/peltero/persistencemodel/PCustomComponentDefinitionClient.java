package com.peltero.persistencemodel;

import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoLogException;
import com.peltero.datamodel.CustomComponentDefinition;
import com.peltero.datamodel.CustomComponentDefinitionList;
import com.peltero.datamodel.Institution;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.User;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PCustomComponentDef;
import com.peltero.repositoryobjects.PKPersistentObject;

/**
 * Persistence client for custom component definitions. It has no child records of its own, so the
 * child hooks are no-ops.
 */
public class PCustomComponentDefinitionClient extends PClient {

/**
 * PCustomComponentDefinitionClient constructor.
 */
public PCustomComponentDefinitionClient() {
	super();
}

public PKPersistentObject generatePersistentObject() {

	return (new PCustomComponentDef());
}

public PKList generatePKList() {

	return (new CustomComponentDefinitionList());
}

public PKSyncObject generatePKSyncObject() {

	return (new CustomComponentDefinition());
}

/**
	 * retrieves the custom component definitions for the user's institution
	 * @return CustomComponentDefinitionList
	 * @param user
	 */
	public CustomComponentDefinitionList getCustomComponentDefinitionIDList(
			Transaction trans, User user) 
			throws PelteRoException 
	{
		// user must not be null. A user without an institution raises PelteRoLogException
		// rather than returning an empty list.
		Institution institution = user.getInstitution();
		if (institution != null)
			return getCustomComponentDefinitionListForInstitution(trans, institution);
		else
			throw new PelteRoLogException("PCustomComponentDefinitionClient.getCustomComponentDefinitionIDList: Institution is null in user");
	}

/* retrieves custom component definition records for an institution
 * uses generic, built-in PKPersistentObject
 * query
 */
public CustomComponentDefinitionList getCustomComponentDefinitionListForInstitution(Transaction trans, Institution pInstitution) throws PelteRoCriticalException {
    // The definitions are matched only on INSTITUTIONID, set from the institution's sync id.
    PCustomComponentDef	match = new PCustomComponentDef();
    try{
	    // A null pInstitution causes a NullPointerException here, which the catch below turns into
	    // PelteRoCriticalException.
	    match.setValue("INSTITUTIONID", pInstitution.getSyncId());
	    return (CustomComponentDefinitionList) getListByMatch(trans, match);
	}catch(Exception e){
		throw new PelteRoCriticalException("PCustomComponentDefinitionClient.getCustomComponentDefinitionListForInstitution: ",e);
	}
}

/**
 * persist child objects
 */
protected void persistChildObjects(Transaction trans, PKSyncObject pkobj)
	throws PelteRoCriticalException {

	return;
}

/**
 * populate child objects
 */
protected void populateChildObjects(Transaction trans, PKSyncObject pkobj)
	throws PelteRoCriticalException {

	return;
}

/**
 * remove child objects
 */
protected void removeChildObjects(Transaction trans, PKSyncObject pkobj)
	throws PelteRoCriticalException {

	return;
}
}
