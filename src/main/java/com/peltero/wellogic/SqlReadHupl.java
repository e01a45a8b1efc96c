/*
 * Uses the same row mapping as the HPL reader but for one personnel member. The query from
 * ReadHUPL.sql takes the personnel id as its bind parameter, and every returned row yields a
 * Patient plus an Account tied to it by patient id.
 */
package com.peltero.wellogic;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.datamodel.Account;
import com.peltero.datamodel.AccountList;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;
import com.peltero.utils.ConfigFile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class SqlReadHupl extends SqlNugget {
    
    public static Creator creator = new Creator() {
        public SqlNugget createNugget() {
            return new SqlReadHupl();
        }
    };

    
    private SqlReadHupl() {
        super(new ConfigFile("ReadHUPL.sql"));
    }
    
    public void getHupl(long prsnlId, PatientList patList, AccountList accList) throws PelteRoException {
        Connection con = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            try {
				con = getConnection();				
                stmt = con.prepareStatement(getSql());	
				// The id is bound as text, so 42 is sent as "42" to the query's first placeholder.
				stmt.setString(1, String.valueOf(prsnlId));             
				rs = stmt.executeQuery();				
				// Exceptions from building patients and accounts pass through unwrapped, since
				// only SQLException is caught below.
				getResults(rs, patList, accList);	
			} finally {
				close(con, stmt, rs);
			}
        } catch (SQLException ex) {
            throw new PelteRoException(ex);
        }      

    }
        
	/**
	 * Appends rows in result order and leaves earlier list contents in place; a result with no
	 * rows changes nothing.
	 */
	private void getResults(ResultSet rs, PatientList patList, AccountList accList) 
		throws SQLException, PelteRoInvalidIdException, PelteRoIllegalArgumentException {
		  while(rs.next()){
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
				patList.add(pat);
				accList.add(acc);
			}
	}
}
