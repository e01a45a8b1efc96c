/*
 * Rewrites a user's credentials in place before login. It cuts a "multiauth-" prefix from the user
 * name and password, picks a status from which of the two carried the prefix, and finally lets a
 * "fail-" user name override everything with an error.
 */
package demo.security;

import com.peltero.datamodel.IUser;
import com.peltero.security.IMultiAuth;

/**
 * Strips the "multiauth-" prefix from the supplied credentials and sets the
 * login status accordingly; a user name starting with "fail-" is always denied.
 */
public class MultiAuthTemplate implements IMultiAuth {
    @Override
    public void intercept(IUser user) {
        String authUsername = user.getAuthUser();
        String authPassword = user.getAuthPassword();
        String username = null;
        String password = null;

        if (authUsername.startsWith("multiauth-") ) {
           // 10 is the length of "multiauth-", so "multiauth-bob" becomes "bob".
           username = authUsername.substring(10);
           user.setUserName(username);
        }
        if (authPassword.startsWith("multiauth-") ) {
            password = authPassword.substring(10);
            user.setPassword(password);
        }
        // A prefixed password without a prefixed user name falls to the last branch and counts as
        // ignored, not as failed.
        if(username != null && password != null) {
            user.setStatus("Success");
            user.setStatusDescription("Multi-Auth Login Successful");
        } else if(username != null) {
            user.setStatus("InvalidPassword");
            user.setStatusDescription("Wrong Password In MultiAuth");
        } else {
            user.setStatus("Success");
            user.setStatusDescription("MultiAuth Ignored");
        }
        // This check runs last so that it overrides any status set above. 5 is the length of
        // "fail-", so "fail-ann" sets the user name to "ann".
        if(authUsername.startsWith("fail-") ) {
            username = authUsername.substring(5);
            user.setUserName(username);
            user.setStatus("Error");
            user.setStatusDescription("MultiAuth Access Denied");
        }
    }
}
