package com.peltero.datamodel;

import com.peltero.central.PelteRoException;

/**
 * interface to access owner_id, and owner_type from User admin data objects
 */
public interface PKAdmin
{
	/**
	 * The values are the Owner.TYPE_ codes; an implementation's setter may reject codes it does
	 * not support.
	 */
	int getOwnerType();
	long getOwnerId() throws PelteRoException;

	void setOwnerId(long ownerId) throws PelteRoException;
	void setOwnerType(int ownerType) throws PelteRoException;
}
