/*
 * Keeps AdminAlert objects in the sorted-list parent and offers typed lookups by id and by index
 * that cast the parent's results.
 */
package com.peltero.datamodel;

import com.peltero.central.PelteRoInvalidIdException;

public class AdminAlertList extends PKSortedArrayList {

	public AdminAlertList() {
		super(AdminAlert.class);
	}

	public AdminAlert getAdminAlertById(long id) throws PelteRoInvalidIdException 
	{
		return (AdminAlert)getObjectById(id);
	}

	public AdminAlert getAdminAlertByIndex(int index) 
		throws PelteRoInvalidIdException
	{
		return (AdminAlert)getObjectByIndex(index);
	}


}
