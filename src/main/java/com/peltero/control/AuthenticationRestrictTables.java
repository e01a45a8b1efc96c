package com.peltero.control;

import com.peltero.central.PelteRoException;

/**
 * Reads the restrict tables list from the request.
 * <p>
 * <b>Implementation Notes</b>
 *
 * Records the following parameters from the front end on the current
 * session:
 * <ol>
 * <li>Restrict tables list</li>
 *
 * @see com.peltero.control.SyncSession#setSyncTables
 */

public class AuthenticationRestrictTables extends AuthenticationSegment
{
    /**
     * Passes the request's list straight to the session, with no defaulting or checks here.
     */
    protected void invoke(PKRequest request, AuthenticationDetails details)
        throws PelteRoException
    {
        SyncSession session = details.session;
        session.setSyncTables(request.getRestrictTables());

        invokeNext(request, details);
    }
}
