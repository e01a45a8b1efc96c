package com.peltero.accessmodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.Login;

/**
 * With this interface it will be possible to authenticate a user against a
 * login record when they are logging on to the Patient Keeper system. 
 */
public interface LoginAccess {
    /**
     * The domain is passed separately from userID and password. Errors surface as the checked
     * PelteRoException.
     */
    public Login authenticate(String userID, String password,
                              String domain, SemanticStack filters)
        throws PelteRoException;
}
