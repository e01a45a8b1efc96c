/*
 * Holds one SQL text, read from a configuration value or a file, and gives subclasses a connection
 * and an ordered close helper. Factory builds a fresh nugget through the Creator registered for a
 * class, and returns null instead of a nugget whose SQL is missing.
 */
package com.peltero.wellogic;

import com.peltero.central.PelteRoException;
import com.peltero.utils.Configuration;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;

public class SqlNugget {
   
    public static class Factory {
        public HashMap map = new HashMap();
        public Factory() {
        }
        /**
         * Each call makes a new nugget, even for the same class.
         */
        public SqlNugget createNugget(Class cls) {
            Creator creator = (Creator)map.get(cls);
            SqlNugget nugget = creator.createNugget();
            if (nugget.isConfigured())
                return nugget;
            return null;
        }
        public void registerNugget(Class cls, Creator creator) {
            map.put(cls,creator);
        }
    }
    public static interface Creator {
        public SqlNugget createNugget();
    }
       
    
    private String sql = null;
    
    /**
     * Blank text counts as absent and leaves sql null; other text is kept untrimmed.
     */
    public SqlNugget(Configuration.DefaultString prop) {
        sql = prop.getValue();
        if (sql!=null && sql.trim().equals(""))
            sql = null;
    }
    /**
     * Lines are rejoined with "\n" and then trimmed; an empty file or an IOException leaves sql
     * null.
     */
    public SqlNugget(File file) {
        try {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            StringBuffer buf = new StringBuffer();
            String line = null;
            while ((line=reader.readLine())!=null) {
                if (buf.length()>0)
                    buf.append("\n");
                buf.append(line);
            }
            reader.close();
            sql = buf.toString().trim();
            if (sql.equals(""))
                sql=null;
        } catch (IOException ex) {
            sql = null;
        }
    }

    public boolean isConfigured() {
        return sql!=null;
    }
    public String getSql() {
        return sql;
    }
    
    /**
     * Nested finally blocks still close the statement and the connection if an earlier close
     * throws; the last exception thrown is the one that propagates.
     */
    protected void close(Connection con, Statement stmt, ResultSet rs) throws SQLException {
        try {
            if (rs!=null) rs.close();
        } finally {
            try {
                if (stmt!=null) stmt.close();
            } finally {
                if (con!=null) con.close();
            }          
        }
    }
    protected Connection getConnection () throws PelteRoException
    {
            return WellogicJDBCAdaptorForSubmission.getCachedConnection();
    }
}
