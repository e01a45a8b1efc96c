package com.peltero.repository;

import com.peltero.central.Log;
import com.peltero.utils.Configuration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * readyCol holds idle PKConnections. inuseCol holds live PooledTransactions as weak keys, so a
 * transaction dropped without end or abort leaves the in-use count once it is collected.
 */
public class TransactionPool {
	private static TransactionPool thePool = null;
	private List readyCol =
		Collections.synchronizedList(new LinkedList());
	private Map inuseCol =
		Collections.synchronizedMap(new WeakHashMap());

	private int maxSize = 0;
	private long waitForReadyTime = 0;
	private int maxLifeTimeUsage = 0;
	private long maxLifeTimePeriod = 0;
	private PKDefinition def;

	/** Create a transaction pool with the default definition */
	private TransactionPool() {
		this(new PKDefinition());
	}
	private TransactionPool(PKDefinition def) {
		// The wait is configured in seconds and the life period in hours. Example: a period of 2
		// gives 2 * 60 * 60 * 1000 = 7,200,000 ms.
		this(
			def,
			Configuration.DatabaseTpMax.getValue(),
			Configuration.DatabaseTpMaxWait.getValue() * 1000L,
			Configuration.DatabaseTpMaxLifeUsage.getValue(),
			Configuration.DatabaseTpMaxLifePeriod.getValue() * 60L * 60L * 1000L);
	}
	private TransactionPool(
		int poolSize,
		long waitTime,
		int maxUsage,
		long maxPeriod) {
		this(new PKDefinition(), poolSize, waitTime, maxUsage, maxPeriod);
	}
	private TransactionPool(
		PKDefinition def,
		int poolSize,
		long waitTime,
		int maxUsage,
		long maxPeriod) {
		this.def = def;
		maxSize = poolSize;
		waitForReadyTime = waitTime;
		maxLifeTimeUsage = maxUsage;
		maxLifeTimePeriod = maxPeriod;
	}
	/**
	 * A lazily created shared pool that uses the default definition.
	 */
	public static synchronized TransactionPool getInstance() {
		if (thePool == null)
			thePool = new TransactionPool();
		return thePool;
	}
	public static TransactionPool newInstance(
		String jdbcUrl,
		String username,
		String password) {
		return new TransactionPool(
			new PKDefinition(255, jdbcUrl, username, password, ""));
	}

	public static TransactionPool newInstance(
		int poolSize,
		long waitTime,
		int maxUsage,
		long maxPeriod) {
		return new TransactionPool(poolSize, waitTime, maxUsage, maxPeriod);
	}

	public static TransactionPool newInstance(
		PKDefinition def,
		int poolSize,
		long waitTime,
		int maxUsage,
		long maxPeriod) {
		return new TransactionPool(def, poolSize, waitTime, maxUsage, maxPeriod);
	}

	public String getStatistics() {
		return "" + inuseCount() + "I " + readyCol.size() + "R";
	}

	public int inuseCount() {
		return inuseCol.size();
	}

	public int readyCount() {
		return readyCol.size();
	}

	/** Clean up the timedout transactions */
	private void flushTimedOut() {
		ArrayList bad = new ArrayList();

		// Collect in-use transactions older than an hour, then abort them
		// outside the lock

		synchronized (inuseCol) {
			// Aborting removes entries from inuseCol, so doing it inside this loop would break the
			// iteration.
			for (Iterator iter = inuseCol.keySet().iterator(); iter.hasNext();) {
				PooledTransaction t = (PooledTransaction) iter.next();
				// Keys can be null once collected. Integer.MAX_VALUE turns off the usage limit, so
				// only the one-hour age (3,600,000 ms) applies.
				if (t != null && t.isExpired(Integer.MAX_VALUE, 60 * 60 * 1000)) {
					bad.add(t);
				}
			}
		}

		while (bad.size() > 0) {
			PooledTransaction trans = (PooledTransaction) bad.remove(0);
			trans.abort();
		}
	}

