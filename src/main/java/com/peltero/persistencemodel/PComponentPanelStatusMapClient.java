/*
 * Reads and writes component-to-panel-status rows that belong to one map id, copying fields
 * between ComponentToPanelStatus data objects and PComponentPanelStatusMap records. getAll queries
 * by MAPID and turns each matching record into a new data object. Both persistIt overloads copy
 * the data in, stamp MAPID, persist, then copy the record back into the caller's object. The class
 * extends no PClient, and its child hooks do nothing.
 */
package com.peltero.persistencemodel;

import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.ComponentToPanelStatus;
import com.peltero.datamodel.ComponentToPanelStatusList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PComponentPanelStatusMap;
import com.peltero.repositoryobjects.PKPersistentObject;

import java.util.Iterator;
import java.util.Vector;

public class PComponentPanelStatusMapClient
{
	/**
	 * default constructor
	 */
	public PComponentPanelStatusMapClient()
	{
	}

	public ComponentToPanelStatusList getAll(Transaction trans, long mapId)
			throws PelteRoCriticalException
	{
		ComponentToPanelStatusList list = new ComponentToPanelStatusList();
		ComponentToPanelStatus c = null;
		PComponentPanelStatusMap match = new PComponentPanelStatusMap();
		Vector v = null;

		try
		{
			// MAPID is the only value set on the template, so every row for that map matches; if
			// the query returns an empty vector, the method returns an empty list.
			match.setValue("MAPID", mapId);
			v = PKPersistentObject.getMatchingPersistentObjects(trans, match);
			// copy from persistent objects to the data model objects
			for (int i = 0; i < v.size(); i++) {
				c = new ComponentToPanelStatus();
				PKPersistentObject.copyFields(c,(PComponentPanelStatusMap)v.get(i));
				list.add(c);
			}
			return list;
		}
		catch (Exception e)
		{
			// Every exception, runtime ones included, is wrapped, so callers see only
			// PelteRoCriticalException.
			throw new PelteRoCriticalException(
					"ComponentToPanelStatusClient.getAll: ", e);
		}
	}

	public void persistIt(Transaction trans, ComponentToPanelStatus pObject, long mapId)
			throws PelteRoCriticalException
	{
		PComponentPanelStatusMap pcomp = new PComponentPanelStatusMap();

		try
		{
			PKPersistentObject.copyFields(pcomp, pObject);
			// MAPID is set after copyFields so the mapId argument overrides any map id copied over
			// from pObject.
			pcomp.setValue("MAPID",mapId);
			pcomp.persist(trans);
			// Copying back after persist hands the caller whatever values persist set on the
			// record.
			PKPersistentObject.copyFields(pObject,pcomp);
		}
		catch (Exception e)
		{
			throw new PelteRoCriticalException(
					"ComponentToPanelStatusClient.persistIt: ", e);
		}
		return;
	}

	public void persistIt(Transaction trans, ComponentToPanelStatusList list, long mapId)
			throws PelteRoException
	{
		PComponentPanelStatusMap pcomp = new PComponentPanelStatusMap();
		ComponentToPanelStatus comp = null;

		Iterator i = list.iterator();
		while (i.hasNext())
		{
			// Each pass copies the current element into the record, re-stamps MAPID, persists,
			// then copies the result back into that element. Nothing is caught here, unlike the
			// single-object overload, so failures reach the caller as thrown.
			comp = (ComponentToPanelStatus)i.next();
			PKPersistentObject.copyFields(pcomp, comp);
			pcomp.setValue("MAPID",mapId);
			pcomp.persist(trans);
			PKPersistentObject.copyFields(comp,pcomp);
		}
		return;
	}

	/**
	 * persist child objects
	 */
	protected void persistChildObjects(Transaction trans, PKSyncObject pkobj)
			throws PelteRoCriticalException
	{
		return;
	}

	/**
	 * populate child objects
	 */
	protected void populateChildObjects(Transaction trans, PKSyncObject pkobj)
			throws PelteRoCriticalException
	{
		return;
	}

	/**
	 * remove child objects
	 */
	protected void removeChildObjects(Transaction trans, PKSyncObject pkobj)
			throws PelteRoCriticalException
	{
		return;
	}

}
