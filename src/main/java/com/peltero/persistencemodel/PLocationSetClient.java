/*
 * Stores location sets together with the locations they contain. On persist, each location gets
 * the set's repository id as its parent id. The locations stored under that id are then fetched
 * and passed with the new list to persistChanges. Removal deletes the stored locations under the
 * set's id. Population replaces the set's list with the stored one when the lookup returns a list.
 * overrideJoinFields copies the hidden flag and sort order from its second argument onto its
 * first.
 */
package com.peltero.persistencemodel;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.Location;
import com.peltero.datamodel.LocationList;
import com.peltero.datamodel.LocationSet;
import com.peltero.datamodel.LocationSetList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PKPersistentObject;
import com.peltero.repositoryobjects.PLocationSet;

import java.util.Iterator;

public class PLocationSetClient extends PClientAdmin {
    public PKSyncObject generatePKSyncObject() {
        return new LocationSet();
    }

    public PKPersistentObject generatePersistentObject() {
        return new PLocationSet();
    }

    public PKList generatePKList() {
        return new LocationSetList();
    }

    protected void persistChildObjects(Transaction trans, PKSyncObject pkobj) throws PelteRoException {
        LocationSet locSet = (LocationSet) pkobj;
        LocationList locations = locSet.getLocationList();
        // Read once before the loop. If the set's repository id is zero, every child gets parent
        // id zero.
        long setRepId = locSet.getSyncRepositoryId();

        // set parent id on all child objects before performing a persist of list 
        for (Iterator iter = locations.iterator(); iter.hasNext();) {
            Location loc = (Location) iter.next();
            // Overwrites any parent id the location already had, so a location taken from another
            // set is reparented to this one.
            loc.setSyncParentId(setRepId);
        }

        PLocationClient locClient = new PLocationClient();
        // oldLocations holds what is stored under this set before the update. Both it and the new
        // list go to persistChanges.
        LocationList oldLocations = (LocationList) locClient.getListByParentId(trans, setRepId);
        locClient.persistChanges(trans, locations, oldLocations);
    }

    protected void removeChildObjects(Transaction trans, PKSyncObject pkobj) throws PelteRoException {
        LocationSet locSet = (LocationSet) pkobj;
        long setRepId = pkobj.getSyncRepositoryId();

        PLocationClient locClient = new PLocationClient();
        LocationList locList = (LocationList) locClient.getListByParentId(trans, setRepId);
        // A null result skips removal. Otherwise the whole list is removed in one call.
        if (locList != null) {
            locClient.remove(trans, locList);
        }
    }

    protected void populateChildObjects(Transaction trans, PKSyncObject pkobj) throws PelteRoException {
        LocationSet locSet = (LocationSet) pkobj;
        long setId = locSet.getSyncRepositoryId();

        PLocationClient locClient = new PLocationClient();
        LocationList locList = (LocationList) locClient.getListByParentId(trans, setId);
        // When the lookup returns null, the set keeps the location list it already had.
        if (locList != null) {
            locSet.setLocationList(locList);
        }
    }

    protected void overrideJoinFields(PKSyncObject deptLevelPKSyncObj,
                                      PKSyncObject departmentLevelPKSyncObj) throws PelteRoException {
        // Both arguments must be LocationSet or these casts throw ClassCastException. The first
        // argument is the one changed, taking the second's hidden flag and sort order.
        LocationSet deptLevel = (LocationSet) deptLevelPKSyncObj;
        LocationSet userLevel = (LocationSet) departmentLevelPKSyncObj;

        deptLevel.setHidden(userLevel.getHidden());
        deptLevel.setSortOrder(userLevel.getSortOrder());
    }
}
