/*
 * Checks that the sequence supplying ids for the charge transaction header value table will hand
 * out values above the largest id already stored, and recreates it if it will not. run reads the
 * current maximum SYNCREPOSITORYID, asks a database-specific SequenceRebuilder for the next
 * sequence value, and if that value is not greater, executes the rebuilder's drop and create
 * statements inside one transaction. The Oracle variant works on a native sequence; the SQL Server
 * variant keeps the counter as a row in a prefixed SEQUENCES table that a stored procedure reads.
 */
package com.peltero.repositoryupkeep.r6r6_1;

import com.peltero.central.Log;
import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.repository.Const;
import com.peltero.repository.PKDefinition;
import com.peltero.repository.PKPersistentObjectBase;
import com.peltero.repository.PKRepositoryException;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;
import com.peltero.repositoryobjects.PChargeTransactionHeaderValue;
import com.peltero.utils.Configuration;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * This class will rebuild the sequence of the charge transaction header value table
 * so that it starts beyond the highest id already in use.
 * 
 */
public class RebuildHeaderSequence {

    public RebuildHeaderSequence() {}

    public void run() throws PelteRoException {
        //NOTE: the configured DatabaseType must match the actual database, or this will fail.
        Session session = defaultLogin();
        Log log = session.getLog();

        SequenceRebuilder worker = null;

        // Oracle and its H2 stand-in (a DatabaseOracle) take the Oracle path, any other the SQL Server path.
        if (com.peltero.repository.Database.getInstance() instanceof com.peltero.repository.DatabaseOracle) {
            worker = new OracleRebuilder();
        } else {
            worker = new SqlServerRebuilder();
        }

        Transaction trans = null;
        try {

            trans = TransactionPool.getInstance().getTransaction();
            trans.start();

            PChargeTransactionHeaderValue persistObj =
                new PChargeTransactionHeaderValue();

            // Setting the SYNCREPOSITORYID field with match type MAX makes getUnaryField return
            // the maximum of that column, or null when the table has no rows.
            persistObj.setSyncRepositoryId(0l);
            persistObj.setMatchType("SYNCREPOSITORYID",
                                    Const.MAX);

            Long maxId =
                (Long)PKPersistentObjectBase.getUnaryField(trans,
                                                                persistObj,
                                                                new Vector());
            // An empty table needs no rebuild; returning here leaves trans set, so the finally
            // block aborts it and the final Done line is not logged.
            if (null == maxId) {
                log.debugln(Log.UNKNOWN, 2,
                            "Nothing in the ctheadervalue table.  done. ");
                return;
            }
            log.debugln(Log.UNKNOWN, 2, "Found max syncrepositoryid: " +
                        maxId.longValue());

            PKDefinition def = persistObj.getDefinition();
            // On Oracle this draws a real value from the sequence; on SQL Server the stored
            // procedure runs in a separate transaction that commits on its own.
            long nextval = worker.getNextVal(trans, def);

            log.debugln(Log.UNKNOWN, 2,
                        "Next sequence value is: " + nextval);

            // Example: with a maximum id of 5000, a next value of 5001 passes, while 4800 or 5000
            // triggers a rebuild that restarts the sequence at 6000.
            if (nextval > maxId) {
                log.debugln(Log.UNKNOWN, 2,
                            "Sequence is valid, nothing to rebuild."); // its good 
            } else {
                // drop the sequence and create it again, starting beyond the current maximum id
                String stmtSql = worker.dropSequence(trans, def);
                log.debugln(Log.UNKNOWN, 2, "About to execute: " + stmtSql);
                trans.getStatement().executeUpdate(stmtSql);

                // Starting 1000 past the maximum leaves a gap above every existing id.
                stmtSql = worker.createSequence(trans, def, maxId + 1000);
                log.debugln(Log.UNKNOWN, 2, "About to execute: " + stmtSql);
                trans.getStatement().executeUpdate(stmtSql);

            }

            // commit

            trans.end();
            trans = null;

        } catch (SQLException e) {
            e.printStackTrace();
            throw new PelteRoException("Error rebuilding sequence: " +
                                             e.getMessage(), e);
        } finally {
            if (null != trans)
                trans.abort();
        }
        log.debugln(Log.UNKNOWN, 2, "Done");
    }

    /**
     * Each implementation reports the current next value and returns, but does not execute, the
     * SQL that drops the sequence and the SQL that recreates it at a given start.
     */
    static interface SequenceRebuilder {
        long getNextVal(Transaction trans,
                        PKDefinition def) throws SQLException,
                                                 PKRepositoryException;

