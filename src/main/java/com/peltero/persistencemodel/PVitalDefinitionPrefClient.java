package com.peltero.persistencemodel;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.VitalDefinitionPref;
import com.peltero.datamodel.VitalDefinitionPrefList;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PKPersistentObject;
import com.peltero.repositoryobjects.PVitalDefinitionPref;

/**
 * Maps prefs to their persistent form.
 * 
 */
public class PVitalDefinitionPrefClient extends PClientAdmin {

    /* (non-Javadoc)
     * @see com.peltero.persistencemodel.PClient#generatePKSyncObject()
     */
    public PKSyncObject generatePKSyncObject() {
        return new VitalDefinitionPref();
    }

    /* (non-Javadoc)
     * @see com.peltero.persistencemodel.PClient#generatePKList()
     */
    public PKList generatePKList() {
        return new VitalDefinitionPrefList();
    }

    /* (non-Javadoc)
     * @see com.peltero.persistencemodel.PClient#generatePersistentObject()
     */
    public PKPersistentObject generatePersistentObject() {
        return new PVitalDefinitionPref();
    }

    /**
     * Fetches the preferences for this user. This call combines the institution, position and
     * user's personal definitions.
     * 
     * @param trans
     * @param user
     * @throws PelteRoException
     */
    public VitalDefinitionPrefList getMergedPreferenceList(Transaction trans, PKPersonnel user) throws PelteRoException {

        /* Fetch the institution level preferences. */
        PVitalDefinitionPref instPref = new PVitalDefinitionPref();
        // Three separate lookups are made: by institution id, by position id and by the user's id.
        // Each one is its own repository call.
        instPref.setInstitutionId(user.getInstitutionId());
        VitalDefinitionPrefList instPrefList = (VitalDefinitionPrefList) getListByMatch(trans, instPref);

        /* Fetch the position level preferences. */
        PVitalDefinitionPref posPref = new PVitalDefinitionPref();
        posPref.setPositionId(user.getPositionId());

        VitalDefinitionPrefList posPrefList = (VitalDefinitionPrefList) getListByMatch(trans, posPref);

        /* Fetch the personal preferences. */
        PVitalDefinitionPref userPref = new PVitalDefinitionPref();
        userPref.setSyncUserId(user.getId());

        VitalDefinitionPrefList userPrefList = (VitalDefinitionPrefList) getListByMatch(trans, userPref);

        /*
         * Append the three lists in order: institution, position, personal.
         */
        VitalDefinitionPrefList prefList = new VitalDefinitionPrefList();
        prefList.addAll(instPrefList);
        prefList.addAll(posPrefList);
        prefList.addAll(userPrefList);
        return prefList;
    }

    /**
     * Only sort order and days data are taken from the joined pref. Other fields of the target
     * stay as they are.
     */
    protected void overrideJoinFields(PKSyncObject to, PKSyncObject from) throws PelteRoException {
        VitalDefinitionPref toPref = (VitalDefinitionPref) to;
        VitalDefinitionPref fromPref = (VitalDefinitionPref) from;
        toPref.setSortOrder(fromPref.getSortOrder());
        toPref.setDaysData(fromPref.getDaysData());
    }

    /* (non-Javadoc)
     * @see com.peltero.persistencemodel.PClient#removeChildObjects(com.peltero.repository.Transaction, com.peltero.datamodel.PKSyncObject)
     */
    protected void removeChildObjects(Transaction trans, PKSyncObject pkobj) throws PelteRoException {
    }

    /* (non-Javadoc)
     * @see com.peltero.persistencemodel.PClient#populateChildObjects(com.peltero.repository.Transaction, com.peltero.datamodel.PKSyncObject)
     */
    protected void populateChildObjects(Transaction trans, PKSyncObject pkobj) throws PelteRoException {
    }

    /* (non-Javadoc)
     * @see com.peltero.persistencemodel.PClient#persistChildObjects(com.peltero.repository.Transaction, com.peltero.datamodel.PKSyncObject)
     */
    protected void persistChildObjects(Transaction trans, PKSyncObject pkobj) throws PelteRoException {
    }

}
