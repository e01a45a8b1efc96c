/*
 * Stand-in for oracle.jdbc.pool.OracleConnectionCacheImpl, the connection
 * cache of old Oracle JDBC drivers that no served ojdbc holds any more. It is
 * the driver's OracleDataSource (setURL, setUser, setPassword, getConnection)
 * and caches nothing itself.
 */
package oracle.jdbc.pool;

import java.sql.SQLException;

public class OracleConnectionCacheImpl extends OracleDataSource {
    public OracleConnectionCacheImpl() throws SQLException {
        super();
    }
}
