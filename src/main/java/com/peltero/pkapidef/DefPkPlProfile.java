/*
 * Wraps a PlProfile model object as a PkPlProfile bound to a session and access policy. Getters
 * read from the model and wrap any object or list results through DefPkUtil or
 * UtilBase.toPkCollection using this wrapper's session and policy. Setters call checkWriteAccess
 * and then unwrap API arguments into model objects before storing them. Filter lists are converted
 * to PlDataFilterList before the access check, while single objects are unwrapped after it.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.PlDataFilterList;
import com.peltero.datamodel.PlProfile;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkLocationSet;
import com.peltero.pkapi.PkPlDataFilter;
import com.peltero.pkapi.PkPlProfile;
import com.peltero.pkapi.PkReferenceDataValue;

import java.util.Collection;

public class DefPkPlProfile extends ObjectBase implements PkPlProfile
{    
	/**
	 * Model profile behind every accessor; fromPk and getPKSyncObject both return it.
	 */
	final PlProfile plprofile;
		
	public DefPkPlProfile(PlProfile plprofile, Session session,
			PkAccessPolicy policy) {
		super(session, policy);
		this.plprofile = plprofile;
	}
	
	PlProfile fromPk() {
		return plprofile;
	}

	protected com.peltero.datamodel.PKSyncObject getPKSyncObject() {
		return plprofile;
	}

	public Session getSession() {
		return this.asession;
	}

		
	public String getName() throws PelteRoException{
	String ret = plprofile.getName();
	return ret;
	}
	
	public void setName(String aName) throws PelteRoException{
	checkWriteAccess();
	plprofile.setName(aName);
	}
	
	public String getDescription() throws PelteRoException{
	String ret = plprofile.getDescription();
	return ret;
	}
	
	public void setDescription(String aDescription) throws PelteRoException{
	checkWriteAccess();
	plprofile.setDescription(aDescription);
	}
	
	/**
	 * Plain values such as name, description and the discharged flag pass through unchanged in
	 * both directions.
	 */
	public boolean getExcludeDischarged() throws PelteRoException{
	boolean ret = plprofile.getExcludeDischarged();
	return ret;
	}
	
	public void setExcludeDischarged(boolean aExcludeDischarged) throws PelteRoException{
	checkWriteAccess();
	plprofile.setExcludeDischarged(aExcludeDischarged);
	}
	
	public Collection getHuplFilters() throws PelteRoException{
	Collection ret = UtilBase.toPkCollection(plprofile.getHuplFilters(), this.asession, this.policy);
	return ret;
	}
	
	/**
	 * Conversion to PlDataFilterList runs before checkWriteAccess, so a collection that cannot be
	 * converted fails at conversion even for a caller without write access.
	 */
	public void setHuplFilters(Collection huplFilters) throws PelteRoException{
	PlDataFilterList huplFiltersConv = DefPkUtil.toPlDataFilterList(huplFilters);
	checkWriteAccess();
	plprofile.setHuplFilters(huplFiltersConv);
	}
	
	public Collection getHuplPopulators() throws PelteRoException{
	Collection ret = UtilBase.toPkCollection(plprofile.getHuplPopulators(), this.asession, this.policy);
	return ret;
	}
	
	public void setHuplPopulators(Collection huplpopulators) throws PelteRoException{
	PlDataFilterList huplpopulatorsConv = DefPkUtil.toPlDataFilterList(huplpopulators);
	checkWriteAccess();
	plprofile.setHuplPopulators(huplpopulatorsConv);
	}
	
	/**
	 * Takes a single filter, which is unwrapped to its model form after the access check, unlike
	 * the list setters above.
	 */
	public void setHuplPopulator(PkPlDataFilter huplPopulator) throws PelteRoException{
	checkWriteAccess();
	plprofile.setHuplPopulator(DefPkUtil.fromPkPlDataFilter(huplPopulator));
	}
	
	public PkPlDataFilter getHplFilter() throws PelteRoException{
	PkPlDataFilter ret = DefPkUtil.toPkPlDataFilter(plprofile.getHplFilter(), this.asession, this.policy);
	return ret;
	}
	
	public void setHplFilter(PkPlDataFilter hplFilter) throws PelteRoException{
	checkWriteAccess();
	plprofile.setHplFilter(DefPkUtil.fromPkPlDataFilter(hplFilter));
	}
	
	/**
	 * The rounding order comes back as a PkLocationSet wrapper that carries this session and
	 * policy.
	 */
	public PkLocationSet getRoundingOrder() throws PelteRoException{
	PkLocationSet ret = DefPkUtil.toPkLocationSet(plprofile.getRoundingOrder(), this.asession, this.policy);
	return ret;
	}
	
	public void setRoundingOrder(PkLocationSet loc) throws PelteRoException{
	checkWriteAccess();
	plprofile.setRoundingOrder(DefPkUtil.fromPkLocationSet(loc));
	}
	
	/**
	 * The relationship type can be set either as a reference-data wrapper or by raw id through
	 * setRelationshipTypeId; both go straight to the model once write access has been checked.
	 */
	public PkReferenceDataValue getRelationshipType() throws PelteRoException{
	PkReferenceDataValue ret = DefPkUtil.toPkReferenceDataValue(plprofile.getRelationshipType(), this.asession, this.policy);
	return ret;
	}
	
	public void setRelationshipType(PkReferenceDataValue relationshipType) throws PelteRoException{
	checkWriteAccess();
	plprofile.setRelationshipType(DefPkUtil.fromPkReferenceDataValue(relationshipType));
	}
	
	public long getRelationshipTypeId() throws PelteRoException{
	long ret = plprofile.getRelationshipTypeId();
	return ret;
	}
	
	public void setRelationshipTypeId(long aRelationshipTypeId) throws PelteRoException{
	checkWriteAccess();
	plprofile.setRelationshipTypeId(aRelationshipTypeId);
	}
	

}
