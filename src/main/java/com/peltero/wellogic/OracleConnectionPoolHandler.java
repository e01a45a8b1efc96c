package com.peltero.wellogic;

import com.peltero.central.PelteRoException;

import oracle.jdbc.pool.OracleConnectionCacheImpl;

/**
 * This class is to handle Oracle connections with connection pooling.
 *
 */
public class OracleConnectionPoolHandler {

     /**
     * A single instance of this class
     */ 
     private static volatile OracleConnectionPoolHandler instance = null;

     /**
     * Pool of connections to the Oracle database
     */
     private static OracleConnectionCacheImpl datasource = null;

     /**
     * A private constructor that creates a connection pool. Because this is a 
     * singleton class, the constructor is declared private.
     * 
     * @throws PelteRoException if any errors occur
     */
     private OracleConnectionPoolHandler()  throws PelteRoException
     {
          try { 
               Class.forName("oracle.jdbc.driver.OracleDriver");
          
               datasource = new OracleConnectionCacheImpl();

               datasource.setURL(WellogicBackend.WellogicDatabaseDataSource.getValue());
               datasource.setUser(WellogicBackend.WellogicDatabaseSchema.getValue());
               datasource.setPassword(WellogicBackend.WellogicDatabasePassword.getValue());
          }
          catch(Exception e) {
               throw new PelteRoException("Exception occured while creating connection pool.", e);
         }
     }

     /**
     * Returns a single instance of the Oracle Connection pool that was created
     * 
     * @return a connection pool for Oracle databases
     * @throws PelteRoException if any errors occur 
     */
     public static OracleConnectionCacheImpl getDataSource() throws PelteRoException
     {
          if (instance == null) {
               synchronized (OracleConnectionPoolHandler.class) {
                    if (instance == null) { 
                         instance = new OracleConnectionPoolHandler();
                    }
               }
          }

          return datasource;
     }
}
