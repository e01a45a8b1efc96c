/*
 * Process-wide cache shared through one static instance, with every method synchronized on it.
 * Entries sit in per-class buckets indexed by a class id, and bucket 0 holds string-keyed results.
 * Each key maps to a SoftReference chain of items, so the collector may drop entries at any time
 * and readers see that as a miss. Callers with a writable policy never fill the cache and get
 * clones back.
 */
package com.peltero.pkapidef;

import com.peltero.datamodel.PKSyncObject;
import com.peltero.pkapi.PkAccessPolicy;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class CacheablePool
{

 	private CacheablePool()
 	{
 		// Bucket 0 has no class, and getCid numbers classes from 1, so class ids never collide
 		// with it.
 		cache[0] = new CacheableClass(null);
 	}

	private static final boolean DEBUG=false;

	public static CacheablePool getInstance()
	{
		return instance;
	}

    public synchronized Object get(PkAccessPolicy policy, int cid, Object key, boolean populated)
    {
        if (policy == null)
            return null;

		SoftReference ref = (SoftReference)cache[cid].map.get(key);
		if (ref == null) 
		{
			return null;
		}

        long cutoff = System.currentTimeMillis() - policy.getCacheTimeoutMillis();
		CacheableItem item;
		
		while (ref != null && ((item = (CacheableItem)ref.get()) != null))
        {
			// && binds first: an item is skipped if it is unpopulated when a populated one is
			// wanted, or if it is older than the policy's timeout.
			if (populated && item.populated == false || item.time < cutoff)
			{
				ref = item.next;
			}			
			else
			{
				Object obj = item.obj;
				// Writable callers get a clone, so their edits don't change the cached copy; a
				// failed clone returns null.
				if (policy.getWritableFlag() && obj instanceof PKSyncObject)
				{
					try
					{
						obj = ((PKSyncObject)obj).clone();
					}
					catch (CloneNotSupportedException cnse)
					{
						obj = null;
					}
				}
				return obj;
			}	
		}

		return null;
	}

	public synchronized void put(PkAccessPolicy policy, int cid, Object key,
		Object obj, boolean populated)
	{
		if (policy != null && policy.getWritableFlag())
			return;

		CacheableItem newitem = new CacheableItem();

		newitem.time = System.currentTimeMillis();
		newitem.populated = populated;
		newitem.obj = obj;

		SoftReference ref = (SoftReference)cache[cid].map.get(key);
		CacheableItem item;
		
		if (ref != null && (item = (CacheableItem)ref.get()) != null) 
		{
			// With the same populated flag, the new item replaces the head and keeps its tail. A
			// new unpopulated item chains the populated head behind it; a new populated item drops
			// an unpopulated head.
			if (item.populated == newitem.populated)
			{
				newitem.next = item.next;
			}
			else
			{
				/* keep the populated entry chained behind a new unpopulated one */
				if (!newitem.populated)
					newitem.next = new SoftReference(item);
			}
		}
		cache[cid].map.put(key, new SoftReference(newitem));
	}

	public synchronized int getCid(Class cl)
	{
		
	    Integer i = (Integer)classToCid.get(cl);
	    if (i == null)
	    {
	        i = new Integer(nextcid++);
	        // Each new class grows the array by one and copies it, keeping ids dense so they index
	        // the array directly.
	        CacheableClass newcache[] = new CacheableClass[nextcid];
	        System.arraycopy(cache, 0, newcache, 0, nextcid-1);
	        newcache[nextcid-1] = new CacheableClass(cl);
	        cache = newcache;
	        classToCid.put(cl, i);
	        cidToClass.put(i, cl);
	    }
	    return i.intValue();
	}

	public synchronized Class cidToClass(int cid)
	{
		return (Class)cidToClass.get(new Integer(cid));
	}

	public static class CacheableItem
	{
		long time;
		Object obj;
		boolean populated;
		SoftReference next;
	}	
	static class CacheableClass
	{
	    CacheableClass(Class cl)
	    {
	        this.cl = cl;
	    }
	    Map map = new HashMap();
	    Class cl;
	    
	    public void flush()
	    {
	        map.clear();
	    }
	}

	public synchronized void flushAll()
	{
	    for (int i=0; i < cache.length; i++)
            cache[i].flush();
	}

	public synchronized void flush(int cid)
	{
	    cache[cid].flush();
	}

	private static CacheablePool instance = new CacheablePool();

	private Map classToCid = new HashMap();
	private Map cidToClass = new HashMap();
	private CacheableClass[] cache = new CacheableClass[1];
	private int nextcid = 1;
}
