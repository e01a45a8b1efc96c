package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

import java.util.Collection;

/**
 * Areas can be found by id, by department or all at once.
 */
public interface PkBillingAreaAccess {
	
	/**
	 * returns a billing area by id
	 */
	public PkBillingArea findBillingAreaById(long id) throws PelteRoException;

	public Collection findBillingAreaAll() throws PelteRoException;

	public Collection findBillingAreaByDepartment(PkDepartment department) throws PelteRoException;

	/**
	 * Saves the area together with its department link, unlike saveBillingArea, which saves it
	 * without one.
	 */
	public void saveBillingAreaForDepartment(PkDepartment department, PkBillingArea item) throws PelteRoException;
	
	/**
	 * saves a billing area without department relationship
	 */
	public void saveBillingArea(PkBillingArea item) throws PelteRoException;

	/**
	 * creates an item
	 */
	public PkBillingArea createBillingArea() throws PelteRoException;
	
	public PkBillingBatchSchedule createScheduleForBillingArea(PkBillingArea billingArea) throws PelteRoException;
	
	/**
	 * delete a item from the database
	 */
	public void deleteBillingArea  (PkBillingArea item) throws PelteRoException;
	
	
}
