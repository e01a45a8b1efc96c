/*
 * Persists personnel records and links each loaded record to its position, institution,
 * preferences and optional profile. Loading goes through populateChildObjects, which checks this
 * client's own position and institution caches before asking their clients. It then fetches the
 * person's preferences, creates and saves any missing personnel-specific ones, and resolves the
 * profile. Saving hands the changed personnel preferences to persistChanges together with the
 * stored list, and removal deletes every preference stored under the person's sync id. Nothing
 * here clears the caches, so a position or institution changed elsewhere stays cached in its old
 * form for the life of this client.
 */
package com.peltero.persistencemodel;

import com.peltero.apps.PreferenceManager;
import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.datamodel.Institution;
import com.peltero.datamodel.InstitutionList;
import com.peltero.datamodel.Owner;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.PKPersonnelList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.PlProfileList;
import com.peltero.datamodel.Position;
import com.peltero.datamodel.PositionList;
import com.peltero.datamodel.PreferenceList;
import com.peltero.repository.Const;
import com.peltero.repository.PKRepositoryException;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PKPersistentObject;
import com.peltero.repositoryobjects.PPKPersonnel;
import com.peltero.repositoryobjects.PPosition;
import com.peltero.repositoryobjects.PPreference;

import java.util.Iterator;

public class
PPKPersonnelClient
    extends PClient
{
    /**
     * These two clients are reused for every cache miss in populateChildObjects.
     */
    PPositionClient posClient = new PPositionClient();
    PInstitutionClient instClient = new PInstitutionClient();

    // Positions and Institutions are cached here, since other objects tend to point
    // to them; this saves fetching them repeatedly from the Repository.
    private InstitutionList cachedInstitutionList = new InstitutionList();
    private PositionList cachedPositionList = new PositionList();


    /* (non-Javadoc)
     * @see com.peltero.persistencemodel.PClient#generatePersistentObject()
     */
    public PKPersistentObject generatePersistentObject ()
    {
        return new PPKPersonnel();
    }
    

    public PKList
    generatePKList ()
    { return new PKPersonnelList(); }    


    public PKSyncObject
    generatePKSyncObject ()
    { return new PKPersonnel(); }
    
    
    public PKPersonnel
    getPKPersonnelByUsername(Transaction trans, String userName)
        throws PelteRoException
    {
        // A null name returns null without running a query; any other name is upper-cased and
        // matched case-insensitively.
        if (null == userName) return null;
        
        PPKPersonnel match = new PPKPersonnel();
        match.setValue("USERNAME", userName.toUpperCase());
        match.setMatchType("USERNAME", Const.EQUALIGNORECASE);
        return (PKPersonnel)getByMatch(trans, match, false);
    }

    
    public PKPersonnelList
    getCompletedPKPersonnel(Transaction trans)
            throws PelteRoException
    {
    	PPKPersonnel match = new PPKPersonnel();
    	// Returns only personnel whose COMPLETE column is true.
    	match.setValue("COMPLETE", true);
    	return (PKPersonnelList)getListByMatch(trans, match);
    }
    
    /* ***********************************************************************
     * ******* O V E R R I D E N   P A R E N T   M E T H O D S *************
     * *********************************************************************** */

    protected void
    persistChildObjects (Transaction trans, PKSyncObject pkobj)
        throws PelteRoException
    {
        // The in-memory list is filtered to personnel-owned preferences, while the stored list is
        // matched by sync user id alone; persistChanges receives both lists to compare.
        PKPersonnel pkpers = (PKPersonnel) pkobj;
        PPreferenceClient prefClient = new PPreferenceClient (pkpers);
        // Persist the preferences.
        PreferenceList prefList = pkpers.getPreferenceListByOwnerType (Owner.TYPE_PERSONNEL);
        // But first, figure out which ones are changed.
        PPreference match = new PPreference();
        match.setSyncUserId(pkpers.getSyncId());
        PreferenceList dbList = (PreferenceList) prefClient.getListByMatch(trans, match);
        prefClient.persistChanges(trans, prefList, dbList);
    }


    protected void
    populateChildObjects (Transaction trans, PKSyncObject pkpersonnel)
        throws PelteRoException
    {
        // Cache lookups come first. On a miss, the result is fetched from the repository and
        // cached only if found, so an id that matches nothing is looked up again on every load. A
        // position is fetched through a PPosition that carries the id as its sync id, and an
        // institution by plain id.
        PKPersonnel pkpers = (PKPersonnel) pkpersonnel;

        // Grab from the cache list of positions or institutions first if possible

        Position pos = cachedPositionList.getPositionById(pkpers.getPositionId());

        if (pos == null) {
            PPosition pPos = new PPosition();
            pPos.setSyncId(pkpers.getPositionId());
            pos = (Position) posClient.getBySyncID(trans, pPos);

            if (pos != null)
                cachedPositionList.add(pos);
        }

        Institution inst = cachedInstitutionList.getInstitutionById(pkpers.getInstitutionId());
    
        if (inst == null) {
            inst = instClient.getByID(trans, pkpers.getInstitutionId());

            if (inst != null)
                cachedInstitutionList.add (inst);
        }

        // Either inst or pos may be null here and is attached as is.
        populateChildObjects(trans, inst, pos, pkpers);
    }

    /**
     * Attaches the position and institution first, then the preferences, then the profile.
     */
    private void populateChildObjects(Transaction trans, Institution inst, 
                Position pos, PKPersonnel pkpers) throws PelteRoException
    {
        pkpers.setPosition(pos);
        pkpers.setInstitution(inst);

        // fetch this users' preferences (if any)
        PPreference pPref = new PPreference();
        PreferenceList prefList = null;
        PPreferenceClient prefClient = new PPreferenceClient(pkpers);
        pPref.setSyncUserId(pkpers.getSyncId());
        prefList = (PreferenceList) prefClient.getListByMatch(trans, pPref);

        // The size taken before missing preferences are added shows whether any were created;
        // persistChanged runs only in that case, so a load with nothing missing writes nothing.
        int origSize = prefList.size();

        prefList.setOwner(pkpers);

        // Add any personnel-specific preferences that are missing.
        PreferenceManager.getInstance().createMissingOwnerSpecificPreferences(prefList);

        if (prefList.size() > origSize) {
            // ...persist any preferences we just added.
            prefClient.persistChanged(trans, prefList);
        }

        pkpers.setPreferenceList(prefList);

        // A profile id of 0 means no profile, and the profile is cleared. Otherwise the person's
        // profiles of all owner types are fetched, and whatever getPlProfileById returns for that
        // id is set.
        long profileId = pkpers.getPlProfileId();

        if (profileId != 0) {
            PPlProfileClient profClient = new PPlProfileClient();
            PlProfileList userProfiles = (PlProfileList) profClient.getIDList(trans, pkpers, Owner.TYPE_ALL_OWNER_TYPES);
            pkpers.setPlProfile(userProfiles.getPlProfileById(profileId));
        } else {
            pkpers.setPlProfile(null);
        }
    }
    

    protected void
    removeChildObjects(Transaction trans, PKSyncObject pkobj)
        throws PelteRoException
    {
        // Deletes every preference stored under the person's sync id, whatever its owner type. Any
        // PelteRoException from the fetch or the delete is rethrown as a PelteRoCriticalException
        // naming the person.
        PKPersonnel pkpers = (PKPersonnel) pkobj;
        PPreferenceClient prefClient = new PPreferenceClient(pkpers);

        try {
            PPreference pPref = new PPreference();
            pPref.setSyncUserId(pkpers.getSyncId());
            PreferenceList prefList = (PreferenceList) prefClient.getListByMatch(trans, pPref);
            prefClient.remove(trans, prefList);
        } catch (PelteRoException e) {
            throw new PelteRoCriticalException  ("PPKPersonnelClient.removeChildObjects " + pkpers, e);
        }
    }
  

    /*
     * Fetch the personnel of an institution, each one fully populated
     * by its sync id.
     */

    public PKPersonnelList 
    getListByInstitutionID (Transaction trans, long instId)
        throws PelteRoCriticalException
    {
        // Runs one query for the institution's personnel, then one getBySyncID per result to get
        // fully populated objects, so n people cost n + 1 fetches. The three caught exception
        // types are each wrapped in a PelteRoCriticalException whose message includes the match
        // object.
        PPKPersonnel pPK = new PPKPersonnel();
        PKPersonnel p = null;
        PKPersonnelList list = null;
        PKPersonnelList populatedList = new PKPersonnelList();
        PKPersonnel populated = null;

        try {
            pPK.setValue("INSTITUTIONID", instId);
            list = (PKPersonnelList)getListByMatch(trans, pPK);

            for (Iterator i = list.iterator(); i.hasNext(); ) {
                p = (PKPersonnel)i.next();
                // Each result of getBySyncID is added exactly as returned.
                populated = (PKPersonnel)getBySyncID(trans, p.getSyncId());
                populatedList.add(populated);
            }

            return populatedList;
            
        } catch (PKRepositoryException prEx) {
            throw new PelteRoCriticalException
                ("PPKPersonnelClient.getPKPersonnelByInstitution " + pPK, prEx);
                
        } catch (PelteRoInvalidIdException e) {
            throw new PelteRoCriticalException
                ("PPKPersonnelClient.getPKPersonnelByInstitution " + pPK, e);

		} catch (PelteRoIllegalArgumentException e) {
            throw new PelteRoCriticalException
            	("PPKPersonnelClient.getPKPersonnelByInstitution " + pPK, e);
		}
    }
}
