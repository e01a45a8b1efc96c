package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

public interface PkLoginAccess {
    /**
     * The password and raw device id are plain Strings, and every checked failure arrives as
     * PelteRoException.
     */
    public PkLogin authenticate(String userName, String sPassword, String sessionDomain, PkContext pkicontext) throws PelteRoException;
}
