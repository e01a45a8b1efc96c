/*
 * Keeps PersonnelType entries keyed by type id, so each Personnel is filed under the role it plays
 * and found again by that role. Callers add a Personnel with a type id, fetch the Personnel for
 * one type id, or copy every Personnel into a PersonnelList.
 */
package com.peltero.datamodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoInvalidIdException;

import java.util.Iterator;

public class PersonnelTypeList extends PKHashMapList {
	
	public PersonnelTypeList() {
		super(PersonnelType.class);
	}
	
	public Object clone()
	throws CloneNotSupportedException
	{
		return super.clone();
	}
	
	
	public Personnel getPersonnelByTypeId(long typeId) throws PelteRoInvalidIdException
	{
		// The type id serves as the lookup key because the PersonnelType constructor stores it
		// with setObjectId; an unknown id yields null here.
		PersonnelType persType = (PersonnelType) super.getObjectById(typeId);
		if(persType != null)
		   return persType.getPersonnel(); 
		else
		   return null;	
	}
	
	public void add(Personnel personnel, long typeId) 
	throws PelteRoException {
		
		PersonnelType perType = new PersonnelType(personnel, typeId);
		super.add(perType);
	}
	
	
	public PersonnelList getPersonnelList() throws PelteRoException {
		
		PersonnelList personnelList = new PersonnelList();
		for (Iterator iter = this.iterator(); iter.hasNext();) {
				// The order of the result follows the base list's iterator.
				PersonnelType persType = (PersonnelType) iter.next();
				Personnel pers = persType.getPersonnel();
				personnelList.add(pers);
		}
		return personnelList;
	}

}
