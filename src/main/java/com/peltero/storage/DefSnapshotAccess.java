/*
 * Reads, saves and deletes snapshots through a persistence client and builds new snapshots bound
 * to an owner. Each operation runs in its own pooled transaction. Every transactional method
 * follows one pattern: take a transaction from the pool, start it, make a single client call, end
 * it and clear the local reference. The finally block aborts only when that reference is still
 * set. New snapshots get a unique id, an owner id and an owner type in memory, and are stored only
 * when passed to a save method.
 */
package com.peltero.storage;

import com.peltero.accessmodel.SnapshotAccess;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.Department;
import com.peltero.datamodel.Institution;
import com.peltero.datamodel.Owner;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.Position;
import com.peltero.datamodel.Snapshot;
import com.peltero.datamodel.SnapshotList;
import com.peltero.persistencemodel.PSnapshotClient;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;

/**
 * Default implementaion of SnapshotAccess interface.  Not a ClientCache based
 * interface.
 */
public class DefSnapshotAccess extends DefAccessBase implements SnapshotAccess {

  /**
   * Created per instance in the constructor and used for every query, save, delete and id
   * allocation.
   */
  PSnapshotClient pSnapshotClient = null;

	public DefSnapshotAccess( Session session )
	{
		super( session );
    pSnapshotClient = new PSnapshotClient();
	}

	public Snapshot findSnapshotByName(String snapshotName) throws PelteRoException {
    return null;
  }

  public Snapshot findSnapshotById(long id) throws PelteRoException {
    return null;
  }

  public SnapshotList findSnapshotsByUser(PKPersonnel personnel) throws PelteRoException {
    Transaction trans = null;
    SnapshotList snapshotIdList = null;
    // The transaction is set to null only after end returns. So the finally block aborts exactly
    // when start, the client call or end threw, and the exception still propagates to the caller.
    try {
      trans = TransactionPool.getInstance().getTransaction();
      trans.start();

      // The query covers every owner type for this personnel, and the client's list is returned
      // as-is.
      snapshotIdList = (SnapshotList) pSnapshotClient.getIDList(trans, personnel, Owner.TYPE_ALL_OWNER_TYPES);

      trans.end();
      trans = null;
    } finally {
      if ( trans != null )
        trans.abort();
    }
    return snapshotIdList;
  }

  public SnapshotList findSnapshotsByPosition(Position position)throws PelteRoException {
    Transaction trans = null;
    SnapshotList snapshotList = null;
    try {
      trans = TransactionPool.getInstance().getTransaction();
      trans.start();

      snapshotList = (SnapshotList) pSnapshotClient.getListForPosition(trans, position, false);

      trans.end();
      trans = null;
    } finally {
      if ( trans != null )
        trans.abort();
    }
    return snapshotList;
  }

  public SnapshotList findSnapshotsByDepartment(Department department)throws PelteRoException {
    Transaction trans = null;
    SnapshotList snapshotList = null;
    try {
      trans = TransactionPool.getInstance().getTransaction();
      trans.start();

      snapshotList = (SnapshotList) pSnapshotClient.getListForDepartment(trans, department, false);

      trans.end();
      trans = null;
    } finally {
      if ( trans != null )
        trans.abort();
    }
    return snapshotList;
  }

  public SnapshotList findSnapshotsByInstitution(Institution institution)
    throws PelteRoException { 
    Transaction trans = null;
    SnapshotList snapshotList = null;
    try {
      trans = TransactionPool.getInstance().getTransaction();
      trans.start();

      snapshotList = (SnapshotList) pSnapshotClient.getListForInstitution(trans, institution, false);

      trans.end();
      trans = null;
    } finally {
      if ( trans != null )
        trans.abort();
    }
    return snapshotList;
  }

  /**
   * Dump all snapshots.
   */
  public SnapshotList findSnapshotsAll() throws PelteRoException {
    Transaction trans = null;
    SnapshotList results = null;
    try {
      trans = TransactionPool.getInstance().getTransaction();
      trans.start();
      
      // Loads every snapshot regardless of owner in a single client call.
      results = (SnapshotList) pSnapshotClient.getAll(trans);
      
      trans.end();
      trans = null;
    } finally {
      if ( trans != null )
        trans.abort();
    }
    return results;
	}

	public void saveSnapshot( Snapshot newSnapshot ) throws PelteRoException
	{
		Transaction trans = null;
                try
                {
                  trans = TransactionPool.getInstance().getTransaction();
                  trans.start();
                
                  // The transaction is ended after persistIt returns, or aborted by the finally
                  // block if persistIt or end throws.
                  pSnapshotClient.persistIt(trans, newSnapshot);
                
                  trans.end();
                  trans = null;
                }
                finally
                {
                  if ( trans != null )
                     trans.abort();
                }
	}
        
        public void saveSnapshotList( SnapshotList newSnapshotList ) throws PelteRoException
	{
          Transaction trans = null;
          try
          {
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();

            // The whole list goes to the client in one call inside one transaction, so any failure
            // aborts that single transaction covering the entire list.
            pSnapshotClient.persistIt(trans, newSnapshotList);

            trans.end();
            trans = null;
          }
          finally
          {
            if ( trans != null )
               trans.abort();
          }
	}

	public Snapshot createSnapshot( PKPersonnel pkpersonnel ) throws PelteRoException
	{
		Snapshot snapshot = new Snapshot();
                // The unique id comes from the client at creation time, before the snapshot is
                // saved.
                snapshot.setId(pSnapshotClient.getUniqueId());
                snapshot.setOwnerId(pkpersonnel.getId());
                // The owner type is fixed to personnel, and pkpersonnel must be non-null because
                // its id is read.
                snapshot.setOwnerType(Owner.TYPE_PERSONNEL);
		return snapshot;
	}
        
         public Snapshot createSnapshot( Department department ) throws PelteRoException
	{
		Snapshot snapshot = new Snapshot();
                snapshot.setId(pSnapshotClient.getUniqueId());
                snapshot.setOwnerId(department.getId());
                // The owner type is fixed to department, taken with the department's id.
                snapshot.setOwnerType(Owner.TYPE_DEPARTMENT);
		return snapshot;
	}

  public Snapshot createSnapshot( Position position ) throws PelteRoException
	{
		Snapshot snapshot = new Snapshot();
                snapshot.setId(pSnapshotClient.getUniqueId());
                snapshot.setOwnerId(position.getId());
                // Unlike the other two overloads, the owner type comes from the position itself
                // rather than a fixed constant.
                snapshot.setOwnerType(position.getOwnerType());
		return snapshot;
	}

	public void deleteSnapshot(Snapshot snapshot)
		throws PelteRoException {    
                Transaction trans = null;
                try
                {
                  trans = TransactionPool.getInstance().getTransaction();
                  trans.start();
                
                  // Removes the snapshot within its own transaction, which is aborted if remove or
                  // end throws.
                  pSnapshotClient.remove(trans, snapshot);
                
                  trans.end();
                  trans = null;
                }
                finally
                {
                  if ( trans != null )
                      trans.abort();
                }
	}
}
