package com.peltero.loader;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.FilterAccess;
import com.peltero.accessmodel.PKPersonnelAccess;
import com.peltero.accessmodel.PlDataFilterAccess;
import com.peltero.accessmodel.PlProfileAccess;
import com.peltero.backenddatahandler.BEData;
import com.peltero.backenddatahandler.BERepository;
import com.peltero.backenddatahandler.Backend;
import com.peltero.central.Log;
import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.Filter;
import com.peltero.datamodel.FilterList;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.PlDataFilter;
import com.peltero.datamodel.PlDataFilterList;
import com.peltero.datamodel.PlProfile;
import com.peltero.datamodel.PlProfileList;
import com.peltero.datamodel.ProviderGroup;
import com.peltero.datamodel.ProviderGroupList;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.datamodel.ReferenceDataValueList;
import com.peltero.datamodel.Status;
import com.peltero.datamodel.User;
import com.peltero.utils.Configuration;
import com.peltero.utils.CsvParser;

import java.io.File;
import java.util.Iterator;

/**
 * Script to help in setting user view and long list profiles for a set of
 * users from the profiles of a model user.
 * 
 * It reads its data from a file on the command line. See "usage()" for a
 * description of the file format.
 * 
 * A word of caution: this is an especially greasy bit of code. It makes
 * certain assumptions about the list query filters that may not be true in
 * all cases. See the static "assignProfile" method for a discussion of them.
 */
public class NSHAssignProfiles {

    /**
     * The first row holds only the source username. Later rows hold username and profile name
     * pairs.
     */
    public static class Row {
		public String username;
		public String profilename;

        public String toString() {
            return username + ":" + profilename;
        }
    }


    private static void usage() {
        System.out
            .println("Usage: NSHAssignProfiles <filename>\n"
                + "\n"
                + "Read data from a file and assign profiles to users based on data in profile.\n"
                + "\n"
                + "File format:\n"
                + "Line 1: SourceUsername\n"
                + "Line 2-n: Username\t  Profilename\n"
                + "\n"
                + "Line one contains the name of the user who has the model profiles.\n"
                + "Successive lines contain username, profile pairs. The profile with the\n"
                + "specified name will be copied from the source user to the destination user.\n"
                + "Also, the user's current profile will be changed to be the specified\n"
                + "profile *unless* it begins with a minus sign.\n"
                + "\n"
                + "If a profile with the specified name already exists for the destination\n"
                + "user, it will be overwritten. This allows this script to be run multiple\n"
                + "times\n" + "\n"
                + "NOTE: this is a very special purpose script. It *only* copies the long list\n"
                + "data filter into the new profile. It also copies a view filter with the same\n"
                + "name as the profile. Yuck.");
    }


    public static Backend login()
        throws PelteRoException {
        String username = ((Configuration.DefaultString) Configuration.SetupAdminUser).getValue();
        String password = ((Configuration.DefaultString) Configuration.SetupAdminPassword).getValue();
        String domain = Mobilizer.getInstance().getDomain();
        User user = new User(username, password, domain);

        Log log = new Log(false, user);
        Session session = Mobilizer.getInstance().createSession(log, user);
        BEData be = BERepository.getInstance().createBEData(session);

        Status loginResult = be.getAuthenticationStatus(user, log.getStack());
        if (!loginResult.isSuccess()) {
            throw new PelteRoException("Invalid setup user or password");
        }

        user = be.getUserInfo(user, log.getStack());
        log.setUser(user);

        return (Backend)be;
    }


