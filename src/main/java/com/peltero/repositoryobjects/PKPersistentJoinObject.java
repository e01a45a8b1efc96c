/*
 * Base for join records that carry activation and deactivation timestamps. The accessors wrap the
 * two timestamp columns. getMatchingPersistentObjects looks up stored records after giving the
 * first object a deleted flag, and persist resets the repository id once a deleted record has been
 * written. Definition adds the two columns and puts the table in the activity tablespace.
 */
package com.peltero.repositoryobjects;

import com.peltero.repository.PKDefinition;
import com.peltero.repository.PKFieldDefinition;
import com.peltero.repository.PKJoinObjectBase;
import com.peltero.repository.PKPersistentObjectBase;
import com.peltero.repository.PKRepositoryException;
import com.peltero.repository.Transaction;
import com.peltero.utils.PKTimestamp;

import java.sql.Types;
import java.util.Vector;

public abstract class PKPersistentJoinObject extends PKJoinObjectBase implements Cloneable {

    public PKPersistentJoinObject(Definition def) {
        super(def);
    }

    public Object clone() throws CloneNotSupportedException {
        try {
            return (PKPersistentJoinObject) super.clone();
        } catch (CloneNotSupportedException cnse) {
            return null;
        }
    }

    /**
     * Read errors are swallowed and give null, while the setters below throw
     * IllegalArgumentException instead.
     */
    public PKTimestamp getActivationTime() {
        try {
            return (PKTimestamp) getValue("ACTIVATIONTIME");
        } catch (PKRepositoryException re) {
        }

        return null;
    }

    public PKTimestamp getDeactivationTime() {
        try {
            return (PKTimestamp) getValue("DEACTIVATIONTIME");
        } catch (PKRepositoryException re) {
        }

        return null;
    }

    /**
     * Wraps the single object in a vector and defers to the list form.
     */
    public static Vector getMatchingPersistentObjects(Transaction t,
            PKPersistentJoinObject po) throws PKRepositoryException {
        Vector v = new Vector();
        v.addElement(po);

        return getMatchingPersistentObjects(t, v);
    }

    public static Vector getMatchingPersistentObjects(Transaction t, Vector v)
            throws PKRepositoryException {
        // An empty vector gives null, not an empty result.
        if (v.size() == 0) {
            return null;
        }

        PKPersistentJoinObject po = (PKPersistentJoinObject) v.get(0);

        // Only the first element is checked: if its deleted flag is unset, it is set to false
        // before matching, and the later elements are passed on unchanged.
        if (!po.isSyncDeletedSet()) {
            po.setSyncDeleted(false);
        }

        Vector result = PKPersistentObjectBase.getMatchingPersistentObjects(t,
                v, null);

        return result;
    }

    public void persist(Transaction t) throws PKRepositoryException {
        // The flag is read before super.persist, so the decision uses the state that was written;
        // once a deleted record is persisted, its repository id is reset to 0.
        boolean delete = getSyncDeleted();
        super.persist(t);

        if (delete) {
            setSyncRepositoryId(0);
        }
    }

    public void setActivationTime(PKTimestamp p) {
        try {
            setValue("ACTIVATIONTIME", p);
        } catch (PKRepositoryException e) {
            throw new IllegalArgumentException(e.toString());
        }
    }

    public void setDeactivationTime(PKTimestamp p) {
        try {
            setValue("DEACTIVATIONTIME", p);
        } catch (PKRepositoryException e) {
            throw new IllegalArgumentException(e.toString());
        }
    }

    public static class Definition extends PKJoinObjectBase.Definition 
    {
        public Definition() 
        {
            super(true);
            // ACTIVATIONTIME and DEACTIVATIONTIME are plain TIMESTAMP columns, named by string
            // literals that the accessors above must match exactly.
            PKFieldDefinition activationTime = new PKFieldDefinition(
                    "ACTIVATIONTIME");
            activationTime.setType(Types.TIMESTAMP);

            PKFieldDefinition deactivationTime = new PKFieldDefinition(
                    "DEACTIVATIONTIME");
            deactivationTime.setType(Types.TIMESTAMP);

            addField(activationTime);
            addField(deactivationTime);
            setTableSpace(PKDefinition.GeneralActivity);
        }
    }
}
