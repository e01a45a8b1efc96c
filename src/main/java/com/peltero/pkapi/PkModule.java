/*
 * A module record holding its executable as a byte array along with name, version, type, owner,
 * creator, flags and client-type fields, most of them with a getter and setter. Extending
 * PkModuleConst puts the TYPE_ int constants in scope next to the int type accessors.
 */
package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

public interface PkModule extends PkObject, PkModuleConst {
	/**
	 * The fully qualified exception in these eight declarations is the same type as the imported
	 * PelteRoException.
	 */
	public boolean getCanBeInactivated() throws com.peltero.central.PelteRoException;
	public byte[] getExecutable() throws com.peltero.central.PelteRoException;
	public String getName() throws com.peltero.central.PelteRoException;
	public String getVersion() throws com.peltero.central.PelteRoException;

	public void setCanBeInactivated(boolean canBeInactivated) throws com.peltero.central.PelteRoException;
	/**
	 * The C-style declarator byte executable[] is exactly equivalent to byte[] executable in Java.
	 */
	public void setExecutable(byte executable[]) throws com.peltero.central.PelteRoException;
	public void setName(String name) throws com.peltero.central.PelteRoException;
	public void setVersion(String version) throws com.peltero.central.PelteRoException;

	public int getAction() throws PelteRoException;
	/**
	 * Two boolean readers exist for the active state, getActive and isActive, but only one setter.
	 */
	public boolean getActive() throws PelteRoException;
	public long getCreatorId() throws PelteRoException;
	/**
	 * The String form of the creator id has no setter; only the long form can be set.
	 */
	public String getCreatorIdString() throws PelteRoException;
	public String getDescription() throws PelteRoException;
	public boolean getDowngrade() throws PelteRoException;
	public boolean getEnterprise() throws PelteRoException;
	public long getOwnerId() throws PelteRoException;
	public int getOwnerType() throws PelteRoException;
	public int getType() throws PelteRoException;
	/**
	 * isRequired, and hasPatientContext further down, have no setters, so they are read-only
	 * through this interface.
	 */
	public boolean isRequired() throws PelteRoException;
	public boolean isActive() throws PelteRoException;

	public void setAction(int action) throws PelteRoException;
	public void setActive(boolean isActive) throws PelteRoException;
	public void setCreatorId(long creatorId) throws PelteRoException;
	public void setDescription(String description) throws PelteRoException;
	public void setDowngrade(boolean downgrade) throws PelteRoException;
	public void setEnterprise(boolean enterprise) throws PelteRoException;
	public void setOwnerId(long ownerId) throws PelteRoException;
	public void setOwnerType(int ownerType) throws PelteRoException;
	public void setType(int type) throws PelteRoException;

    public int getFlags() throws PelteRoException;
    public void setFlags(int flags) throws PelteRoException;

    public boolean hasPatientContext() throws PelteRoException;

    /**
     * The last-modified time is a raw long, not a PKTimestamp.
     */
    public long getLastModifiedTime() throws PelteRoException;
    public void setLastModifiedTime(long time) throws PelteRoException;

    public String getClientType() throws PelteRoException;
    public void setClientType(String type) throws PelteRoException;

}
