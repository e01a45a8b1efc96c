/*
 * Persists patients and, for each patient flagged as a placeholder, a matching placeholder-patient
 * record. The factory methods supply the repository row, list and model types the base client
 * works with. The child hooks handle the placeholder when a patient is saved, loaded in a list, or
 * removed. On save, a missing placeholder is built from the patient's sync user id, sync id and
 * deleted flag, then persisted through PPlaceHolderPatientClient. List loading fetches all
 * placeholders in one batch and attaches each by id, and removal soft-deletes the stored
 * placeholders and their charge-transaction drafts in the same transaction.
 */
package com.peltero.persistencemodel;

import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.ChargeTransaction;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.PlaceHolderPatient;
import com.peltero.datamodel.PlaceHolderPatientList;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PKPersistentObject;
import com.peltero.repositoryobjects.PPatient;

import java.util.Iterator;
import java.util.Vector;

/**
 * Client for persisting data for {@link com.peltero.datamodel.Patient}.
 * Extends {@link PClientPersonal}.
 */
public class PPatientClient
    extends PClientPersonal
{
    public PKPersistentObject generatePersistentObject()
    {
        return new PPatient();
    }

    public PKList generatePKList()
    {
        return new PatientList();
    }

    public PKSyncObject generatePKSyncObject()
    {
        return new Patient();
    }

    /**
     * Runs inside the caller's transaction, and a patient not flagged as a placeholder stores
     * nothing extra. A child that is already attached is persisted as it is, without copying the
     * parent's fields into it again.
     */
    protected void persistChildObjects(Transaction trans, PKSyncObject pkobj)
        throws PelteRoCriticalException
    {
        Patient pat = (Patient)pkobj;
        
        if(!pat.isPlaceHolder())
            return;  // skip
            
        // make sure we have a child
        if(pat.getPlaceHolderPatient() == null)
        {
            // The new child gets the patient's sync user id and sync id, the same keys
            // postPopulateList and removeChildObjects use to look placeholders up by sync id.
            PlaceHolderPatient php = new PlaceHolderPatient();

            try
            {
                // copy the critical properties from the parent                
                php.setSyncUserId(pat.getSyncUserId());
                php.setSyncId(pat.getSyncId());
                php.setDeleted(pat.getDeleted());
            }
            catch(PelteRoException e)
            {
                // The setters throw PelteRoException, but this method may only throw the
                // critical type, so the error is wrapped with the patient for context.
                throw new PelteRoCriticalException(
                    "working with " + pat, e);
            } 

            // Attaching the new child means a later save of the same patient object reuses it
            // instead of building another.
            pat.setPlaceHolderPatient(php);
        }
       
        PPlaceHolderPatientClient client = new PPlaceHolderPatientClient();
       
        PlaceHolderPatient php = pat.getPlaceHolderPatient();

        client.persistIt(trans, php);
    }

    /**
     * Left empty: placeholders are attached to a whole list at once in postPopulateList, not
     * object by object here.
     */
    protected void populateChildObjects(Transaction trans, PKSyncObject pkobj)
        throws PelteRoCriticalException
    {
    }

    /**
     * Builds a key-only placeholder for each placeholder patient, fetches the stored ones with a
     * single getListBySyncIdList call, then gives each result to the patient found by its id.
     * Patients with no stored placeholder are left untouched.
     */
    protected void postPopulateList(Transaction trans, PKList list,
        Vector where) throws PelteRoException
    {

        PlaceHolderPatientList phpList = new PlaceHolderPatientList();
        PatientList patList = (PatientList)list;
        Iterator patIter = patList.iterator();
        while (patIter.hasNext())
        {
            Patient pat = (Patient)patIter.next();

            if (pat.isPlaceHolder())
            {
                PlaceHolderPatient php = new PlaceHolderPatient();

                try
                {
                    // copy the critical properties from the parent                
                    php.setSyncUserId(pat.getSyncUserId());
                    php.setSyncId(pat.getSyncId());
                    php.setDeleted(pat.getDeleted());
                }
                catch(PelteRoException e)
                {
                    throw new PelteRoCriticalException(
                        "working with " + pat, e);
                }  

                phpList.add(php);
            }
        }

        // No lookup is made when no patient in the list is a placeholder; for example, a list of
        // three ordinary patients runs no query.
        if (phpList.size() > 0)
        {

            PPlaceHolderPatientClient client = new PPlaceHolderPatientClient();
            phpList = (PlaceHolderPatientList)client.getListBySyncIdList(trans, phpList, null);

            Iterator phpIter = phpList.iterator();
            while (phpIter.hasNext())
            {
                // The patient is found by the returned placeholder's own id, so the two records
                // are expected to share an id.
                PlaceHolderPatient php = (PlaceHolderPatient)phpIter.next();

                // get the matching patient
                Patient pat = patList.getPatientById(php.getId());

                // set the child property                
                pat.setPlaceHolderPatient(php);
            }

        }
    }

    /**
     * For a placeholder patient, soft-deletes its stored placeholder and then every
     * charge-transaction draft found for it, all within trans. Any PelteRoException along the way
     * is rethrown as PelteRoCriticalException naming the patient.
     */
    protected void removeChildObjects(Transaction trans, PKSyncObject pkobj)
        throws PelteRoCriticalException
    {
        Patient pat = (Patient)pkobj;
        PPlaceHolderPatientClient client = new PPlaceHolderPatientClient();
        
        if(!pat.isPlaceHolder())
            return;  // skip
            
        PlaceHolderPatient php = pat.getPlaceHolderPatient();
        // A patient whose child was never attached still gets a key object built from its own sync
        // ids, so the stored row can be found.
        if(php == null)
            php = new PlaceHolderPatient();
       
        try
        {
            // make sure we have something good
            php.setSyncUserId(pat.getSyncUserId());
            php.setSyncId(pat.getSyncId());

            // first, delete the place holder itself
            php.setDeleted(false);
            PlaceHolderPatientList phpList = new PlaceHolderPatientList();
            PlaceHolderPatientList missingList = new PlaceHolderPatientList();
            phpList.add(php);
            // The rows returned by the lookup, not the key object, are the ones flagged deleted
            // and persisted.
            PlaceHolderPatientList deleteList = (PlaceHolderPatientList)client.getListBySyncIdList(trans, phpList, missingList);
            Iterator deleteIter = deleteList.iterator();
            while(deleteIter.hasNext())
            {
                // delete the place holder
                php = (PlaceHolderPatient)deleteIter.next();
                php.setDeleted(true);
                client.persistIt(trans, php);
            }
            
            // now, delete any charge transactions that exist for this placeholder
            PChargeTransactionFastClient chargeClient = new PChargeTransactionFastClient(null, false);
            // iterate over the placeholders we looked up
            Iterator phpIter = phpList.iterator();
            // Drafts are searched with the key objects in phpList, not with the rows returned in
            // deleteList.
            while(phpIter.hasNext())
            {
                php = (PlaceHolderPatient)phpIter.next();

                // get all charge transactions for it; we need to iterate
                PKList ctList = chargeClient.getPlaceHolderDrafts(trans, php.getSyncUserId(), php);
                Iterator ctIter = ctList.iterator();
                while(ctIter.hasNext())
                {
                    ChargeTransaction c = (ChargeTransaction)ctIter.next();
                    
                    // now delete it
                    c.setDeleted(true);
                    // Each draft is soft-deleted the same way as the placeholder: its flag is set
                    // and then it is persisted.
                    chargeClient.persistIt(trans,c);
                }
            }
        }
        catch(PelteRoException e)
        {
            throw new PelteRoCriticalException(
                "working with " + pat, e);
        } 
    }
}
