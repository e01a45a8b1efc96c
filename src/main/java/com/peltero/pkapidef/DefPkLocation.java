package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.Location;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkLocation;

/**
 * Pk wrapper around a storage Location. Getters read straight through, and every setter calls
 * checkWriteAccess before touching the location.
 */
public class DefPkLocation extends ObjectBase implements PkLocation {

	//package access for getters
	final Location location;

	//constructors
	public DefPkLocation(Location location, Session asession, PkAccessPolicy policy) {
		super(asession, policy);
		this.location = location;
	}

	//getter for embedded object
	Location fromPk() {
		return location;
	}

	//all PKSyncObjects implement this
	protected PKSyncObject getPKSyncObject() {
		// The same object as fromPk(), handed to ObjectBase through the sync-object hook.
		return location;
	}

	//public overrides
	public Session getSession() { return asession; }


	//public implementation
	public String getType()  throws PelteRoException {
		String result = location.getType();
		//passthrough - add here any checks
		return result;
	}

	public void setType(String type)  throws PelteRoException {
		// Keep the check ahead of the set; moving it after would change the field before access is
		// checked.
		checkWriteAccess();
		location.setType(type);
	}

	public boolean isFacility()  throws PelteRoException {
		boolean result = location.isFacility();
		//passthrough - add here any checks
		return result;
	}

	public long getHierarchyParentId()  throws PelteRoException {
		long result = location.getHierarchyParentId();
		//passthrough - add here any checks
		return result;
	}

	/**
	 * The parent id is stored as given; no range or existence check happens here.
	 */
	public void setHierarchyParentId(long hierParentId)  throws PelteRoException {
		checkWriteAccess();
		location.setHierarchyParentId(hierParentId);
	}

	public long getReferenceDataSetId()  throws PelteRoException {
		long result = location.getReferenceDataSetId();
		//passthrough - add here any checks
		return result;
	}

	/**
	 * The data set id is stored as given, with no lookup of the set.
	 */
	public void setReferenceDataSetId(long refDataSetId)  throws PelteRoException {
		checkWriteAccess();
		location.setReferenceDataSetId(refDataSetId);
	}

	public String getName()  throws PelteRoException {
		String result = location.getName();
		//passthrough - add here any checks
		return result;
	}

	public void setName(String newName)  throws PelteRoException {
		checkWriteAccess();
		location.setName(newName);
	}

	public String getAbbrevName()  throws PelteRoException {
		String result = location.getAbbrevName();
		//passthrough - add here any checks
		return result;
	}

	public void setAbbrevName(String newAbbrevName)  throws PelteRoException {
		checkWriteAccess();
		location.setAbbrevName(newAbbrevName);
	}

	public int getSortOrder()  throws PelteRoException {
		int result = location.getSortOrder();
		//passthrough - add here any checks
		return result;
	}

	public void setSortOrder(int sortOrder)  throws PelteRoException {
		checkWriteAccess();
		location.setSortOrder(sortOrder);
	}


}
