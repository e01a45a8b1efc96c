/*
 * Declares lookups over a location hierarchy and "BE" locations, and find, create, save and remove
 * operations for location sets owned by either a user or a department. Every location-set call
 * except mergeBEList takes a caller-supplied PkTransaction as its first argument. The hierarchy
 * and BE finders take only a PkContext, and mergeBEList takes neither.
 */
package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

import java.util.Collection;

/**
 * Every method declares the checked PelteRoException, and results are raw Collections, so
 * element types are not checked at compile time.
 */
public interface PkLocationAccess {
	/**
	 * The fully qualified exception names the same type as the imported PelteRoException.
	 */
	public Collection findLocationHierarchy(PkContext context) throws com.peltero.central.PelteRoException;

	public Collection findBELocationsAll(PkContext context) throws PelteRoException;

	public Collection findLocationSetsForUser(PkTransaction transaction, PkUser pkuser, PkContext context) throws PelteRoException;
	public Collection findLocationSetsForDept(PkTransaction transaction, PkDepartment pkdept, PkContext context) throws PelteRoException;

	/**
	 * This method is overloaded with the next one on owner type, so a caller passing null as the
	 * owner must cast it to PkUser or PkDepartment, or the call is ambiguous.
	 */
	public PkLocationSet findLocationSetById(PkTransaction transaction, PkUser pkuser, long id, PkContext context) throws PelteRoException;
	public PkLocationSet findLocationSetById(PkTransaction transaction, PkDepartment pkdept, long id, PkContext context) throws PelteRoException;

	/**
	 * Both arguments are raw Collections and nothing is returned, so any merge result can only
	 * appear as a side effect.
	 */
	public void mergeBEList(Collection locSetList, Collection beList) throws PelteRoException;

	public PkLocationSet createLocationSetForUser(PkTransaction transaction, PkUser pkuser) throws PelteRoException;
	public PkLocationSet createLocationSetForDept(PkTransaction transaction, PkDepartment pkdept) throws PelteRoException;

	public void saveLocationSet(PkTransaction transaction, PkLocationSet pklocset) throws PelteRoException;
	/**
	 * The batch save and remove calls exist only for a PkUser owner and take a raw Collection of
	 * sets; there are no department counterparts.
	 */
	public void saveLocationSetsForUser(PkTransaction transaction, PkUser pkuser, Collection locationSets) throws PelteRoException;

	public void removeLocationSet(PkTransaction transaction, PkLocationSet pklocset) throws PelteRoException;
	public void removeLocationSetsForUser(PkTransaction transaction, PkUser pkuser, Collection locationSets) throws PelteRoException;
}
