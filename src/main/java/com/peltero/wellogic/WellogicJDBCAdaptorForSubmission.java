/*
 * Runs stored procedure POP2 with an account id, a personnel id, a relationship type id and a
 * delete flag over a pooled connection, and commits on success. getCachedConnection turns
 * auto-commit off, so callStoredProcedure must commit itself. It closes the statement and then the
 * connection even when execution fails. main initializes the Mobilizer before making one call.
 */
package com.peltero.wellogic;

import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoException;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * This is a sample class to call a stored procedure.
 */
public class WellogicJDBCAdaptorForSubmission {

  public static void callStoredProcedure(long accountId,long prsnlId,long relationshipTypeId,boolean isDelete) throws PelteRoException {
    Connection con = getCachedConnection();
    String command = "{call POP2(?,?,?,?)}";
    CallableStatement callStmt = null;
    try {
      callStmt = con.prepareCall(command);
      callStmt.setLong(1,accountId);
      callStmt.setLong(2,prsnlId);
      callStmt.setLong(3,relationshipTypeId);
      // The flag is sent as a number: 1 for delete, 0 otherwise.
      callStmt.setLong(4,isDelete?1:0);
      callStmt.execute();
      // Auto-commit is off on this connection, so without this commit the procedure's changes are
      // not committed.
      con.commit();
    } catch (SQLException e) {
      throw new PelteRoException("error executing the stored procedure.."+"accountId:"+accountId+" prsnlId:"+prsnlId+" relationshipTypeId:"+relationshipTypeId+
          "isDelete:"+isDelete+"e.getErrorCode() :"+e.getErrorCode()+"e.getSQLState() :"+e.getSQLState()
          ,e);
    } finally {
      try {
        try {
          if(callStmt != null) callStmt.close();
        } finally {
          if(con != null && !con.isClosed()) con.close();
        }
      } catch (SQLException e) {
       // This exception is thrown from finally, so it replaces any exception already propagating
       // from the try block.
       throw new PelteRoException("Error closing the connection.."+"accountId:"+accountId+" prsnlId:"+prsnlId+" relationshipTypeId:"+relationshipTypeId+
          "isDelete:"+isDelete+"e.getErrorCode() :"+e.getErrorCode()+"e.getSQLState() :"+e.getSQLState()
          ,e);
      }
    }
  }

  /**
   * Gets a pooled connection with auto-commit switched off.
   */
  public static Connection getCachedConnection() throws PelteRoException {
    try {
      Connection con =OracleConnectionPoolHandler.getDataSource().getConnection();
      con.setAutoCommit(false);
      return con;
    } catch (SQLException e) {
      throw new PelteRoException("error getting connection..",e);
    }
  }


  public static void main(String[] args) {
    long accountId=1755;
    long prsnlId = 336;
    long relTypeId = 758;
    try {
      Mobilizer.getInstance().initialize(args);
      WellogicJDBCAdaptorForSubmission.callStoredProcedure(accountId, prsnlId, relTypeId, false);
    } catch (PelteRoException e) {
      e.printStackTrace();
    }
  }
}
