/*
 * Process-wide registry that maps cache names to ClientCache objects and loads each one lazily,
 * the first time it is requested by name. Caches are registered unloaded. getClientCache runs a
 * one-time initialize in its own transaction, and iterator lists only the caches loaded so far.
 */
package com.peltero.storage;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ClientCacheManager
	{
	
	private static ClientCacheManager instance = new ClientCacheManager();
	
	private HashMap hashMap = new HashMap();
	
	
	
	private ClientCacheManager()
		{
		}
		
	public static ClientCacheManager getInstance()
		{
		return instance;
		}

	static class ClientCacheEntry
	{
	boolean initialized=false;
	ClientCache clientCache = null;
	
	ClientCacheEntry(ClientCache clientCache)
		{
		this.clientCache = clientCache;
		}

	synchronized void initialize()
		throws PelteRoException
		{
		if( initialized ) return;
		// The flag is set before loading, so when a load throws, later calls return the cache
		// without trying to load it again.
		initialized = true;
		
		Transaction trans = null;
		try
			{
			trans = TransactionPool.getInstance().getTransaction();
			trans.start();
			clientCache.initialize( trans );
			trans.end();
			trans=null;
			}
		finally
			{
			// trans is cleared only after end succeeds, so abort runs only when the load or end
			// threw.
			if( trans != null )
				{
				trans.abort();
				}
			}
		}
	}
	public Iterator iterator()
		{
		// The iterator walks a snapshot, so caches loaded or registered afterwards do not appear
		// in it.
		ArrayList  array=new ArrayList();
		ClientCacheEntry entry;
		Iterator iter = hashMap.values().iterator();
		while (iter.hasNext())
			{
			entry=(ClientCacheEntry)iter.next();
			// Don't count ClientCaches that have not yet been initialized
			if(entry.initialized)
				{
				array.add(entry.clientCache);
				}
			}
		return array.iterator();
		}

	public ClientCache getClientCache( String cacheName )
		throws PelteRoException
		{
		ClientCacheEntry entry =
			(ClientCacheEntry) hashMap.get( cacheName );

		if( entry == null )
			throw new PelteRoIllegalArgumentException(
				"Cache name not found: "+cacheName );

		entry.initialize();
			
		return entry.clientCache;
		}
	
	public void registerClientCache( String cacheName, ClientCache cache )
		{
		// A duplicate name throws an unchecked exception and keeps the first registration.
		if( hashMap.containsKey( cacheName ) )
			throw new RuntimeException( "Cache name already in use: "+cacheName );
		
		ClientCacheEntry entry = new ClientCacheEntry( cache );
		
		hashMap.put( cacheName, entry );
		}
	}