        String dropSequence(Transaction trans,
                            PKDefinition def);

        String createSequence(Transaction trans, PKDefinition def,
                              long start) throws SQLException;
    }

    //************************************************************************************
    //                          SQL Server
    //************************************************************************************
    static class SqlServerRebuilder implements SequenceRebuilder {
        public SqlServerRebuilder() {}

        /**
         * Replaces the trans parameter with a fresh pooled transaction and calls the stored
         * procedure named SP_ plus the sequence table name, passing the sequence name. That read
         * is committed separately from run's transaction, and only the first column of the first
         * row is used.
         */
        public long getNextVal(Transaction trans,
                               PKDefinition def) throws SQLException,
                                                        PKRepositoryException {
            trans = null;
            ResultSet rs = null;

            try {
                trans = TransactionPool.getInstance().getTransaction();
                trans.start();
                String sql =
                    "exec SP_" + getSequenceTableName() + " " + def.getSequenceName(); // just a stored proc
                rs = trans.getStatement().executeQuery(sql);
                rs.next();

                long rep_id = rs.getLong(1);
                trans.commit();
                trans.end();
                trans = null;

                return rep_id;
            } finally {
                // The nested finally closes the result set even when abort throws.
                try {
                    if (null != trans) {
                        trans.abort();
                    }
                } finally {
                    if (null != rs && null != rs.getStatement()) {
                        rs.close();
                    }
                }
            }
        }

        /**
         * Removes the row that holds this sequence's counter; createSequence then reinserts it
         * with the new start value.
         */
        public String dropSequence(Transaction trans, PKDefinition def) {
            return "DELETE FROM " + getSequenceTableName() +
                " WHERE table_name = " + "'" + def.getSequenceName() + "' ";
        }

        public String createSequence(Transaction trans, PKDefinition def,
                                     long start) throws SQLException {
            return "INSERT INTO " + getSequenceTableName() +
                " (table_name, value) " + " VALUES ( '" +
                def.getSequenceName() + "' , " + start + " ) ";
        }

        /**
         * The table name is the configured DatabasePrefix followed by SEQUENCES, and it is also
         * used in the stored procedure name.
         */
        private String getSequenceTableName() {
            return Configuration.DatabasePrefix.getValue() + "SEQUENCES";
        }

    }

    //************************************************************************************
    //                          ORACLE
    //************************************************************************************
    static class OracleRebuilder implements SequenceRebuilder {

        public OracleRebuilder() {}

        /**
         * Uses run's own transaction; selecting nextval from DUAL advances the sequence by one
         * increment as a side effect.
         */
        public long getNextVal(Transaction trans,
                               PKDefinition def) throws PKRepositoryException,
                                                        SQLException {

            String sql =
                "select " + def.getSequenceName() + ".nextval from DUAL";
            PreparedStatement pstmt = null;
            ResultSet rs = null;
            try {
                pstmt = trans.getPreparedStatement(sql);
                rs = pstmt.executeQuery();
                rs.next();
                return rs.getLong(1);
            } finally {
                if (null != rs && null != rs.getStatement()) {
                    rs.close();
                }
            }
        }

        public String dropSequence(Transaction trans, PKDefinition def) {
            return "drop sequence " + def.getSequenceName();
        }

        /**
         * Keeps the definition's increment, so only the start changes; for example, a start of
         * 6000 with increment 1 yields create sequence NAME increment by 1 start with 6000.
         */
        public String createSequence(Transaction trans, PKDefinition def,
                                     long start) {
            return "create sequence " + def.getSequenceName() +
                " increment by " + def.getSequenceIncrement() +
                " start with " + start;
        }
    }

    /**
     * The domain here comes from Mobilizer rather than from a Configuration setting.
     */
    private Session defaultLogin() throws PelteRoException {
        String user = Configuration.SetupAdminUser.getValue();
        String password = Configuration.SetupAdminPassword.getValue();
        String domain = Mobilizer.getInstance().getDomain();

        Session session = Mobilizer.getInstance().createSession(user);
        session.login(user, password, domain, session.getLog().getStack());
        session.getLog().setUser(session.getUser());
        session.setType("RebuildHeaderSequence");

        return session;
    }

    /**
     * Only PelteRoException is caught; run has already wrapped any SQL errors in it.
     */
    public static void main(String[] args) {
        try {
            Mobilizer.getInstance().initialize(args,
                                               16405L);
            new RebuildHeaderSequence().run();
        } catch (PelteRoException e) {
            Log.systemDebugln("Error rebuilding header sequence: " +
                              e.getMessage());
            e.printStackTrace();
        }
    }

}
