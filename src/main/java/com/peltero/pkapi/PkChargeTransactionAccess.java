/*
 * Declares lookup, creation and saving of charge transactions. Finders filter by user,
 * institution, department, billing area or a list of areas together with a long status, and the
 * user and department finders have overloads that add a start and end timestamp. Saves come in
 * four forms, single or list, each with or without a user. The draft methods take a PkTransaction
 * for both finding drafts and moving them into the holding bin, and the department variants also
 * need a PkContext.
 */
package com.peltero.pkapi;

import com.peltero.central.PelteRoException;
import com.peltero.utils.PKTimestamp;

import java.util.Collection;

/**
 * Object Access functionality for accessing and manipulating charge transaction objects.
 *
 */
public interface PkChargeTransactionAccess {

	/**
	 * status is long, matching getStatus on PkChargeTransaction, so the int STATUS_ constants
	 * widen when passed.
	 */
	public Collection findChargeTransactionsByUser(PkUser user, long status) throws PelteRoException;
	public PkChargeTransaction findChargeTransactionById(long refId) throws PelteRoException;
	public Collection findChargeTransactionsByUser(PkUser user, long status, 
                                                   PKTimestamp startTime, PKTimestamp endTime) throws PelteRoException;
	public Collection findChargeTransactionsByInstitution(PkInstitution institution, long status)
        throws PelteRoException;
	public Collection findChargeTransactionsByDepartment(PkDepartment department, long status)
        throws PelteRoException;
	public Collection findChargeTransactionsByBillingArea(PkBillingArea billingArea, long status)
        throws PelteRoException;
	public Collection findChargeTransactionsByBillingAreaList(Collection billingAreaList, long status)
        throws PelteRoException;
	/**
	 * Looks up by batch id alone, with no status filter.
	 */
	public Collection findChargeTransactionsByBatchId(long id) throws PelteRoException;
	public void saveChargeTransactionForUser(PkUser user, PkChargeTransaction chargeTransaction)
        throws PelteRoException;
	public void saveChargeTransactionListForUser(PkUser user, Collection chargeTransactions) 
        throws PelteRoException;
	public void saveChargeTransaction(PkChargeTransaction chargeTransaction) 
        throws PelteRoException;
	public void saveChargeTransactionList(Collection chargeTransactions) 
        throws PelteRoException;
	public PkChargeTransaction createChargeTransaction() throws PelteRoException;
	/**
	 * Takes the same PkTransaction type as findDanglingDraftsByUser and
	 * findDanglingDraftsByDepartment, so a find and the move can be given one transaction object.
	 */
	public void putDanglingDraftsInHoldingBin(PkTransaction trx, Collection draftsList) 
        throws PelteRoException;
	public Collection findDanglingDraftsByUser(PkTransaction trx, PkUser user) 
        throws PelteRoException;
	public Collection findDanglingDraftsByDepartment(PkTransaction trx, PkDepartment department,
                                                     PkContext context) throws PelteRoException;
	public void putExpiredDraftsInHoldingBin(PkTransaction trx, Collection draftsList) 
        throws PelteRoException;
	public Collection findExpiredDraftsByUser(PkTransaction trx, PkUser user) 
        throws PelteRoException;
	public Collection findExpiredDraftsByDepartment(PkTransaction trx, 
                                                    PkDepartment department, PkContext context) 
        throws PelteRoException;
	public Collection findChargeTransactionsByDepartment(PkDepartment department, long status,
                                                         PKTimestamp startTime, PKTimestamp endTime)
        throws PelteRoException;
	/**
	 * Works on patient and account lists the caller has already fetched, rather than on a
	 * status filter.
	 */
	public Collection getListForProvider(PkUser user, Collection hupl, 
                                         Collection activeAccounts) 
        throws PelteRoException;
}
