package com.peltero.control;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.User;

/**
 * Relogin the caller with the user object from the prior login.
 */
class AuthenticationRelogin extends AuthenticationSegment
{
    /**
     * Relogin pipeline only. It reuses the user already on the session, so there is no password
     * check against the backend and no backend data setup here.
     */
    protected void invoke(PKRequest request, AuthenticationDetails details)
        throws PelteRoException
    {
        Session session = details.session;
        User user = session.getUser();
        session.login(user);

        invokeNext(request, details);
    }
}
