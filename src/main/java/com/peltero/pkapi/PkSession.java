package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

/**
 * Session implementation controls PelteRo session authentication.
 */
public interface PkSession {

    /**
     * Logs the specified user into the PelteRo system.
     *
     * @param userName - The user's login name.
     * @param password - The user's password.
     * @param domain - The user's login domain.
     */
    public void login(String userName, String password, String domain, PkContext context) throws PelteRoException;

    /**
     * Ends the session opened by login(). Unlike login, it takes no PkContext.
     */
    public void logout() throws PelteRoException;

    /**
     * Returns the user logged into this session.
     *
     * @return The logged-in user.
     */
    public PkUser getUser() throws PelteRoException;
}
