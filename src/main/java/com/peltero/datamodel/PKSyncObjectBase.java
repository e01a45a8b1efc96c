package com.peltero.datamodel;

import com.peltero.central.PelteRoException;
import com.peltero.utils.PKTimestamp;

import java.io.Serializable;

/**
 * base for all synchronized objects; holds the sync concurrency fields
 * (created and modified times, repository id and version).
 */
public abstract class PKSyncObjectBase implements Comparable, Serializable {

    private PKTimestamp SyncCreatedTime;
    private PKTimestamp SyncModifiedTime;
    private long SyncRepositoryId;
    private long SyncVersion;

    /**
     * constructor for PKSyncObjectBase
     */
    public PKSyncObjectBase() {
        super();
    }

    /**
     * constructor which takes a copy
     * This is a shallow copy
     *@param copy Object to be used for this copy
     */
    public PKSyncObjectBase(PKSyncObjectBase copy) {
        // Shallow: both objects share the same timestamp instances afterwards.
        this.SyncCreatedTime = copy.SyncCreatedTime;
        this.SyncModifiedTime = copy.SyncModifiedTime;
        this.SyncRepositoryId = copy.SyncRepositoryId;
        this.SyncVersion = copy.SyncVersion;
    }

    /**
     * Get a shallow copy of a PKSyncObjectBase. Included in this copy will be all of the 
     * PKSyncObjectBase  fields.  Handles the PKTimestamps fields individually.
     * 
     * @return Copy of this object with its own copies of the timestamps.
     * @throws CloneNotSupportedException
     */
    public Object cacheCopy() throws CloneNotSupportedException {
        // super.clone() throws CloneNotSupportedException unless the concrete subclass implements
        // Cloneable, since this base class does not.
        PKSyncObjectBase copy = (PKSyncObjectBase) super.clone();
        // Timestamps are cloned so the copy does not share timestamp instances with this object;
        // null timestamps stay null.
        copy.SyncCreatedTime = (copy.SyncCreatedTime == null ? null
                : ((PKTimestamp) copy.SyncCreatedTime.clone()));
        copy.SyncModifiedTime = (copy.SyncModifiedTime == null ? null
                : ((PKTimestamp) copy.SyncModifiedTime.clone()));

        return copy;
    }

    /**
     * gets the comparable id for the object - this is used for comparison and
     * equality testing. Override this method to change what the comparable id
     * is. By default the comparable id is the sync repository id.
     * 
     * @return the comparable id
     */
    public long getComparableId() throws IllegalArgumentException {
        return SyncRepositoryId;
    }

    /**
     * calculates the difference between the two objects and returns 
     * an integer which can be queried for equality or order.
     */
    public int compareTo(Object obj) throws IllegalArgumentException {

        if (obj == null) {
            throw new IllegalArgumentException(
                    "PKSyncObjectBase.compareTo: obj cannot be null");
        }

        // Exact class match, so a subclass instance compared with its parent class throws.
        if (this.getClass() != obj.getClass()) {
            throw new IllegalArgumentException(
                    "PKSyncObjectBase.compareTo: objects not of same class");
        }

        PKSyncObjectBase pkobj = (PKSyncObjectBase) obj;

        // Positive, zero or negative by id order; for example, ids 7 and 3 give 1.
        long thisId = this.getComparableId();
        long otherId = pkobj.getComparableId();
        return (thisId < otherId) ? -1 : ((thisId == otherId) ? 0 : 1);
    }

    /**
     * decides whether or not this object equals the one passed in.  Leverages
     * the compareTo implementation.
     * @param obj Object to compare against.
     */
    public boolean equals(Object obj) throws IllegalArgumentException {
        // A null argument, or one that compareTo refuses as of another class, is never equal.
        if (!(obj instanceof PKSyncObjectBase)) {
            return false;
        }
        try {
            if (this.compareTo(obj) == 0) {
                return true;
            }
            else {
                return false;
            }
        }
        catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * implementation of hashcode suitable for storing the object in 
     * a hash collection.  Returns the comparable id of the object.
     */
    public int hashCode() {
        // Must stay consistent with equals, which also goes through getComparableId.
        try {
            // The long id is narrowed to its low 32 bits; id 5 hashes to 5.
            return (int) getComparableId();
        }
        catch (IllegalArgumentException e) {
            // Falls back to identity hash when an override of getComparableId refuses to supply an
            // id.
            return super.hashCode();
        }
    }

    /**
     * getter for SyncCreatedTime
     * @return PKTimestamp 
     */
    public PKTimestamp getSyncCreatedTime() {
        return this.SyncCreatedTime;
    }

    /**
     * getter for SyncModifiedTime
     * @return PKTimestamp object
     */
    public PKTimestamp getSyncModifiedTime() {
        return this.SyncModifiedTime;
    }

    /**
     *@return long SyncRepositoryId,
     */
    public long getSyncRepositoryId() {
        return this.SyncRepositoryId;
    }

    /**
     *@return long SyncVersion,
     */
    public long getSyncVersion() {
        return this.SyncVersion;
    }

    /**
     * Setter for SyncCreatedTime.
     */
    public void setSyncCreatedTime(final PKTimestamp newSyncCreatedTime) {
        SyncCreatedTime = newSyncCreatedTime;
    }

    /**
     * Setter for SyncModifiedTime.
     */
    public void setSyncModifiedTime(final PKTimestamp newSyncModifiedTime) {
        SyncModifiedTime = newSyncModifiedTime;
    }

    /**
     * Setter for SyncRepositoryId.
     */
    public void setSyncRepositoryId(long newSyncRepositoryId) {
        SyncRepositoryId = newSyncRepositoryId;
    }

    /**
     * Setter for SyncVersion.
     */
    public void setSyncVersion(long newSyncVersion) {
        SyncVersion = newSyncVersion;
    }

    /**
     * For use to compare versions of an object.  By default returns
     * toString().
     *
     * @return String with the fields to be compared
     * @throws PelteRoException
     */
    public String compareDataString() throws PelteRoException {
        // The default output includes baseString, so the sync fields take part in the comparison.
        return this.toString();
    }

    /**
     *print string.
     */
    public String baseString() {
        return new StringBuffer().append(" SyncCreatedTime: ").append(
                SyncCreatedTime).append(" SyncModifiedTime: ").append(
                SyncModifiedTime).append(" SyncRepositoryId: ").append(
                SyncRepositoryId).append(" SyncVersion: ").append(SyncVersion)
                .toString();
    }

    /**
     *print string.
     */
    public String toString() {
        return new StringBuffer().append(" Type: ").append(
                getClass().getName()).append(baseString()).toString();
    }

}
