package com.peltero.central;

import com.peltero.persistencemodel.PNameMapClient;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;
import com.peltero.repositoryobjects.PInstanceLock;
import com.peltero.utils.Configuration;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * Provides a mechanism to synchronized some section of code across all participating
 * VM.
 */
public class WriteLock {
	private String tblName;
	
	WriteLock() {
		// The lock rows live in the table defined by PInstanceLock.
		tblName = new PInstanceLock().getDefinition().getName();
	}
	
	
	/**
	 * Ensure that the lockable section of code is run with an exclusive lock, across all
	 * vms using the database.
	 * @param lockName The name of lock. This should be a static value used for all vms. UPPERCASE by default.
	 * @param lockable The section to run in a lock.
	 */
	public void runWithLock(String lockName, Lockable lockable) throws PelteRoException {
		// The lock is the row lock taken by the update. It lasts until this transaction ends or
		// aborts.
		Transaction trans = null;
		Statement stmt = null;
		
		try {
			trans = TransactionPool.getInstance().getTransaction();
			stmt = obtainLock(trans, lockName);
			
			// We have the lock
			lockable.run();
			
			// Release the lock
			stmt.close();

			trans.end();
			// Set to null so the finally block does not abort a transaction that has already
			// ended.
			trans = null;
			
		} catch (SQLException jse) {
		    throw new PelteRoException("Trouble running with lock ", jse);
		}
		finally {
			// On any failure, including lockable throwing, the transaction is aborted. This
			// releases the row lock.
			if (trans != null) trans.abort();
		}
	}
	
	/**
	 * Obtain an exlusive lock on this locktable.
	 * @param lockName The name of lock.
	 * @return A statement that can be used to release the lock.
	 */
	private Statement obtainLock(final Transaction trans, String lockName) 
				throws PelteRoException {
		// Upper-casing makes names that differ only in case share one lock row.
		lockName = lockName.toUpperCase();
		final Connection con = trans.getConnection();
		Statement stmt = null;
		try {
			stmt = con.createStatement();
		} catch (SQLException ex) {
			throw new PelteRoException(ex);
		}
		// The 'nop' update will prevent other threads doing the same thing
		int c = updateLockRow(stmt, lockName);
		
		// Zero rows means the lock name has no row yet. Another VM may insert it concurrently; in
		// that case the insert fails and the second update waits on that VM's row lock.
		if (c == 0) {
			// No row, need to create this lock
			insertLockRow(stmt, lockName);
			// We now have a updatable row, so we might have the lock
			c = updateLockRow(stmt, lockName);
			// Still zero means the insert failed and no row is visible to this transaction.
			if (c == 0) {
				throw new PelteRoCriticalException("Unable to obtain lock for: " 
								+ lockName);
			}
		}
		
		// We have the lock, return the statement so you can release later
		return stmt;
	}

	/**
	 * Try to update the lock row.
	 * @param stmt
	 * @param lockName
	 * @return the number of rows updated
	 */
	private int updateLockRow(Statement stmt, String lockName)
				throws PelteRoException {
		// quotes are doubled so the name stays a SQL literal
		String quotedName = lockName.replace("'", "''");
		// The update changes nothing, but it still locks the row. Other callers running the same
		// update wait until this transaction ends.
		String sql="update " + tblName + " set lockname=lockname where lockname = '" + quotedName + "'";
		try {
			int count = stmt.executeUpdate(sql);
			return count;
		} catch (SQLException e) {
			throw new PelteRoException(e);
		}
	}
	
	/**
	 * Try to insert the lock row.
	 * @param stmt
	 * @param lockName
	 * @return the number of rows inserted, 0 on failure
	 */
	private int insertLockRow(Statement stmt, String lockName) 
				throws PelteRoException {
		// quotes are doubled so the name stays a SQL literal
		String quotedName = lockName.replace("'", "''");
		String sql="insert into " + tblName + "(LockName) " +
				"values ('" + quotedName + "')";
		try {
			return stmt.executeUpdate(sql);
		} catch (SQLException e) {
			// A failed insert is not fatal; the update that follows decides whether the lock was
			// taken.
			e.printStackTrace();
			// Maybe someone else just created one
			return 0;
		}
	}
	
	/**
	 * Test harness
	 * @param args
	 */
	public static void main(String[] args) throws PelteRoException {
	    // A mask of 0L is SO_NONE, so no startup options are set.
	    Mobilizer.getInstance().initialize(args, 0L);
        Configuration.bootstrap();
	     
	    // The timestamp prefix keeps the names distinct from earlier runs.
	    String base = "test" + System.currentTimeMillis();
        PNameMapClient pnmc = PNameMapClient.getInstance(base);
	    for (int i = 0; i<20000; i++) {
            PNameMapClient.Entry entry = new PNameMapClient.Entry(base + " " + i, new PNameMapClient.BEId(0L));
            ArrayList entries = new ArrayList();
            entries.add(entry);
            pnmc.put(entries, null);
            pnmc.map(base + " " + i);
        }
    }
	
	/**
	 * Runs while the database row lock is held. A thrown exception aborts the transaction.
	 */
	public interface Lockable {
		public void run() throws PelteRoException;
	}
}
