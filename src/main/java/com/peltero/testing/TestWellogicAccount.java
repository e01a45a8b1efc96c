/*
 * Logs in to a backend named on the command line, reads account data for the account ids listed
 * after the credentials, then logs out. The connection settings are the static url, username,
 * password and domain fields inherited from TestBackend.
 */
package com.peltero.testing;

import java.util.ArrayList;

public class TestWellogicAccount extends TestBackend
{
    static void printUsageAndExit()
    {
        System.err.println("Usage:\n  java com.peltero.testing.TestWellogicAccount http://server:port <username> <password> [<accountid> ...]\n");
        System.exit(-1);
    }

    public static void main(String[] args)
    {
        // More than three arguments are required, so at least one account id must follow the url,
        // username and password; /PK/receiveRequest is appended to the given base.
        if (args.length > 3) {
            url = args[0] + "/PK/receiveRequest";
            username = args[1];
            password = args[2];
        } else {
            printUsageAndExit();
        }

        System.out.println("Starting with:\n   url="+url+"\n");
        try {
            BackendConnection con = new BackendConnection(url);
            con.securityLogin(username, password, domain);

            ArrayList accountIds = new ArrayList();
            for (int i = 3; i < args.length; i++) {
                accountIds.add(args[i]);
            }

            con.readAccountData(accountIds);
            con.securityLogout();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
