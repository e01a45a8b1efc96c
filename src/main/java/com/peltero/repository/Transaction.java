package com.peltero.repository;

import com.peltero.central.Log;
import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoException;
import com.peltero.utils.Configuration;
import com.peltero.utils.Logic;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Wraps one PKConnection with a shared Statement and a prepared statement cache. The transaction
 * counts as started exactly while con is non-null.
 */
public class Transaction implements Serializable {

	private PKConnection con;
	private Statement stmt;
	private String store;
	private String user;
	private String password;
	private PKDefinition def;
	private long transactionid;
	private Hashtable preparedStmtCache;
	/**
	 * Ids start at 1 and are only handed out under the Transaction class lock (see the
	 * constructor), so no two instances get the same id.
	 */
	private static long counter = 1;

	public final static int DETACH_COMMIT = 1;
	public final static int DETACH_ROLLBACK = 2;
	public final static int DETACH_CLOSE = 4;

	private String allocatedBy = "Unknown";
	/**
	 * Records the stack of the caller that attached this transaction, for logWhoAllocated and the
	 * finalize warning.
	 */
	protected void setWhoAllocated() {
		Throwable t = new RuntimeException();
		StringWriter sw = new StringWriter();
		t.printStackTrace(new PrintWriter(sw));
		allocatedBy = sw.getBuffer().toString();
	}

	//constructors
	public Transaction() {
		this(new PKDefinition());
	}

	public Transaction(String nStore, String nUser, String nPass) {
		store = nStore;
		user = nUser;
		password = nPass;
		// The lock is the Transaction class object, shared by all instances and subclasses, so the
		// read and increment of counter never interleave.
		synchronized ((transactionClass!=null)?(transactionClass):(transactionClass = classForName("com.peltero.repository.Transaction"))) {
			this.transactionid = counter;
			counter++;
		}
	}

	public Transaction(PKDefinition newDef) {
		this(newDef.getStore(), newDef.getUser(), newDef.getPassword());
		// def is set after delegating and is only read by toString.
		def = newDef;
	}

	public Transaction(PKPersistentObjectBase per) {
		this(per.getDefinition());
	}

	public boolean isClosed() {
		return con == null;
	}

