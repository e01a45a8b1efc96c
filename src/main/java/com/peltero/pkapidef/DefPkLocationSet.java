/*
 * Wraps a storage LocationSet as a Pk location set. Reads delegate to the embedded set;
 * collection-valued reads rewrap each element with the session and policy. Every mutator calls
 * checkWriteAccess before changing the embedded set, and Pk arguments are unwrapped or converted
 * to storage form on the way in.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.LocationList;
import com.peltero.datamodel.LocationSet;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.ReferenceDataValueList;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkLocationSet;
import com.peltero.pkapi.PkReferenceDataValue;

public class DefPkLocationSet extends ObjectBase implements PkLocationSet {

	//package access for getters
	final LocationSet locationset;

	//constructors
	public DefPkLocationSet(LocationSet locationset, Session asession, PkAccessPolicy policy) {
		super(asession, policy);
		this.locationset = locationset;
	}

	//getter for embedded object
	LocationSet fromPk() {
		return locationset;
	}

	//all PKSyncObjects implement this
	protected PKSyncObject getPKSyncObject() {
		return locationset;
	}

	//public overrides
	public Session getSession() { return asession; }


	//public implementation
	public java.util.Collection getLocationList()  throws PelteRoException {
		// Each storage location is wrapped with this session and policy, so callers get Pk objects
		// rather than storage objects.
		java.util.Collection result = UtilBase.toPkCollection(locationset.getLocationList(), asession, policy);
		return result;
	}

	public void setLocationList(java.util.Collection locationList)  throws PelteRoException {
		// The wrapper collection is converted to a storage list before the write-access check
		// runs.
		LocationList locationData = DefPkUtil.toLocationList(locationList);
		// The check must come before the set call so that a denied write leaves the embedded list
		// unchanged.
		checkWriteAccess();
		locationset.setLocationList(locationData);
	}

	public String getAbbrevName()  throws PelteRoException {
		String result = locationset.getAbbrevName();
		//passthrough - add here any checks
		return result;
	}

	public String getName()  throws PelteRoException {
		String result = locationset.getName();
		//passthrough - add here any checks
		return result;
	}

	public void setAbbrevName(String newAbbrevName)  throws PelteRoException {
		checkWriteAccess();
		locationset.setAbbrevName(newAbbrevName);
	}

	public void setName(String newName)  throws PelteRoException {
		checkWriteAccess();
		locationset.setName(newName);
	}

	public void addReferenceDataValue(PkReferenceDataValue refDataValue)  throws PelteRoException {
		checkWriteAccess();
		// Unwraps the Pk value to its storage form before adding it.
		locationset.addReferenceDataValue(DefPkUtil.fromPkReferenceDataValue(refDataValue));
	}

	public void setReferenceDataValue(PkReferenceDataValue refDataValue)  throws PelteRoException {
		checkWriteAccess();
		locationset.setReferenceDataValue(DefPkUtil.fromPkReferenceDataValue(refDataValue));
	}

	public void setReferenceDataValueList(java.util.Collection refDataValueList)  throws PelteRoException {
		// Converted first, then checked, then applied, in the same order as setLocationList.
		ReferenceDataValueList refDataValueData = DefPkUtil.toReferenceDataValueList(refDataValueList);
		checkWriteAccess();
		locationset.setReferenceDataValueList(refDataValueData);
	}

	public java.util.Collection getReferenceDataValueList()  throws PelteRoException {
		// Values are wrapped with this session and policy on every call.
		java.util.Collection result = UtilBase.toPkCollection(locationset.getReferenceDataValueList(), asession, policy);
		return result;
	}

	public boolean isFilteredReferenceDataSet(java.util.ArrayList filterValues)  throws PelteRoException {
		// The filter list goes to storage unchanged, without conversion or an access check.
		boolean result = locationset.isFilteredReferenceDataSet(filterValues);
		return result;
	}

	public java.util.Iterator iterator()  throws PelteRoException {
		// Returns the embedded set's own iterator, so it is not rewrapped through toPkCollection
		// like the list getters.
		java.util.Iterator result = locationset.iterator();
		//passthrough - add here any checks
		return result;
	}

	public java.util.ArrayList getTerms()  throws PelteRoException {
		// Passes the storage term list straight through, with no copy made here.
		java.util.ArrayList result = locationset.getTerms();
		return result;
	}

	public void setTerms(java.util.ArrayList terms)  throws PelteRoException {
		// Like the other term mutators below, it checks write access before delegating.
		checkWriteAccess();
		locationset.setTerms(terms);
	}

	public void addTerm(String term)  throws PelteRoException {
		checkWriteAccess();
		locationset.addTerm(term);
	}

	public void addTerms(java.util.ArrayList terms)  throws PelteRoException {
		checkWriteAccess();
		locationset.addTerms(terms);
	}


}
