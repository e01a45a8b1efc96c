/*
 * Keeps an in-memory, indexed set of the rows a PClient supplies and refreshes it incrementally
 * from the store. Every read first calls reloadIfStale, which asks the client for rows modified
 * since the newest modification time seen and sends each changed row through updateCached into the
 * unique and collection indexes. Readers then receive cacheCopy results instead of the indexed
 * objects. Subclasses add their own indexes with registerIndex. persist and remove write only to
 * the store, so the indexes change only when a later reload returns those rows.
 */
package com.peltero.storage;

import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.persistencemodel.PClient;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;
import com.peltero.utils.PKTimestamp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ClientCache
	{
	/**
	 * Passed as the hint to reload and updateCached. HINT_INIT logs the start of a first load.
	 * HINT_UPDATE logs updates and also lets a deleted row's own keys be removed from the
	 * registered unique indexes.
	 */
	private static int HINT_INIT=1;
	private static int HINT_UPDATE=2;
	
	// ---------------------------------------
	public interface Cacheable
		{
		/**
		 * Readers receive the value this returns instead of the indexed instance; copy turns
		 * CloneNotSupportedException into PelteRoException.
		 */
		public Object cacheCopy()
			throws CloneNotSupportedException;
		}
		
	public interface Filter
		{
		/**
		 * Called by getFullList(Filter) on each indexed object; returning true adds a copy of that
		 * object to the result.
		 */
		public abstract boolean include( Cacheable item );
		}

	public abstract static class Index
		{
		/**
		 * Derives the lookup key for a row. A null key means put and remove leave the index
		 * untouched.
		 */
		public abstract Object key( PKSyncObject syncObj )
			throws PelteRoException;
		}

	public interface HasExternalId
		{
		public abstract long getExternalId()
			throws PelteRoException;
		}
		
	public abstract static class UniqueIndex
			extends Index
		{
		/**
		 * Holds one object per key, so putting a second object under an equal key replaces the
		 * first.
		 */
		private HashMap hashmap = new HashMap();
		
		private void reset()
			{
			hashmap = new HashMap();
			}
		private void put( PKSyncObject syncObj )
			throws PelteRoException
			{
			Object key = key( syncObj );
			if( key != null )
				hashmap.put( key, syncObj );
			}
		private Iterator iterator()
			{
			return hashmap.values().iterator();
			}
		private PKSyncObject get( Object key )
			{
			return ( key == null ) ? null : (PKSyncObject) hashmap.get( key );
			}
		private void remove( PKSyncObject syncObj )
			throws PelteRoException			
			{
			Object key = key( syncObj );
			if( key != null )
				hashmap.remove( key );
			}
		}
	
	public abstract static class CollectionIndex
			extends Index
		{
		private HashMap hashmap = new HashMap();
		
		private void reset()
			{
			hashmap = new HashMap();
			}
		private void put( PKSyncObject syncObj )
			throws PelteRoException
			{
			Object key = key( syncObj );
			if( key != null )
				{
				// A list is created for the first object under a key. Lists emptied by remove stay
				// in the map as empty lists.
				ArrayList arrayList = (ArrayList) hashmap.get( key );
				
				if( arrayList == null )
					{
					arrayList = new ArrayList();
					hashmap.put( key, arrayList );
					}
					
				arrayList.add( syncObj );
				}
			}
		private void remove( PKSyncObject syncObj )
			throws PelteRoException			
			{
			Object key = key( syncObj );
			if( key != null )
				{
				ArrayList arrayList = (ArrayList) hashmap.get( key );
				if( arrayList != null )
					{
					// Matching is by identity (==), so only the exact instance that was indexed is
					// removed, never an equal but different object.
					int i = indexOf( arrayList, syncObj );
					if( i > -1 )
						arrayList.remove( i );
					}
				}
			}
		private int indexOf( ArrayList arrayList, PKSyncObject syncObj )
			{
			int len = arrayList.size();
			for( int i=0;i<len; i++ )
				if( arrayList.get( i ) == syncObj )
					return i;
			return -1;
			}
		private ArrayList get( Object key )
			throws PelteRoException			
			{
			return ( key == null ) ? null : (ArrayList) hashmap.get( key );
			}
		}
	// ---------------------------------------
	// ---------------------------------------
	private UniqueIndex bySyncId = new UniqueIndex()
		{
		public Object key( PKSyncObject syncObj )
			throws PelteRoException
			{
			// Ids are boxed as Long, so equal ids from different objects hash to the same entry.
			return new Long( syncObj.getSyncId() );
			}
		};

	/**
	 * Filled only for objects implementing HasExternalId. It is not in uniqueIndexArray, so
	 * updateCached removes its entries separately.
	 */
	private UniqueIndex byExternalId = new UniqueIndex()
		{
		public Object key( PKSyncObject syncObj )
			throws PelteRoException
			{
			return new Long( ((HasExternalId)syncObj).getExternalId() );
			}
		};

	private UniqueIndex bySyncRepId = new UniqueIndex()
		{
		public Object key( PKSyncObject syncObj )
			throws PelteRoException
			{
			return new Long( syncObj.getSyncRepositoryId() );
			}
		};
	/**
	 * Unique indexes here are refreshed by the generic loop in updateCached. The constructor
	 * registers bySyncId and bySyncRepId, and subclasses add more through registerIndex.
	 */
	private ArrayList uniqueIndexArray = new ArrayList();
	private ArrayList collectionIndexArray = new ArrayList();

	// ---------------------------------------
	private Class allowedClass;
	protected final synchronized void registerIndex( UniqueIndex index )
		{
		uniqueIndexArray.add( index );
		}
	protected final synchronized void registerIndex( CollectionIndex index )
		{
		collectionIndexArray.add( index );
		}
	// ---------------------------------------
	PClient client;
	
	public ClientCache( PClient client )
		{
		this.client = client;
		// client must be non-null, because it is asked for a sample object whose class is
		// recorded.
		allowedClass = client.generatePKSyncObject().getClass();
		
		registerIndex( bySyncId );
		registerIndex( bySyncRepId );
		}
	// ---------------------------------------

	public void initialize( Transaction trans )
		throws PelteRoException
		{
		// The first load starts with lastModified at 0, so it asks for every row modified since
		// that timestamp.
		reload( trans, HINT_INIT );
		}

	/**
	 * Newest modification time applied so far, in milliseconds. It only grows and sets the lower
	 * bound of the next query.
	 */
	private long lastModified = 0;
	private final synchronized void reload( Transaction trans, int hint )
		throws PelteRoException
		{
		if( hint == HINT_INIT )
			Log.systemDebugln( client.getClass().getName()+": initializing cache" );

		// Example: after a load, lastModified is 5000. The next call asks again from 5000. A row
		// at 5000 whose version matches the cached one is skipped, while a row at 6200 with a new
		// version is applied and moves lastModified to 6200.
		PKList listAll =
			client.getListModifiedSince( trans, new PKTimestamp(lastModified) );
		// The newest second seen is asked again (more rows may come in that second): a row cached
		// at its version, or deleted and not cached, is known already and left out.
		ArrayList rows = new ArrayList();
		Iterator known = listAll.iterator();
		while( known.hasNext() )
			{
			PKSyncObject syncObj = (PKSyncObject) known.next();
			PKSyncObject cached = bySyncRepId.get( new Long( syncObj.getSyncRepositoryId() ) );
			// An uncached row is kept unless it is deleted. A cached row is kept only when its
			// sync version differs, so a deletion of a cached row still passes through and is
			// applied.
			if( cached == null ? !syncObj.getDeleted() : cached.getSyncVersion() != syncObj.getSyncVersion() )
				rows.add( syncObj );
			}
			
		// When nothing changed, there is no log entry and lastModified stays the same.
		if( rows.size() > 0 )
			{
			if( hint == HINT_UPDATE )
				Log.systemDebugln( client.getClass().getName()+": updating cache" );

			Iterator iter = rows.iterator();
			while( iter.hasNext() )
				{
				PKSyncObject syncObj = (PKSyncObject) iter.next();
				updateCached( syncObj, hint );
				long modified = syncObj.getSyncModifiedTime().getTime();
				// The maximum is kept because the rows can arrive in any order.
				if( modified > lastModified )
					lastModified = modified;
				}

			Log.systemDebugln( client.getClass().getName()+": rows cached: "+
				rows.size() + " last modified: "+new PKTimestamp(lastModified) );
			}
		}

//////////////////////////////////////////////////////////////////////
/////////////////// code to read contents of the store ///////////////
//////////////////////////////////////////////////////////////////////

	public PKSyncObject getBySyncId( long id )
		throws PelteRoException			
		{
		return getByIndex( bySyncId, new Long( id ) );
		}

	public PKSyncObject getByExternalId( long id )
		throws PelteRoException			
		{
		return getByIndex( byExternalId, new Long( id ) );
		}

	public PKSyncObject getBySyncRepositoryId( long syncRepId )
		throws PelteRoException			
		{
		return getByIndex( bySyncRepId, new Long( syncRepId ) );
		}

	public synchronized PKList getFullList()
		throws PelteRoException			
		{
		// Each read can query the store, because a reload runs before the indexes are read.
		reloadIfStale();
		PKList results = client.generatePKList();
		Iterator iter = bySyncRepId.iterator();

		while( iter.hasNext() )
			{
			// Every indexed object must implement Cacheable, or the cast throws
			// ClassCastException.
			Cacheable obj = (Cacheable) iter.next();
			results.add( copy( obj ) );
			}
		return results;
		}
	public synchronized PKList getFullList(ClientCache.Filter filter)
		throws PelteRoException			
		{
		reloadIfStale();
		PKList results = client.generatePKList();
		Iterator iter = bySyncRepId.iterator();

		while( iter.hasNext() )
			{
			Cacheable obj = (Cacheable) iter.next();
			// The filter sees the indexed instance itself, not a copy, so any change it makes
			// alters the cached row.
			if( filter.include( obj ) )
				results.add( copy( obj ) );
			}
		return results;
		}
	
	private void reloadIfStale()
		throws PelteRoException			
		{
		// check to see if changes were received and if so reload
		Transaction trans = null;
		try
			{
			trans = TransactionPool.getInstance().getTransaction();
			reload( trans, HINT_UPDATE );
        	trans.end();
			// trans is cleared only after end succeeds, so the finally block aborts only when
			// reload or end threw.
			trans = null;
			}
		finally
			{
			if (trans != null)
				{
				trans.abort();
				}
			}
		}
		
	final synchronized PKSyncObject getByIndex(
			UniqueIndex index,
			Object key )
		throws PelteRoException			
		{
		reloadIfStale();
		Cacheable obj = (Cacheable) index.get( key );
		// A missing key gives null, because copy returns null for a null object.
		return copy( obj );
		}

	final synchronized PKList getByIndex(
			CollectionIndex index,
			Object key )
		throws PelteRoException			
		{
		reloadIfStale();

		PKList list = client.generatePKList();
		// A key with no list gives an empty PKList, not null.
		ArrayList array = index.get( key );
		Cacheable obj;

		if( array != null )
			{
			int size = array.size();
			for( int i=0; i<size; i++ )
				{
				obj = (Cacheable) array.get( i );
				list.add( copy( obj ) );
				}

			return list;
			}
		else
			return list;
		}
 	private PKSyncObject copy( Cacheable obj )
 		throws PelteRoException
		{
		PKSyncObject syncObj =null;
		if (obj == null)
			{
			return null;
			}
		try
			{
			// cacheCopy must return a PKSyncObject, or this cast throws ClassCastException.
			syncObj=(PKSyncObject)obj.cacheCopy();
			}
		catch( CloneNotSupportedException ex )
			{
			throw new PelteRoException( ex );
			}
			
		return syncObj;
		
		}
		
//////////////////////////////////////////////////////////////////////
//////////////////////// code to update the store ////////////////////
//////////////////////////////////////////////////////////////////////
	
	final synchronized void persist( Cacheable obj )
		throws PelteRoException
		{
		Transaction trans= null;
        try
		{

		trans=TransactionPool.getInstance().getTransaction();
		// Runs in its own transaction, which is committed and ended here. The cache indexes are
		// not touched; a later reload returns the row.
		client.persistIt( trans,(PKSyncObject) obj );
		trans.commit();
		trans.end();
		trans=null;
        }finally
		{
		if (trans!=null)
			{
			trans.abort();
        	}
        }
		}

	final synchronized void persist( Transaction trans,Cacheable obj )
		throws PelteRoException
		{
		// Uses the caller's transaction and neither commits nor ends it, so the caller owns the
		// outcome.
		client.persistIt( trans,(PKSyncObject) obj );

		}
		
	final synchronized void remove( Cacheable obj )
		throws PelteRoException
		{
		Transaction trans= null;
        try
		{

		trans=TransactionPool.getInstance().getTransaction();
		// Deletes from the store in its own transaction; the indexed copy stays until a reload
		// returns the deleted row.
		client.remove( trans, (PKSyncObject) obj);
		trans.commit();
		trans.end();
		trans=null;
		 }finally
		{
		if (trans!=null)
			{
			trans.abort();
        	}
        }
				
		}

	private void updateCached(
			PKSyncObject syncObj,
			int hint )
		throws PelteRoException
		{
		boolean deleted = syncObj.getDeleted();
		// The previous version, found by repository id, or null for a row not seen before.
		PKSyncObject cached = bySyncRepId.get( new Long( syncObj.getSyncRepositoryId() ) );

		// update all collection indexes - add and remove should take place
		// only from an update
		int size = collectionIndexArray.size();
		for( int i=0; i<size; i++ )
			{
			CollectionIndex index = (CollectionIndex) collectionIndexArray.get( i );
			// The cached version is removed first. A deleted row is then not added again.
			if( cached != null )
				index.remove( cached );
			if( !deleted )
				index.put( syncObj );
			}

		// update important unique indexes
		bySyncId.put( syncObj );
		bySyncRepId.put( syncObj );
		if( syncObj instanceof HasExternalId )
			{
			// The old entry is dropped only if its key still points at the cached version. If the
			// external id is unchanged, the entry is removed and then put again with the new row.
			if( cached != null && byExternalId.get( byExternalId.key( cached ) ) == cached )
				byExternalId.remove( cached );
			if( !deleted )
				byExternalId.put( syncObj );
			}
			
		// update all unique indexes - add and remove should take place
		// only from an update
		size = uniqueIndexArray.size();
		for( int i=0; i<size; i++ )
			{
			UniqueIndex index = (UniqueIndex) uniqueIndexArray.get( i );
			// Example: syncId changes from 7 to 9. Key 7 still maps to the cached version, so it
			// is removed and key 9 is put. bySyncRepId already maps to the new row from the put
			// above, so the identity check leaves it alone.
			if( cached != null && index.get( index.key( cached ) ) == cached )
				index.remove( cached );
			if( deleted )
				{
				// Only in an update is the deleted row's own key removed, which also drops the
				// entries just put into bySyncId and bySyncRepId.
				if( hint == HINT_UPDATE )
					index.remove( syncObj );
				}
			else
				index.put( syncObj );
			}
		}
}
