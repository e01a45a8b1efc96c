/*
 * Moves data between in-memory sync objects and repository persistent objects for one entity type.
 * Subclasses pick the type by implementing generatePersistentObject and generatePKSyncObjectBase.
 * Each operation builds a new persistent object, copies the sync object's fields into it and runs
 * the repository call. Refresh and persist then copy the result back onto the caller's object. The
 * child hooks are final and empty, so subclasses cannot add child handling. Listing, removal and
 * id allocation wrap their failures in PelteRoCriticalException.
 */
package com.peltero.persistencemodel;

import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.PKSyncObjectBase;
import com.peltero.repository.PKPersistentObjectBase;
import com.peltero.repository.PKRepositoryException;
import com.peltero.repository.Transaction;
import com.peltero.utils.Profiler;

import java.util.Vector;

/**
 * Client side of any local persistence layer.  It copies fields between sync objects and persistent objects
 * and runs the CRUD operations on them, with hooks for child objects.
 */
public abstract class PLocalClient {

    // CRUD
    public void refresh(Transaction trans, PKSyncObjectBase pkObject) throws PelteRoException {
        PKPersistentObjectBase perObject = generatePersistentObject();
        PKPersistentObjectBase.copyFields(perObject, pkObject);
        // Copying in first gives the persistent object pkObject's values to refresh from. Copying
        // back afterwards overwrites pkObject with whatever refresh loaded.
        perObject.refresh(trans);
        PKPersistentObjectBase.copyFields(pkObject, perObject);
    }

    public void persistIt(Transaction trans, PKSyncObjectBase pkObject) throws PelteRoException {
        PKPersistentObjectBase perObject = generatePersistentObject();
        PKPersistentObjectBase.copyFields(perObject, pkObject);
        perObject.persist(trans);
        PKPersistentObjectBase.copyFields(pkObject, perObject);

        // Runs after the copy-back, so the hook receives pkObject with its persisted values. In
        // this class the hook does nothing.
        persistChildObjects(trans, pkObject);
    }

    public void remove(Transaction trans, PKSyncObjectBase pkObject) throws PelteRoException {
        PKPersistentObjectBase perObject = generatePersistentObject();
        // Any exception, including a PelteRoException, is rethrown as critical with pkObject
        // in the message; the child step runs only after the parent's own remove succeeds.
        try {
            PKPersistentObjectBase.copyFields(perObject, pkObject);
            perObject.remove(trans);
            this.removeChildObjects(trans, pkObject);
        }
        catch (Exception ex) {
            throw new PelteRoCriticalException("PLocalClient.remove: [" + pkObject + "]", ex);
        }
    }

    public Vector getListByMatch(Transaction trans, Vector wrapper) throws PelteRoException {
        // Returns an empty vector when nothing matches. An exception partway through the loop
        // discards the partial list.
        Vector result = new Vector();
        try {
            SemanticStack ssp = profilerStart("getListByMatch");

            Vector v = PKPersistentObjectBase.getMatchingPersistentObjects(trans, wrapper, null);
            // Builds one new sync object for each matched persistent object, in the order the
            // repository returned them.
            for (int i = 0; i < v.size(); i++) {
                PKPersistentObjectBase perObject = (PKPersistentObjectBase) v.get(i);
                PKSyncObjectBase pkObject = this.generatePKSyncObjectBase();
                PKPersistentObjectBase.copyFields(pkObject, perObject);
                // A separate profiler section times each populateChildObjects call, nested inside
                // the outer getListByMatch section.
                SemanticStack assp = profilerStart("populateChildObjects");
                populateChildObjects(trans, pkObject);
                Profiler.end(assp);
                result.add(pkObject);
            }

            Profiler.end(ssp);
        }
        catch (Exception e) {
            // Any exception, including a PelteRoException from the loop, is rethrown as
            // PelteRoCriticalException.
            throw new PelteRoCriticalException("PLocalClient.getListByMatch", e);
        }
        return result;
    }

    public int removeListByMatch(Transaction trans, Vector wrapper) throws PelteRoException {
        // Unlike the other operations, this adds no exception wrapping. The count is whatever the
        // repository method returns.
        return PKPersistentObjectBase.removeMatchingPersistentObjects(trans, wrapper);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    public SemanticStack profilerStart(String suffix) {
        // getClass() gives the runtime subclass, so section names read as that subclass's name
        // plus the suffix, not PLocalClient.
        return Profiler.start(getClass().getName() + "." + suffix);
    }

    public long getUniqueId(Transaction trans) throws PelteRoCriticalException {
        // A new persistent object of the subclass's type is made only to request an id.
        // PKRepositoryException is rethrown as critical.
        PKPersistentObjectBase po = generatePersistentObject();
        try {
            return po.getUniqueId(trans);
        }
        catch (PKRepositoryException e) {
            throw new PelteRoCriticalException("PLocalClient.getUniqueId", e);
        }
    }

    ///////////////////////////////////////
    public abstract PKPersistentObjectBase generatePersistentObject();

    public abstract PKSyncObjectBase generatePKSyncObjectBase();

    /**
     * Final with an empty body, so getListByMatch never fills in children, whatever the subclass.
     */
    public final void populateChildObjects(Transaction trans, PKSyncObjectBase pkObject) throws PelteRoException {
        // no child objects - nothing to do
    }

    public final void persistChildObjects(Transaction trans, PKSyncObjectBase pkObject) throws PelteRoException {
        // no child objects - nothing to do
    }

    public final void removeChildObjects(Transaction trans, PKSyncObjectBase pkObject) throws PelteRoException {
        // no child objects - nothing to do
    }
}
