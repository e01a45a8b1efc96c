/*
 * Provides a lighter charge transaction client that loads a transaction's header values, charges
 * and diagnoses but skips other child population and list post-processing. It also finds drafts by
 * patient and user, looks up transactions by reference or sync id without children, and repoints a
 * draft charge transaction and its patient history record to a resolved patient. Queries are built
 * as match templates on PChargeTransaction and passed to inherited match methods.
 */
package com.peltero.persistencemodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.ChargeTransaction;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.Patient;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PChargeTransaction;
import com.peltero.repositoryobjects.PKPersistentObject;
import com.peltero.repositoryobjects.PPatientHistoric;
import com.peltero.utils.Logic;
import com.peltero.utils.PKSimpleList;
import com.peltero.utils.PKTimestamp;

import java.util.Vector;

public class PChargeTransactionFastClient extends PChargeTransactionClient
{    
    public PChargeTransactionFastClient(Session session, boolean submitMode)
      throws PelteRoException
    {
        super(session, submitMode);
    }
    
    /**
     * Left empty so inherited reads return bare transactions; call populate to load header values,
     * charges and diagnoses.
     */
    public void populateChildObjects(Transaction trans, PKSyncObject obj)
      throws PelteRoException
    {
        // NO child objects to be populated
    }
    
    protected void postPopulateList(Transaction trans, PKList list, Vector where)
      throws PelteRoException
    {
    }
    
    /**
     * Calls the parent's loaders directly, so only these three parts are filled.
     */
    public void populate(Transaction trans, ChargeTransaction chargeTrans)
      throws PelteRoException
    {
        super.populateHeaderValues(trans, chargeTrans);
        super.populateCharges(trans, chargeTrans);
        super.populateDiagnoses(trans, chargeTrans);
    }

    /**
     * Results come back in a plain simple list rather than a typed charge transaction list.
     */
    public PKList generatePKList() 
    {
        return new PKSimpleList();
    }

    /**
     * Method getPlaceHolderDrafts
     * 
     * @param trans
     * @param userId
     * @param php
     * @return PKList
     */
    public PKList getPlaceHolderDrafts(Transaction trans, long userId,
      Patient php) throws PelteRoException
    {
        // Matches on patient, sync user and the draft status, so only drafts are returned.
        PChargeTransaction pct = new PChargeTransaction();
        
        pct.setValue("PATIENTID", php.getId());
        
        // The status comes from getDraftStatus, so a subclass that overrides it changes which
        // status this query matches.
        pct.setValue("STATUS", (long) getDraftStatus());
        
        pct.setSyncUserId(userId);
         
        return getListByMatch(trans, pct);
    }

    /**
     * Method mergeRecords
     * 
     * @param trans
     * @param source
     * @param resolvedPat
     */
    public void mergeRecords(Transaction trans, ChargeTransaction source,
      Patient resolvedPat) throws PelteRoException
    {
       // Precondition
       Logic.assertTrue(source.getStatus() == ChargeTransaction.STATUS_DRAFT);
       // Only an empty, stored, undeleted draft may be merged, so there are no charge or diagnosis
       // rows to repoint to the new patient.
       Logic.assertTrue(source.getChargeList().size() == 0); 
       Logic.assertTrue(source.getDiagnosisList().size() == 0); 
       Logic.assertTrue(source.getSyncRepositoryId() != 0); 
       Logic.assertTrue(source.getDeleted() != true); 

       PChargeTransaction perSource = new PChargeTransaction();
       
       copyFields(perSource, source);

       // Only the patient link changes; every other field comes from the source before the
       // persist.
       perSource.setValue("PATIENTID", resolvedPat.getId());
       
       perSource.persist(trans);
       
       // Fix the current patient visit referencing the old patient
       PPatientHistoric match = new PPatientHistoric();
       
       match.setSyncParentId(perSource.getSyncRepositoryId());
       
       Vector v = PKPersistentObject.getMatchingPersistentObjects(trans,
         match);
       
       // At most one history record may point at this transaction; finding none leaves history
       // untouched, and more than one fails the assertion.
       Logic.assertTrue((v == null) || (v.size() <= 1));
       
       if ((v != null) && (v.size() == 1))
       {
           match = (PPatientHistoric)v.get(0);

           match.setSyncId(resolvedPat.getId()); // Fix the patientId
           
           match.persist(trans);
       }
    }

    /**
     * Method getChargeTransactionByRefId
     * 
     * @param trans
     * @param user
     * @param refId
     * @param lastModifiedTime
     * @return
     */
    public ChargeTransaction getChargeTransactionByRefId(Transaction trans,
      PKPersonnel user, long refId, PKTimestamp lastModifiedTime)
      throws PelteRoException
    {
        // The template carries the user, the reference id and the last-modified time, so the
        // lookup is keyed on all three together.
        PChargeTransaction match = new PChargeTransaction();
        
        match.setSyncUserId(user.getId());
        
        match.setValue("REFID", refId);

        match.setValue("LASTMODIFIEDTIME", lastModifiedTime);
        
        // Do NOT want child objects populated
        return (ChargeTransaction) getByMatch(trans, match, false);
    }

    /**
     * Method getChargeTransactionById
     * 
     * @param trans
     * @param user
     * @param syncId
     * @param lastModifiedTime
     * @return
     */
    public ChargeTransaction getChargeTransactionById(Transaction trans,
      PKPersonnel user, long syncId, PKTimestamp lastModifiedTime)
      throws PelteRoException
    {
        // Same lookup as getChargeTransactionByRefId, but keyed on the sync id instead of the
        // reference id.
        PChargeTransaction match = new PChargeTransaction();
        
        match.setSyncUserId(user.getId());
        
        match.setSyncId(syncId);

        match.setValue("LASTMODIFIEDTIME", lastModifiedTime);
        
        // Do NOT want child objects populated
        return (ChargeTransaction) getByMatch(trans, match, false);
    }

    /**
     * Status value used to select drafts in getPlaceHolderDrafts.
     */
    protected int getDraftStatus()
    {
        return 1;
    }
   
}
