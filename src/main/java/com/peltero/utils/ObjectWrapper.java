/*
 * Carries a PKSyncObject together with module, table and ref ids that are fixed at construction,
 * plus a state and object that callers can change through the setters.
 */
package com.peltero.utils;

import com.peltero.datamodel.PKSyncObject;

/**
 * Wraps an object.
 */

public class ObjectWrapper
{
	private PKSyncObject datamodeObject;
	/**
	 * The constructor does not set this, so it stays 0 until setState is called.
	 */
	private int state;
	private long tableId;
	private long refId;
	private long moduleId;

	public ObjectWrapper(PKSyncObject datamodeObject, long moduleId, long tableId, long refId)
	{
		this.datamodeObject = datamodeObject;
		this.moduleId = moduleId;
		this.tableId = tableId;
		this.refId = refId;
	}

	public long getModuleId()
	{
		return moduleId;
	}

	public long getTableId()
	{
		return tableId;
	}

	public long getRefId()
	{
		return refId;
	}

	public PKSyncObject getDatamodeObject()
	{
		return datamodeObject;
	}

	public int getState()
	{
		return state;
	}

	public void setDatamodeObject(PKSyncObject newDatamodeObject)
	{
	   datamodeObject = newDatamodeObject;
	}

	public void setState(int newState)
	{
	   state = newState;
	}

	public String toString()
	{
		return "ObjectWrapper datamodeObject : " + datamodeObject + " State : " + state
						;
	}

}
