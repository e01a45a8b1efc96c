/*
 * Maps Institution objects to and from PInstitution repository rows, together with their dependent
 * records: preferences, MPIColumn3Field and HHDemographicsField join rows, and two location sets
 * referenced by id. getByID looks an institution up by sync id through the base client. The three
 * protected hooks handle the dependents, all inside the caller's Transaction. persistChildObjects
 * writes preference differences, refreshes both join tables and saves the referenced sets.
 * populateChildObjects reads the same dependents back onto the object. removeChildObjects deletes
 * only the preferences.
 */
package com.peltero.persistencemodel;

import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.datamodel.Institution;
import com.peltero.datamodel.InstitutionList;
import com.peltero.datamodel.LocationSet;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.PreferenceList;
import com.peltero.datamodel.ReferenceDataValueList;
import com.peltero.repository.PKRepositoryException;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PInstitution;
import com.peltero.repositoryobjects.PKPersistentObject;
import com.peltero.repositoryobjects.PPreference;

public class PInstitutionClient extends PClient {

    public PKPersistentObject generatePersistentObject(){
          return new PInstitution();
    }

    public PKList generatePKList(){
          return new InstitutionList();
    }

    public PKSyncObject generatePKSyncObject(){
        return new Institution();
    }

    /**
     * The match object carries only the sync id, and the base lookup does the rest. Its result is
     * cast to Institution, so a null from the base lookup is returned as is.
     */
    public Institution getByID(Transaction trans, long InstitutionId) throws PelteRoException {
        // populate a pinstitution
        PInstitution match = new PInstitution();
        Institution inst = null;
        match.setSyncId(InstitutionId);

        inst = (Institution) super.getBySyncID(trans, match);
        return inst;
    }

    protected void persistChildObjects(Transaction trans, PKSyncObject institution) throws PelteRoException {
        Institution inst = (Institution)institution;
        PPreferenceClient prefClient = new PPreferenceClient(inst);
        PPreference pPref = new PPreference();
        pPref.setValue("INSTITUTIONID", inst.getId());
        // The stored preferences are fetched by INSTITUTIONID so that persistChanges can compare
        // them with the in-memory list and write only what differs.
        PreferenceList original = (PreferenceList)prefClient.getListByMatch(trans, pPref);
        // Persist the differences between the object's preferences and the stored ones.
        prefClient.persistChanges(trans, inst.getPreferenceList(), original);

        // now do the MPIColumn3Field JOIN table
        ReferenceDataValueList currentList = inst.getMPIColumn3FieldList();
        PJMPIColumn3FieldClient mpiFieldClient = new PJMPIColumn3FieldClient();
        mpiFieldClient.updateJoins(trans, institution, currentList);

        // now do the HHDemographicsField JOIN table
        ReferenceDataValueList demoFields = inst.getHhDemographicsFields();
        PHHDemographicsFieldClient demoClient = new PHHDemographicsFieldClient();
        demoClient.updateJoins(trans, institution, demoFields);
        
        // Persist the default hpl list and the cache populator set
        PLocationSetClient setClient = new PLocationSetClient();
        // An id of 0 means no set is referenced, so nothing is saved for it. When the id is
        // non-zero, the LocationSet object held by the institution is what gets persisted.
        if (0 != inst.getDefaultHplListId() )
            setClient.persistIt(trans, inst.getDefaultHplList());
        if (0 != inst.getCachePopulatorSetId() )
            setClient.persistIt(trans, inst.getCachePopulatorSet());
    }

    protected void populateChildObjects(Transaction trans, PKSyncObject inst) throws PelteRoException {
        Institution institution = (Institution)inst;
        PPreference pPref = new PPreference();
        PreferenceList prefList = null;
        PPreferenceClient prefClient = new PPreferenceClient(institution);
        pPref.setValue("INSTITUTIONID", institution.getId());
        prefList = (PreferenceList)prefClient.getListByMatch(trans, pPref);
        institution.setPreferenceList(prefList);

        // add the HHMappables to all institutions
        PHHMappableFieldsClient hhmapClient = new PHHMappableFieldsClient();
        // Mappable fields come from getAll and are not filtered by institution, so each
        // institution loaded here receives the same full list.
        ReferenceDataValueList mappableList = (ReferenceDataValueList)hhmapClient.getAll(trans);
        institution.setHHMappableFieldList(mappableList);

        // Get the HHDemographicsField objects for this institution
        PHHDemographicsFieldClient demoClient = new PHHDemographicsFieldClient();
        ReferenceDataValueList hhDemoList = demoClient.getDemographicsFieldList(trans, institution);
        institution.setHhDemographicsFields(hhDemoList);

        // get the MPIColumn3Fields for this institution
        PJMPIColumn3FieldClient mpiFieldClient = new PJMPIColumn3FieldClient();
        ReferenceDataValueList fieldList = mpiFieldClient.getMPIColumn3FieldList(trans, institution);
        institution.setMPIColumn3FieldList(fieldList);

        // Get the default hpl list and the cache populator set for this institution
        PLocationSetClient setClient = new PLocationSetClient();
        // A set is looked up only when its id is non-zero. If no row is found, the institution's
        // current set is left as it was rather than cleared.
        if (institution.getCachePopulatorSetId() != 0) {
            PKSyncObject set = setClient.getBySyncID(trans,institution.getCachePopulatorSetId());
            if (null != set) institution.setCachePopulatorSet((LocationSet)set);
        }
        if (institution.getDefaultHplListId() != 0) {
            LocationSet set = (LocationSet)setClient.getBySyncID(trans,institution.getDefaultHplListId());
            if (null != set) institution.setDefaultHplList(set);
        }
    }

    /**
     * Only preference rows are removed here. The join rows and location sets are not touched.
     * Failures from both the lookup and the delete are rethrown as PelteRoCriticalException, with
     * the match object in the message.
     */
    protected void removeChildObjects(Transaction trans, PKSyncObject institution) throws PelteRoCriticalException {
         Institution inst = (Institution)institution;
         PPreference pPref = new PPreference();
         PreferenceList prefList = null;
         PPreferenceClient prefClient = new PPreferenceClient(inst);
         try {
            pPref.setValue("INSTITUTIONID", inst.getId());
            prefList = (PreferenceList)prefClient.getListByMatch(trans, pPref);
            prefClient.remove(trans, prefList);
         } catch (PelteRoInvalidIdException e) {
              throw new PelteRoCriticalException("PInstitutionClient.removeChildObjects " + pPref, e);
         } catch (PKRepositoryException e) {
              throw new PelteRoCriticalException("PInstitutionClient.removeChildObjects" + pPref, e);
         }
    }
  
}
