package com.peltero.siemens;

import com.peltero.central.PelteRoException;

import java.util.ArrayList;
import java.util.List;

/**
 * The OpenLink connections named by the Siemens.OpenLink* settings, which are read one-to-one:
 * OpenLinkHosts, OpenLinkPorts, OpenLinkLocalIPAddress, OpenLinkLocalPorts, OpenLinkUserName and
 * OpenLinkPassword. Each connection binds a fixed local port, so it serves one caller at a time.
 */
public class OPLConnectionPool {

    private static OPLConnectionPool instance = null;

    private final List connections = new ArrayList();

    private OPLConnectionPool() throws PelteRoException {
        String[] hosts = SiemensBackend.OpenLinkHosts.getValue();
        long[] ports = SiemensBackend.OpenLinkPorts.getValue();
        String[] localAddresses = SiemensBackend.OpenLinkLocalIPAddress.getValue();
        long[] localPorts = SiemensBackend.OpenLinkLocalPorts.getValue();
        String[] usernames = SiemensBackend.OpenLinkUserName.getValue();
        String[] passwords = SiemensBackend.OpenLinkPassword.getValue();
        if (ports.length != hosts.length || localAddresses.length != hosts.length
                || localPorts.length != hosts.length || usernames.length != hosts.length
                || passwords.length != hosts.length) {
            throw new PelteRoException("Siemens.OpenLink* settings must have one entry per host");
        }
        for (int i = 0; i < hosts.length; i++) {
            connections.add(new OPLConnection(this, hosts[i], (int) ports[i], localAddresses[i],
                    (int) localPorts[i], usernames[i], passwords[i]));
        }
    }

    public static synchronized OPLConnectionPool getInstance() throws PelteRoException {
        if (instance == null) {
            instance = new OPLConnectionPool();
        }
        return instance;
    }

    /**
     * Waits until a connection is free and hands it out; the caller gives it back with end().
     */
    public synchronized OPLConnection getConnection() throws PelteRoException {
        if (connections.size() == 0) {
            throw new PelteRoException("No OpenLink connections configured");
        }
        while (true) {
            for (int i = 0; i < connections.size(); i++) {
                OPLConnection conn = (OPLConnection) connections.get(i);
                if (!conn.inUse) {
                    conn.inUse = true;
                    return conn;
                }
            }
            try {
                wait();
            } catch (InterruptedException e) {
                throw new PelteRoException(e);
            }
        }
    }

    synchronized void release(OPLConnection conn) {
        if (conn.inUse) {
            conn.inUse = false;
            notifyAll();
        }
    }
}
