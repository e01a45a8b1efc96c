/*
 * Wraps one JDBC connection opened with auto-commit off. The wrapper gets a sequence number from a
 * static counter and tracks its use count and last-use time, and isExpired compares these against
 * a caller's limits.
 */
package com.peltero.repository;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

class PKConnection {
    private Connection con;
    private long last = System.currentTimeMillis();
    private int count;

    /**
     * Next number to hand out; the first wrapper created gets 1.
     */
    private static long classTransactionId = 1;
    private long transactionId = 0;

    private PKConnection(Connection con) {
	transactionId = classTransactionId++;
	this.con = con;
    }

    public static PKConnection newConnection(String store, String user, String password) throws PKRepositoryException {
	try {
	    // The returned class is discarded; the call only resolves the configured driver class
	    // before DriverManager opens the connection.
	    Database.getInstance().driverClass();
	    Connection con = DriverManager.getConnection(store, user, password);
	    con.setAutoCommit(false); // don't allow autocommit
	    return new PKConnection(con);
	} catch (SQLException e) {
	    throw new PKRepositoryException("newConnection", e);
	}
    }

    /**
     * Each use adds one to the count and restarts the idle clock.
     */
    public void touch() {
	count++;
	last = System.currentTimeMillis();
    }

    public int getCount() {
	return count;
    }

    public long getLast() {
	return last;
    }

    public Connection getConnection() {
	return con;
    }

    public long getTransactionId() {
	return transactionId;
    }

    public boolean isExpired(int maxUse, long maxLife) {
	// The comparison is strict: with maxUse 100 the wrapper expires at count 101. It also expires
	// once more than maxLife milliseconds have passed since the last touch.
	if (count > maxUse) {
	    return true;
	}
	if (System.currentTimeMillis() - last > maxLife) {
	    return true;
	}
	return false;
    }

    public String toString() {
	return "PKConnection: count:" + getCount() + "  last:" + getLast() + "  transactionId:" + transactionId;
    }
}