	/**
	 * Allocates or waits for a transaction from the pool.
	 * 
	 * @return a pooled transaction attached to a connection
	 * @throws PKRepositoryException if a new connection cannot be allocated
	 */
	public Transaction getTransaction() throws PKRepositoryException {
		boolean forceAllocation = false;

		while (true) {
			flushTimedOut();

			// Proceed if an idle connection exists, the pool is below maxSize, or a full wait has
			// already passed.
			if (readyCount() > 0 || inuseCount() < maxSize || forceAllocation) {
				break;
			}

			try {
				Log.systemDebugln(
					"TransactionPool: Waiting for free transaction. allocated:"
						+ inuseCount()
						+ " ready:"
						+ readyCol.size());
				synchronized (this) {
					if (readyCount() > 0 || inuseCount() < maxSize) {
						continue;
					}
					// A waitForReadyTime of 0 waits until some transaction ends and calls notify.
					wait(waitForReadyTime);
				}
				// After one wait the pool may grow past maxSize.
				if (inuseCount() >= maxSize) {
					//Wait time over - force the allocation. When the current transaction 
					// ends, it will notify waiting threads to wake up, hence the threads
					// will not wait for too long.
					forceAllocation = true;
					Log.systemDebugln(
						"TransactionPool: Force allocation. allocated:"
							+ inuseCount()
							+ " ready:"
							+ readyCol.size());
				}
			} catch (InterruptedException ex) {
				throw new RuntimeException(ex.toString());
			}
		}

		PKConnection con = null;
		// Reuse a ready connection if there is one
		synchronized (readyCol) {
			if (readyCol.size() > 0) {
				con = (PKConnection) readyCol.remove(0);
			}
		}
		if (con == null) {
			con = allocateConnection();
		}

		con.touch();
		PooledTransaction transaction = new PooledTransaction(this);
		transaction.attach(con);

		// A newly allocated transaction should be in useCol list.
		inuseCol.put(transaction, null);

		return transaction;
	}

	private PKConnection allocateConnection() throws PKRepositoryException {
		return PKConnection.newConnection(
			def.getStore(),
			def.getUser(),
			def.getPassword());
	}

	/**
	 * Invoked from PooledTransaction.
	 * 
	 * @param trans Transaction that is being ended.
	 */
	private void ended(PooledTransaction trans, PKConnection con) {
		// The finally block wakes one waiter even if updating the collections throws.
		try {
			inuseCol.remove(trans);
			if (con != null) {
				this.readyCol.add(con);
			}
		} finally {
			synchronized (this) {
				notify();
			}
		}
	}

	/**
	 * Invoked from PooledTransaction.
	 * 
	 * @param trans Transaction that is being aborted.
	 */
	private void aborted(PooledTransaction trans) {
		try {
			inuseCol.remove(trans);
		} finally {
			synchronized (this) {
				notify();
			}
		}
	}

	/**
	 * pool is cleared on the first end or abort, so any later call is a no-op.
	 */
	private static class PooledTransaction extends Transaction {
		private TransactionPool pool = null;
		PooledTransaction(TransactionPool pool) {
			super(pool.def);
			this.pool = pool;
		}
		/**
		 * The transaction is already attached by getTransaction, so start does nothing.
		 */
		public void start() {
			//don't do anything
		}
		public synchronized void end() throws PKRepositoryException {
			TransactionPool pool = this.pool;
			if (pool != null) {

				this.pool = null;

				PKConnection con = null;
				try {
					// An expired connection is closed and not returned. Otherwise it is committed,
					// its statements are closed, and it goes back to the ready list.
					if (isExpired(
						pool.maxLifeTimeUsage,
						pool.maxLifeTimePeriod)) {
						detach(DETACH_COMMIT | DETACH_CLOSE);
					} else {
						con = detach(DETACH_COMMIT);
					}
				} finally {
					// Always runs, so the in-use count drops even when the commit fails. In that
					// case con stays null and the connection is not reused.
					pool.ended(this, con);
				}

			} else {
				Log.systemDebugln(
					"Transaction already ended: " + PooledTransaction.this);
			}
		}
		public synchronized void abort() {
			TransactionPool pool = this.pool;
			if (pool != null) {
				this.pool = null;
				// The pool slot is released before the rollback, so it is freed even if detach
				// fails.
				pool.aborted(this);

				try {
					detach(DETACH_ROLLBACK | DETACH_CLOSE);
				} catch (PKRepositoryException ex) {
					ex.printStackTrace();
				}
			}
		}
	}
}
