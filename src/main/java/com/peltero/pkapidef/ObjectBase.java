/*
 * Base for Pk objects that wrap a single backend sync object. A subclass only supplies
 * getPKSyncObject; the id, changed and deleted accessors here then read and write that object.
 * setId runs checkWriteAccess before writing, matching the subclass setters.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.pkapi.PkAccessPolicy;

public abstract class ObjectBase extends Base
{
	/**
	 * Must return the wrapped backend object; every accessor here calls it on each use.
	 */
	protected abstract PKSyncObject getPKSyncObject();
	public ObjectBase(Session sess, PkAccessPolicy policy)
	{
		super(sess,policy);
	}
	public PKSyncObject getSyncObject()
	{
		return getPKSyncObject();
	}
	public boolean getChanged() throws PelteRoException
	{
		return getPKSyncObject().getChanged();
	}
	public boolean getDeleted() throws PelteRoException
	{
		return getPKSyncObject().getDeleted();
	}
	public long getId() throws PelteRoException
	{
		return getPKSyncObject().getId();
	}
	public void setId(long id) throws PelteRoException
	{
		// The access check comes first, so a refused call leaves the id unchanged.
		checkWriteAccess();
		getPKSyncObject().setId(id);
	}
}
