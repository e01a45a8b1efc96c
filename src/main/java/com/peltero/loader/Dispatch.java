/*
 * Command-line front end that picks a loader or upkeep tool by the first argument and passes the
 * remaining arguments to it. A missing or unrecognised command prints the bundled usage text and
 * ends the JVM with a non-zero status. populatedb, loadservicesites and assignapps get the fixed
 * STARTUP_ARGS config path instead of, or as well as, the user's arguments. dumpTextResource finds
 * the usage resource through a Class object that is loaded once and cached in dispatchClass. Any
 * exception from a tool is printed rather than rethrown.
 */
package com.peltero.loader;

import com.peltero.repositoryupkeep.AssignApps;
import com.peltero.repositoryupkeep.LoadServiceSites;
import com.peltero.repositoryupkeep.PopulateDb;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

public class Dispatch {

    /**
     * Absolute classpath resource path, resolved through the Dispatch class.
     */
    public static final String RES_USAGE = "/com/peltero/loader/usage.txt";
    /**
     * Public and non-final, so any code can replace the config path that the three upkeep commands
     * receive.
     */
    public static String[] STARTUP_ARGS = new String[] { "-configpath", "../pkConfig" };

    public static void usageAndExit() throws IOException {
        dumpTextResource(RES_USAGE, System.out);
        // Never returns, so callers need no further handling after it.
        System.exit(-1);
    }
    
    public static void dumpTextResource(String resourceName, PrintStream out) throws IOException {
        // The Class is loaded on first use and cached. getResourceAsStream returns null when the
        // resource is absent, which makes the first read throw NullPointerException.
        InputStream in = (dispatchClass == null
                ? (dispatchClass = classForName("com.peltero.loader.Dispatch"))
                : dispatchClass).getResourceAsStream(resourceName);
        int c;
        // Reads one byte at a time and casts each byte to a char, so the output matches the file
        // only for single-byte text.
        while ((c = in.read()) > -1) {
            out.print((char)c);
        }
        in.close();
    }
    
    public static void main(String[] args) {
        try {
            // usageAndExit exits the JVM, so args[0] below is never read from an empty array.
            if (args.length == 0) {
                usageAndExit();
            }
            String command = args[0];
            // All arguments after the command; empty when only the command is given.
            String[] subargs = new String[args.length - 1];
            System.arraycopy(args, 1, subargs, 0, args.length-1);
            if (command.equals("loadcharges")) {
                LoadCharges.main(subargs);
            }
            else if (command.equals("loadusers")) {
                LoadUsers.main(subargs);
            }
            else if (command.equals("loadbilling")) {
                LoadBilling.main(subargs);
            }
            else if (command.equals("loadhpickers")) {
                LoadHpickers.main(subargs);
            }
            else if (command.equals("loadcpt4")) {
                // The literal type codes 1, 2 and 3 used with LoadNomen and LoadNomenKeywords
                // equal InactivateNomen's TYPE_ICD9, TYPE_CPT4 and TYPE_MOD values.
                LoadNomen.load(2, subargs);
            }
            else if (command.equals("loadicd9")) {
                LoadNomen.load(1, subargs);
            }
            else if (command.equals("loadcpt4keywords")) {
                LoadNomenKeywords.load(2, subargs);
            }
            else if (command.equals("loadicd9keywords")) {
                LoadNomenKeywords.load(1, subargs);
            }
            else if (command.equals("loadmodifiers")) {
                LoadNomen.load(3, subargs);
            }
            else if (command.equals("delcpt4")) {
                InactivateNomen.load(InactivateNomen.TYPE_CPT4, subargs);
            }
            else if (command.equals("delicd9")) {
                InactivateNomen.load(InactivateNomen.TYPE_ICD9, subargs);
            }
            else if (command.equals("delmodifiers")) {
                InactivateNomen.load(InactivateNomen.TYPE_MOD, subargs);
            }
            else if (command.equals("loadprefs")) {
                LoadPrefs.main(subargs);
            }
            else if (command.equals("populatedb")) {
                // Any subargs are ignored; the tool receives only the fixed startup arguments.
                PopulateDb.main(STARTUP_ARGS);
            }
            else if (command.equals("loadservicesites")) {
                // Receives both the fixed startup arguments and the user's arguments.
                LoadServiceSites.main(STARTUP_ARGS, subargs);
            }
            else if (command.equals("assignapps")) {
                AssignApps.main(STARTUP_ARGS);
            }
            else if (command.equals("loadbatch")) {
                LoadBatch.main(subargs);
            }
            else if (command.equals("loadusernums")) {
                LoadUserNums.main(subargs);
            }
            else if (command.equals("loaduserlevel")) {
                LoadUserLevel.main(subargs);
            }
            else if (command.equals("loaddevicetype")) {
                LoadDeviceType.main(subargs);
            }
            else if (command.equals("loaduserdept")) {
                LoadUserDept.main(subargs);
            }
            else if (command.equals("dumpmanuallyaddedpatients")) {
                DumpManuallyAddedPatients.main(subargs);
            }
            else if (command.equals("createadmin")) {
                // CreateAdmin ignores whatever arguments it is given.
                CreateAdmin.main(subargs);
            }
            else if (command.equals("nshuserdeactivate")) {
                NSHUserDeactivate.main(subargs);
            }
            else if (command.equals("nshassignprofiles")) {
                NSHAssignProfiles.main(subargs);
            }
            else if (command.equals("dumphpickers")) {
                DumpHpickers.main(subargs);
            }
            else { 
                // Names the bad command before printing the usage text and exiting.
                System.out.println("Bad command: " + command);
                usageAndExit();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null until dumpTextResource first needs it.
     */
    static Class dispatchClass;
    
    /**
     * Turns the checked ClassNotFoundException into an Error, so the call can be used inside an
     * expression.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