    public static void main(String[] args) {
        // Exactly one file argument is accepted. Anything else prints usage and exits.
        if (args.length != 1) {
            usage();
            return;
        }
        String filename = args[0];

        try {
            File f = new File(filename);
            System.out.println("Loading \"" + f + "\"");
            CsvParser cp = new CsvParser(f, Row.class);

            Object row = null;
            // The header row is checked before the backend is initialized, so a bad header fails
            // without logging in. An empty file gives a null row, and the resulting exception is
            // caught below.
            row = cp.nextRow();
            String sourceDoctorName = ((Row)row).username;
            String shouldBeEmpty = ((Row)row).profilename;
            // A missing or empty profile name passes. Any other value stops the run.
            if (shouldBeEmpty != null && shouldBeEmpty.length() > 0) {
                throw new RuntimeException("Source doctor should have no profile name.");
            }

            Mobilizer.getInstance().initialize(
                new String[] { "-configpath", "../pkConfig" }, 23);

            Backend be = login();
            Session session = be.getSession();
            Log log = session.getLog();
            PKPersonnelAccess pva = Accessors.getInstance().getPKPersonnelAccess(session);
            PlProfileAccess plpa = Accessors.getInstance().getPlProfileAccess(session);

            PKPersonnel pv = pva.findPKPersonnelByUsername(sourceDoctorName, log.getStack());
            if (pv == null) {
                throw new RuntimeException("Cannot find doctor with name \"" + sourceDoctorName + "\".");
            } else {
                System.out.println("Using \"" + sourceDoctorName + "\" as the source doctor.");
            }

            while ((row = cp.nextRow()) != null) {
                boolean setDefault = true;
                // A leading '-' or '*' is stripped and means the profile is copied without
                // becoming current. A row with no profile name throws here and ends the run.
                if (((Row)row).profilename.startsWith("-") || ((Row)row).profilename.startsWith("*")) {
                    setDefault = false;
                    ((Row)row).profilename = ((Row)row).profilename.substring(1);
                }
                // Problems that assignProfile only reports skip that row alone. Exceptions end the
                // run.
                assignProfile(session, pv,  (Row)row, pva, plpa, setDefault);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Steps run in this order: find the target user, find the source profile, replace the long
     * list filter, replace the view filter, replace the profile, then optionally make it current.
     * An early return after the long list filter is saved leaves that filter in place without a
     * matching profile.
     */
    static void assignProfile(
        Session session,
        PKPersonnel source,
        Row nextRow,
        PKPersonnelAccess pva,
        PlProfileAccess plpa,
        boolean makeDefault) throws PelteRoException {

        Log log = session.getLog();

        PKPersonnel pv = pva.findPKPersonnelByUsername(nextRow.username,
            log.getStack());
        if (pv == null) {
            System.out.println("ERROR: Cannot find doctor \""
                + nextRow.username + "\".");
            return;
        }

        // Look up the model profile on the source user.

        PlProfile plp = findProfileForPKPersonnelByName(plpa, source,
            nextRow.profilename);
        if (plp == null) {
            System.out.println("ERROR: Cannot find profile named \""
                + nextRow.profilename + "\".");
            return;
        }

        // and the long list filter
        PlDataFilterAccess dfa = Accessors.getInstance()
            .getPlDataFilterAccess(session);
        // Assumed non-null. A source profile with no long list filter throws and ends the whole
        // run.
        PlDataFilter plf = plp.getHplFilter();

        // Users may have an old long list filter left behind when they
        // modify their current long list filter, since they sometimes make
        // a new long list filter instead of reusing the one they had.

        // When this happens, the old filter has to be cleaned out of the system.

        // Old and new long list filter names are tied together by an optional
        // leading underscore, so the old long list filter is found by looking
        // for one with the same name or the same name prefixed with "_".
        
        PlDataFilter oldLlFilter = findDataFilterForPKPersonnelByNameAndType(dfa, pv, plf.getName(),
            plf.getType());
        // Deleting before saving leaves the target with one long list filter of this name, so
        // reruns overwrite instead of piling up.
        if (oldLlFilter != null) {
            dfa.deleteFilter(oldLlFilter);
        }

        PlDataFilter myFilter = cheesyPlDataFilterClone(dfa, pv, plf);
        dfa.saveFilter(myFilter);

        // Now repeat a similar process for view filters. Only the view
        // filter with the same name as the profile is copied.
        FilterAccess fa = Accessors.getInstance().getFilterAccess(session);
        Filter vFilter = findViewFilterForPKPersonnelByName(fa, source,
            nextRow.profilename);
        if (vFilter == null) {
            System.out.println("ERROR: Cannot find view Filter \""
                + nextRow.profilename + "\".");
            return;
        }

        // Just like with long list filters, delete the old view filter.

        Filter myVFilter = cheesyFilterClone(fa, pv, vFilter);
        fa.saveFilter(myVFilter);

        // Now create a new profile that uses the long list filter, with the
        // right name. If there is an old profile, be sure to delete it.

        PlProfile oldProf = findProfileForPKPersonnelByName(plpa, pv, nextRow.profilename);
        if (oldProf != null) {
            plpa.deletePlProfile(oldProf);
        }

        PlProfile myProf = plpa.createPlProfile(pv);
        myProf.setHplFilter(myFilter);
        // The name comes from the source profile, so a "_"-prefixed source name is kept as is.
        myProf.setName(plp.getName());

        myProf.setExcludeDischarged(plp.getExcludeDischarged());
        myProf.setDescription(plp.getDescription());

        plpa.savePlProfile(myProf);

        if (makeDefault) {
            pv.setPlProfile(myProf);
            pva.savePKPersonnel(pv);
        }

        System.out.println("Made profile \"" + nextRow.profilename + "\" for user \""
            + nextRow.username + "\"" + (makeDefault?" (made current profile)":"") + ".");
    }


    /**
     * Returns the first filter of the given type named either name or "_" + name. When both exist,
     * list order decides which one is returned.
     */
    private static PlDataFilter findDataFilterForPKPersonnelByNameAndType(
        PlDataFilterAccess dfa,
        PKPersonnel pv,
        String name,
        int type) throws PelteRoException {
        PlDataFilterList dfl = dfa.findFiltersByPKPersonnel(pv, type);
        for (Iterator iterator = dfl.iterator(); iterator.hasNext();) {
            PlDataFilter pdf = (PlDataFilter)iterator.next();
            // Unlike the profile lookup, a filter with a null name throws here.
            if (pdf.getName().equals(name) || pdf.getName().equals("_"+name)) {
                return pdf;
            }
        }
        return null;
    }


    /**
     * Deletes the target's existing view filter (same name or "_" prefixed) first. The new filter
     * is returned unsaved, and the caller saves it.
     */
    private static Filter cheesyFilterClone(
        FilterAccess fa,
        PKPersonnel pv,
        Filter vFilter) throws PelteRoException {

        Filter prevExistingFilter = findViewFilterForPKPersonnelByName(fa, pv, vFilter.getName());
        if (prevExistingFilter != null) {
            fa.deleteFilter(prevExistingFilter);
        }


        Filter ret = fa.createFilter(pv);
        ret.setName(vFilter.getName());
        ret.setAction(vFilter.getAction());
        ret.setDisplayField(vFilter.getDisplayField());
        ReferenceDataValueList rdvl = vFilter.getValueList();
        for (Iterator iterator = rdvl.iterator(); iterator.hasNext();) {
            ReferenceDataValue rdv = (ReferenceDataValue)iterator.next();
            ret.setValue(rdv);
        }
        return ret;
    }


    private static Filter findViewFilterForPKPersonnelByName(
        FilterAccess fa,
        PKPersonnel pv,
        String name) throws PelteRoException {
        FilterList fl = fa.findFiltersByUser(pv);
        for (Iterator iterator = fl.iterator(); iterator.hasNext();) {
            Filter f = (Filter)iterator.next();
            if (f.getName().equals(name) || f.getName().equals("_"+name)) {
                return f;
            }
        }
        return null;
    }


    /**
     * Copies only the type, name, criteria and provider groups. The result is unsaved, and the
     * caller saves it.
     */
    private static PlDataFilter cheesyPlDataFilterClone(
        PlDataFilterAccess dfa,
        PKPersonnel pv,
        PlDataFilter plf) throws PelteRoException {

        PlDataFilter ret = dfa.createFilter(pv, plf.getType());
        ret.setName(plf.getName());

        ReferenceDataValueList rdvl = plf.getCriteria();
        for (Iterator iterator = rdvl.iterator(); iterator.hasNext();) {
            ReferenceDataValue rdv = (ReferenceDataValue)iterator.next();
            ret.addCriterion(rdv);
        }
        ProviderGroupList pgl = plf.getProviderGroupList();
        for (Iterator iterator = pgl.iterator(); iterator.hasNext();) {
            ProviderGroup demoPg = (ProviderGroup)iterator.next();
            ret.addProviderGroup(demoPg);
        }

        return ret;
    }


    private static PlProfile findProfileForPKPersonnelByName(
        PlProfileAccess plpa,
        PKPersonnel pv,
        String name) throws PelteRoException {
        PlProfileList pl = plpa.findProfilesByUser(pv);
        for (Iterator iterator1 = pl.iterator(); iterator1.hasNext();) {
            PlProfile prof = (PlProfile)iterator1.next();
            // Profiles with a null name are skipped. The first match on name or "_" + name wins.
            if (prof.getName() != null && (prof.getName().equals(name) || prof.getName().equals("_"+name))) {
                return prof;
            }
        }
        return null;
    }

}
