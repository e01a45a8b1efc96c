package com.peltero.central;

/**
 * Interface for class that can bear the responsibility for creation of a session of a particular type.
 *
 */
public interface SessionFactory {
    /**
     * SessionManager passes its log-to-table flag and the caller's username unchanged.
     */
    public Session createSession (boolean sessionLogToTable, String username) throws PelteRoException;
}
