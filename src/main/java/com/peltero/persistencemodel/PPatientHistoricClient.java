/*
 * Persists historic patient rows together with their dynamic properties. The properties are stored
 * as PPatientPropertyHistoric rows, linked through SYNCPARENTID to the patient's sync repository
 * id. Saving stamps each property with that id and passes the current and stored lists to
 * PPatientPropertyHistoricClient.persistChanges, and removing deletes every stored property for
 * the patient. Loading a list fetches the properties of all listed patients in one matching query
 * and sends each to its patient through a map keyed by repository id.
 */
package com.peltero.persistencemodel;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.DynamicProperty;
import com.peltero.datamodel.DynamicPropertyList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PKPersistentObject;
import com.peltero.repositoryobjects.PPatientHistoric;
import com.peltero.repositoryobjects.PPatientPropertyHistoric;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 *  Client used to access persistent data for Patient data model class. 
 */
public class PPatientHistoricClient extends PClient 
{

    public PKPersistentObject generatePersistentObject() 
    {
         return  new PPatientHistoric();
    }

    public PKList generatePKList() 
    {
    	return  new PatientList();
    }

    public PKSyncObject generatePKSyncObject()
    {
    	return new Patient();
    }

    protected void populateChildObjects(Transaction trans, PKSyncObject pkobj)
            throws PelteRoException 
    {
        // Not using this method because of the performance construct in postPopulateList
    }

    protected void postPopulateList(Transaction trans, PKList list, Vector where) throws PelteRoException 
    {    	
        // A null or empty list runs no query.
        if (null == list || list.isEmpty()) 
        {
            return;
        }

        // Build list of persistent objects to be matched
        Vector matches = new Vector();
        // Maps each patient's repository id to that patient's own property list, so each result
        // can be routed back without scanning the patients. If two patients share a repository id,
        // the later one's list wins.
        Map propsMap = new HashMap();

        Iterator patIter = list.iterator();
        while (patIter.hasNext()) 
        {
            Patient pat = (Patient) patIter.next();

            PKPersistentObject persistObj = new PPatientPropertyHistoric(); 
            // One match object per patient, each carrying that patient's repository id as the
            // SYNCPARENTID value.
            persistObj.setValue("SYNCPARENTID", pat.getSyncRepositoryId());
            matches.add(persistObj);   
            propsMap.put(new Long(pat.getSyncRepositoryId()), pat.getDynamicPropertyList());
        }

        // construct persistent object to match on SyncRepositoryId
        PKPersistentObject persistentObj = new PPatientPropertyHistoric();
        persistentObj.setValue("SYNCPARENTID", 0L);

        // iterator through sublist of matched patients
        Vector results = PKPersistentObject.getMatchingPersistentObjects(trans, persistentObj, matches, 
        new PPatientPropertyHistoric(), new Vector()); 

        Iterator resultIter = results.iterator();
        while (resultIter.hasNext()) 
        {
            PKPersistentObject perObject = (PKPersistentObject) resultIter.next();
            PKSyncObject syncObject = new DynamicProperty();
            // Each matched row is copied into a new DynamicProperty, and its sync parent id then
            // picks the target list.
            copyFields(syncObject, perObject);

            // This calls the empty hook above, so nothing more is loaded for each property.
            populateChildObjects(trans, syncObject);

            DynamicPropertyList parentProps = (DynamicPropertyList)propsMap.get(new Long(syncObject.getSyncParentId()));
            // Properties are appended, so any already in the patient's list stay ahead of the
            // loaded ones.
            parentProps.add(syncObject);
        }
    }

    /**
     * Fetches every stored property whose sync parent id is the patient's repository id and
     * removes them. Nothing is removed when the lookup returns null.
     */
    protected void removeChildObjects(Transaction trans, PKSyncObject pkobj)
            throws PelteRoException 
    {
        PPatientPropertyHistoricClient dynClient = new PPatientPropertyHistoricClient();

        Patient patient = (Patient) pkobj;

        long parentId = patient.getSyncRepositoryId();

        PPatientPropertyHistoric match = new PPatientPropertyHistoric();
        match.setSyncParentId(parentId);	  

        DynamicPropertyList dynprops = (DynamicPropertyList)dynClient.getListByMatch(trans, match);
        if(dynprops != null) 
        {
            dynClient.remove(trans, dynprops);
        }
    }

    /**
     * Stamps each current property with the patient's repository id, then persistChanges compares
     * the list against the rows stored under that id. A patient with a null property list leaves
     * its stored properties unchanged.
     */
    protected void persistChildObjects(Transaction trans, PKSyncObject pkobj)
            throws PelteRoException 
    {
        PPatientPropertyHistoricClient dynClient = new PPatientPropertyHistoricClient();

        Patient patient = (Patient) pkobj;

        long parentId = patient.getSyncRepositoryId();

        DynamicPropertyList dynprops = patient.getDynamicPropertyList();        

        if (dynprops != null)
        {
            Iterator iter = dynprops.iterator();
            while(iter.hasNext()) 
            {
                DynamicProperty dynprop = (DynamicProperty)iter.next();
                // This must happen before persistChanges so that new rows are written under this
                // patient.
                dynprop.setSyncParentId(parentId);         	  
            }

            PPatientPropertyHistoric match = new PPatientPropertyHistoric();
            match.setSyncParentId(parentId);	  

            DynamicPropertyList original = 
                (DynamicPropertyList)dynClient.getListByMatch(trans, match);

            dynClient.persistChanges(trans, dynprops, original);
        }
    }

}
