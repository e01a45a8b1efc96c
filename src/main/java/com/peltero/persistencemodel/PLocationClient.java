/*
 * Maps Location sync objects to PLocation persistent objects, with LocationList as the list type
 * for the PClient base. Locations have no children, so the three child hooks are empty.
 * PLocationSetClient uses this class to read and write a set's locations by parent id.
 */
package com.peltero.persistencemodel;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.Location;
import com.peltero.datamodel.LocationList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PKPersistentObject;
import com.peltero.repositoryobjects.PLocation;

public class PLocationClient extends PClient {

    public PKSyncObject generatePKSyncObject() {
        return new Location();
    }

    public PKPersistentObject generatePersistentObject() {
        return new PLocation();
    }

    public PKList generatePKList() {
        return new LocationList();
    }

    protected void removeChildObjects(Transaction trans, PKSyncObject pkobj) throws PelteRoException {
        // no objects, so do nothing
    }

    protected void populateChildObjects(Transaction trans, PKSyncObject pkobj) throws PelteRoException {
        // no objects, so nothing to populate
    }

    protected void persistChildObjects(Transaction trans, PKSyncObject pkobj) throws PelteRoException {
        // no objects, so no persist
    }
}
