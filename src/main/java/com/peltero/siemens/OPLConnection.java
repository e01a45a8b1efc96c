package com.peltero.siemens;

import com.peltero.central.PelteRoException;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * One OpenLink stack connection, as named by entry i of the Siemens.OpenLink* settings: the remote
 * host and port, the local address and port to bind, and the default user. SPRProcessor opens a
 * socket with these values for each round; the pool hands a connection to one caller at a time
 * until end() gives it back.
 */
public class OPLConnection {

    private final OPLConnectionPool pool;
    private final String hostname;
    private final int remotePort;
    private final InetAddress localInetAddr;
    private final int localPort;
    private final String defaultUsername;
    private final String defaultPassword;

    private String username;
    private String password;

    /** True while a caller holds this connection. */
    boolean inUse = false;

    OPLConnection(OPLConnectionPool pool, String hostname, int remotePort, String localIPAddress,
                  int localPort, String username, String password) throws PelteRoException {
        this.pool = pool;
        this.hostname = hostname;
        this.remotePort = remotePort;
        try {
            this.localInetAddr = InetAddress.getByName(localIPAddress);
        } catch (UnknownHostException e) {
            throw new PelteRoException(e);
        }
        this.localPort = localPort;
        this.defaultUsername = username;
        this.defaultPassword = password;
        rollBackToDefaultUsers();
    }

    public String getHostname() {
        return hostname;
    }

    public int getRemotePort() {
        return remotePort;
    }

    public InetAddress getLocalInetAddr() {
        return localInetAddr;
    }

    public int getLocalPort() {
        return localPort;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Puts the configured user of this connection back in place of a login's credentials.
     */
    public void rollBackToDefaultUsers() {
        username = defaultUsername;
        password = defaultPassword;
    }

    /**
     * The logon command sent to the stack before each request.
     */
    public String getStackMessage() {
        return "IDE LOGON " + username + " " + password;
    }

    /**
     * The logon command with the password masked, for messages and logs.
     */
    public String getStackMessageNoPassword() {
        return "IDE LOGON " + username + " ********";
    }

    /**
     * Gives the connection back to the pool. Calling it again does nothing.
     */
    public void end() {
        pool.release(this);
    }

    /**
     * Closes the streams and socket of a round; each close is guarded on its own.
     */
    public void cleanupConnection(InputStream in, OutputStream out, Socket soc) {
        try {
            if (in != null) in.close();
        } catch (Exception e) {
            System.err.println("Error closing the InputStream " + this);
        }
        try {
            if (out != null) out.close();
        } catch (Exception e) {
            System.err.println("Error closing the OutputStream " + this);
        }
        try {
            if (soc != null) soc.close();
        } catch (Exception e) {
            System.err.println("Error closing the Socket " + this);
        }
    }

    public String toString() {
        return hostname + ":" + remotePort + " local " + localInetAddr + ":" + localPort + " user " + username;
    }
}
