package com.peltero.control;

import com.peltero.central.Log;
import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.utils.Configuration;

/**
 * Optional verbose logging for an authentication.
 * <p>
 * <b>Implementation Notes</b>
 * </p><p>
 * The log entries are for issues that can only be debugged by a developer.
 * Log actions that are needed to record the running condition of a system
 * by an operator need to be done in {@link AuthenticationLogMandatory}.
 */
class AuthenticationLogVerbose extends AuthenticationSegment
{
    
    /**
     * Only the first-login pipeline includes this segment; a relogin skips these entries.
     */
    protected void invoke(PKRequest request, AuthenticationDetails details)
        throws PelteRoException
    {
        SemanticStack ss = details.ss;
        SemanticStack ssPointer = ss.start("Logging Details");
        logDetails(request, details);
        ssPointer.end();

        invokeNext(request, details);
    }

    private void logDetails(PKRequest request, AuthenticationDetails details)
        throws PelteRoException
    {
        SyncSession session = details.session;
        Log log = details.log;

        // Set all the important logging fields
        log.entry("Mobilizer Version", "MOBILIZER_2_4_6-20051101_2: 110531");

        log.entry("Login", details.userName);

        String userDomain = Mobilizer.getInstance().getDomain();

        String version = session.getProtocolVersion();
        log.entry("Mobilizer Protocol Version", version);
        log.entry("Backend URL", Configuration.BackendUrl.getValue());

        log.entry("Domain", userDomain);
        log.entry("Persistent URL ",log.getPersistentUrl());
        log.entry("Persistent Schema",log.getPersistentSchema());
        String isEmulator = request.getEmulator();
        log.entry("Is this a emulator session",isEmulator);
        log.entry("Log Level", String.valueOf(Log.getDebugLevel()));
        
        log.entry("Log Request/Response", String.valueOf(Configuration.BackendTransportLogRequestResponse.getValue()));

        String syncType = log.getType();
        // The previous session is looked up by sync type and by the user name set on the log in
        // AuthenticationIdentify.
        String previousLogin = Log.getPreviousSession(syncType, log.getUserName());
        log.entry("Previous Login", previousLogin);
        log.debugln(Log.CONTROL, 5, "Processing the authentication request... for user  "
                     + details.userName);
        log.debugln(Log.CONTROL, 2, "AuthenticationController: SyncID = " + session.getSyncId());
    }

}
