/*
 * Declares the data-access contract for charge transactions, without any implementation. Most
 * finders return a ChargeTransactionList filtered by a user, institution, department, billing area
 * or batch, usually with a status and sometimes a date window. Other methods look up single
 * records, save one transaction or a list, and create new transactions. Draft handling pairs find
 * methods for dangling or expired drafts with put...InHoldingBin methods that accept a
 * ChargeTransactionList, so the type of a find result fits the matching put.
 */
package com.peltero.accessmodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.AccountList;
import com.peltero.datamodel.BillingArea;
import com.peltero.datamodel.BillingAreaList;
import com.peltero.datamodel.ChargeTransaction;
import com.peltero.datamodel.ChargeTransactionList;
import com.peltero.datamodel.Department;
import com.peltero.datamodel.Institution;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.PKPersonnelList;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.Personnel;
import com.peltero.repository.Transaction;
import com.peltero.utils.PKTimestamp;

/**
 * Data access for charge transactions. Every method reports failure by throwing
 * PelteRoException instead of returning an error value.
 */
public interface ChargeTransactionAccess
{
    /**
     * Status is a long in this form, while the overloads further down that add generated-date
     * bounds take an int.
     */
    public ChargeTransactionList findChargeTransactionsByUser(PKPersonnel  personnel, long status) throws PelteRoException;
    /**
     * Looks up one record by its numeric id, unlike the list-returning finders around it.
     */
    public ChargeTransaction findChargeTransactionById(long id) throws PelteRoException;
    /**
     * Same name and first two parameters as the line above, adding a fromDate/toDate pair; Java
     * picks the overload by argument count.
     */
    public ChargeTransactionList findChargeTransactionsByUser( PKPersonnel  personnel, long status, PKTimestamp  fromDate, PKTimestamp  toDate) throws PelteRoException;
    public ChargeTransactionList findChargeTransactionsByInstitution(Institution instition, long status) throws PelteRoException;
    public ChargeTransactionList findChargeTransactionsByDepartment(Department department, long status) throws PelteRoException;
    public ChargeTransactionList findChargeTransactionsByBillingArea(BillingArea billingArea, long status) throws PelteRoException;
    /**
     * Collection counterpart of the single BillingArea finder above, taking the same long status.
     */
    public ChargeTransactionList findChargeTransactionsByBillingAreaList(BillingAreaList billingAreaList, long status) throws PelteRoException;
    /**
     * Takes only the batch id, with no status or date filter, unlike the other finders.
     */
    public ChargeTransactionList findChargeTransactionsByBatchId ( long batchID ) throws PelteRoException;
    /**
     * The ForUser saves take a PKPersonnel alongside the data; the plain saves just below take the
     * transaction or list alone.
     */
    public void saveChargeTransactionForUser( PKPersonnel user, ChargeTransaction ct ) throws PelteRoException;
    public void saveChargeTransactionListForUser( PKPersonnel user, ChargeTransactionList ctl ) throws PelteRoException;
    public void saveChargeTransaction(ChargeTransaction ct) throws PelteRoException;
    public void saveChargeTransactionList(ChargeTransactionList ctl) throws PelteRoException;
    /**
     * Obtains a new ChargeTransaction through the access layer, so creating one can also fail with
     * PelteRoException.
     */
    public ChargeTransaction createChargeTransaction() throws PelteRoException;
    /**
     * The holding-bin and single-user or single-department draft methods take a Transaction
     * supplied by the caller.
     */
    public void putDanglingDraftsInHoldingBin(Transaction transaction, ChargeTransactionList list) throws PelteRoException;
    /**
     * Per-user counterpart of the department form below, but without a SemanticStack parameter.
     */
    public ChargeTransactionList findDanglingDraftsByUser(Transaction transaction, PKPersonnel user) throws PelteRoException;
    /**
     * Department draft lookups also take a SemanticStack; user draft lookups do not.
     */
    public ChargeTransactionList findDanglingDraftsByDepartment(Transaction transaction, Department department, SemanticStack semanticStack) throws PelteRoException;
    /**
     * Mirrors the dangling-draft put above, with the same Transaction and list parameters.
     */
    public void putExpiredDraftsInHoldingBin(Transaction transaction, ChargeTransactionList list) throws PelteRoException;
    public ChargeTransactionList findExpiredDraftsByUser(Transaction transaction, PKPersonnel user) throws PelteRoException;
    public ChargeTransactionList findExpiredDraftsByDepartment(Transaction transaction, Department department, SemanticStack semanticStack) throws PelteRoException;
    /**
     * Department overload that adds a fromDate/toDate pair to the long-status form.
     */
    public ChargeTransactionList findChargeTransactionsByDepartment(Department department, long status, PKTimestamp fromDate, PKTimestamp toDate) throws PelteRoException;
    /**
     * Filters by a provider together with lists of patients and accounts, rather than by one
     * entity.
     */
    public  ChargeTransactionList getListForProvider( PKPersonnel personnel, PatientList patientList, AccountList accountList ) throws PelteRoException ;
    /**
     * The two timestamp pairs are separate bounds, fromDate/toDate and
     * fromDateGenerated/toDateGenerated. Status is an int here but a long in
     * hasChargeTransactions.
     */
    public ChargeTransactionList findChargeTransactionsByBillingArea(BillingArea billingArea, int status, PKTimestamp fromDate, PKTimestamp toDate, PKTimestamp fromDateGenerated, PKTimestamp toDateGenerated) throws PelteRoException;
    /**
     * Per-user counterpart of the billing-area form above, with the same int status and both date
     * pairs.
     */
    public ChargeTransactionList findChargeTransactionsByUser(PKPersonnel user, int status, PKTimestamp fromDate, PKTimestamp toDate, PKTimestamp fromDateGenerated, PKTimestamp toDateGenerated) throws PelteRoException;
    /**
     * Answers whether any match exists for a department and status, returning a boolean instead of
     * a list.
     */
    public boolean hasChargeTransactions(Department department, long status) throws PelteRoException;
    /**
     * Filters only by status and the two date pairs, with no user, department or billing-area key.
     */
    public ChargeTransactionList findChargeTransactionsByDates(int status, PKTimestamp fromDate, PKTimestamp toDate, PKTimestamp fromDateGenerated, PKTimestamp toDateGenerated) throws PelteRoException;
    public ChargeTransactionList findChargeTransactionsByStatus(int status) throws PelteRoException;
    /**
     * Returns a ChargeTransactionList, the same type as findChargeTransactionsByStatus.
     */
    public ChargeTransactionList findChargeTransactionIdsByStatus(int status) throws PelteRoException;
    /**
     * Returns one transaction, not a list, and takes Personnel rather than PKPersonnel.
     */
    public ChargeTransaction findLastChargeTransaction(Personnel personnel, Patient patient) throws PelteRoException;
    /**
     * Variant of findLastChargeTransaction that takes a BillingAreaList in place of the Personnel,
     * paired with the same Patient.
     */
    public ChargeTransaction findLastChargeTransactionByBillingAreaList(BillingAreaList billingAreaList, Patient patient) throws PelteRoException;
    /**
     * The user-list draft lookups take no Transaction, unlike the single-user forms above.
     */
    public ChargeTransactionList findExpiredDraftsByUserList(PKPersonnelList userList) throws PelteRoException;
    /**
     * Dangling-draft counterpart of the expired-draft user-list lookup above, taking the same
     * PKPersonnelList.
     */
    public ChargeTransactionList findDanglingDraftsByUserList(PKPersonnelList userList) throws PelteRoException;
}