	/**
	 * Abort the current transaction if started, then discard it.
	 * 
	 * <p>
	 * Use this method when you want to close the transaction but you don't care
	 * that the data in the transaction gets saved. This method will roll back
	 * any uncommitted data and close the connection.
	 */
	public synchronized void abort() {
		try {
			// Aborting an unstarted transaction does nothing. A failure from detach is printed and
			// never thrown to the caller.
			if (con != null) {
				detach(DETACH_ROLLBACK | DETACH_CLOSE);
			}
		} catch (PelteRoException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Make sure we're ready to use, else throw exception
	 * 
	 * <p>
	 * Asserts that the transaction is started, and that the transaction matches
	 * the &lt;PersistentObject>'s data.
	 */
	public void check(PKPersistentObjectBase po) throws PKRepositoryException {
		String t_data =
			"Transaction.ready : Transaction data does not match object data: "
				+ store
				+ '/'
				+ user
				+ '\n'
				+ po.getDefinition().getStore()
				+ '/'
				+ po.getDefinition().getUser()
				+ '\n';
		String t_txn =
			"Transaction.ready : Transaction is not started "
				+ store
				+ '/'
				+ user
				+ '\n'
				+ po.getDefinition().getStore()
				+ '/'
				+ po.getDefinition().getUser()
				+ '\n';
		// The data match is checked before the started state, so a transaction that is both
		// mismatched and unstarted reports the mismatch.
		if (!verifyObjectConnectionMatch(po))
			throw new PKRepositoryException(t_data);
		if (!isStarted())
			throw new PKRepositoryException(t_txn);
	}

	/**
	 * Make sure we're ready to use a vector
	 * <p>
	 * Asserts that the vector is not empty, and asserts that the first element
	 * matches the connection (again, use verifyObjectConnectionMatch for remaining
	 * entries in the vector).
	 */
	public void check(Vector matches) throws PKRepositoryException {
		if (matches == null || matches.size() == 0) {
			throw new PKRepositoryException("Transaction.ready : empty vector");
		}
		// Only the first element is checked here.
		check((PKPersistentObjectBase) matches.get(0));
	}

	public boolean isExpired(int maxUsage, long maxAge) {
		// con is read once so that a concurrent detach cannot null it between the test and the
		// call. A detached transaction always counts as expired.
		PKConnection tmpCon = con;
		if (tmpCon != null) {
			return tmpCon.isExpired(maxUsage, maxAge);
		}
		return true;
	}

	/**
	 * Commit uncommited changes, touch the connection timestamp.
	 * 
	 * <p>
	 * This method will commit any uncommitted data using the SQL commit command
	 * 
	 * @throws PKRepositoryException Throws for SQLException
	 */
	public synchronized void commit() throws PKRepositoryException {
		try {
			// Requires a started transaction, because con is dereferenced without a check.
			con.getConnection().commit();
			con.touch();
		} catch (SQLException e) {
			throw new PKRepositoryException("Transaction.commit : ", e);
		}
	}

	/**
	 * Detach the transaction from the connection.
	 * 
	 * <p>
	 * This method will end the current transaction if it is started, commit any
	 * data flushed up to this point and close the connection.
	 */
	public synchronized void end() throws PKRepositoryException {
		if (con != null)
			detach(DETACH_COMMIT | DETACH_CLOSE);
	}

	/**
	 * Execute SQL.
	 * 
	 * <p>
	 * Uses the transaction's Statement instead of creating a new one.
	 * 
	 * @throws PKRepositoryException Throws for any failure while executing
	 */
	public synchronized void execute(String cmd) throws PKRepositoryException {
		try {
			Statement stmt = getStatement();
			stmt.execute(cmd);
		} catch (Exception e) {
			throw new PKRepositoryException("Error executing " + cmd, e);
		}
	}

	/**
	* Execute a select SQL.
	* The column names of the result are added to columns. Data will be populated
	* with HashMaps, one per row, mapping columnName -> object.
	* @param cmd
	* @throws PKRepositoryException Throws for any failure while executing
	*/
	public synchronized void executeQuery(String cmd, ArrayList columns, ArrayList data)
		throws PKRepositoryException {
		try {
			// The columns list must be empty on entry. Row values are read by the list positions
			// 0..n-1, so earlier entries would be used as column names.
			Statement stmt = getConnection().createStatement();
			try {
				ResultSet rs = stmt.executeQuery(cmd);
				ResultSetMetaData rsmd = rs.getMetaData();
				int numberofColumns = rsmd.getColumnCount();
				for (int i = 1; i <= numberofColumns; i++) {
					columns.add(rsmd.getColumnName(i));
				}

				while (rs.next()) {
					HashMap h = new HashMap();
					data.add(h);
					for (int i = 0; i < numberofColumns; i++) {
						String cName = (String) columns.get(i);
						h.put(cName, rs.getObject(cName));
					}
				}
				rs.close();
			} finally {
				stmt.close();
			}
		} catch (Exception e) {
			throw new PKRepositoryException("Error executing " + cmd, e);
		}
	}

	/**
	 * Execute Oracle stored procedures
	 * 
	 * @param cmd PL/SQL stored procedure in format "foo1()", "foo2(:1)"
	 * @throws PKRepositoryException Throws for any failure while executing
	 */
	public synchronized void executeStoredProcedure(String cmd)
		throws PKRepositoryException {
		try {
			// The JDBC escape syntax turns "foo(:1)" into "{call foo(:1)}".
			CallableStatement cs =
				(con.getConnection().prepareCall("{call " + cmd + "}"));
			try {
				cs.executeQuery();
			} finally {
				cs.close();
			}
		} catch (Exception e) {
			throw new PKRepositoryException("Error executing " + cmd, e);
		}
	}

	/**
	 * Attaches this transaction to the given connection.
	 */
	protected synchronized void attach(PKConnection con)
		throws PKRepositoryException {
		try {
			// A transaction can be attached to only one connection at a time.
			Logic.assertTrue(this.con == null);
			this.con = con;
			this.stmt = con.getConnection().createStatement();
			// Each attach gets a fresh cache, so cached statements never outlive the connection
			// they were prepared on.
			this.preparedStmtCache = new Hashtable();
			setWhoAllocated();
		} catch (SQLException e) {
			throw new PKRepositoryException("attach", e);
		}
	}

	protected PKConnection detach(int mask) throws PKRepositoryException {
		PKConnection tmpCon = con;
		// con is cleared first, so isStarted is false even if the commit or rollback below throws.
		con = null;
		Connection sqlCon = (tmpCon != null) ? tmpCon.getConnection() : null;

		try {
			try {
				if (sqlCon != null) {
					// Commit runs before rollback. With both bits set, the rollback finds nothing
					// left to undo.
					if ((mask & DETACH_COMMIT) != 0)
						sqlCon.commit();
					if ((mask & DETACH_ROLLBACK) != 0)
						sqlCon.rollback();
				}
				Hashtable cache = preparedStmtCache;
				if (cache != null) {
					preparedStmtCache = null;

					ArrayList temp = new ArrayList();
					// The values are copied under the cache lock and closed outside it.
					synchronized (cache) {
						temp.addAll(cache.values());
					}

					for (Iterator iter = temp.iterator(); iter.hasNext();) {
						PreparedStatementCacheEntry e =
							(PreparedStatementCacheEntry) iter.next();
						PreparedStatement stmt = e.getStatement();
						if (stmt != null) {
							stmt.close();
						}
					}
				}
				Statement stmt = this.stmt;
				if (stmt != null) {
					this.stmt = null;
					stmt.close();
				}
			} finally {
				// This runs even when commit or a statement close fails, so DETACH_CLOSE always
				// closes the connection.
				if ((mask & DETACH_CLOSE) != 0 && sqlCon != null) {
					sqlCon.close();
				}
			}
		} catch (SQLException e) {
			throw new PKRepositoryException("detach", e);
		}

		// The connection is returned so that a pool can reuse it when DETACH_CLOSE was not given.
		return tmpCon;
	}

	protected void logWhoAllocated(String msg) {
		Log.systemDebugln(msg + this + "; Allocated by: " + allocatedBy);
	}

	/**
	 * Only warns when the object is collected while still attached. It never releases the
	 * connection.
	 */
	protected void finalize() {
		if (con != null) {
			System.err.println(
				"Mobilizer transaction garbage collected. Allocated by: "
					+ allocatedBy);
		}
	}

	/**
	 * Identity equality, matching Object's hashCode. The pool relies on this when it keys in-use
	 * transactions by instance.
	 */
	public final boolean equals(Object other) {
		return super.equals(other);
	}
	
	public Connection getConnection() {
		return con.getConnection();
	}
	public Statement getStatement() {
		return stmt;
	}

	public final boolean isStarted() {
		return con != null;
	}

	/**
	 * Rollback changes.
	 * 
	 * <p>
	 * This method will rollback any uncommitted changes.
	 * 
	 * @throws PKRepositoryException Throws for SQLException
	 */
	public synchronized void rollback() throws PKRepositoryException {
		try {
			con.getConnection().rollback();
		} catch (SQLException e) {
			throw new PKRepositoryException("Transaction.discard : ", e);
		}
	}

	/**
	 * Intentionally empty.
	 */
	public void setNeedsCommitment() {
	}

	/**
	 * Opens a new dedicated connection and does not take one from a pool.
	 */
	public void start() throws PKRepositoryException {
		if (con != null)
			throw new PKRepositoryException("Transaction.start: already started");
		attach(PKConnection.newConnection(store, user, password));
	}

	public String toString() {
		String description = "Transaction [" + transactionid + "]";
		if (!isStarted())
			description += " not ";
		description += " started; ";
		if (this.store != null)
			description += this.store + ";";
		if (this.user != null)
			description += "User=" + this.user + ";";
		if (def != null && def.getName() != null)
			description += "Table: " + def.getName();
		if (con != null)
			description += " " + con;
		return description;
	}

	public String getStore() {
		return store;
	}
	public String getUser() {
		return user;
	}

	/**
	 * All three fields compare case-insensitively, including the password.
	 */
	public boolean verifyObjectConnectionMatch(PKPersistentObjectBase pkpo) {
		PKDefinition pd = pkpo.getDefinition();
		return pd.getStore().equalsIgnoreCase(store)
			&& pd.getUser().equalsIgnoreCase(user)
			&& pd.getPassword().equalsIgnoreCase(password);
	}

	public synchronized PreparedStatement getPreparedStatement(String sql)
		throws PKRepositoryException {
		return getPreparedStatement(
			sql,
			ResultSet.TYPE_FORWARD_ONLY,
			ResultSet.CONCUR_READ_ONLY);
	}

	public synchronized PreparedStatement getPreparedStatement(
		String sql,
		int resultSetType,
		int resultSetConcurrency)
		throws PKRepositoryException {

		// Example: "select x" with TYPE_SCROLL_INSENSITIVE (1004) and CONCUR_READ_ONLY (1007)
		// gives the key "select x.1004.1007". The default type and concurrency use the bare SQL as
		// the key.
		String hashKey;
		if (resultSetType == ResultSet.TYPE_FORWARD_ONLY
			&& resultSetConcurrency == ResultSet.CONCUR_READ_ONLY) {
			hashKey = sql;
		} else {
			hashKey =
				sql + "." + resultSetType + "." + resultSetConcurrency;
		}

		// preparedStmtCache is null after detach, so the transaction must be started.
		PreparedStatementCacheEntry entry =
			(PreparedStatementCacheEntry) preparedStmtCache.get(hashKey);
		try {
			if (entry == null) {
				PreparedStatement pstmt =
					con.getConnection().prepareStatement(
						sql,
						resultSetType,
						resultSetConcurrency);
				entry = new PreparedStatementCacheEntry();
				entry.setStatement(pstmt);
				entry.setKey(hashKey);

				preparedStmtCache.put(hashKey, entry);
			}
		} catch (SQLException e) {
			throw new PKRepositoryException(
				"Problem creating new statement:\n" + sql + "\n",
				e);
		}

		// Repeated calls with the same key return the same object. Callers share it and must set
		// every parameter before each execution.
		return entry.getStatement();
	}

	/**
	 * Entries order by last use, oldest first. getStatement refreshes the time.
	 */
	private static class PreparedStatementCacheEntry implements Comparable {
		public int compareTo(Object other) {
			PreparedStatementCacheEntry that = (PreparedStatementCacheEntry) other;
			if (lastUse < that.lastUse)
				return -1;
			else if (lastUse > that.lastUse) {
				return 1;
			}
			return 0;
		}

		private PreparedStatement pstmt;
		private String key;
		private long lastUse = System.currentTimeMillis();

		public PreparedStatement getStatement() {
			touch();

			return pstmt;
		}

		public void setStatement(PreparedStatement statement) {
			pstmt = statement;
		}

		public String getKey() {
			return key;
		}

		public void setKey(String newKey) {
			key = newKey;
		}

		public void touch() {
			lastUse = System.currentTimeMillis();
		}
	}

    /**
	 * Main for manual testing
	 */
	public static void main(String[] args) throws PelteRoException {
		Mobilizer.getInstance().initialize(args, 0);
		Configuration.bootstrap();
		Transaction trans =
			new Transaction(
				"jdbc:oracle:thin:@db.example:1521:virtmed1",
				"builduser",
				"PASSWORD_PLACEHOLDER");

		trans.start();
		ArrayList columns = new ArrayList();
		ArrayList data = new ArrayList();
		trans.executeQuery("select * from pkpersonnel", columns, data);
		trans.end();

		int numberofColumns = columns.size();
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < numberofColumns; i++) {
			out.append((String) columns.get(i)).append("\t");
		}
		out.append("\n");

		for (int j = 0; j < data.size(); j++) {
			HashMap h = (HashMap) data.get(j);
			for (int i = 0; i < numberofColumns; i++) {
				out.append(h.get(columns.get(i))).append("\t");
			}
			out.append("\n");
		}
		System.out.println(out);
	}


    static Class transactionClass;

    /**
     * Turns the checked lookup failure into an Error, so callers need no handler.
     */
    static Class classForName(java.lang.String className) {
        try {
			return java.lang.Class.forName(className);
        } catch (java.lang.ClassNotFoundException e) {
			throw new java.lang.NoClassDefFoundError(e.getMessage());
        }
    }
}
