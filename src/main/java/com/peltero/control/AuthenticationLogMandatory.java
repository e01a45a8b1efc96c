package com.peltero.control;

import com.peltero.central.PelteRoException;

/**
 * Required logging for an authentication.
 * <p>
 * <b>Implementation Notes</b>
 * </p><p>
 * Does not have any mandatory logging.
 */
class AuthenticationLogMandatory extends AuthenticationSegment
{
    /**
     * Only passes control on. It is in both the login and relogin pipelines, so entries added here
     * run for every authentication.
     */
    protected void invoke(PKRequest request, AuthenticationDetails details)
        throws PelteRoException
    {
        invokeNext(request, details);
    }
}
