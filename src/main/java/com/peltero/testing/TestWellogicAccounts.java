/*
 * Reads all account ids from the backend and requests their account data in batches of up to 1000.
 * run logs in, extracts every AccountId from the readHpl response with Parser, and sends each
 * batch through call. When a batch is rejected, callOne resends its ids one at a time to report
 * which ones the backend refuses.
 */
package com.peltero.testing;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class TestWellogicAccounts extends TestBackend
{
    static void printUsageAndExit()
    {
        System.err.println("Usage:\n  java com.peltero.testing.TestWellogicAccounts <url> <username> <password>\n");
        System.exit(-1);
    }

    /**
     * Returns false only for BadStatusException; an IOException still propagates to run, where it
     * ends the loop.
     */
    public boolean call(BackendConnection con, ArrayList ids)
        throws java.io.IOException
    {
        try {
            con.readAccountData(ids);
            return true;
        } catch (BadStatusException ex) {
            return false;
        }
    }

    public void callOne(BackendConnection con, ArrayList ids)
        throws java.io.IOException
    {
        Iterator iter = ids.iterator();
        while (iter.hasNext()) {
            Object id = iter.next();
            ArrayList one = new ArrayList();
            one.add(id);
            if (! call(con, one)) {
                System.out.println("Account id is bad:"+id);
            }
        }
    }

    public void run()
    {
        try {
            BackendConnection con = new BackendConnection(url);
            con.securityLogin(username, password, domain);
            String accounts = con.readHpl();

            Parser p = new Parser("AccountId", accounts);
            ArrayList ids = new ArrayList();
            Iterator iter = p.iterator();
            while (iter.hasNext()) {
                ids.add(iter.next());
                // Keeps adding until the batch holds 1000 ids or the last id is reached: 2500 ids
                // give batches of 1000, 1000 and 500, and an empty list sends nothing.
                if (ids.size() < 1000 && iter.hasNext()) {
                    continue;
                }
                if (! call(con, ids)) {
                    callOne(con, ids);
                }
                ids.clear();
            }
            con.securityLogout();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void main(String[] args)
    {
        // These defaults are used unless exactly three arguments are given; any other count keeps
        // them.
        url = "http://backend.example/PK/receiveRequest";
        username = "PKadmin";
        password = "PASSWORD_PLACEHOLDER";

        // default domain is dev
        domain = "dev";

        if (args.length == 3) {
            url = args[0];
            username = args[1];
            password = args[2];
        }

        // The password is masked rather than printed.
        System.out.println("Starting with:\n"+
                           "   url="+url+"\n" +
                           "   username="+username+"\n" +
                           "   password=********\n");
        (new TestWellogicAccounts()).run();
    }
}
