/*
 * Drives sync-engine integration tests on patients and their accounts through the TestSyncEngine
 * hooks. The tested list is narrowed to HUPL patients. Submission picks accounts whose patient is
 * not on that list and gives each a new personnel relationship. Deletion picks the current account
 * of the middle HUPL patient, trimmed to the user's own relationships. Validation looks up each
 * account's patient id in the engine's added or deleted list.
 */
package com.peltero.syncengine;

import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.Account;
import com.peltero.datamodel.AccountList;
import com.peltero.datamodel.AccountPrsnlRelationship;
import com.peltero.datamodel.AccountPrsnlRelationshipList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKLists;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.ReferenceDataValueList;
import com.peltero.junit.MobilizerRunner;
import com.peltero.repository.Transaction;

import java.util.Iterator;

import junit.framework.Assert;

/**
 * TestCase class used to drive integration tests to test the patient functions
 */
public class TestMPI extends TestSyncEngine
{
    public TestMPI(String name) throws PelteRoException
    {
        super(name);
    }

    /**
     * Both patient and account lists are requested, since the submit and delete hooks read the
     * account list out of the same PKLists, keyed by the Account class.
     */
    protected PKLists listsToUpdate()
    {
        PKLists toUpdate = new PKLists("TestSyncEngine(MPI)");
        toUpdate.insertList(new PatientList());
        toUpdate.insertList(new AccountList());
        return toUpdate;
    }

    protected PKList getObjectsToSubmit(PKLists initialLists, Transaction trans) throws PelteRoException
    {
        // get the patient list
        PatientList hupl = (PatientList)extractTestList(initialLists);
        AccountList accountList = (AccountList)initialLists.getList(static$accountClass != null ? static$accountClass : (static$accountClass = classForName("com.peltero.datamodel.Account")));
        AccountList toSubmit = new AccountList();
        ReferenceDataValueList allowed = super.user.getPosition().getDeclarableAccountPrsnlRelationshipList();
        // relCount counts down through the declarable relationship types, so at most
        // allowed.size() accounts are submitted; with no types allowed, nothing is submitted.
        int relCount = allowed.size();
        Iterator iter = accountList.iterator();
        Account account = null;
        while(iter.hasNext())
        {
            account = (Account)iter.next();
            // Only accounts whose patient id is not among the HUPL patients qualify; relCount is
            // decremented before use, so with three allowed types the first qualifying account
            // gets index 2, the next 1, the last 0, and a fourth is skipped.
            if(hupl.contains(account.getPatientId()) == false && relCount > 0)
            {
                relCount--;
                AccountPrsnlRelationshipList reltns = new AccountPrsnlRelationshipList();
                AccountPrsnlRelationship reltn = new AccountPrsnlRelationship();
                reltn.setTypeId(allowed.getReferenceDataValueByIndex(relCount).getId());
                reltn.setSyncUserId(super.user.getId());
                // The relationship id is set equal to its type id, and the new single-entry list
                // replaces whatever relationships the account had.
                reltn.setId(reltn.getTypeId());
                reltns.add(reltn);
                account.setAccountPrsnlRelationshipList(reltns);
                toSubmit.add(account);
            }
        }
        if(toSubmit.size() == 0)
            Log.rawDebugln("No Accounts with patient not on HUPL available to add");

        return toSubmit;
    }

    /**
     * Returns false if any submitted account's patient id is missing from the added list; the loop
     * still visits every account.
     */
    protected boolean validSubmitListChanges(PKList submitList, PKList added, PKLists finalLists) throws PelteRoException
    {
        // Check the lists
        boolean result = true;
        String message = "";

        // Check the submitted data with what was added
        Iterator iter = submitList.iterator();
        while(iter.hasNext())
        {
            Account submitted = (Account)iter.next();
            if(added.contains(submitted.getPatientId()) == false)
            {
                message += "\nSubmitted Patient Id not in added list: " + submitted.getPatientId();
                result = false;
            }
        }
        return result;
    }

    protected PKList extractTestList(PKLists assembledLists) throws PelteRoException
    {
        // Keeps only the getPatientList(Patient.HUPL) subset of the superclass's choice, so the
        // submit and delete hooks both work on HUPL patients.
        PatientList patientList = (PatientList)super.extractTestList(assembledLists);
        return patientList.getPatientList(Patient.HUPL);
    }

    protected PKList generatePKList()
    {
        return new PatientList();
    }

    protected PKList getObjectsToDelete(PKLists initialLists, Transaction trans) throws PelteRoException
    {
        // get the patient list
        PatientList hupl = (PatientList)extractTestList(initialLists);
        AccountList accountList = (AccountList)initialLists.getList(static$accountClass != null ? static$accountClass : (static$accountClass = classForName("com.peltero.datamodel.Account")));
        AccountList toDelete = new AccountList();

        // get the account to remove from the above list
        // Pick a patient in the middle of the list
        long accountId = hupl.getPatientByIndex(hupl.size()/2).getCurrentAccountId();
        // hupl.size()/2 picks the middle patient, e.g. five patients give index 2; that patient's
        // current account id is then looked up in the account list.
        Account account = accountList.getAccountById(accountId);
        // A missing account fails the test at once through Assert.fail instead of returning an
        // empty delete list.
        if (account != null)
        {
            // keep only the user's own relationships on that Account
            AccountPrsnlRelationshipList reltns = account.getAccountPrsnlRelationshipList();
            Iterator iter = reltns.iterator();
            while(iter.hasNext())
            {
                AccountPrsnlRelationship reltn = (AccountPrsnlRelationship)iter.next();
                // Relationships whose personnel id differs from the logged-in user's id are
                // dropped via iter.remove(), leaving only the user's own on the account queued for
                // deletion.
                if(reltn.getPersonnelId() != super.user.getId())
                    iter.remove();
            }
            toDelete.add(account);
        }
        else
            Assert.fail("HUPL patient Current Account not found: " + accountId);

        return toDelete;
    }
    /**
     * Checks each queued account's patient id against the deleted list; the collected message is
     * logged, as an empty string when all are found.
     */
    protected boolean validDeleteListChanges(PKList deleteList, PKList deleted) throws PelteRoException
    {
        // Check the lists
        boolean result = true;
        String message = "";

        // Check the data to delete against what was deleted
        Iterator iter = deleteList.iterator();
        while(iter.hasNext())
        {
            Account toDelete = (Account)iter.next();
            if(deleted.contains(toDelete.getPatientId()) == false)
            {
                message += "\nPatient Id to delete not in deleted list: " + toDelete.getPatientId();
                result = false;
            }
        }
        Log.rawDebugln(message);
        return result;
    }

    public static void main(String[] args)
    {
        // Runs this test class through MobilizerRunner, loading the Class on first use and caching
        // it in a static field.
        MobilizerRunner.run(args, static$testMPIClass != null ? static$testMPIClass : (static$testMPIClass = classForName("com.peltero.syncengine.TestMPI")));
    }

    static Class static$testMPIClass;
    static Class static$accountClass;
    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, so callers need no checked-exception
     * handling.
     */
    static Class classForName(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch(ClassNotFoundException cnfe)
        {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }

}
