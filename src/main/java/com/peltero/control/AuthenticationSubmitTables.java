package com.peltero.control;

import com.peltero.central.PelteRoException;

/**
 * Reads the submit tables list from the request.
 * <p>
 * <b>Implementation Notes</b>
 *
 * Records the following parameters from the front end on the current
 * session:
 * <ol>
 * <li>Submit tables list</li>
 *
 * @see com.peltero.control.SyncSession#setSubmitTables
 */
public class AuthenticationSubmitTables extends AuthenticationSegment
{
    /**
     * Passes the request's list straight to the session, with no defaulting or checks here.
     */
    protected void invoke(PKRequest request, AuthenticationDetails details)
        throws PelteRoException
    {
        details.session.setSubmitTables(request.getSubmitTables());

        invokeNext(request, details);
    }
}
