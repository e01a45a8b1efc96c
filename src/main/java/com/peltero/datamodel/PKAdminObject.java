/*
 * Base for owned sync objects, storing an owner id and an owner type. setOwnerType stores only
 * codes that isValid accepts and otherwise throws PelteRoIllegalArgumentException; because isValid
 * is public and overridable, a subclass such as PKAdminObjectStock can widen the accepted set.
 */
package com.peltero.datamodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;

/**
 * An abstract class for sync objects that have an owner.
 */
public abstract class PKAdminObject
	extends PKSyncObject
	implements PKAdmin
{
	private long ownerId;
	private int ownerType;
	
	public PKAdminObject(){}

	public PKAdminObject(long objectId){
		super( objectId );
	}


	public void setOwnerId(long ownerId) throws PelteRoException {
		this.ownerId = ownerId;
	}

	public int getOwnerType(){
		return ownerType;
	}

	public long getOwnerId()
		throws PelteRoException
	{
		return ownerId;
	}

	public void setOwnerType(int ownerType) throws PelteRoException {
		if( isValid(ownerType) ) {
			this.ownerType = ownerType;
		}
		else {
			throw new PelteRoIllegalArgumentException("PKAdminObject.setOwnerType: "
					+ "OwnerType not supported: " + ownerType);
		}
	}
	
	/**
	 * Accepts only codes 1, 2 and 3 (institution, position, personnel, and so TYPE_USER too); the
	 * join, department and all-owner-types codes are rejected here.
	 */
	public boolean isValid(int ownerType) {
		if( ownerType != Owner.TYPE_PERSONNEL &&
			ownerType != Owner.TYPE_POSITION &&
			ownerType != Owner.TYPE_INSTITUTION 
		)
			return false;
		else
			return true;
	}

	public String toString(){
		return super.toString()+" OwnerId: "+ownerId+" OwnerType: "+ownerType;
	}
}
