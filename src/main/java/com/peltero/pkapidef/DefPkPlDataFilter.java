/*
 * Wraps a PlDataFilter model object as a PkPlDataFilter for a given session and access policy.
 * Scalar values such as name, type and the two flags pass straight through. Criteria and
 * provider-group lists are converted by UtilBase.toPkCollection, so their elements come back as
 * API wrappers bound to the same session and policy. This class declares no setters.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.PlDataFilter;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkPlDataFilter;

import java.util.ArrayList;
import java.util.Collection;

public class DefPkPlDataFilter extends ObjectBase implements PkPlDataFilter
{    
	/**
	 * Model filter behind every call; fromPk and getPKSyncObject both return it.
	 */
	final PlDataFilter pldatafilter;
		
	public DefPkPlDataFilter(PlDataFilter pldatafilter, Session session,
			PkAccessPolicy policy) {
		super(session, policy);
		this.pldatafilter = pldatafilter;
	}
	
	PlDataFilter fromPk() {
		return pldatafilter;
	}

	protected com.peltero.datamodel.PKSyncObject getPKSyncObject() {
		return pldatafilter;
	}

	public Session getSession() {
		return this.asession;
	}

		
	public String getName() throws PelteRoException{
	String ret = pldatafilter.getName();
	return ret;
	}
	
	public int getType() throws PelteRoException{
	int ret = pldatafilter.getType();
	return ret;
	}
	
	public boolean isHupl() throws PelteRoException{
	boolean ret = pldatafilter.isHupl();
	return ret;
	}
	
	public boolean isHpl() throws PelteRoException{
	boolean ret = pldatafilter.isHpl();
	return ret;
	}
	
	public Collection getCriteria() throws PelteRoException{
	Collection ret = UtilBase.toPkCollection(pldatafilter.getCriteria(), this.asession, this.policy);
	return ret;
	}
	
	/**
	 * Passes the data type id to the model to narrow the criteria, then converts the narrowed list
	 * the same way as getCriteria.
	 */
	public Collection getCriteriaByType(long dataTypeId) throws PelteRoException{
	Collection ret = UtilBase.toPkCollection(pldatafilter.getCriteriaByType(dataTypeId), this.asession, this.policy);
	return ret;
	}
	
	public Collection getLocationCriteria() throws PelteRoException{
	Collection ret = UtilBase.toPkCollection(pldatafilter.getLocationCriteria(), this.asession, this.policy);
	return ret;
	}
	
	public Collection getVisitTypeCriteria() throws PelteRoException{
	Collection ret = UtilBase.toPkCollection(pldatafilter.getVisitTypeCriteria(), this.asession, this.policy);
	return ret;
	}
	
	public Collection getMedicalServiceCriteria() throws PelteRoException{
	Collection ret = UtilBase.toPkCollection(pldatafilter.getMedicalServiceCriteria(), this.asession, this.policy);
	return ret;
	}
	
	public Collection getProviderGroupList() throws PelteRoException{
	Collection ret = UtilBase.toPkCollection(pldatafilter.getProviderGroupList(), this.asession, this.policy);
	return ret;
	}
	
	/**
	 * This is the one list returned exactly as the model gives it, with no conversion to API
	 * wrappers.
	 */
	public ArrayList typesInUse() throws PelteRoException{
	ArrayList ret = pldatafilter.typesInUse();
	return ret;
	}
	

}
