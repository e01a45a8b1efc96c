/*
 * Maps backend names and ids onto PK ids through a PNameMapClient for one namespace. remap makes
 * two passes over the list: the first collects an entry for each named object that is missing from
 * the map or whose backend id differs from the stored one and stores them in a single put; the
 * second replaces each named object's id with its mapped PK id and converts any nonzero parent id
 * through the map's backend-id lookup. The Adapter supplies names and parent ids, so one routine
 * serves several object types.
 */
package com.peltero.cerner;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.persistencemodel.PNameMapClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class CernerNameMap
{
	/**
	 * Access to the name-id values that are remapped from the name map
	 */
	public static interface Adapter
	{
	    String getName(PKSyncObject ceventlike) throws PelteRoException;
	    long getParentId(PKSyncObject ceventlike) throws PelteRoException;
	    void setParentId(PKSyncObject ceventlike, long id) throws PelteRoException;
	}

	private CernerNameMap() {}

	public static void remap(Adapter adapter, String nameSpace, PKList outList)
		throws PelteRoException
	{
		// Same remap with no fixed ids passed to the map client.
		remap(adapter, nameSpace, outList, null);
	}

	private static boolean needsRemapping(PNameMapClient client, String beName, long beId)
        throws PelteRoException
	{
	    // Unnamed objects are never registered; a missing entry always needs one; a zero backend
	    // id keeps the stored entry; otherwise ids are compared, so a stored backend id of 42
	    // against an object id of 57 re-registers the name.
	    if (beName == null) return false;
	    PNameMapClient.Entry entry = client.map(beName);
	    if (entry == null) return true;
	    if (beId == 0) return false;
	    else return entry.getBEId().longValue() != beId;
	}

	public static void remap(Adapter adapter, String nameSpace, PKList outList, HashMap fixedIds)
	    throws PelteRoException
	{
		PNameMapClient client = PNameMapClient.getInstance(nameSpace);
	    ArrayList entries = new ArrayList();
	    // COLLECT MAPPINGS FROM THE LIST AND PUT THEM IN THE MAP
	    Iterator iter = outList.iterator();
	    while (iter.hasNext())
	    {
	        PKSyncObject eventSet = (PKSyncObject)iter.next();
	        String beName = adapter.getName(eventSet);
	        long beId = eventSet.getIdNoException();
	        if (needsRemapping(client, beName, beId))
	        {
	            PNameMapClient.Entry entry = new PNameMapClient.Entry(beName,
	                new PNameMapClient.BEId(beId));
	            entries.add(entry);
	        }
	    }
	    // All new entries go to the client in one put, skipped when there are none; fixedIds is
	    // passed through unchanged.
	    if (entries.size() > 0) client.put(entries,fixedIds);

	    // NOW REMAP
	    boolean needRehash = false;
	    iter = outList.iterator();
	    while (iter.hasNext())
	    {
	        PKSyncObject eventSet = (PKSyncObject)iter.next();
	        String beName = adapter.getName(eventSet);
	        if (beName != null)
	        {
		        // Pass one has already put an entry for any name the map lacked, so this lookup
		        // runs after those entries were stored.
		        PNameMapClient.Entry entry = client.map(beName);
		        long pkId = entry.getPKId().longValue();
		        if (eventSet.getIdNoException() != pkId)
		        {
		            eventSet.setId(pkId);
		            needRehash = true;
		        }
	        }
	        // NOW FOR PARENTS
	        long parentId = adapter.getParentId(eventSet);
	        // A parent id of 0 means no parent, so no lookup is made.
	        if (parentId == 0) continue;
	        // Parents are found by backend id, so the parent must already be in this namespace's
	        // map.
	        PNameMapClient.Entry parent = client.map(new PNameMapClient.BEId(parentId));
	        adapter.setParentId(eventSet, parent.getPKId().longValue());
	    }
	    // rehash is called once after the loop, and only when at least one id changed.
	    if (needRehash) outList.rehash();
	}
}
