/*
 * Runs the query from ReadHPL.sql, which takes no parameters, and turns each result row into one
 * Patient and one matching Account appended to the caller's lists. Instances come only through the
 * static creator, because the constructor is private.
 */
package com.peltero.wellogic;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.Account;
import com.peltero.datamodel.AccountList;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;
import com.peltero.utils.ConfigFile;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class SqlReadHpl extends SqlNugget {
    
    public static Creator creator = new Creator() {
        public SqlNugget createNugget() {
            return new SqlReadHpl();
        }
    };

    
    private SqlReadHpl() {
        super(new ConfigFile("ReadHPL.sql"));
    }
    
    public void getHPL(PatientList patList, AccountList accList) throws PelteRoException {
        String hplSql = getSql();
        Connection con = null;
        Statement  stmt = null;
        ResultSet  rs = null;
        try {
            try {
                con =  getConnection();
				stmt = con.createStatement() ;
            	rs   = stmt.executeQuery(hplSql) ; 
            	// Columns are read by position: 1 is the patient id, 2 the patient sync key, 3 the
            	// account id and 4 the account sync key; a SQL NULL id reads as 0.
            	while(rs.next()) {
            		long pat_id = rs.getLong(1);
            		String pat_key = rs.getString(2);
            		long acc_id = rs.getLong(3);
            		String acc_key = rs.getString(4);
            		Patient pat = new Patient();
            		pat.setId(pat_id);
            		pat.setSyncKey(pat_key);
					Account acc = new Account();
					acc.setId(acc_id);
					acc.setPatientId(pat_id);
					acc.setSyncKey(acc_key);
					// Each row adds a patient, so a patient linked to three accounts appears three
					// times in patList; nothing is deduplicated.
					patList.add(pat);
					accList.add(acc);
            	}
            } finally {
               // Runs on success and on failure. Any SQLException is rethrown wrapped in
               // PelteRoException.
               close(con,stmt,rs);
            }
        } catch (SQLException ex) {
            throw new PelteRoException(ex);
        }
    }

}
