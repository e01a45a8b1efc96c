package com.peltero.control;

import com.peltero.backenddatahandler.BERepository;
import com.peltero.central.Log;
import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoLoginException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.User;

/**
 * Login the caller and recorded the necessary associated information
 * in the log and session.
 * <p>
 * <b>Implementation Notes</b>
 * </p><p>
 * Records the following parameters on the current log.
 * <ol>
 * <li>User object via login name and password</li>
 *
 * Records the following parameters on the current session.
 * <ol>
 * <li>Backend data provider</li>
 *
 * Logs the following parameters to the current log.
 * <ol>
 * <li>User ID</li>
 * 
 * Checks the following parameters on the current session.
 * <ol>
 * <li>User has sufficient privileges to sync.</li>
 * <li>Is user enabled for the device type being used.</li>
 */
class AuthenticationLogin extends AuthenticationSegment
{
    /**
     * First login only. The log gets a user built from the request name and password before the
     * backend login, so failures are still logged against a user. After a successful login, that
     * user is replaced by the backend's user object.
     */
    protected void invoke(PKRequest request, AuthenticationDetails details)
        throws PelteRoException
    {
        Log log = details.log;
        SemanticStack ss = details.ss;
        SyncSession session = details.session;

        log.setUser(new User(details.userName, details.password, Mobilizer.getInstance().getDomain()));

        try
        {
            session.login(details.userName, details.password, Mobilizer.getInstance().getDomain(), ss);
            log.setUser(session.getUser());
        }
        catch(PelteRoLoginException e) {
            throw e;
        }
        catch(Exception e)
        {
            String msg = "Trouble connecting to backend during login: " + details.userName;
            log.error(null, "AuthenticationController", msg);
            throw new PelteRoLoginException(msg, e);
        }

        session.setBEData(BERepository.getInstance().createBEData(session));

        log.entry("UserID", String.valueOf(session.getUser().getId()));

        // The privilege check and the device type check run only after the backend data is set on
        // the session.
        if (!session.getUser().getHHPersonnel()) {
            // this transaction is denied 
            String err = "You do not have sufficient privileges to sync: " + details.userName;
            log.error(null, "AuthenticationController", err);
            throw new PelteRoLoginException(err);
        }

        // The user's device type preference must match the client platform
        if (!session.getClientType().getPlatform().getType().equals(
        session.getUser().getMergedPreferenceList().getStringPreference("DeviceType"))) {
            String err = "You are not set up to use a "
                        + session.getClientType().getPlatform().getType()
                        + " device.";
            log.error(null, "AuthenticationController", err);
            throw new PelteRoLoginException(err);
        }

        invokeNext(request, details);
    }
}
