package com.peltero.datamodel;

import com.peltero.central.PelteRoException;

/**
 * Flags a user sets on a synced object. PKFlaggedUtils.calculateViewedStatus compares the viewed
 * version with the sync key. When they are equal the object counts as viewed. A non-empty viewed
 * version that differs clears the viewed version, clears viewed and sets changed. A null or empty
 * viewed version only clears viewed.
 */
public interface PKFlagged {

    /**
     * Retrieves the object id for the underlying PKSyncObject. 
     */
	public long getId() throws PelteRoException;
	
    /**
     * Sets the flag indicating whether the object has been
     * marked as "important" by the user. 
     */
	public void setImportant(boolean important);
    
    /**
     * Indicates whether the given object has been marked
     * as "important" by the user.
     */
	public boolean getImportant();
    
    /**
     * Sets the flag indicating whether the object has been "viewed" 
     * by the user. 
     */
	public void setViewed(boolean viewed);

    /**
     * Indicates whether the given object has been "viewed" 
     * by the user.
     */
	public boolean getViewed();
    
    /**
     * Sets the "Viewed" Version Tag for the object.  
     * This value is utilized to measure whether or not the object
     * has changed since the last time it has been "viewed" by
     * the user.
     */
	public void setViewedVersion(String viewedVersion);
    
    /**
     * Retrieves the "Viewed" Version Tag for the object.
     */
    
	public String getViewedVersion();
    
    /**
     * Retrieves the "Sync" key for object.  This key represents
     * the current "Version" of the object.
     */
	public String getSyncKey();
    
    /**
     * Sets the "Sync" key for object.  This key represents
     * the current "Version" of the object.
     */
	public void setSyncKey(String SyncKey);
    
    /**
     * Sets the flag which indicates whether or not the object
     * has been deleted by the user.
     */
	public void setDeleted(boolean deleted);
    
    /**
     * Indicates whether the given object has been marked as "Deleted".
     */
	public boolean getDeleted();
    
    /**
     * Sets the flag indicating whether this object has been "changed".
     */
	public void setChanged(boolean changed);
    
    /**
     * Assigns the id for the user that originally synched the object.
     */
	public void setSyncUserId(long syncUserId);
}
