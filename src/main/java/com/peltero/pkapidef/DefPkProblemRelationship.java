/*
 * Adapts a storage-level ProblemRelationship to the PkProblemRelationship interface, holding the
 * wrapped object together with the session and access policy passed to ObjectBase. Getters forward
 * to the wrapped object and return its value unchanged, except getPersonnel, which wraps the
 * personnel record with DefPkUtil.toPkPersonnel using the same session and policy. The only setter
 * runs checkWriteAccess before changing the wrapped object.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.ProblemRelationship;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkPersonnel;
import com.peltero.pkapi.PkProblemRelationship;
import com.peltero.pkapi.PkUser;

public class DefPkProblemRelationship extends ObjectBase implements PkProblemRelationship {

    final ProblemRelationship problemrelationship;


    public DefPkProblemRelationship(ProblemRelationship problemrelationship, Session asession, PkAccessPolicy policy)  {
	super(asession, policy);
	this.problemrelationship = problemrelationship;
    }

    ProblemRelationship fromPk() {
	return problemrelationship;
    }

    /**
     * Hands the wrapped relationship to ObjectBase as its sync object; it is the same reference
     * that fromPk returns.
     */
    protected PKSyncObject getPKSyncObject() {
	return problemrelationship;
    }

    /**
     * Get the session for this instance.
     */

    public Session getSession() {
	return asession;
    }

    public long getHHTypeId()
    throws PelteRoException {
	long result;

	result = problemrelationship.getHHTypeId();
	return result;
    }

    public void setHHTypeId(long hhCourseId)
    throws PelteRoException {
	
	// Runs before the write, so if the check throws, the stored type id stays as it was.
	checkWriteAccess();
	problemrelationship.setHHTypeId(hhCourseId);
    }

    public boolean isUserRelationship(PkUser user)
    throws PelteRoException {
	boolean result;


	// The PkUser is converted to its data-model form first, and the comparison itself is made by
	// the wrapped relationship.
	result = problemrelationship.isUserRelationship(DefPkUtil.fromPkUser(user));
	return result;
    }


    public String getAbbrevName()
    throws PelteRoException {
	String result;

	result = problemrelationship.getAbbrevName();
	return result;
    }


    public String getName()
    throws PelteRoException {
	String result;

	result = problemrelationship.getName();
	return result;
    }


    public PkPersonnel getPersonnel()
    throws PelteRoException {
	PkPersonnel result;

	result = DefPkUtil.toPkPersonnel(problemrelationship.getPersonnel(), asession, policy);
	return result;
    }


    public long getPersonnelId()
    throws PelteRoException {
	long result;

	result = problemrelationship.getPersonnelId();
	return result;
    }


    public String getPersonnelName()
    throws PelteRoException {
	String result;

	result = problemrelationship.getPersonnelName();
	return result;
    }


    public long getTypeId()
    throws PelteRoException {
	long result;

	result = problemrelationship.getTypeId();
	return result;
    }
}
