/*
 * Stand-in for oracle.jdbc.pool.OracleConnectionCacheImpl, the connection
 * cache of old Oracle JDBC drivers that no served ojdbc holds any more. It
 * caches nothing: getConnection opens the URL (an Oracle one, or the H2
 * stand-in of the Wellogic database) through DriverManager. It does not extend
 * the driver's OracleDataSource, whose package the driver jar seals.
 */
package oracle.jdbc.pool;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class OracleConnectionCacheImpl {
    private String url, user, password;

    public void setURL(String url) {
        this.url = url;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Connection getConnection() throws SQLException {
        return DriverManager.getConnection(url, user, password);
    }
}
