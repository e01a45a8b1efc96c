/*
 * Wraps a PersonnelType data-model object behind the PkPersonnelType interface and binds it to the
 * Session and PkAccessPolicy passed to ObjectBase. Each getter reads straight through to the
 * wrapped object. Each setter calls checkWriteAccess first and changes the model only afterwards,
 * so if the check throws, the model keeps its old value. The related personnel record is returned
 * as a wrapper that carries this object's session and policy.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.PersonnelType;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkPersonnel;
import com.peltero.pkapi.PkPersonnelType;

public class DefPkPersonnelType extends ObjectBase implements PkPersonnelType
{    
	/**
	 * Model object that every accessor reads and writes; it is final, so one wrapper stays bound
	 * to one record for its whole lifetime.
	 */
	final PersonnelType personneltype;
		
	public DefPkPersonnelType(PersonnelType personneltype, Session session,
			PkAccessPolicy policy) {
		super(session, policy);
		this.personneltype = personneltype;
	}
	
	/**
	 * Package-private unwrapping hook that lets code in this package get back the model object
	 * this wrapper holds.
	 */
	PersonnelType fromPk() {
		return personneltype;
	}

	/**
	 * Hands ObjectBase the same object as fromPk, typed as PKSyncObject.
	 */
	protected com.peltero.datamodel.PKSyncObject getPKSyncObject() {
		return personneltype;
	}

	public Session getSession() {
		return this.asession;
	}

	/**
	 * Wraps the model's personnel through DefPkUtil with this wrapper's own session and policy, so
	 * the returned object applies the same access rules.
	 */
	public PkPersonnel getPersonnel() throws PelteRoException {
		PkPersonnel pkpersonnel = null;
		pkpersonnel = DefPkUtil.toPkPersonnel(personneltype.getPersonnel(), this.asession, this.policy);
		return pkpersonnel;
	}
		
	/**
	 * Reads carry no access check; only the setters below call checkWriteAccess.
	 */
	public long getTypeId() throws PelteRoException{
	long ret = personneltype.getTypeId();
	return ret;
	}
	
	public String getFirstName() throws PelteRoException{
	String ret = personneltype.getFirstName();
	return ret;
	}
	
	public String getUPIN() throws PelteRoException{
	String ret = personneltype.getUPIN();
	return ret;
	}
	
	public String getHospitalIdentifier() throws PelteRoException{
	String ret = personneltype.getHospitalIdentifier();
	return ret;
	}
	
	public String getFullName() throws PelteRoException{
	String ret = personneltype.getFullName();
	return ret;
	}
	
	public long getPersonnelId() throws PelteRoException{
	long ret = personneltype.getPersonnelId();
	return ret;
	}
	
	public String getLastName() throws PelteRoException{
	String ret = personneltype.getLastName();
	return ret;
	}
	
	public void setUPIN(String aUPIN) throws PelteRoException{
	checkWriteAccess();
	personneltype.setUPIN(aUPIN);
	}
	
	public void setHospitalIdentifier(String aHospitalIdentifier) throws PelteRoException{
	checkWriteAccess();
	personneltype.setHospitalIdentifier(aHospitalIdentifier);
	}
	
	public void setFirstName(String aFirstName) throws PelteRoException{
	checkWriteAccess();
	personneltype.setFirstName(aFirstName);
	}
	
	public void setFullName(String aFullName) throws PelteRoException{
	checkWriteAccess();
	personneltype.setFullName(aFullName);
	}
	
	public void setPersonnelId(long aPersonnelId) throws PelteRoException{
	checkWriteAccess();
	personneltype.setPersonnelId(aPersonnelId);
	}
	
	public void setLastName(String aLastName) throws PelteRoException{
	checkWriteAccess();
	personneltype.setLastName(aLastName);
	}
	
	public String getMiddleName() throws PelteRoException{
	String ret = personneltype.getMiddleName();
	return ret;
	}
	
	public String getPrefix() throws PelteRoException{
	String ret = personneltype.getPrefix();
	return ret;
	}
	
	public String getSuffix() throws PelteRoException{
	String ret = personneltype.getSuffix();
	return ret;
	}
	
	/**
	 * Middle name, prefix and suffix use the same check-then-delegate order as the other setters.
	 */
	public void setMiddleName(String aMiddleName) throws PelteRoException{
	checkWriteAccess();
	personneltype.setMiddleName(aMiddleName);
	}
	
	public void setPrefix(String aPrefix) throws PelteRoException{
	checkWriteAccess();
	personneltype.setPrefix(aPrefix);
	}
	
	public void setSuffix(String aSuffix) throws PelteRoException{
	checkWriteAccess();
	personneltype.setSuffix(aSuffix);
	}
	

}
