/*
 * Declares lookups, creation and saving of PkBillingBatch objects, by id, by department or across
 * all batches. Several operations come in pairs, where one form also takes a PkTransaction
 * alongside its usual arguments.
 */
package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

import java.util.Collection;

public interface PkBillingBatchAccess
{
	public PkBillingBatch findBillingBatchById(long id) throws PelteRoException;
	public PkBillingBatch findBillingBatchById(PkTransaction transaction, long id) throws PelteRoException;
	public Collection findBillingBatchesByDepartment(PkDepartment department) throws PelteRoException;
	public Collection findBillingBatchesAll() throws PelteRoException;
	public PkBillingBatch findLastBillingBatch(PkDepartment department) throws PelteRoException;
	public PkBillingBatch createBillingBatchEmpty(PkDepartment department) throws PelteRoException;
	public PkBillingBatch createBillingBatchPopulated(PkDepartment department) throws PelteRoException;
	public PkBillingBatch createBillingBatchPopulated(PkTransaction transaction, String name) throws PelteRoException;

	/**
	 * The three save forms differ only in whether a PkUser and a parent PkTransaction are passed,
	 * and each returns a PkBillingBatch rather than void.
	 */
	public PkBillingBatch saveBillingBatch(PkBillingBatch batch, PkUser user) throws PelteRoException;
	public PkBillingBatch saveBillingBatch(PkBillingBatch batch) throws PelteRoException;
	public PkBillingBatch saveBillingBatch(PkTransaction parent, PkBillingBatch batch, PkUser user) throws PelteRoException;
}
