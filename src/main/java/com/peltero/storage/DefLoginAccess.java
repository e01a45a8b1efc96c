package com.peltero.storage;

import com.peltero.accessmodel.LoginAccess;
import com.peltero.backenddatahandler.BEData;
import com.peltero.backenddatahandler.BERepository;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoLoginException;
import com.peltero.central.PelteRoPasswordException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.Login;
import com.peltero.datamodel.Status;
import com.peltero.datamodel.User;
import com.peltero.security.MultiAuth;

/** The default concrete login access class
 **/
public class DefLoginAccess extends DefAccessBase implements LoginAccess {

    public DefLoginAccess(Session session) {
        super(session);
    }

    /**
     * Authenticate a user using the given login information.
     * @param userName String user name
     * @param password String password (clear text)
     * @param dom String domain id
     * @return Login for the authenticated user.
     * @pre is called when person initially tries to log into PK
     */
    public Login authenticate(String userName, String password, String dom, SemanticStack semanticStack)
            throws PelteRoException {
        // log into the backend and return login. Throws login exception on error
        User user = new User(userName, password, dom);
        // The backend is created outside the try, so a failure here propagates as thrown rather
        // than being wrapped as a login exception.
        BEData backend = BERepository.getInstance().createBEData(super.session);
        Status stat = null;
        try {
            // MultiAuth runs first, then the backend status check. An exception from either is
            // handled by the catches below.
            MultiAuth.authenticate(user);
            stat = backend.getAuthenticationStatus(user, semanticStack);
        } catch (PelteRoPasswordException e) {
            // Password and login exceptions are rethrown unchanged so callers can tell them apart
            // from the generic wrap below.
            throw e;
        } catch (PelteRoLoginException e) {
            throw e;
        } catch (Exception e) {
            // The User carries the clear-text password, so it is stripped from the exception text
            // before that text is printed or placed in the new exception.
            String cleaned = BERepository.getInstance().removePassword(e.toString(), user);
            System.out.println(cleaned);
            throw new PelteRoLoginException(
                    "Trouble connecting to server or process:\n" + cleaned);
        }
        // check the login status
        if (stat.isSuccess()) {
            // Reached only when neither check threw and the backend status reports success.
            return new Login(user);
        } else {
            throw new PelteRoLoginException(stat.getDescription());
        }
    }

}
