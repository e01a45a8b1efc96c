/*
 * Keeps a single static registry of typed configuration settings for the whole process, arranged
 * as a tree of dotted names, and fills their values from a bootstrap properties file and from
 * stored config rows or a second properties file. Static initialization builds every Group,
 * Setting and DeprecatedConfig, and their constructors register them in allGroups, allSettings,
 * rootGroups and allDeprecatedConfigs. bootstrap() loads the entries whose first segment names a
 * bootstrap group into bootstrapProperties. loadProperties and loadPropertiesFromFile pass rows to
 * setupProperties, which stores upper-cased keys in properties, validates them, moves deprecated
 * names to their alternates, applies the values to settings and checks critical settings. Typed
 * getValue calls go through Setting.privateGetValue for theHost, which reads the matching
 * properties map on first use and then keeps the value in the setting.
 */
package com.peltero.utils;

import com.peltero.central.Log;
import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoException;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PKPersistentObject;
import com.peltero.repositoryobjects.PMobilizerConfig;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Configuration has a private constructor and only static members, so all callers in the process
 * share one configuration. Every nested Setting and Group reads and writes the static maps
 * declared below, which makes the order of calls between loading and lookup matter.
 */
public class Configuration {
    /**
     * Static initializers run in textual order. These maps and lists are created before the Group,
     * Setting and DeprecatedConfig fields further down, whose constructors write into allGroups,
     * allSettings, rootGroups and allDeprecatedConfigs. Moving these declarations below those
     * fields would leave them null during class initialization.
     */
    private static Properties properties = new Properties();
    /**
     * casedNames maps both the upper-cased key and the original key to the spelling used in
     * printed output. For a host-specific entry, the bare key also maps to the host-qualified
     * spelling, so getAllSettings and error messages show names as they were written.
     */
    private static HashMap casedNames = new HashMap();
    /**
     * allHosts maps each upper-cased host seen by setupProperties to its original spelling. The
     * critical-setting check loops over these hosts, and allValuesToString uses the map to print a
     * stored host key in its original case.
     */
    private static HashMap allHosts = new HashMap();
    /**
     * allSettings maps an upper-cased full dotted name, such as "LOG.DEBUGLEVEL", to its Setting.
     * getSetting, the dynamic getters and the template builders all read it, and
     * Setting.addToAllSettings is the only writer shown.
     */
    private static HashMap allSettings = new HashMap();
    /**
     * allGroups ends up holding only plain groups. The Group constructor adds every node, settings
     * included, and addToAllSettings removes the settings again, so getGroup finds names that
     * cannot take a value.
     */
    private static HashMap allGroups = new HashMap();
    /**
     * allDeprecatedConfigs maps an upper-cased retired name to its DeprecatedConfig. The
     * DeprecatedConfig constructor fills it, and bootstrap, setupProperties and
     * deprecatedAlternate read it.
     */
    private static HashMap allDeprecatedConfigs = new HashMap();
    /**
     * theHost is the host passed to privateGetValue by every typed getValue. It stays null until
     * setHost is called, and null selects the generic value.
     */
    private static String theHost;
    /**
     * rootGroups holds the parentless groups and settings, kept in case-insensitive name order by
     * addRootEntry.
     */
    private static ArrayList rootGroups = new ArrayList();

    /**
     * The private constructor blocks instantiation; all state lives in static fields.
     */
    private Configuration() {
    }

    /**
     * This returns everything before the first '@', or the whole string when there is no '@'. For
     * example, "Log.DebugLevel@H1" gives "Log.DebugLevel". Null input throws NullPointerException.
     */
    private static String stripHost(String in) {
        int index = in.indexOf('@');
        if (index >= 0) {
            return in.substring(0, index);
        }

        return in;
    }

    /**
     * This returns everything after the first '@', or null when there is no '@'. "X@" gives an
     * empty string.
     */
    private static String getHost(String in) {
        int index = in.indexOf('@');
        if (index >= 0) {
            return in.substring(index + 1, in.length());
        }

        return null;
    }

    /**
     * The lookup uses the upper-cased full name and returns null when no setting is registered
     * under it. prop must not be null.
     */
    static Setting getSetting(String prop) {
        Object o = allSettings.get(prop.toUpperCase());

        if (o == null) {
            return null;
        }
        // Every object this class puts into allSettings is a Setting, so the cast holds for any
        // name found here.
        return (Setting) o;
    }

    /**
     * The lookup uses the upper-cased full name and returns null when no group is registered under
     * it. Settings are not found here, because addToAllSettings removes them from allGroups.
     */
    static Group getGroup(String prop) {
        Object o = allGroups.get(prop.toUpperCase());

        if (o == null) {
            return null;
        }
        // The cast holds because only Group objects, or group alternates in deprecatedAlternate,
        // are put into allGroups.
        return (Group) o;
    }

    /**
     * This returns one name per line, each followed by "\n", in HashMap order and so unsorted. It
     * returns an empty string when there are no groups.
     */
    public static String getAllGroups() {
        // The keys are upper-cased full names, so "Framework.XSL" is listed as "FRAMEWORK.XSL".
        String ret = "";
        Iterator i = allGroups.keySet().iterator();

        while (i.hasNext()) {
            ret += i.next() + "\n";
        }
        return ret;
    }

    /**
     * This loads the bootstrap file into the static bootstrapProperties. Keys in the bootstrap
     * groups are stored upper-cased with trimmed values; any other key is only checked as a
     * deprecated name. Deprecated bootstrap keys that have an alternate are renamed, and then all
     * entries are validated. Any invalid entry makes this throw IllegalArgumentException. It
     * returns null when there are no warnings, and otherwise the warnings followed by a sorted
     * clean version.
     */
    public static String bootstrap() {
        try {
            // This local Properties shadows the static field of the same name. The file is read
            // here, not into the static properties map that setupProperties uses.
            Properties properties = new Properties();
            // The FileInputStream constructor is given a ConfigFile built from BOOTSTRAP_FILENAME.
            // A file that cannot be opened throws FileNotFoundException, an IOException, which the
            // outer catch turns into a RuntimeException.
            FileInputStream in = new FileInputStream(new ConfigFile(BOOTSTRAP_FILENAME));
            try {
                properties.load(in);
            } finally {
                // Closing in finally releases the stream even when load throws on malformed input.
                in.close();
            }
            // err collects fatal messages and warn collects advice. clean collects accepted
            // settings for the clean listing. all records accepted names so that repeats can be
            // spotted.
            StringBuffer err = new StringBuffer();
            StringBuffer warn = new StringBuffer();
            ArrayList clean = new ArrayList();
            boolean ret;
            HashMap all = new HashMap();
            Iterator iter = properties.entrySet().iterator();

            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                String key = (String) entry.getKey();
                String value = (String) entry.getValue();

                // A key outside the bootstrap groups, such as "DEBUGLEVEL=7" in the bootstrap
                // file, is not stored. deprecatedAlternate still parses 7 into a clone of
                // Log.DebugLevel, and the clone shares the values map, so the generic value of
                // Log.DebugLevel becomes 7.
                if (!isBootstrapEntry(key.toUpperCase())) {
                    warn.append("\nWARNING: unexpected entry " + key + "\n");
                    // The entry is not stored. It only produces warnings and, if its name is
                    // deprecated with a Setting alternate, sets that alternate's value.
                    deprecatedAlternate(key, null, value.trim(), warn, clean, all);
                } else {
                    // The key is stored upper-cased because privateGetValue upper-cases the
                    // setting name before reading bootstrapProperties. The value is trimmed here,
                    // so parsers that do not trim still see clean text.
                    bootstrapProperties.setProperty(key.toUpperCase(), value.trim());
                    // Both spellings map to the original key, so output can show the key as it was
                    // written in the file.
                    casedNames.put(key.toUpperCase(), key);
                    casedNames.put(key, key);
                }
            }
            // Only deprecated names whose first segment is a bootstrap group can be in
            // bootstrapProperties at this point. For example, a "Debug.RedirectLog" entry is moved
            // to "LOG.REDIRECTLOG" and the old key is removed.
            iter = allDeprecatedConfigs.values().iterator();
            while (iter.hasNext()) {
                DeprecatedConfig ds = (DeprecatedConfig) iter.next();
                Group s = ds.getAlternate();
                if (s != null) {
                    // The deprecated name is upper-cased because every key was stored upper-cased
                    // at the step above.
                    String value = bootstrapProperties.getProperty(ds.getName().toUpperCase());
                    if (value != null) {
                        String key = s.getName();
                        // setProperty replaces any value already given under the alternate's name.
                        // When a file holds both "Debug.RedirectLog" and "Log.RedirectLog", the
                        // deprecated entry's value is the one kept.
                        bootstrapProperties.setProperty(key.toUpperCase(), value.trim());
                        casedNames.put(key.toUpperCase(), key);
                        casedNames.put(key, key);
                        String depName = ds.getName();
                        // The old key is removed so that validation below does not also see it as
                        // a deprecated or unexpected entry.
                        bootstrapProperties.remove(depName.toUpperCase());
                    }
                }
            }
            Log.systemDebugln("Validating " + bootstrapProperties.size() + " bootstrapProperties");
            // all is restarted so that repeats are judged only among the entries that were
            // actually stored.
            all = new HashMap();
            iter = bootstrapProperties.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                String key = (String) entry.getKey();
                String value = (String) entry.getValue();
                // For an accepted entry, validate also stores the parsed value in the registered
                // setting through the shared values map, so validation here already sets bootstrap
                // values. The return value is not used.
                ret = validate(key, value, err, warn, clean, all);
            }
            // The exception is raised only after every entry has been validated, so one message
            // lists all the errors, with the warnings appended.
            if (err.length() > 0) {
                throw new IllegalArgumentException("Invalid entries in pkBootstrap.properties:\n" + err + "\n" +
                    warn);
            }

            // Unlike setupProperties, this returns null rather than an empty string when there is
            // nothing to report.
            if (warn.length() == 0) {
                return null;
            }
            // The clean version lists each accepted setting with its value, sorted, and nothing
            // commented out. It can be pasted back as a corrected bootstrap file.
            return "Invalid entries in pkBootstrap.properties:\n" + warn + "\n\nClean Version: \n" +
                sortClean(clean);
        } catch (IOException ex) {
            // Only the message survives; the IOException is not kept as the cause.
            throw new RuntimeException(ex.getMessage());
        }

    }

    /**
     * The live static object is returned, so a caller's changes affect later bootstrap lookups by
     * settings that have not loaded yet.
     */
    public static Properties getBootstrapProperties() {
        return bootstrapProperties;
    }

    /**
     * The live static map is returned; setupProperties, privateGetValue and the dynamic getters
     * all read it.
     */
    public static Properties getProperties() {
        return properties;
    }

    /**
     * The map is replaced outright. Settings whose loaded flag is already set keep their current
     * values and do not read the new map.
     */
    public static void setProperties(Properties p) {
        properties = p;
    }

    /**
     * This is true when the text before the first '.' names one of the bootstrap root groups,
     * compared case-insensitively. "Database.Type" matches. "Log.DebugLevel" does not, and neither
     * does "MaxAccountRequestSize", which has no dot.
     */
    public static boolean isBootstrapEntry(String settingName) {
        int index = settingName.indexOf('.');

        if (index == -1) {
            return false;
        }
        // For "Database.DataSource.Schema", baseGroup is "DATABASE", which equals the upper-cased
        // name of the Database group.
        String baseGroup = settingName.substring(0, index).toUpperCase();

        for (int i = 0; i < bootstrapGroups.length; i++) {
            if (bootstrapGroups[i].getName().toUpperCase().equals(baseGroup)) {
                return true;
            }
        }
        return false;
    }

    /**
     * This reads every stored config row in one transaction and passes the rows to
     * setupProperties. trans is set to null right after end(), so the finally block aborts only
     * when the read itself failed. Errors thrown from setupProperties leave the finished
     * transaction alone.
     */
    public static String loadProperties() throws PelteRoException {
        Transaction trans = null;

        try {
            trans = new Transaction();
            trans.start();
            // The rows come back as PMobilizerConfig objects whose key, host and value are read in
            // setupProperties.
            Vector results = PKPersistentObject.getMatchingPersistentObjects(trans, new PMobilizerConfig());
            trans.end();
            trans = null;
            // setupProperties runs after the transaction has ended, so its validation errors never
            // trigger the abort.
            return setupProperties(results);
        } finally {
            if (trans != null) {
                trans.abort();
            }
        }
    }

    /**
     * This works like loadProperties but reads the properties file. Each key becomes a row, split
     * at its first '@' into key and host.
     */
    public static String loadPropertiesFromFile() throws PelteRoException {
        // loadFromFile throws RuntimeException when the file cannot be read, and that exception
        // passes straight through here.
        Properties p = loadFromFile();
        Vector results = new Vector();
        Iterator iter = p.keySet().iterator();

        while (iter.hasNext()) {
            String key = (String) iter.next();
            // Each key is turned into a row, so file entries and stored rows go through the same
            // setupProperties path.
            results.add(buildPMobilizerConfig(key, p));
        }

        return setupProperties(results);
    }

    /**
     * For example, "Web.Verbose@HostA" gives key "Web.Verbose" and host "HostA". A key without '@'
     * gets no host.
     */
    private static PMobilizerConfig buildPMobilizerConfig(String key, Properties p)
            throws PelteRoException {
        PMobilizerConfig pmc = new PMobilizerConfig();

        // The raw value is stored untrimmed; setupProperties trims it before storing.
        pmc.setValue(p.getProperty(key));

        int index = key.indexOf('@');

        if (index >= 0) {
            // Everything after the first '@' is the host, so "A@B@C" gives host "B@C" and key "A".
            pmc.setHost(key.substring(index + 1, key.length()));
            pmc.setKey(key.substring(0, index));
        } else {
            pmc.setKey(key);
        }

        return pmc;
    }

    /**
     * This merges the given rows into the static properties, validates them and renames deprecated
     * keys to their alternates. It then applies the values to the registered settings and checks
     * critical settings for every host seen and for theHost. The static maps are not cleared
     * first, so a second call adds to what an earlier call loaded. All errors are thrown together
     * as one IllegalArgumentException. Otherwise the warnings are returned, as an empty string
     * when there are none.
     */
    private static String setupProperties(Vector results) throws PelteRoException {
        boolean exists;

        Iterator iter = results.iterator();
        while (iter.hasNext()) {
            PMobilizerConfig entry = (PMobilizerConfig) iter.next();
            // The key is trimmed, so " Web.Verbose " and "Web.Verbose" name the same entry.
            String key = entry.getKey().trim();
            String host = entry.getHost();

            if (host != null) {
                host = host.trim();
            }
            // Values reach here untrimmed and are trimmed when stored below.
            String value = entry.getValue();

            // A config row without a value counts as an empty string.
            if (value == null) {
                value = "";
            }

            // A host-specific entry is stored as "KEY@HOST", upper-cased. allHosts maps each
            // upper-cased host back to its original spelling for printing. casedNames also maps
            // the bare key to the host-qualified spelling, so the last host entry read for a key
            // wins that mapping.
            if (host != null) {
                // allHosts keeps the host's own spelling, so the critical-setting errors below can
                // name the host as written.
                allHosts.put(host.toUpperCase(), host);
                // hostKey keeps the original case, for example "Web.Verbose@HostA". It is
                // upper-cased only as a properties key.
                String hostKey = key + "@" + host;
                exists = properties.containsKey(hostKey);
                if (!exists) {
                    // The stored key becomes "WEB.VERBOSE@HOSTA", the form that privateGetValue
                    // and the apply loop below look up.
                    properties.setProperty(hostKey.toUpperCase(), value.trim());
                    casedNames.put(hostKey.toUpperCase(), hostKey);
                    casedNames.put(hostKey, hostKey);
                    casedNames.put(key.toUpperCase(), hostKey);
                    casedNames.put(key, hostKey);
                }
            } else {
                exists = properties.containsKey(key);
                if (!exists) {
                    properties.setProperty(key.toUpperCase(), value.trim());
                    // A generic key is stored upper-cased, such as "WEB.VERBOSE", with casedNames
                    // giving back "Web.Verbose".
                    casedNames.put(key.toUpperCase(), key);
                    casedNames.put(key, key);
                }
            }
        }

        int numEntries = 0;
        StringBuffer err = null;
        StringBuffer warn = null;
        ArrayList clean = null;
        boolean ret = true;

        // validation may add entries (deprecated alternates), so repeat until the set is stable
        do {
            // The size is recorded before each pass; the loop stops when a pass ends with the same
            // number of entries it started with.
            numEntries = properties.entrySet().size();
            err = new StringBuffer();
            warn = new StringBuffer();
            clean = new ArrayList();
            ret = true;
            // all starts empty for each pass, so a name counts as a repeat only within one pass.
            HashMap all = new HashMap();
            Iterator validateIter = properties.entrySet().iterator();

            while (validateIter.hasNext()) {
                Map.Entry entry = (Map.Entry) validateIter.next();
                String key = (String) entry.getKey();
                String value = (String) entry.getValue();

                // The result is ignored. validate only gathers messages and does not decide which
                // entries are applied later.
                validate(key, value, err, warn, clean, all);
            }
        } while (numEntries != properties.entrySet().size());

        Iterator entryIter = properties.entrySet().iterator();

        while (entryIter.hasNext()) {
            Map.Entry entry = (Map.Entry) entryIter.next();
            String key = (String) entry.getKey();
            String value = (String) entry.getValue();
        }
        // finessedProperties collects renamed entries so that properties is not changed while its
        // key set is being iterated.
        Properties finessedProperties = new Properties();
        DeprecatedConfig ds;
        Group s;

        iter = properties.keySet().iterator();
        while (iter.hasNext()) {
            String name = (String) iter.next();
            // The value is read before any removal, so it is still available after iter.remove
            // below.
            String value = properties.getProperty(name);

            // name is an upper-cased key, so its host-stripped form matches the upper-cased keys
            // of allDeprecatedConfigs. For example, "TARDYWARNING@HOSTA" is moved to
            // "LOG.TARDYWARNING@HOSTA".
            ds = (DeprecatedConfig) allDeprecatedConfigs.get(stripHost(name));
            if (ds != null) {
                s = ds.getAlternate();
                // A deprecated name with no alternate is left in properties unchanged; it only
                // produced a warning during validation.
                if (s != null) {
                    // Removal must go through the iterator. Removing from properties directly, or
                    // adding to it, while its key set is being iterated would throw
                    // ConcurrentModificationException. The renamed entries are collected in
                    // finessedProperties and merged back after the loop.
                    iter.remove();
                    // key is the alternate's full name in its own case, for example
                    // "Log.TardyWarning".
                    String key = s.getName();
                    String depName = ds.getName();

                    // Generic entries are stored under the alternate's upper-cased name. Host
                    // entries keep their host suffix, which is already upper-case because name is.
                    if (getHost(name) == null) {
                        // A generic deprecated entry such as "TARDYWARNING=1000" becomes
                        // "LOG.TARDYWARNING=1000".
                        finessedProperties.setProperty(key.toUpperCase(), value);
                        casedNames.put(key.toUpperCase(), key);
                        casedNames.put(key, key);
                        finessedProperties.remove(depName.toUpperCase());
                    } else {
                        finessedProperties.setProperty(key.toUpperCase() + '@' +
                            getHost(name), value);
                        String hostKey = key + "@" + getHost(name);
                        casedNames.put(hostKey.toUpperCase(), hostKey);
                        casedNames.put(hostKey, hostKey);
                        casedNames.put(key.toUpperCase(), hostKey);
                        casedNames.put(key, hostKey);
                        finessedProperties.remove(depName.toUpperCase() + '@' +
                            getHost(name));
                        finessedProperties.remove(depName.toUpperCase());
                    }
                }
            }
        }
        Iterator finessedIter = finessedProperties.keySet().iterator();

        while (finessedIter.hasNext()) {
            String name = (String) finessedIter.next();
            String value = finessedProperties.getProperty(name);

            // setProperty replaces an existing value, so a renamed deprecated entry replaces a
            // value given directly under the alternate's name. With both "TARDYWARNING=1000" and
            // "Log.TardyWarning=2000", "LOG.TARDYWARNING" ends as 1000.
            properties.setProperty(name, value);
        }

        // This loop applies each entry to its setting. Host-specific entries are stored under
        // their host and generic entries under null.
        Iterator settingIter = properties.keySet().iterator();
        while (settingIter.hasNext()) {
            String name = (String) settingIter.next();
            // name is upper-cased, so host is the upper-cased host, or null for a generic entry.
            String host = getHost(name);
            // cfgName is the setting name with the host removed, the form used as a key in
            // allSettings.
            String cfgName = stripHost(name);
            String value = properties.getProperty(name);
            // getSetting upper-cases again, which does not change an already upper-cased name.
            Setting s2 = getSetting(cfgName);

            if (s2 != null) {
                // Entries whose names match no registered setting stay only in properties, and the
                // dynamic getters read them from there. A value that does not parse throws from
                // this call, before the errors gathered by validate are reported.
                s2.parseAndSetValue(host, value);
            }
        }

        // Every critical setting must resolve for every host named in the input.
        iter = allHosts.values().iterator();

        while (iter.hasNext()) {
            String host = (String) iter.next();
            Iterator i2 = allSettings.values().iterator();

            while (i2.hasNext()) {
                Group g = (Group) i2.next();

                // Only CriticalSetting instances are checked. Required settings that are not
                // critical are reported only by checkRequiredSettings.
                if (g instanceof CriticalSetting) {
                    Setting cs = (Setting) g;

                    try {
                        // The apply loop has already stored values, so privateGetValue throws only
                        // when a non-bootstrap critical setting has no value for this host and
                        // none generic. Bootstrap settings fall back to their default and never
                        // throw here.
                        cs.privateGetValue(host);
                    } catch (IllegalArgumentException e) {
                        err.append("\nERROR: Missing CRITICAL property: " + g.getName());
                        // More than one stored value means host-specific entries exist, so the
                        // host is named in the message.
                        if (cs.values.size() > 1) {
                            err.append(" for MobilizerId \"" + host + "\".\n");
                        }
                        err.append("\n");
                        // cs.toString(host) adds a template line such as "Backend.BaseUrl@HostA="
                        // that shows the entry to add.
                        err.append(cs.toString(host));
                        err.append("\n");
                    }
                }
            }
        }
        // This repeats the check for the running host. theHost may be null.
        settingIter = allSettings.values().iterator();
        while (settingIter.hasNext()) {
            Group g = (Group) settingIter.next();

            if (g instanceof CriticalSetting) {
                Setting cs = (Setting) g;

                try {
                    // With theHost null, only the generic value counts, because getValueByHost
                    // skips the host lookup for null.
                    cs.privateGetValue(theHost);
                } catch (IllegalArgumentException e) {
                    err.append("\nERROR: Missing CRITICAL property: " + g.getName());
                    // Unlike the per-host check, the host is named whenever theHost is set and
                    // non-empty.
                    if (theHost != null && theHost.length() > 0) {
                        err.append(" for MobilizerId \"" + theHost + "\".\n");
                    }
                    err.append("\n");
                    err.append(cs.toString(theHost));
                    err.append("\n");
                }
            }
        }

        // Errors are thrown here, after all hosts have been checked, so a single exception lists
        // every missing critical property.
        if (err.length() > 0) {
            throw new IllegalArgumentException(err.toString());
        }

        // The warnings are collected by the last validation pass; an empty buffer gives an empty
        // string.
        return warn.toString();
    }

    /**
     * This checks one entry and records messages, returning true only when the entry was accepted
     * and added to clean. Errors go to err and advice goes to warn. all holds the names accepted
     * so far in this pass and is used to spot repeats.
     */
    public static boolean validate(String settingName, String value, StringBuffer err, StringBuffer warn,
                                   ArrayList clean, HashMap all) throws IllegalArgumentException {
        // Matching uses the upper-cased name with the host removed. settingName keeps its host, so
        // the same setting given for two hosts does not count as a repeat.
        String name = stripHost(settingName.toUpperCase());
        // host is upper-cased and null when the name has no '@'. It decides which slot of the
        // values map receives the parsed value.
        String host = getHost(settingName.toUpperCase());
        // getGroup finds only plain groups, so a match means the entry names a group, such as
        // "Framework.XSL", rather than a setting.
        Group g = getGroup(name);

        if (g != null) {
            // Assigning to a group only warns; it does not add to err.
            warn.append("\nWARNING: " + g.getName() +
                        " is attempting to assign a value to a group -- it won't be used.\n");
            return false;
        }
        // Deprecated names are handled by deprecatedAlternate. Other unknown names shaped like the
        // dynamic getters' names, such as "MaxLocationRequestSize", "ThreadLocationRequest" or
        // "Stylesheet...", are accepted as unregistered strings, provided the name is known in
        // casedNames.
        if (getSetting(name) == null) {
            // deprecatedAlternate returns true for any deprecated name, after writing its own
            // warnings, so validate then returns false.
            if (!deprecatedAlternate(name, host, value, warn, clean, all)) {
                // && binds tighter than ||, so the four name patterns are grouped by the outer
                // parentheses and the casedNames check applies to all of them. For example,
                // "MAXFOOREQUESTSIZE" passes when casedNames knows that key.
                if ((name.startsWith("MAX") && name.endsWith("REQUESTSIZE") || name.startsWith("THREAD") &&
                                                                               name.endsWith("REQUEST") ||
                     name.startsWith("THREAD") && name.endsWith("IDREQUEST") || name.startsWith("STYLESHEET")) &&
                    casedNames.get(settingName) != null) {
                    // This is built with addToParent false, so it is neither attached to a group
                    // nor entered in allSettings; it only serves the clean listing.
                    RequiredString os = new RequiredString(null,
                        (String) casedNames.get(settingName),
                        "Dynamic setting", false);
                    // The Group constructor still entered os in allGroups. Without this removal,
                    // the next getGroup for this name would find it and warn that a group is being
                    // assigned.
                    allGroups.remove(os.getName().toUpperCase());

                    // deprecatedAlternate also adds alternate names to all. A deprecated key and
                    // its replacement given in the same pass can therefore be reported here.
                    if (all.get(settingName) != null) {
                        err.append("ERROR: " + casedNames.get(settingName) +
                                   " appears twice -- note that one instance could be a deprecated property.");
                        return false;
                    }
                    // RequiredString.parse returns its text unchanged, so this call does not
                    // throw.
                    os.parseAndSetValue(host, value);
                    clean.add(os);
                    // The full key, host suffix included, is recorded, so the same dynamic name
                    // given for two hosts is not a repeat.
                    all.put(settingName, settingName);
                    return true;
                }
                warn.append("\nWARNING: unexpected entry: ");
                if (casedNames.get(settingName) != null) {
                    warn.append(casedNames.get(settingName) + "\n");
                } else {
                    // Without a casedNames entry the upper-cased name is printed.
                    warn.append(settingName + "\n");
                }

                return false;
            } else {
                return false;
            }
        }

        // The lookup repeats getSetting from above; the earlier branch returned, so s is not null
        // here.
        Setting s = getSetting(name);

        try {
            // Any parse failure is recorded as a wrong-type error, and the entry is not added to
            // clean.
            s.parse(value);
        } catch (Exception e) {
            err.append("ERROR: " + settingName + " is of the wrong type; it needs to be " +
                       s.getClass().getName() + " but is \"" + value + "\"\n [" + e +
                       "]");
            return false;
        }
        // A value equal to the default is rejected with a warning. For example, Log.DebugLevel=5
        // matches the text "5". For booleans the text is also parsed, so "yes" against a default
        // of true is caught even though "yes" differs from "true".
        if (s instanceof DefaultSetting) {
            // The default can be null for Required and Critical settings, and then the
            // identical-to-default check is skipped.
            Object def = s.getDefaultValue();

            // The comparison is of text, so for an int setting with default 5, "5" is caught but
            // "05" is not, because "05" differs from the text "5".
            if (def != null && (s.toString(def).equals(value) ||
                                (s instanceof DefaultBoolean &&
                                 def.equals(DefaultBoolean.parseBoolean(name,
                    value))))) {
                warn.append("\nWARNING: " + s.getName() +
                            " is identical to its default value; it should be removed.\n");
                return false;
            }
        }
        // Group.clone is Object.clone, a field-by-field copy, so the clone shares the values map
        // with the registered setting s. parseAndSetValue below therefore also sets the value that
        // s will report.
        Setting cs = (Setting) s.clone();

        // The value is stored under the upper-cased host, or under null for a generic entry.
        cs.parseAndSetValue(host, value);
        // A repeat arises when deprecatedAlternate has already put this alternate's upper-cased
        // name into all earlier in the same pass. This check comes after parseAndSetValue, so the
        // repeated value has already been stored.
        if (all.get(settingName) != null) {
            err.append("ERROR: " + casedNames.get(settingName) + " is appears twice.");
            return false;
        }
        // The key includes any host suffix, so "WEB.VERBOSE@A" and "WEB.VERBOSE@B" are both
        // accepted.
        all.put(settingName, settingName);
        // clean holds the clone, which shares values with s, for the sorted clean listing.
        clean.add(cs);
        // The original setting, not the clone, is registered under its name. This also drops any
        // group entry with the same name.
        Setting.addToAllSettings(cs.getName().toUpperCase(), s);
        return true;
    }

    /**
     * This returns true whenever the name is deprecated, whatever warnings follow, and false
     * otherwise, so validate can tell deprecated names from unknown ones. A value that the
     * alternate cannot parse throws out of here, and validate does not catch it.
     */
    public static boolean deprecatedAlternate(String settingName, String settingHost, String settingValue,
                                              StringBuffer warn, ArrayList clean, HashMap all) {
        // allDeprecatedConfigs keys are upper-cased, so the check ignores case, and "tardywarning"
        // finds "TARDYWARNING".
        String name = settingName.toUpperCase();
        if (allDeprecatedConfigs.get(name) != null) {
            DeprecatedConfig dp = (DeprecatedConfig) allDeprecatedConfigs.get(name);

            // A retired name with no alternate produces a removal warning; nothing is stored.
            if (dp.getAlternate() == null) {
                warn.append("\nWARNING: ");
                warn.append(settingName +
                            " is deprecated, but no alternate value has been suggested.  This setting should be removed.");
                warn.append("\n");
            } else {
                Group s = dp.getAlternate();

                // The casts hold because every DefaultSetting implementation in this class is a
                // Setting.
                if (s instanceof DefaultSetting &&
                    ((Setting) s).getDefaultValue() != null &&
                    ((Setting) s).getDefaultValue().equals(((Setting) s).parse(settingValue))) {
                    // When the value equals the alternate's default, the warning advises removal
                    // and the value is not stored anywhere.
                    warn.append("\nWARNING: ");
                    warn.append(settingName +
                                " is deprecated, the suggested alternate is: " +
                                dp.getAlternate());
                    warn.append(settingValue);
                    warn.append("\nHOWEVER, \"" + settingValue +
                                "\" is identical to the default value; so it should be left out entirely.\n");
                } else {
                    warn.append("\nWARNING: ");
                    warn.append(settingName +
                                " is deprecated, the suggested alternate is: " +
                                dp.getAlternate());
                    // Setting.toString ends with "Name=", so appending the value completes a
                    // properties line for the replacement key.
                    warn.append(settingValue);
                    warn.append("\n");
                    if (dp.getAlternate() instanceof Setting) {
                        // This is a shallow copy that shares the values map with the registered
                        // alternate, so the value parsed into the clone is also seen through the
                        // alternate itself.
                        Setting cs = (Setting) dp.getAlternate().clone();

                        // settingHost is null when bootstrap passes an unexpected entry, so the
                        // value goes into the generic slot of the alternate.
                        cs.parseAndSetValue(settingHost, settingValue);
                        Setting.addToAllSettings(cs.getName().
                                                 toUpperCase(),
                                                 dp.getAlternate());
                        // all receives the alternate's upper-cased name without a host, so a
                        // direct entry for the alternate later in the same pass is reported as a
                        // repeat by validate.
                        all.put(cs.getName().toUpperCase(),
                                cs.getName().toUpperCase());
                        clean.add(cs);
                    } else {
                        // A group alternate is only registered in allGroups; the clone serves just
                        // to supply its name.
                        Group cg = (Group) dp.getAlternate().clone();

                        // The alternate group is registered again in allGroups, so getGroup can
                        // find it by name.
                        allGroups.put(cg.getName().toUpperCase(),
                                      dp.getAlternate());
                    }
                }
            }
            return true;
        } else {
            return false;
        }
    }

    public static void setHost(String host) {
        // theHost changes which value every later getValue returns. A setting whose loaded flag is
        // already set does not read properties again, so for a new host it returns only what is
        // already in its values map, falling back to the generic value.
        theHost = host;
    }

    public static String getHost() {
        return theHost;
    }

    /**
     * This returns the batch size for "Max<baseName>RequestSize". For example, baseName "Account"
     * gives "MaxAccountRequestSize", which is registered with 250; with maxChunkingSize 100 the
     * result is 100.
     */
    public static int getChunkingSize(String baseName, int defaultChunkingSize, int maxChunkingSize) throws PelteRoException {
        // For baseName "Note" this builds "MaxNoteRequestSize", which has no registered setting in
        // this class, so the raw property or the default decides.
        String prop = "Max" + baseName + "RequestSize";

        return getChunkingSize(defaultChunkingSize, maxChunkingSize, baseName,
                               prop);
    }

    /**
     * This is the same lookup for "Max<baseName>IdRequestSize", for example
     * "MaxNoteIdRequestSize".
     */
    public static int getIdChunkingSize(String baseName, int defaultChunkingSize, int maxChunkingSize) throws PelteRoException {
        String prop = "Max" + baseName + "IdRequestSize";

        return getChunkingSize(defaultChunkingSize, maxChunkingSize, baseName,
                               prop);
    }

    /**
     * This throws when defaultChunkingSize is greater than maxChunkingSize. A registered setting
     * of that name wins and must be a DefaultInt. Only when no such setting exists is the raw
     * property read, and a blank or absent value keeps the default. The result is capped at the
     * maximum but has no lower bound, so zero or a negative value passes through.
     */
    private static int getChunkingSize(int defaultChunkingSize,
                                       int maxChunkingSize,
                                       String baseName,
                                       String prop) throws PelteRoException {
        // For example, default 300 with maximum 250 throws before any lookup.
        if (defaultChunkingSize > maxChunkingSize) {
            throw new PelteRoException("default chunking size (" +
                    defaultChunkingSize + ") for " + baseName +
                    " is larger than max (" + maxChunkingSize + ")");
        }

        int value = defaultChunkingSize;
        boolean haveSettingsValue = false;

        // The key is upper-cased because allSettings keys are; the registered Max...RequestSize
        // settings are DefaultInt, which makes the cast hold.
        if (allSettings.containsKey(prop.toUpperCase())) {
            DefaultInt s = (DefaultInt) allSettings.get(prop.toUpperCase());

            if (s != null) {
                // getValue reads for theHost and returns the registered default when nothing is
                // configured, so a registered setting always supplies a value.
                value = s.getValue();
                haveSettingsValue = true;
            }
        }

        if (!haveSettingsValue) {
            // Only a name with no registered setting reaches here. The value comes from
            // properties, where setupProperties stored it trimmed.
            String newValue = properties.getProperty(prop.toUpperCase());

            try {
                if (newValue != null && !newValue.trim().equals("")) {
                    // Integer.parseInt does not trim, but values stored by setupProperties are
                    // already trimmed.
                    value = Integer.parseInt(newValue);
                }
            } catch (NumberFormatException ex) {
                // The exception is rethrown with the option name and is still a
                // NumberFormatException.
                throw new NumberFormatException(
                        "Number expected for config option: " + prop +
                        ", found " + newValue);
            }
        }

        if (value > maxChunkingSize) {
            // For example, a configured value of 500 with maximum 250 returns 250.
            value = maxChunkingSize;
        }

        return value;
    }

    /**
     * This looks up "Thread<baseName>Request", for example "ThreadNoteRequest", whose registered
     * default is true. A registered DefaultBoolean comes first. Next is the raw property, which
     * must be yes, no, true or false or else throws NumberFormatException. If neither exists, the
     * result is false.
     */
    public static boolean getParallelDetails(String baseName) {
        boolean value = false;
        // For baseName "Account" this builds "ThreadAccountRequest", which is registered with
        // default false.
        String prop = "Thread" + baseName + "Request";

        if (allSettings.containsKey(prop.toUpperCase())) {
            DefaultBoolean s = (DefaultBoolean) allSettings.get(prop.toUpperCase());

            if (s != null) {
                // A registered setting always gives an answer, its default included, so the raw
                // property is never consulted for registered names.
                return s.getValue();
            }
        }
        String newValue = properties.getProperty(prop.toUpperCase());

        if (newValue != null && !newValue.trim().equals("")) {
            // The property is upper-cased as a key, and parseBoolean accepts yes, no, true or
            // false in any case.
            return DefaultBoolean.parseBoolean(prop, newValue);
        }

        return value;
    }

    /**
     * This looks up "Thread<baseName>IdRequest" in the same order. getSetting upper-cases the
     * name, so it matches the same way as the containsKey checks in the sibling getters.
     */
    public static boolean getParallelIds(String baseName) {
        boolean value = false;
        String prop = "Thread" + baseName + "IdRequest";
        // The cast assumes any registered setting under a Thread...IdRequest name is a
        // DefaultBoolean, which holds for the registered dynamic ones.
        DefaultBoolean s = (DefaultBoolean) getSetting(prop);

        if (s != null) {
            return s.getValue();
        }
        // Reached only when no setting of that name is registered.
        String newValue = properties.getProperty(prop.toUpperCase());

        if (newValue != null && !newValue.trim().equals("")) {
            return DefaultBoolean.parseBoolean(prop, newValue);
        }

        return value;
    }

    /**
     * This looks up "Stylesheet<transaction>". For example, "StylesheetReadUserDetails" resolves
     * to "UserDetails.xsl" unless it is configured otherwise. The result is null when there is
     * neither a setting nor a non-blank property.
     */
    public static String getStylesheet(String transaction) {
        String value = null;
        String prop = "Stylesheet" + transaction;

        // Every registered Stylesheet... name is a DefaultString, so the cast holds for them.
        if (allSettings.containsKey(prop.toUpperCase())) {
            DefaultString s = (DefaultString) allSettings.get(prop.
                    toUpperCase());

            if (s != null) {
                return s.getValue();
            }
        }
        String newValue = properties.getProperty(prop.toUpperCase());

        if (newValue != null && !newValue.trim().equals("")) {
            // Any non-blank property text is returned as stored, with no check that the file
            // exists.
            value = newValue;
        }

        return value;
    }

    /**
     * This builds templates for non-bootstrap settings. base receives only the critical ones,
     * while all receives every one, critical included. Both lists are sorted case-insensitively by
     * name, and non-critical lines are commented out with "#".
     */
    public static void configToString(StringBuffer base, StringBuffer all) {
        ArrayList settings = new ArrayList();
        ArrayList critical = new ArrayList();
        Iterator i = allSettings.values().iterator();
        while (i.hasNext()) {
            Setting s = (Setting) i.next();

            // Bootstrap settings are left out here; bootstrapToString lists them.
            if (!s.isBootstrap()) {
                if (s instanceof CriticalSetting) {
                    critical.add(s);
                    // A critical setting goes into both lists, so all is a complete template and
                    // base is the critical subset.
                    settings.add(s);
                } else {
                    settings.add(s);
                }
            }
        }
        // Collections.sort uses Group.compareTo, a case-insensitive comparison of full names.
        Collections.sort(critical);
        Collections.sort(settings);
        // With val false, each setting becomes a comment header and an empty "Name=" line.
        // Critical settings are never commented out, so base has no "#" prefixes on names.
        base.append(prettyPrint(critical, true, false));
        all.append(prettyPrint(settings, true, false));
    }

    /**
     * This lists bootstrap settings, critical ones first and then the rest. Unlike configToString,
     * a critical setting is not repeated in the second list.
     */
    public static void bootstrapToString(StringBuffer ret) {
        ArrayList nonCritical = new ArrayList();
        ArrayList critical = new ArrayList();
        Iterator i = allSettings.values().iterator();

        while (i.hasNext()) {
            Setting s = (Setting) i.next();

            if (s.isBootstrap()) {
                if (s instanceof CriticalSetting) {
                    critical.add(s);
                } else {
                    nonCritical.add(s);
                }
            }
        }
        Collections.sort(critical);
        Collections.sort(nonCritical);
        // The two sections are separated by banner comments, so the result can be saved directly
        // as a bootstrap template.
        ret.append("########################\n" +
                   "# Critical Settings\n" +
                   "########################\n\n" +
                   prettyPrint(critical, true, false) + "\n\n\n" +
                   "################################\n" +
                   "# Required/Defaulted  Settings\n" +
                   "################################\n\n" +
                   prettyPrint(nonCritical, true, false));
    }

    /**
     * The list must be sorted, because a setting is skipped only when it equals the previous one,
     * so only adjacent duplicates are dropped. With val, each stored value becomes its own line:
     * "header@host=value" for a host value and "header=value" for the generic one. Without val, a
     * single empty "name=" line is written. commentNonCritical puts "#" before the names of
     * non-critical settings.
     */
    private static String prettyPrint(ArrayList list, boolean commentNonCritical,
                                      boolean val) {
        StringBuffer ret = new StringBuffer();
        Group last = null;
        for (int i = 0; i < list.size(); i++) {
            Setting setting = (Setting) list.get(i);

            // last.equals compares full names case-sensitively, so in a sorted list only an exact
            // repeat is skipped.
            if (last == null || !last.equals(setting)) {
                last = setting;
                // toComment gives the "# [...] comment" line that precedes each entry.
                String header = "\n" + setting.toComment() + "\n";

                if (!(setting instanceof CriticalSetting) &&
                    commentNonCritical) {
                    // The "#" goes right before the name, which turns the entry line into a
                    // comment.
                    header += "#";
                }
                header += setting.getName();
                if (val) {
                    // allValuesToString produces one line per key in the values map, and each line
                    // starts with this header.
                    ArrayList hostValues = setting.allValuesToString(header);

                    for (int j = 0; j < hostValues.size(); j++) {
                        ret.append((String) hostValues.get(j));
                        ret.append("\n");
                    }
                } else {
                    // Without values, the entry is a blank template line to fill in.
                    ret.append(header + "=");
                    ret.append("\n");
                }
            }
        }
        return ret.toString();
    }

    /**
     * An IOException becomes a RuntimeException that carries only the message.
     */
    public static Properties loadFromFile() {
        Properties props = new Properties();

        try {
            // The file is resolved through ConfigFile, like the bootstrap file, and its keys may
            // carry "@host" suffixes.
            FileInputStream in = new FileInputStream(new ConfigFile(
                    "pkConfiguration.properties"));
            try {
                props.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // Only the message is kept, not the cause.
            throw new RuntimeException(e.getMessage());
        }
        return props;
    }

    /**
     * The constructor registers the object in allDeprecatedConfigs, so no reference needs to be
     * kept. A later registration under the same upper-cased name replaces the earlier one.
     */
    public static void addDeprecatedConfig(String deprecatedName,
                                           Group newName) {
        new DeprecatedConfig(deprecatedName, newName);
    }

    public static void addDeprecatedConfig(String[] deprecatedNames,
                                           Group newName) {
        // Each name is registered separately, all pointing to the same alternate.
        for (int i = 0; i < deprecatedNames.length; i++) {
            String deprecatedName = deprecatedNames[i];

            // Each constructor call registers the object, so the result need not be kept.
            new DeprecatedConfig(deprecatedName, newName);
        }
    }

    /**
     * This returns sorted "Name=value" lines. It covers every setting that resolves for theHost,
     * then every raw property under its cased name. Inserting at -position-1 keeps the list in
     * String order, so binarySearch stays valid, and an identical line is added only once. For
     * example, position -3 inserts at index 2.
     */
    public static ArrayList getAllSettings() {
        ArrayList ret = new ArrayList();
        Iterator iter = allSettings.values().iterator();

        while (iter.hasNext()) {
            Group g = (Group) iter.next();

            // Every object in allSettings is a Setting, so each one is considered.
            if (g instanceof Setting) {
                Setting s = (Setting) g;

                try {
                    // privateGetValue throws IllegalArgumentException for a missing required or
                    // critical value, and the catch below skips that setting.
                    Object val = s.privateGetValue(theHost);
                    // toString turns the typed value back into text, so an array prints as a comma
                    // list.
                    String st = s.getName() + "=" + s.toString(val);
                    int position = Collections.binarySearch(ret, st);

                    if (position < 0) {
                        ret.add( -position - 1, st);
                    }
                } catch (IllegalArgumentException e) {
                }
            }
        }
        iter = properties.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            String key = (String) entry.getKey();
            String value = (String) entry.getValue();
            // Raw keys are upper-cased, so casedNames supplies the original spelling. A setting
            // given in the file appears both from the loop above and here, and the two lines are
            // kept if they differ in case.
            String s = casedNames.get(key) + "=" + value;
            // binarySearch returns the index when the line is already present, so duplicates are
            // skipped.
            int position = Collections.binarySearch(ret, s);

            if (position < 0) {
                ret.add( -position - 1, s);
            }
        }
        return ret;
    }

    /**
     * Configuration errors are printed rather than thrown.
     */
    public static void main(String[] args) throws PelteRoException {
        // The Mobilizer instance is initialized from the command line before configuration is
        // read.
        Mobilizer m = Mobilizer.getInstance();

        m.initialize(args, 1L);
        try {
            // IllegalArgumentException carries the gathered validation and critical-setting errors
            // and is printed. A PelteRoException from the database read propagates out of main.
            loadProperties();
        } catch (IllegalArgumentException e) {
            System.out.println(e);
        }
        ArrayList list = new ArrayList();
        Iterator iter = allSettings.keySet().iterator();

        while (iter.hasNext()) {
            Object o = iter.next();

            list.add(allSettings.get(o));
            allSettings.get(o);
        }
    }

    /**
     * This sorts clean in place, so the caller's list is reordered. It then prints the list with
     * values and with nothing commented out.
     */
    public static String sortClean(ArrayList clean) {
        Collections.sort(clean);
        return Configuration.prettyPrint(clean, false, true);
    }

    /**
     * This pairs a retired property name with its replacement. A null alternate means the name
     * should simply be removed. Construction registers the object under its upper-cased name.
     */
    public static class DeprecatedConfig {
        /**
         * The name is kept in its original case for messages, while the registry key is
         * upper-cased.
         */
        private String name;
        /**
         * alternate can be a Setting or a plain Group; deprecatedAlternate handles the two cases
         * differently.
         */
        private Group alternate;

        public DeprecatedConfig(String nname, Group nalternate) {
            name = nname;
            alternate = nalternate;
            // put replaces any earlier registration under the same upper-cased name, so the later
            // object wins.
            allDeprecatedConfigs.put(nname.toUpperCase(), this);
        }

        /**
         * This form leaves the alternate null, so an entry under this name only produces a removal
         * warning.
         */
        public DeprecatedConfig(String nname) {
            this(nname, null);
        }

        /**
         * Package-private, so only code in com.peltero.utils reads the mapping.
         */
        Group getAlternate() {
            return alternate;
        }

        String getName() {
            return name;
        }
    }


    /**
     * bootstrapProperties holds the upper-cased bootstrap keys loaded by bootstrap().
     * privateGetValue reads it, not properties, for any setting whose root is a bootstrap group.
     */
    private static Properties bootstrapProperties = new Properties();
    /**
     * The bootstrap file name also appears in the message text of the bootstrap errors.
     */
    public static final String BOOTSTRAP_FILENAME = "pkBootstrap.properties";

    /**
     * Database is a root group listed in bootstrapGroups, so everything below it reads from
     * bootstrapProperties.
     */
    static Group Database = new Group("Database" );
    /** testing inputs */
    static Group Test = new Group("Test");
    /**
     * Debug is a bootstrap root, so settings such as "Debug.DumpSql" are read from the bootstrap
     * file.
     */
    static Group Debug = new Group("Debug" );
    /**
     * Bootstrap is a bootstrap root as well.
     */
    static Group Bootstrap = new Group("Bootstrap");
    /**
     * The two-argument SiteSpecificGroup constructor is given a null parent, so this becomes the
     * root group "SiteSpecific". It must come before any one-argument SiteSpecificGroup, which
     * attaches to it.
     */
    static SiteSpecificGroup SiteSpecific = new SiteSpecificGroup(null,
        "SiteSpecific");
    /**
     * This array must come after Database, Test, Bootstrap and Debug in the source, or it would be
     * built from fields that are still null. Group.isBootstrap and isBootstrapEntry decide
     * bootstrap membership by comparing root names against these four groups.
     */
    private static final Group[] bootstrapGroups = new Group[] {
        Database, Test, Bootstrap, Debug
    };

    private boolean loaded = false;

    /**
     * The full name is "Debug.DumpSql", a bootstrap setting that is also the parent of the two
     * settings below.
     */
    public static DefaultBoolean DebugDumpSql = new DefaultBoolean(Debug,
            "DumpSql",
            false,
            "Dump as much sql as possible (with timing) to stdout."
            );

    /**
     * A setting can be the parent of another setting, so this one is named
     * "Debug.DumpSql.TooManyObjects".
     */
    public static DefaultLong DebugDumpSqlTooManyObjects = new DefaultLong(DebugDumpSql,
            "TooManyObjects",
            1000,
            "After this many objects, dump the stack trace to see where the request came from.");

    /**
     * The name is "Debug.DumpSql.TooLong", with a default of 10000, which by the comment text is
     * ten seconds in milliseconds.
     */
    public static DefaultLong DebugDumpSqlTooLong = new DefaultLong(DebugDumpSql,
            "TooLong",
            10000,
            "After this many milliseconds, dump the stack trace to see where the request came from.");
 
    /**
     * Framework is not a bootstrap root, so its settings read from the properties filled by
     * setupProperties.
     */
    public static Group Framework = new Group("Framework");
    /**
     * The default expression is integer division, 26000 / 1000, which gives exactly 26.
     */
    public static DefaultInt FrameworkWaitTime = new DefaultInt(Framework, "WaitTime",
            26000 / 1000,
            "How long the server waits (seconds) before sending a WAIT command."); // default 26 seconds
    public static DefaultBoolean FrameworkNativeHeaps = new DefaultBoolean(Framework,
            "UseNativeHeaps", true,
            "Send native heaps to the palm if there are many changes.");
    public static DefaultBoolean FrameworkCheckDuplicateIds = new DefaultBoolean(Framework,
            "checkForDuplicateIds",
            true,
            "Check for duplicate IDs being created.");
    /**
     * The default is 50, a percentage by the comment text.
     */
    public static DefaultInt FrameworkNativeHeapThreshold = new DefaultInt(Framework, "NativeHeapThreshold",
            50,
            "What percentage of the heap must change before going native.");
    /**
     * 1024 * 1024 gives 1,048,576.
     */
    public static DefaultLong FrameworkMaxBlock = new DefaultLong(Framework, "MaxBlockSentToHandheld",
            1024 * 1024L,
            "What is the largest block to send to the HH.");
    /**
     * A default of 0 means any configured value of 0 draws the identical-to-default warning.
     */
    public static DefaultLong FrameworkMaxUpdateResponseSize = new DefaultLong(Framework, "MaxUpdateResponseSize",
            0,
            "?");
    /**
     * The old key maps to "Framework.MaxUpdateResponseSize".
     */
    public static DeprecatedConfig DeprecatedMaxUpdateResponseSize = new DeprecatedConfig(
            "Framework.Transport.MaxUpdateResponseSize",
            FrameworkMaxUpdateResponseSize);

    /**
     * The name is "Framework.UsePasswordException".
     */
    public static DefaultBoolean FrameworkUsePKPE = new DefaultBoolean(Framework,
            "UsePasswordException", true,
            "If false, replace all PKPasswordExceptions with PKLoginExceptions");

    /**
     * The name is "Framework.XSL". As a plain group, a value assigned to it only warns.
     */
    public static Group FrameworkXSL = new Group(Framework, "XSL");
    /**
     * The default is a one-element array, which toString prints as "pkConfig".
     */
    public static DefaultStringArray FrameworkXSLPath = new DefaultStringArray(
            FrameworkXSL, "Path", new String[] {
                "pkConfig"
            }, "Paths (siblings of pkConfig) in which to look for XSL files");

    public static Group FrameworkArchiver = new Group(Framework, "Archiver");
    /**
     * toString joins the default array as "log,error,event,chargetransaction,patient,account".
     */
    public static DefaultStringArray FrameworkArchiverTables = new DefaultStringArray(
            FrameworkArchiver, "Tables", new String[] {
                "log", "error", "event", "chargetransaction", "patient",
                "account"
            }, "tables to be archived");
    /**
     * RequiredString outside the bootstrap groups, so a lookup without a configured value throws.
     * It is not critical, so setupProperties does not report it.
     */
    public static RequiredString FrameworkArchiverPath = new RequiredString(FrameworkArchiver,
            "Path", "tables to be archived");
    /**
     * The default is 365; by the comment text, data modified more than that many days ago is
     * archived.
     */
    public static DefaultInt FrameworkArchiverDaysBack = new DefaultInt(
            FrameworkArchiver,
            "DaysBack",
            365,
            "How many days back to archive.  For example if this is set to 365 (the default), we archive everything modified over a year ago");


    /**
     * The name is "Framework.Cache"; its children follow.
     */
    public static Group FrameworkCache = new Group(Framework, "Cache");
    public static DefaultBoolean FrameworkCacheActive = new DefaultBoolean(FrameworkCache,
            "Active", true, "Use caching.");
    public static DefaultInt FrameworkCacheSize = new DefaultInt(FrameworkCache, "Size",
            50000, "Size of cache");
    public static DefaultBoolean FrameworkCachePersistToDisk = new DefaultBoolean(
            FrameworkCache,
            "PersistToDisk",
            false,
            "Persist cache to disk to enable fast restarts.");

    /**
     * The name is "Framework.Security". It holds useSSL and the Crypto group.
     */
    public static Group FrameworkSecurity = new Group(Framework, "Security");
    public static DefaultBoolean FrameworkSecuritySsl = new DefaultBoolean(FrameworkSecurity,
            "useSSL",
            true, "Use SSL.");

    /**
     * The name is "Framework.Security.Crypto".
     */
    public static Group FrameworkSecurityCrypto = new Group(FrameworkSecurity,
            "Crypto");
    public static DefaultBoolean FrameworkSecurityValidateSnames = new DefaultBoolean(FrameworkSecurityCrypto,
            "validateSnames", true, "Validate snames that are encrypted.");
    public static DefaultBoolean FrameworkSecurityCryptoUse = new DefaultBoolean(FrameworkSecurityCrypto,
            "useCrypto",
            true, "Use crypto.");
    public static DefaultBoolean FrameworkSecurityCryptoEncryptTables = new DefaultBoolean(
            FrameworkSecurityCrypto, "encryptTables", true, "Encrypt tables.");

    /**
     * The default is a Class object, so toString prints its fully qualified name, and a configured
     * value is loaded with Class.forName.
     */
    public static DefaultClass FrameworkSecurityMultiAuthClass = new DefaultClass(FrameworkSecurity,
            "MultiAuthClass",
            com.peltero.security.MultiAuth.class,
            "Authentication intercept class - typically external to PK for multi-authentication sites");

    /**
     * The default is a single user name; a configured value is split on commas.
     */
    public static DefaultStringArray FrameworkSecurityMultiAuthPassThrough = new DefaultStringArray(FrameworkSecurity,
            "MultiAuthPassThrough", new String[] {
            "pkadmin"
        }, "Ignore intercept Authentication calls for these users");

    /**
     * The name is "Framework.MassiveMultithreading"; the thread pools below hang from it.
     */
    public static Group FrameworkMmt = new Group(Framework,
            "MassiveMultithreading");
    public static DefaultBoolean FrameworkMmtDumpStats = new DefaultBoolean(FrameworkMmt,
            "DumpStats", true,
            "Dump task stats to the logfile -- useful for timing analysis.");
    public static DefaultBoolean FrameworkMmtSingleThreaded = new DefaultBoolean(FrameworkMmt,
            "SingleThreaded", false,
            "Run single threaded -- much slower.");
    public static DefaultBoolean FrameworkMmtChainStopsBB = new DefaultBoolean(FrameworkMmt,
            "ChainFailureStopsBlackBoard", false,
            "A single chain failing will stop the blackboard -- and the sync.");

    /**
     * The name is "Framework.MassiveMultithreading.High". Max, Min, WaitBuffer and KeepAlive below
     * are its children.
     */
    public static Group FrameworkMmtHighThreadPool = new Group(FrameworkMmt,
            "High");
    public static DefaultInt FrameworkMmtHighThreadPoolMax = new DefaultInt(FrameworkMmtHighThreadPool,
            "Max", 100, "Maximum number of high threads to have running");
    public static DefaultInt FrameworkMmtHighThreadPoolMin = new DefaultInt(FrameworkMmtHighThreadPool,
            "Min", 5, "Minimum number of high threads to have running");
    public static DefaultInt FrameworkMmtHighThreadPoolWaitBuffer = new DefaultInt(FrameworkMmtHighThreadPool,
            "WaitBuffer", 5,
            "How many threads to have in the waiting queue before creating a new one.");
    public static DefaultInt FrameworkMmtHighThreadPoolKeepAlive = new DefaultInt(FrameworkMmtHighThreadPool,
            "KeepAlive", 2,
            "How long to wait (minutes) before killing an idle thread.");
    /**
     * The name is "Framework.MassiveMultithreading.Low". It mirrors the High group, with the same
     * defaults.
     */
    public static Group FrameworkMmtLowThreadPool = new Group(FrameworkMmt,
            "Low");
    public static DefaultInt FrameworkMmtLowThreadPoolMax = new DefaultInt(FrameworkMmtLowThreadPool,
            "Max", 100, "Maximum number of low threads to have running");
    public static DefaultInt FrameworkMmtLowThreadPoolMin = new DefaultInt(FrameworkMmtLowThreadPool,
            "Min", 5, "Minimum number of low threads to have running");
    public static DefaultInt FrameworkMmtLowThreadPoolWaitBuffer = new DefaultInt(FrameworkMmtLowThreadPool,
            "WaitBuffer", 5,
            "How many threads to have in the waiting queue before creating a new one.");
    public static DefaultInt FrameworkMmtLowThreadPoolKeepAlive = new DefaultInt(FrameworkMmtLowThreadPool,
            "KeepAlive", 2,
            "How long to wait (minutes) before killing an idle thread.");

    /**
     * The name is "Bootstrap.MobilizerId", read from bootstrapProperties by getValue.
     */
    public static DefaultString BootstrapMobilizerId = new DefaultString(Bootstrap,
            "MobilizerId", "",
            "Unique identifier for this running mobilizer.");

    /**
     * The name is "Log". It is not a bootstrap root, so log settings come from the main
     * properties.
     */
    public static Group LogGroup = new Group("Log");
    public static DefaultBoolean LogRedirectLog = new DefaultBoolean(LogGroup,
            "RedirectLog",
            false, "Copy every line written to the log to stdout.txt.");
    /**
     * 5 * 60 * 1000 gives 300,000 ms, which is five minutes.
     */
    public static DefaultInt LogTardyWarning = new DefaultInt(LogGroup, "TardyWarning",
            5 * 60 * 1000,
            "After this time (ms), a warning will be logged that the request took too long.");
    /**
     * With default 5, a configured "5" is rejected by validate as identical to the default.
     */
    public static DefaultInt LogDebugLevel = new DefaultInt(LogGroup, "DebugLevel",
            5,
            "Level of debugging to use.");
    public static DefaultBoolean LogStatistics = new DefaultBoolean(LogGroup, "Statistics",
            false, "Print memory stats with each log entry.");
    public static DefaultBoolean LogGenericError = new DefaultBoolean(LogGroup,
            "showGenericError",
            true, "Print a simple error message versus the full stack dump.");
    public static DefaultBoolean LogDumpHandheldStream = new DefaultBoolean(LogGroup,
            "DumpHHStream",
            false, "Spit out all of the bytes being received from the hh.");

    /**
     * The name is "Web"; several of its settings are also parents of further settings.
     */
    public static Group Web = new Group("Web");
    /**
     * The full name is "Web.cacheTimeout", which also serves as the parent of
     * "Web.cacheTimeout.UserService".
     */
    public static DefaultLong WebCacheTimeout = new DefaultLong(Web,
            "cacheTimeout",
            0,
            "How long before the web cache times out -- 0 is never.");
    /**
     * 10 * 60 gives 600.
     */
    public static DefaultLong WebCkCacheRefreshInterval = new DefaultLong(Web,
            "ckCacheRefreshInterval",
            10 * 60,
            "How long before the ChargeKeeper cache times out -- 0 is never.");
    /**
     * The parent is a setting, so the full name is "Web.cacheTimeout.UserService".
     */
    public static DefaultLong WebCacheTimeoutUserService = new DefaultLong(WebCacheTimeout,
            "UserService", 0,
            "How long before the user web cache times out -- 0 is never.");

    /**
     * The name is "Web.Verbose"; the deprecated "WEB.VERBOSEERRORS" is renamed to it.
     */
    public static DefaultBoolean WebVerbose = new DefaultBoolean(Web, "Verbose",
            false,
            "Show verbose errors.");
    public static DefaultBoolean WebShowRoundingReport = new DefaultBoolean(Web,
            "ShowRoundingReport", false, "Show patient rounding report.");
    /**
     * The name is "Web.suppressed". Each following setting is named "Web.suppressed." plus its
     * short name.
     */
    public static DefaultString WebSuppressed = new DefaultString(Web,
            "suppressed",
            "",
            "Web sections which are suppressed.");
    public static DefaultString WebSuppressedCerner = new DefaultString(WebSuppressed,
            "Cerner",
            "backendUserEdit,createuser,patientHandoff,filter_backendListType,patient_reg,patient_assign",
            "Web sections which are suppressed.");

    public static DefaultString WebSuppressedWellogic = new DefaultString(WebSuppressed,
            "Wellogic",
            "filter_visittype,filter_backendListType,filter_medsvc,filter_relationship,require_hpl_filter,patient_reg,patient_assign",
            "Web sections which are suppressed.");
    public static DefaultString WebSuppressedMonaco = new DefaultString(WebSuppressed,
            "Monaco",
            "setpassword,profiles,mapchem7,mapcbc,notesprefs,medsprefs,testprefs,ordersprefs,vitalsprefs,"
            +
            "filter_backendListType,filter_visittype,filter_medsvc,filter_relationship,"
            +
            "require_hpl_filter,filter_snapshots,panel_comp_hier",
            "Web sections which are suppressed.");
    public static DefaultString WebSuppressedCodigent = new DefaultString(WebSuppressed,
            "Codigent",
            "setpassword,profiles,mapchem7,mapcbc,notesprefs,medsprefs,testprefs,ordersprefs,vitalsprefs,backendUserEdit,createuser,patientHandoff,filter_backendListType,require_hpl_filter,patient_reg,patient_assign",
            "Web sections which are suppressed.");
    public static DefaultString WebSuppressedMeditech = new DefaultString(WebSuppressed,
            "Meditech",
            "setpassword,backendUserEdit,createuser,patientHandoff,filter_visittype,filter_medsvc,require_hpl_filter,patient_reg,patient_assign",
            "Web sections which are suppressed.");
    public static DefaultString WebSuppressedPCS = new DefaultString(WebSuppressed,
            "PCS",
            "filter_visittype,filter_medsvc,filter_relationship,filter_provgroup,patientstab,preview",
            "Web sections which are suppressed.");

    /**
     * The name is "Web.upinLabel".
     */
    public static DefaultString WebUpinLabel = new DefaultString(Web,
            "upinLabel", "UPIN",
            "Label for UPIN field");
    public static DefaultString WebHospIdLabel = new DefaultString(Web,
            "hospIdLabel", "Hospital ID",
            "Label for Hospital ID field");
    /**
     * 5 * 60 * 1000 gives 300,000 ms.
     */
    public static DefaultLong WebKeepAliveInterval = new DefaultLong(
            Web,
            "keepAliveInterval",
            5 * 60 * 1000L,
            "Web keep alive interval");
    /**
     * The default is 0, as a long.
     */
    public static DefaultLong WebKeepAliveCodeSet = new DefaultLong(
            Web,
            "keepAliveCodeSet",
            0,
            "Code set number to ping");
    /**
     * 20 * 60 * 1000 gives 1,200,000 ms.
     */
    public static DefaultLong WebClientTimeout = new DefaultLong(
        Web,
        "clientTimeout",
         20 * 60 * 1000,
         "Web client timeout");
    /**
     * The default is a relative image path held as text.
     */
    public static DefaultString WebBrandingImage = new DefaultString(
        Web,
        "BrandingImage",
        "images/pklogo_blue.jpg",
        "Image to be used in header for branding");
    public static DefaultString WebBrandingTitle = new DefaultString(
        Web,
        "BrandingTitle",
        "PelteRo",
        "Name to be used in branding, default is PelteRo");
    public static DefaultBoolean WebShowAppointmentTime = new DefaultBoolean(
            Web,
            "ShowAppointmentTime",
            true,
            "Show Appointment Time code set for use in patient view filters");
     /**
      * The default is null, so getValue returns null when nothing is configured, and validate
      * skips its default comparison.
      */
     public static DefaultString WebFacilityMeaning = new DefaultString(
            Web,
            "FacilityMeaning",
            null,
            "Meaning of Facility locations.  If blank defaults to first value in Applications.MPI.LocationHierarchy.LocationTypes");
     /**
      * As with FacilityMeaning, a null default makes getValue return null when nothing is
      * configured.
      */
     public static DefaultString WebNursingUnitMeaning = new DefaultString(
            Web,
            "NursingUnitMeaning",
            null,
            "Meaning of nursing unit locations. If blank defaults to last value in Applications.MPI.LocationHierarchy.LocationTypes");
     

    /**
     * Test is a bootstrap root, and bootstrap settings fall back to their default instead of
     * throwing, so an absent value here reads as null.
     */
    public static RequiredString TestUser = new RequiredString(Test, "User",
        "Testing user.");
    public static RequiredString TestPassword = new RequiredString(Test,
        "Password", "Testing user's password.");
    /**
     * The name is "Test.ProviderToImpersonate", also read from the bootstrap file.
     */
    public static DefaultString TestProviderToImpersonate = new DefaultString(
        Test,
        "ProviderToImpersonate",
        "",
        "(Mostly Meditech) a provider that we can ape which will result in the Test.User getting that provider's patients through group relationships.");

    /**
     * Setup is not a bootstrap root, so its required settings throw on lookup when absent.
     */
    public static Group Setup = new Group("Setup");
    public static RequiredString SetupUsers = new RequiredString(Setup, "Users",
        "Users that'll be setup.");
    /**
     * The name is "Setup.Institution".
     */
    public static Group SetupInstitution = new Group(Setup, "Institution");
    public static RequiredString SetupInstitutionName = new RequiredString(
        SetupInstitution,
        "Name",
        "Name of the institution.");
    /**
     * The name is "Setup.Admin".
     */
    public static Group SetupAdmin = new Group(Setup, "Admin");
    public static RequiredString SetupAdminUser = new RequiredString(SetupAdmin,
        "User", "User for setup.");
    public static RequiredString SetupAdminPassword = new RequiredString(
        SetupAdmin, "Password", "Password for User for setup.");

    /**
     * The name is "SessionManager".
     */
    public static Group SessionManager = new Group("SessionManager");
    /**
     * 20 * 60 gives 1,200 s.
     */
    public static DefaultInt SessionInactive = new DefaultInt(SessionManager,
        "MaxInactiveInterval",
        20 * 60, "Duration after which session times out (s).");
    /**
     * The default is 10, in seconds by the comment text.
     */
    public static DefaultInt SessionReaperInterval = new DefaultInt(SessionManager,
        "ReapInterval",
        10, "Time between session reaper runs (s).");

    /** models connection to various databases */
    public static CriticalString DatabaseType = new CriticalString(Database,
        "Type", "Type of db: Oracle or MSSQLServer.");
    /**
     * The name is "Database.Verify", a bootstrap boolean with default true.
     */
    public static DefaultBoolean DatabaseVerify = new DefaultBoolean(Database,
            "Verify", true,
            "Should Mobilizer verify db is in sync with jar at startup.");
    /**
     * The configured text is loaded with Class.forName during parsing, so a class that is not on
     * the classpath fails validation as a wrong type.
     */
    public static CriticalClass DatabaseDriverClass = new CriticalClass(Database,
            "DriverClass",
            "Class of JDBC drive: com.inet.tds.TdsDriver [MSSQLServer] or oracle.jdbc.driver.OracleDriver [Oracle].");
    /**
     * The name is "Database.DataSource". It is also the parent of Schema, Password and Prefix.
     */
    public static CriticalString DataSource = new CriticalString(Database,
            "DataSource",
            "URL of PK source: jdbc:inetdae7:changeme:1433?database=changeme [MSSQLServer] or "
            +
            "jdbc:oracle:thin:@changme:1521:changeme [Oracle].");
    /**
     * The parent is DataSource, so the name is "Database.DataSource.Schema". It is a bootstrap
     * setting because its root is Database.
     */
    public static CriticalString DatabaseSchema = new CriticalString(DataSource,
            "Schema", "PK Schema.");
    /**
     * The name is "Database.DataSource.Password".
     */
    public static CriticalString DatabasePassword = new CriticalString(DataSource,
            "Password",
            "PK Schema password.");
    /**
     * The name is "Database.DataSource.Prefix", with default "PK_".
     */
    public static DefaultString DatabasePrefix = new DefaultString(DataSource,
            "Prefix", "PK_",
            "Prefix to use on all PK tables.");
    /**
     * The name is "Database.TransactionPool".
     */
    public static Group DatabaseTransactionPool = new Group(Database,
            "TransactionPool");
    public static DefaultInt DatabaseTpMax = new DefaultInt(DatabaseTransactionPool,
            "Max",
            100, "Maximum transactions open at once.");
    /**
     * The default is 60, in seconds by the comment text.
     */
    public static DefaultInt DatabaseTpMaxWait = new DefaultInt(
            DatabaseTransactionPool,
            "MaxWaitBeforeForceAllocation",
            60,
            "How long to wait before allocating a new connection, even though "
            + "they are maxed, in seconds.");
    /**
     * The default is 1000 uses.
     */
    public static DefaultInt DatabaseTpMaxLifeUsage = new DefaultInt(
            DatabaseTransactionPool,
            "MaxLifeTimeUsage",
            1000,
            "How many times can you use a transaction before killing it.");
    /**
     * The default is 4, in hours by the comment text.
     */
    public static DefaultInt DatabaseTpMaxLifePeriod = new DefaultInt(
            DatabaseTransactionPool,
            "MaxLifeTimePeriod",
            4,
            "How long can you use a transaction before killing it -- hours.");

    /**
     * The name is "Database.TableSpace"; it and its children are bootstrap settings.
     */
    public static Group TableSpace = new Group(Database, "TableSpace");
    public static DefaultBoolean TableSpaceUse = new DefaultBoolean(TableSpace,
            "UseTableSpaces", true, "Split tables across tablespaces.");
    public static DefaultBoolean TableSpaceUseIndex = new DefaultBoolean(TableSpace,
            "UseIndexTableSpaces", false, "Use separate tablespaces for indexes.");
    public static DefaultString TableSpaceGeneralActivity = new DefaultString(
            TableSpace, "GeneralActivity", "PK_GENERALACTIVITY",
            "Tablespace for general activity");
    public static DefaultString TableSpaceGeneralReference = new DefaultString(
            TableSpace, "GeneralReference", "PK_GENERALREFERENCE",
            "Tablespace for general reference");
    public static DefaultString TableSpaceGeneralPreference = new DefaultString(
            TableSpace, "GeneralPreference", "PK_GENERALPREFERENCE",
            "Tablespace for general preferences");
    public static DefaultString TableSpaceBlobs = new DefaultString(TableSpace,
            "BlobSpace", "PK_BLOBSPACE",
            "Tablespace for general blobs");

    /**
     * The name is "Database.PopulateSite".
     */
    public static DefaultBoolean DatabasePopulateSite = new DefaultBoolean(
            Database, "PopulateSite", false,
            "When generating tables pulled via monitoring, should the site field be set.");

    /** configurations for PK */
    public static Group Backend = new Group("Backend");
    /**
     * The name is "Backend.Transport". As a CriticalClass outside the bootstrap groups,
     * setupProperties reports it when absent. It is also the parent of the transport settings and
     * of the CachingTransport group.
     */
    public static CriticalClass BackendTransport = new CriticalClass(Backend,
            "Transport",
            "Transport used by the backend; caching or otherwise.");
    /**
     * The name is "Backend.Transport.Base".
     */
    public static DefaultClass BackendTransportBase = new DefaultClass(BackendTransport,
            "Base",
            com.peltero.cerner.CernerTransport2.class,
            "Base transport used during configuration, important that it have no caching");
    /**
     * The default is 5 retries.
     */
    public static DefaultInt BackendTransportRetries = new DefaultInt(
            BackendTransport, "Retries", 5,
            "Number of retries before failing.");
    /**
     * The default is 2000, which by the comment text is two seconds in milliseconds.
     */
    public static DefaultInt BackendTransportRetryInterval = new DefaultInt(
            BackendTransport, "RetryInterval", 2000,
            "Time between retries (ms).");
    /**
     * The default 300000 ms is 300 seconds, five minutes.
     */
    public static DefaultInt BackendTransportTimeout = new DefaultInt(
            BackendTransport, "Timeout", 300000,
            "Duration PK waits before timeout err (ms).");
    public static DefaultBoolean BackendTransportRetryCommErrors = new DefaultBoolean(
            BackendTransport, "RetryCommunicationErrors", false,
            "Does PK retry if a communication error occurs.");
    /**
     * The name is "Backend.Transport.ZipLog".
     */
    public static DefaultBoolean BackendTransportZipLog = new DefaultBoolean(
            BackendTransport,
            "ZipLog",
            true,
            "Zip the log file after session finishes.");
    public static DefaultBoolean BackendTransportLogRequestResponse = new DefaultBoolean(
            BackendTransport, "LogRequestResponse", false,
            "Save every request/response.");
    /**
     * Its parent is a setting, so the name is "Backend.Transport.LogRequestResponse.Zip".
     */
    public static DefaultBoolean BackendTransportLogRequestResponseZip = new DefaultBoolean(
            BackendTransportLogRequestResponse,
            "Zip", true,
            "Zip request/response file after session finishes.");
    /**
     * The default is null, so getValue returns null unless it is configured.
     */
    public static DefaultString BackendTransportArgs = new DefaultString(
            BackendTransport,
            "Args", null,
            "Arguments to pass to the backend transport");
    /**
     * The name is "Backend.BaseUrl". It is critical and outside the bootstrap groups, so a missing
     * value fails setupProperties.
     */
    public static CriticalString BackendUrl = new CriticalString(Backend,
            "BaseUrl",
            "Base URL used by backend.");
    public static DefaultBoolean BackendCookie = new DefaultBoolean(Backend,
            "UseCookieForSecurity", true,
            "When true, use cookies rather than a security login between transactions.");
    /**
     * The name is "Backend.Handler", a critical class.
     */
    public static CriticalClass BackendHandler = new CriticalClass(Backend,
            "Handler",
            "Backend Handler to use -- Cerner, UCR, Wellogic etc.");
    /**
     * The name is "Backend.Domain"; the deprecated "Domain" maps here.
     */
    public static CriticalString BackendDomain = new CriticalString(Backend,
            "Domain",
            "Backend Domain (cerner specific?)");
    /**
     * The name is "Backend.Name".
     */
    public static CriticalString BackendName = new CriticalString(Backend,
            "Name",
            "Backend name");
    /**
     * The default is null.
     */
    public static DefaultString BackendVersion = new DefaultString(Backend,
            "Version",
            null,
            "Backend version; i.e. Cerner OCD number or Wellogic version. Used to specify version-specific code set numbers in codesets.xml");
    /**
     * The name is "Backend.ThreadRequest", separate from the root Thread...Request dynamic
     * settings. The deprecated "ThreadRequest" maps here.
     */
    public static DefaultBoolean BackendThreadRequests = new DefaultBoolean(
            Backend, "ThreadRequest", true,
            "Thread groups of requests when too big for a single request (patients, accts).");
    public static DefaultBoolean BackendSaveResponse = new DefaultBoolean(
            Backend,
            "SaveResponse", false,
            "Save Responses in backend by batch -- for debugging");
    /**
     * The default is 100, in seconds by the comment text.
     */
    public static DefaultInt BackendScriptRetryTimeout = new DefaultInt(
        Backend,
        "ScriptRetryTimeout",
        100,
        "Number of seconds to wait for a response from an external script interface");
   /**
    * The default is 1 try.
    */
   public static DefaultInt BackendScriptRetryCount = new DefaultInt(
        Backend,
        "ScriptRetryCount",
        1,
        "Number of times to try for a success status on the external script interface (try count)");

    /**
     * The name is "Backend.Servlet"; its children hold servlet URLs or class names.
     */
    public static Group BackendServlet = new Group(Backend, "Servlet");
    /**
     * The short name is "PelteRo", so the full name is "Backend.Servlet.PelteRo".
     */
    public static CriticalString BackendServletPK = new CriticalString(
            BackendServlet, "PelteRo",
            "URL for the PelteRoServlet: com.cerner.peltero.PelteRoServlet.");
    public static CriticalString BackendServletSecurity = new CriticalString(
            BackendServlet, "Security",
            "URL for the Security Servlet: com.cerner.foundation.SecurityServlet");
    /**
     * This is a default string, so unlike its critical siblings it never causes a missing-property
     * error.
     */
    public static DefaultString BackendServletOrder = new DefaultString(
        BackendServlet,
        "Order", 
        "com.cerner.order2.OrderServlet",
        "When we request order data from the backend system, we query a " +
            "specific servlet (i.e. the \"Order Servlet\") to retrieve this data. " +
            " This setting allows us to define which URL to use for the Order Servlet. ");
    /**
     * The deprecated "BACKEND.SERVLET.ENCOUNTER" maps here.
     */
    public static CriticalString BackendServletAccount = new CriticalString(
            BackendServlet, "Account",
            "URL for the Account Servlet: com.cerner.encounter.EncounterServlet");
    public static CriticalString BackendServletLocation = new CriticalString(
            BackendServlet, "Location",
            "URL for the Location Servlet: com.cerner.location.LocationServlet");
    public static DefaultString BackendServletLocationGroup = new DefaultString(
            BackendServlet, "LocationGroup",
            "com.cerner.foundation.code.CodeServlet",
            "URL for the Location Servlet: com.cerner.location.LocationServlet");
    public static CriticalString BackendServletProviderGroup = new CriticalString(
            BackendServlet, "ProviderGroup",
            "URL for the ProviderGroup Servlet: com.cerner.prsnl.PrsnlServlet");
    public static CriticalString BackendServletAllergy = new CriticalString(
            BackendServlet, "Allergy",
            "URL for the Allergy Servlet: com.cerner.allergy.AllergyServlet");
    public static CriticalString BackendServletClinicalEvent = new CriticalString(
            BackendServlet, "ClinicalEvent",
            "URL for the ClinicalEvent Servlet: com.cerner.clinicalevent.ClinicalEventServlet");
    public static DefaultString BackendServletEventSet = new DefaultString(
            BackendServlet,
            "EventSet",
            "com.cerner.clinicalevent.eventset.EventSetServlet",
            "URL for the EventSet Servlet: com.cerner.clinicalevent.EventSetServlet");

    /**
     * The name is "Backend.Transport.CachingTransport", a group under a setting.
     */
    public static Group BackendTransportCachingTransport = new Group(BackendTransport,
            "CachingTransport");
    /**
     * The name is "Backend.Transport.CachingTransport.Transport".
     */
    public static DefaultClass BackendTctTransport = new DefaultClass(BackendTransportCachingTransport,
            "Transport",
            com.peltero.cerner.CernerTransport2.class,
            "Type of transport for caching.");
    /**
     * The name is "Backend.Transport.CachingTransport.CachePopulator". It is also the parent of
     * the Populator settings below.
     */
    public static DefaultClass BackendTctCachePopulator = new DefaultClass(BackendTransportCachingTransport,
            "CachePopulator",
            com.peltero.cerner.CernerAccelerator.class,
            "Type of transport for caching -- DataCachePopulator (accts + patients, NO KEYS) or CernerAccelerator (acct+pats+personnelkeys).");
    /**
     * The default is two names, printed as a comma list.
     */
    public static DefaultStringArray PopulatorCachedKeyTransactions = new DefaultStringArray(
            BackendTctCachePopulator,
            "CachedKeyTransactions",
            new String[] {
                "ReadPatientManagerPrsnlListKey",
                "ReadPelteRoCodeSetsKey"
            },
            "Key calls to cache");
    /**
     * This is critical and outside the bootstrap groups, so setupProperties requires it; the
     * deprecated "CachePopulator.User" maps here.
     */
    public static CriticalString PopulatorUser = new CriticalString(
            BackendTctCachePopulator,
            "User",
            "User to use for cache population.");
    /**
     * This is critical like User; "CachePopulator.Password" maps here.
     */
    public static CriticalString PopulatorPassword = new CriticalString(
            BackendTctCachePopulator,
            "Password",
            "Password for User to use during cache population.");
    /**
     * The default is null, so getValue returns null when nothing is configured and toString prints
     * an empty value.
     */
    public static DefaultLongArray PopulatorLocationList = new DefaultLongArray(
            BackendTctCachePopulator,
            "LocationList",
            null,
            "Location list (code sets) for cache population.");
    /**
     * The default is null, like LocationList.
     */
    public static DefaultLongArray PopulatorLocationGroupList = new DefaultLongArray(
            BackendTctCachePopulator,
            "LocationGroupList",
            null,
            "LocationGroup list (code sets) for cache population.");
    /**
     * The default is null; the deprecated "CachePopulator.VisitTypes" maps here.
     */
    public static DefaultLongArray PopulatorVisitTypes = new DefaultLongArray(
            BackendTctCachePopulator,
            "VisitTypes",
            null,
            "Visit Types (code sets) for cache population.");
    /**
     * 60 * 10 * 1000 gives 600,000 ms.
     */
    public static DefaultInt PopulatorRefreshInterval = new DefaultInt(
            BackendTctCachePopulator,
            "RefreshInterval",
            60 * 10 * 1000,
            "Time between cache refreshes in millis.");
    /**
     * The default is true.
     */
    public static DefaultBoolean PopulatorBlockLoginUntilFull = new DefaultBoolean(
        BackendTctCachePopulator,
        "BlockLoginUntilFull",
        true,
        "At start up, wait until cache is populated");
    /**
     * The alternate's full name is
     * "Backend.Transport.CachingTransport.CachePopulator.BlockLoginUntilFull", because Transport
     * is a setting that also serves as a parent.
     */
    public static DeprecatedConfig DeprecatedPopulatorBlockLoginUntilFull = new DeprecatedConfig("CachePopulator.BlockLoginUntilFull", 
            PopulatorBlockLoginUntilFull);

    /** define all the applications */
    public static Group Applications = new Group("Applications");
    /**
     * The name is "Applications.Framework", distinct from the root "Framework" because duplicates
     * are checked only among siblings.
     */
    public static Group AppFramework = new Group(Applications, "Framework");

    /**
     * These application groups have no settings of their own in this class.
     */
    public static Group AppMemoKeeper = new Group(Applications, "MemoKeeper");
    public static Group AppAlertKeeper = new Group(Applications, "AlertKeeper");
    public static Group AppDxKeeper = new Group(Applications, "DxKeeper");

    /**
     * The name is "Applications.MPI".
     */
    public static Group AppMpi = new Group(Applications, "MPI");
    /**
     * A critical string array, so setupProperties requires it; the value is split on commas.
     */
    public static CriticalStringArray AppMpiProviderGroupClassIds = new CriticalStringArray(
            AppMpi,
            "ProviderGroupClassIds",
            "ProviderGroupClassIds used by MPI");
    /**
     * A critical long. The deprecated "MPI.HUPLBEDID" maps here.
     */
    public static CriticalLong AppMpiHuplBedId = new CriticalLong(AppMpi,
            "HuplBedId",
            "Empty bed used to get to get HUPL with no HPL");
    /**
     * A critical long. The deprecated "MPI.HPLRELTNID" maps here.
     */
    public static CriticalLong AppMpiHplReltnId = new CriticalLong(AppMpi,
            "HplReltnId",
            "Relationship used to generate HPL with no HUPL entries");
    /**
     * The name is "Applications.MPI.DefaultLocationList". The deprecated "MPI.DefaultLocationList"
     * has no alternate, so it does not map here.
     */
    public static DefaultLongArray AppMpiDefaultLocationList = new DefaultLongArray(
            AppMpi,
            "DefaultLocationList",
            null,
            "Default location list used by MPI");
    /**
     * The name is "Applications.MPI.UseLocationGroups".
     */
    public static DefaultBoolean AppMpiUseLocationGroups = new DefaultBoolean(
            AppMpi,
            "UseLocationGroups",
            false,
            "Use location groups INSTEAD of location lists.");
    public static DefaultBoolean AppMpiUseBackendListType = new DefaultBoolean(
            AppMpi,
            "UseBackendListType",
            false,
            "Backend supports multiple list types for HUPL call. e.g. Own,Group");
    /**
     * The default is null, as with DefaultLocationList.
     */
    public static DefaultLongArray AppMpiDefaultLocationGroupList = new DefaultLongArray(
            AppMpi,
            "DefaultLocationGroupList",
            null,
            "Default locationgroup list used by MPI");

    /**
     * The default is true.
     */
    public static DefaultBoolean AppMpiRetrievePatientsFromForeignGroups =
            new DefaultBoolean(AppMpi,
                               "RetrievePatientsFromForeignGroups",
                               true,
                               "When using provider group populators, should user get patients from groups of " +
                               "which they are not a member.");

    /**
     * A null alternate means a value under this old name only produces a warning to remove it.
     */
    public static DeprecatedConfig DeprecatedMpiDefaultLocationList = 
            new DeprecatedConfig("MPI.DefaultLocationList", null);

    /**
     * The default is true; the deprecated "MPI.USEADMITDAYS" maps here.
     */
    public static DefaultBoolean AppMpiUseAdmitDays = new DefaultBoolean(AppMpi,
            "UseAdmitDays",
            true,
            "Base MPI on admit days pref -- days after admit to retrieve patients for HH (useful of outpatients).");
    public static DefaultBoolean AppMpiUseNotDischarged = new DefaultBoolean(
            AppMpi,
            "UseNotDischarged",
            true,
            "Base MPI on not discharged.");
    public static DefaultBoolean AppMpiUseDischargedDays = new DefaultBoolean(
            AppMpi,
            "UseDischargedDays",
            true,
            "Base MPI on number of days after discharge pref.");
    /**
     * The default is an empty array.
     */
    public static DefaultStringArray AppMpiEncounterTypeIds = new DefaultStringArray(
            AppMpi,
            "EncounterTypeIds",
            new String[0],
            "Encounter type Ids used by MPI");
    /**
     * The deprecated "MPI.USESIMPLEHPLFILTER" maps here.
     */
    public static DefaultBoolean AppMpiUseSimpleHplFilter = new DefaultBoolean(
            AppMpi,
            "UseSimpleHplFilter",
            false,
            "Use the simple HPL filter to generate MPI.");

    /**
     * The default is a file name held as text.
     */
    public static DefaultString AppMpiHuplPopulatorConfigFile =
            new DefaultString(AppMpi,
                              "HuplPopulatorConfigFile",
                              "TestHuplPopulator.properties",
                              "Config file for hupl population hack.");

    /**
     * The default is 0.
     */
    public static DefaultInt AppMpiHuplPopulatorLimit =
            new DefaultInt(AppMpi,
                           "HuplPopulatorLimit",
                           0,
                           "Size of patients to add for hupl population hack.");

    /**
     * The defaults of the admit-day settings are 1 for Default and Min and 30 for Max.
     */
    public static DefaultInt AppMpiAdmitDaysDefault = new DefaultInt(AppMpi,
            "AdmitDaysDefault",
            1,
            "days after admit to retrieve patients for HH (useful of outpatients).");
    public static DefaultInt AppMpiAdmitDaysMin = new DefaultInt(AppMpi,
            "AdmitDaysMin",
            1,
            "For setting pref on web, what is the min argument to allow.");
    public static DefaultInt AppMpiAdmitDaysMax = new DefaultInt(AppMpi,
            "AdmitDaysMax",
            30,
            "For setting pref on web, what is the max argument to allow.");

    /**
     * The defaults are 3, 0 and 30 for Default, Min and Max.
     */
    public static DefaultInt AppMpiDischargeDaysDefault = new DefaultInt(AppMpi,
            "DischargeDaysDefault", 3, "How many days of discharged patients to retrieve");
    public static DefaultInt AppMpiDischargeDaysMin = new DefaultInt(AppMpi,
            "DischargeDaysMin", 0, "For setting pref on web, what is the min argument to allow");
    public static DefaultInt AppMpiDischargeDaysMax = new DefaultInt(AppMpi,
            "DischargeDaysMax", 30, "For setting pref on web, what is the max argument to allow");

    /**
     * The registered name is "Applications.MPI.HplPresorts", taken from the string argument and
     * not from the field name.
     */
    public static DefaultStringArray AppMpiPresortFields = new DefaultStringArray(
            AppMpi,
            "HplPresorts",
            new String[] {"Location", "Admitting"},
            "Fields which should have pre-computed sort blocks");

    /**
     * The default is 200.
     */
    public static DefaultInt AppMpiMaxHuplSize = new DefaultInt(AppMpi,
            "MaxHuplSize",
            200,
            "Maximum resulting size of hupl after populator runs. If this would be exceeded, hupl populator does not run.");

    /**
     * The default is an empty array.
     */
    public static DefaultStringArray AppMPIOutpatientTypes =
            new DefaultStringArray(AppMpi,
                                   "OutpatientTypes",
                                   new String[0],
                                   "Subset of outpatient types to get get from back end.");
    /**
     * The defaults are 3, 0 and 30 for days back and its bounds.
     */
    public static DefaultInt AppMpiOutpatientDaysBack = new DefaultInt(AppMpi,
        "OutpatientDaysBack", 3,
        "How many days back to retrieve outpatients");
    public static DefaultInt AppMpiOutpatientDaysBackMin = new DefaultInt(AppMpi,
        "OutpatientDaysBackMin", 0,
        "For setting pref on web, what is the min argument to allow.");
    public static DefaultInt AppMpiOutpatientDaysBackMax = new DefaultInt(AppMpi,
        "OutpatientDaysBackMax", 30,
        "For setting pref on web, what is the max argument to allow.");

    /**
     * The defaults are 3, 0 and 30 for days ahead and its bounds.
     */
    public static DefaultInt AppMpiOutpatientDaysAhead = new DefaultInt(AppMpi,
        "OutpatientDaysAhead", 3, "How many days ahead to retrieve outpatients");
    public static DefaultInt AppMpiOutpatientDaysAheadMin = new DefaultInt(AppMpi,
        "OutpatientDaysAheadMin", 0,
        "For setting pref on web, what is the min argument to allow.");
    public static DefaultInt AppMpiOutpatientDaysAheadMax = new DefaultInt(AppMpi,
        "OutpatientDaysAheadMax", 30,
        "For setting pref on web, what is the max argument to allow.");

    /**
     * The default is true.
     */
    public static DefaultBoolean AppMpiAccountPatientListMisMatchError =
            new DefaultBoolean(AppMpi,
                               "AccountPatientListMisMatchError",
                               true,
                               "Log error if Account encountered is not on the Patient List - False generates Warning.");

    /**
     * The name is "Applications.MPI.LocationHierarchy".
     */
    public static Group AppMpiLocationHierarchy = new Group(AppMpi,
            "LocationHierarchy");
    /**
     * The name is "Applications.MPI.LocationHierarchy.LocationTypes". It is critical, and
     * "MPI.LOCATIONHIERARCHY.LOCATIONTYPES" maps here.
     */
    public static CriticalStringArray AppMpiLocationTypes = new CriticalStringArray(
            AppMpiLocationHierarchy, "LocationTypes", "Location types");


    /**
     * The registered short name is "NoteKeeper", so the group is "Applications.NoteKeeper".
     */
    public static Group AppNote = new Group(Applications, "NoteKeeper");
    /**
     * A required string array outside the bootstrap groups, so an absent value throws on lookup;
     * "NOTEKEEPER.EVENTSET" maps here.
     */
    public static RequiredStringArray AppNoteEventSetRoot = new RequiredStringArray(
            AppNote, "EventSet", "Event set root for NoteKeeper");
    /**
     * The name is "Applications.NoteKeeper.CodigentEventSetName".
     */
    public static DefaultString AppNoteCodigentEventSet = new DefaultString(
            AppNote, "CodigentEventSetName", "Clinical Documents",
            "Event set root for NoteKeeper in codigent");
    public static DefaultBoolean AppNoteSyncMarks = new DefaultBoolean(AppNote,
            "useSyncMarks", true,
            "Use syncmark requests for this data.");
    /**
     * The default is an empty array.
     */
    public static DefaultStringArray AppNoteExcludeStatus = new DefaultStringArray(AppNote,
            "ExcludeStatus",
            new String[] {
            },
            "Clinical Notes have a Result Status attached to them when they are sent to PK from the backend system. " +
            "This setting PK to exclude clinical notes from being sent to the handheld if their Result Status " +
            "is defined in the parameter list. Do not set this parameter if  the Applications.NoteKeeper.DisabledStatus is used as the two will conflict.");
    /**
     * The default is a single status.
     */
    public static DefaultStringArray AppNoteDisabledStatus = new DefaultStringArray(AppNote,
            "DisabledStatus",
            new String[] {"INERROR"},
            "Clinical Notes have a Result Status attached to them when they are sent to PK from the backend system. " +
            "This setting allows PK to designate Clinical Notes as being marked \"In Error\" on the handheld if " +
            "their Result Status is defined in the parameter list.  \"In Error\" clinical notes will appear " +
            "in the summary view with a strike through them.");
    /**
     * The name is "Applications.OrderStatus".
     */
    public static Group AppOrderStatus = new Group(Applications, "OrderStatus");
    /**
     * The default is 6000. The setting is also the parent of SubSet, and "ORDERSTATUS.CODESET" and
     * "ORDERKEEPER.CODESET" both map here.
     */
    public static DefaultInt AppOrderStatusCodeSet = new DefaultInt(
            AppOrderStatus, "CodeSet", 6000,
            "Order Status code set.");
    /**
     * The default is true.
     */
    public static DefaultBoolean AppOrderStatusUseDateRange = new DefaultBoolean(AppOrderStatus,
            "UseDateRange", true,
            "This setting controls whether or not a data range will be included with the requests PK makes for orders.  " +
            "Date ranges are used to prevent potentially large volumes of order " +
            "data from being sent to the handheld. ");
    /**
     * The default is a transaction name held as text.
     */
    public static DefaultString AppOrderStatusTransactionName = new  DefaultString(AppOrderStatus,
            "TransactionName", "ReadOrdersByPersonId",
            "When PK makes requests for orders from the backend system we need to use a specific " +
            "transaction name.  This name is used by to get the data we request from the backend.  This " +
            "setting allows PK to set the transaction name to be used for backend order retrieval. ");
    /**
     * The parent is a setting, so the full name is "Applications.OrderStatus.CodeSet.SubSet".
     */
    public static DefaultStringArray AppOrderStatusCodeSubSets = new DefaultStringArray(
            AppOrderStatusCodeSet, "SubSet",
            new String[] {
                "GENERAL LAB", "RADIOLOGY", "CARDIOLOGY", "NURS"
            }, "Subset of codes to use for orderstatus.");
    /**
     * The name is "Applications.OrderStatus.ExcludeStatus".
     */
    public static DefaultStringArray AppOrderExcludeStatus = new DefaultStringArray(AppOrderStatus,
            "ExcludeStatus",
            new String[] {"INERROR"},
            "Orders have an Order Status attached to them when they are sent to PK from the backend system. " +
            "This setting allows PK to exclude Orders from being sent to the handheld " +
            "if their Order Status is defined in the parameter list.");

    /**
     * The name is "Applications.OrderStatus.DynamicProperty".
     */
    public static Group AppOrderStatusDynamicProperty = new Group(AppOrderStatus,
            "DynamicProperty");
    /**
     * The defaults of both dynamic properties here are the text "0".
     */
    public static DefaultString AppOrderStatusDP_SERVICE_DATE = new DefaultString(AppOrderStatusDynamicProperty,
            "ServiceDate", "0",
            "Dynamic property");
    public static DefaultString AppOrderStatusDP_ORDERED_BY = new DefaultString(AppOrderStatusDynamicProperty,
            "OrderedBy", "0",
            "Dynamic property");

    /**
     * The name is "Applications.TestKeeper".
     */
    public static Group AppTestKeeper = new Group(Applications, "TestKeeper");
    /**
     * A plain group, "Applications.TestKeeper.EventSet". The deprecated "TESTKEEPER.EVENTSET" maps
     * to it through the group branch of deprecatedAlternate.
     */
    public static Group AppTestKeeperEventSet = new Group(AppTestKeeper,
            "EventSet");
    /**
     * Required and outside the bootstrap groups, so an absent value throws on lookup.
     */
    public static RequiredStringArray AppTestKeeperEventSetRadiology = new RequiredStringArray(
            AppTestKeeperEventSet, "Radiology",
            "EventSet for Radiology test results");
    public static RequiredStringArray AppTestKeeperEventSetAP = new RequiredStringArray(
            AppTestKeeperEventSet, "AnatomicPathology",
            "EventSet for AnatomicPathology test results");
    /**
     * The default is null.
     */
    public static DefaultStringArray AppTestKeeperEventSetBB = new DefaultStringArray(
            AppTestKeeperEventSet, "BloodBank", null,
            "EventSet for BloodBank test results");
    public static RequiredStringArray AppTestKeeperEventSetMicro = new RequiredStringArray(
            AppTestKeeperEventSet, "Microbiology",
            "EventSet for Microbiology test results");

    /**
     * The default is null.
     */
    public static DefaultStringArray AppTestKeeperSusceptibilityTypes = new DefaultStringArray(
            AppTestKeeper,
            "SusceptibilityTypes",
            null,
            "Susceptibility types to include in micro results.  By default, all "
            + "are included.  see SusceptibilityDetail/Meaning in xml response.");
    public static DefaultBoolean AppTestKeeperSyncMarks = new DefaultBoolean(AppTestKeeper,
            "useSyncMarks", true,
            "Use syncmark requests for this data.");
    /**
     * The default is a single status.
     */
    public static DefaultStringArray AppTestKeeperExcludeStatus = new DefaultStringArray(AppTestKeeper,
            "ExcludeStatus",
            new String[] { "INERROR" },
            "Test Results have a Result Status attached to them when they are sent to PK from the backend system. " +
            "This setting allows PK to exclude Test Results from being sent to the handheld " +
            "if their Result Status is defined in the parameter list.");

    /**
     * The name is "Applications.ChargeKeeper".
     */
    public static Group AppChargeKeeper = new Group(Applications,
            "ChargeKeeper");
    /**
     * The default is "GC".
     */
    public static DefaultString AppChargeKeeperGC = new DefaultString(
            AppChargeKeeper, "GCModifierCode", "GC", "Code for the GC modifier");
    /**
     * The default is true; "CHARGEKEEPER.PRELOADCODEEDITS" maps here.
     */
    public static DefaultBoolean AppChargeKeeperPreloadCodeEdits = new DefaultBoolean(
            AppChargeKeeper,
            "PreloadCodeEdits",
            true,
            "Load code edits at startup.");
    public static DefaultBoolean AppChargeKeeperHoldingBinArriveDate = new DefaultBoolean(
            AppChargeKeeper,
            "HoldingBinArriveDate",
            false,
            "Display Arrive Date in Holding Bin");
    

    /**
     * The short name is "Allergy", so the group is "Applications.Allergy".
     */
    public static Group AppAllergyKeeper = new Group(Applications, "Allergy");
    /**
     * The default is 12020. It is also the parent of NotEntered, and two deprecated names map
     * here.
     */
    public static DefaultInt AppAllergyKeeperCodeSet = new DefaultInt(
            AppAllergyKeeper, "CodeSet", 12020,
            "Code set from which to pull allergies.");
    /**
     * The name is "Applications.Allergy.CodeSet.NotEntered".
     */
    public static DefaultString AppAllergyKeeperCodeSetNotEntered =
            new DefaultString(AppAllergyKeeperCodeSet,
                              "NotEntered",
                              "NOTENTERED",
                              "there appears to be a bug in cerner where allergies without a substance type " +
                              "do not have a 'SubstanceType' tag, and we never get our substance type" +
                              " this will set substance type of such allergies to the 'Not Entered' code set value.");

    /**
     * The name is "Applications.RxKeeper".
     */
    public static Group AppRxKeeper = new Group(Applications, "RxKeeper");
    /**
     * The name is "Applications.RxKeeper.EventSet"; "RXKEEPER.EVENTSET" maps here.
     */
    public static DefaultString AppRxKeeperEventSet = new DefaultString(
            AppRxKeeper,
            "EventSet",
            "PHARMACY",
            "Code set containing all pharmacy stuff medications.");
    public static DefaultBoolean AppRxKeeperSyncMarks = new DefaultBoolean(AppRxKeeper,
            "useSyncMarks", true,
            "Use syncmark requests for this data.");
    public static DefaultBoolean AppRxKeeperIgnoreMAR = new DefaultBoolean(AppRxKeeper,
            "ignoreMAR", false,
            "Skip retrieval of Medication Admin Records");
    public static DefaultStringArray AppRxKeeperExcludeStatus = new DefaultStringArray(AppRxKeeper,
            "ExcludeStatus",
            new String[] { "INERROR" },
            "Medication Orders have an Order Status attached to them when they are sent to PK from the backend system. " +
            "This setting allows PK to exclude Medication Orders from being sent to the handheld " +
            "if their Order Status is defined in the parameter list.");
    /**
     * The default lists six statuses, printed as a comma list.
     */
    public static DefaultStringArray AppRxKeeperDiscontinuedStatus = new DefaultStringArray(AppRxKeeper,
                           "DiscontinuedStatus",
                           new String[] {
                               "Cancelled",
                               "Completed",
                               "Canceled",
                               "Deleted",
                               "Voided With Results",
                               "Discontinued"
                           },
                           "Medication Orders have an Order Status attached to them when they are sent to PK from the backend system. " +
                           "This setting allows us to consider Medication Orders as \"discontinued\" if " +
                           "their Order Status is defined in the parameter list.  \"Discontinued\" medication orders will show up under " +
                           "the D/C filter in the \"Medication List\" tab.");

    /**
     * The name is "Applications.RxKeeper.DynamicProperty".
     */
    public static Group AppRxKeeperDynamicProperty = new Group(AppRxKeeper,
            "DynamicProperty");
    /**
     * The defaults of these dynamic properties are digit strings held as text, since
     * DefaultString.parse does not convert them.
     */
    public static DefaultString AppRxKeeperDP_PRN = new DefaultString(
            AppRxKeeperDynamicProperty, "PRN", "12703",
            "Dynamic property PRN default");
    public static DefaultString AppRxKeeperDP_PRN_REASON = new DefaultString(
            AppRxKeeperDynamicProperty, "PRNReason", "758647",
            "Dynamic property");
    public static DefaultString AppRxKeeperDP_PRIORITY = new DefaultString(
            AppRxKeeperDynamicProperty, "Priority", "758646",
            "Dynamic property");
    public static DefaultString AppRxKeeperDP_STOP_DATE = new DefaultString(
            AppRxKeeperDynamicProperty, "StopDate", "12731",
            "Dynamic property");
    public static DefaultString AppRxKeeperDP_DOSE = new DefaultString(
            AppRxKeeperDynamicProperty, "Dose", "12715", "Dynamic property");
    public static DefaultString AppRxKeeperDP_FREQUENCY = new DefaultString(
            AppRxKeeperDynamicProperty, "Frequency", "12690",
            "Dynamic property");
    /**
     * The registered short name is "OrdeFutureVisit", spelled as given.
     */
    public static DefaultString AppRxKeeperDP_ORDER_FUTURE_VISIT = new DefaultString(
            AppRxKeeperDynamicProperty, "OrdeFutureVisit", "12651",
            "Dynamic property");
    public static DefaultString AppRxKeeperDP_ROUTE = new DefaultString(
            AppRxKeeperDynamicProperty, "Route", "12711", "Dynamic property");
    public static DefaultString AppRxKeeperDP_DOSE_UNIT = new DefaultString(
            AppRxKeeperDynamicProperty, "DoseUnit", "12716",
            "Dynamic property");
    public static DefaultString AppRxKeeperDP_DRUG_FORM = new DefaultString(
            AppRxKeeperDynamicProperty, "DrugForm", "12693",
            "Dynamic property");
    public static DefaultString AppRxKeeperDP_DURATION_UNIT = new DefaultString(
            AppRxKeeperDynamicProperty, "DurationUnit", "12723",
            "Dynamic property");
    public static DefaultString AppRxKeeperDP_STOP_TYPE = new DefaultString(
            AppRxKeeperDynamicProperty, "StopType", "12714",
            "Dynamic property");
    public static DefaultString AppRxKeeperDP_DURATION = new DefaultString(
            AppRxKeeperDynamicProperty, "Duration", "12721",
            "Dynamic property");
    public static DefaultString AppRxKeeperDP_START_DATE = new DefaultString(
            AppRxKeeperDynamicProperty, "StartDate", "12620",
            "Dynamic property");
    public static DefaultString AppRxKeeperDP_SIG = new DefaultString(
            AppRxKeeperDynamicProperty, "Sig", "9999999",
            "Dynamic property");
    public static DefaultString AppRxKeeperDP_LAST_ADMIN_DT = new DefaultString(
            AppRxKeeperDynamicProperty, "AdministrationDateTime", "9999998",
            "Dynamic property");
    public static DefaultString AppRxKeeperDP_LAST_ADMIN_UNIT = new DefaultString(
            AppRxKeeperDynamicProperty, "AdministrationDose", "9999997",
            "Dynamic property");
    public static DefaultString AppRxKeeperDP_ORDER_COMMENT = new DefaultString(
            AppRxKeeperDynamicProperty, "OrderComments", "9999996",
            "Dynamic property");
    public static DefaultString AppRxKeeperDP_IV_RATE = new DefaultString(
            AppRxKeeperDynamicProperty, "Rate", "9999995",
            "Dynamic property");
    /**
     * The name is "Applications.RxKeeper.Medication".
     */
    public static Group AppRxKeeperMedication = new Group(AppRxKeeper,
            "Medication");
    public static DefaultString AppRxKeeperMedicationEventSet = new DefaultString(
            AppRxKeeperMedication,
            "EventSet",
            "MEDICATIONS",
            "Code set containing medications.");
    public static DefaultStringArray AppRxKeeperMedicationExcludeStatus = new DefaultStringArray(AppRxKeeperMedication,
            "ExcludeStatus",
            new String[] { "INERROR" },
            "Medication Administration Records (or \"MAR\" for short) have a Result Status attached to them when they are sent to PK from the backend system. " +
            "This setting allows PK to exclude MAR's from being sent to the handheld if their Result Status is defined in the parameter list. " +
            "The process of \"uncharting\" MAR data results in a change of the Result Status value to \"INERROR\".");

    /**
     * The name is "Applications.VitalsKeeper".
     */
    public static Group AppVitalsKeeper = new Group(Applications,
            "VitalsKeeper");
    /**
     * The name is "Applications.VitalsKeeper.IO".
     */
    public static Group AppVitalsKeeperIO = new Group(AppVitalsKeeper, "IO");
    public static DefaultString AppVitalsKeeperIOEventSet = new DefaultString(
            AppVitalsKeeperIO, "EventSet", "Fluid Balance",
            "Code set containing fluid balance info.");
    public static DefaultBoolean AppVitalsKeeperIOSyncMarks = new DefaultBoolean(AppVitalsKeeperIO,
            "useSyncMarks", true,
            "Use syncmark requests for this data.");
    public static DefaultString AppVitalsKeeperIOIntake = new DefaultString(
            AppVitalsKeeperIO, "IntakeEventSet", "Intake",
            "Code set for intakes.");
    public static DefaultString AppVitalsKeeperIOOutput = new DefaultString(
            AppVitalsKeeperIO, "OutputEventSet", "Output",
            "Code set for outputs.");
    /**
     * The name is "Applications.VitalsKeeper.Vitals".
     */
    public static Group AppVitalsKeeperVitals = new Group(AppVitalsKeeper,
        "Vitals");
    public static DefaultStringArray AppVitalsKeeperVitalsEventSet = new DefaultStringArray(
            AppVitalsKeeperVitals, "EventSet",
            new String[] { "Vital Signs" },
            "Event set(s) containing vital signs.");
    public static DefaultBoolean AppVitalsKeeperVitalsSyncMarks = new DefaultBoolean(AppVitalsKeeperVitals,
            "useSyncMarks", true,
            "Use syncmark requests for this data.");
    /**
     * The name is "Applications.VitalsKeeper.ExcludeStatus", distinct from the IO setting below
     * with the same short name.
     */
    public static DefaultStringArray AppVitalsKeeperExcludeStatus = new DefaultStringArray(AppVitalsKeeper,
        "ExcludeStatus",
        new String[] { "INERROR", "INPROGRESS" },
        "Vital Signs have a Result Status attached to them when they are sent to PK from the backend system. " +
        "This setting allows PK to exclude Vital Signs from being sent to the handheld " +
        "if their Result Status is defined in the parameter list. " +
        "The process of \"uncharting\" Vital Signs data results in a change of the Result Status value to \"INERROR\". " +
        "Data with a Result Status of \"INPROGRESS\" should also be excluded since it is in an \"unsigned\" state.");
    /**
     * The name is "Applications.VitalsKeeper.IO.ExcludeStatus".
     */
    public static DefaultStringArray AppVitalsKeeperIOExcludeStatus = new DefaultStringArray(AppVitalsKeeperIO,
        "ExcludeStatus",
        new String[] { "INERROR", "INPROGRESS" },
        "I/O's have a Result Status attached to them when they are sent to PK from the backend system. " +
        "This setting allows PK to exclude I/O's from being sent to the handheld " +
        "if their Result Status is defined in the parameter list.  The process of " +
        "\"uncharting\" I/O data results in a change of the Result Status value to \"INERROR\". " +
        "Data with a Result Status of \"INPROGRESS\" should also be excluded since it is in an \"unsigned\" state.");

    /**
     * The name is "Applications.LabKeeper".
     */
    public static Group AppLabKeeper = new Group(Applications, "LabKeeper");
    public static DefaultString AppLabKeeperEventSet = new DefaultString(
            AppLabKeeper,
            "EventSet",
            "PKLAB",
            "Code set containing labs.");
    public static DefaultBoolean AppLabKeeperSyncMarks = new DefaultBoolean(AppLabKeeper,
            "useSyncMarks", true,
            "Use syncmark requests for this data.");
    /**
     * The default is null.
     */
    public static DefaultString AppLabKeeperOverrideGenericPanelLabel = new DefaultString(
        AppLabKeeper, "OverrideGenericPanelLabel", null,
            "In some systems, we get generic names for panels.  " +
            "If this is the case, put that name in here, and LK will create a more useful name based on the names of the components.");
    public static DefaultStringArray AppLabKeeperCommentTypes = new DefaultStringArray(
            AppLabKeeper,
            "CommentTypes",
            new String[] { "RES COMMENT" },
            "Note types to include in component comments");

    /**
     * The name is "Applications.ProcedureKeeper".
     */
    public static Group AppProcedureKeeper = new Group(Applications,
        "ProcedureKeeper");
    public static DefaultString AppProcedureKeeperOutputDirectory = new
        DefaultString(AppProcedureKeeper,
                      "OutputDirectory",
                      "/tmp/procedurekeeper",
                      "Directory for procedure export");

    /**
     * The name is "Billing".
     */
    public static Group Billing = new Group("Billing");
    /**
     * 1800 * 1000 gives 1,800,000 ms, which is thirty minutes.
     */
    public static DefaultLong BillingRetryInterval = new DefaultLong(Billing,
            "RetryInterval", 1800 * 1000,
            "Time between retries (ms).");
    /**
     * For example, 1,800,000 ms times 1.1 is 1,980,000 ms.
     */
    public static DefaultDouble BillingRetryFactor = new DefaultDouble(Billing,
            "RetryFactor", 1.1,
            "Factor by which the retry interval increases between failures.");
    /**
     * This is a DefaultString, so the class name is kept as text and not loaded by Class.forName.
     */
    public static DefaultString BillingInterface = new DefaultString(Billing,
            "Interface",
            "com.peltero.billing.DefaultBillingInterface",
            "Billing interface class");
    /**
     * The default is the relative directory "billing".
     */
    public static DefaultString BillingRootDir = new DefaultString(Billing,
            "RootDir",
            "billing",
            "Root directory for billing work");
    /**
     * The name is "Billing.LocationMap". No settings are registered under it here.
     */
    public static Group BillingLocationMap = new Group(Billing, "LocationMap");

    /**
     * The name is "Submit".
     */
    public static Group Submit = new Group("Submit");
    public static DefaultInt SubmitMaxThreads = new DefaultInt(Submit,
            "MaxThreads",
            10,
            "Max threads used by submissions.");
    /**
     * The short name is "Account", so the group is "Submit.Account".
     */
    public static Group SubmitAccounts = new Group(Submit, "Account");
    public static DefaultBoolean SubmitAccountsFast = new DefaultBoolean(SubmitAccounts,
            "UseFastSubmissions", true,
            "Use fast submissions which bypass some checks -- Cerner specific.");
    public static DefaultBoolean SubmitAccountsSlowSerialized = new DefaultBoolean(
            SubmitAccounts,
            "SerializeSlowSubmissions", false,
            "Serialize slow (regular) submissions.");
    public static DefaultBoolean SubmitSendAllAlerts = new DefaultBoolean(Submit,
            "SendAllAlerts",
            true,
            "Send every alert generated by submission failures.");

    /**
     * The name is "Personnel".
     */
    public static Group Personnel = new Group("Personnel");
    /**
     * The name is "Personnel.UserNumbers"; four groups below it each hold Codes, Labels, Auths and
     * Required.
     */
    public static Group PersonnelUserNumbers = new Group(Personnel,
            "UserNumbers");
    /**
     * The name is "Personnel.UserNumbers.Upin".
     */
    public static Group PugUpin = new Group(PersonnelUserNumbers, "Upin");
    /**
     * All the Pug... arrays default to null.
     */
    public static DefaultStringArray PugUpinCodes = new DefaultStringArray(
            PugUpin, "Codes", null, "Upin Codes");
    public static DefaultStringArray PugUpinLabels = new DefaultStringArray(
            PugUpin, "Labels", null, "Upin Labels");
    public static DefaultStringArray PugUpinAuths = new DefaultStringArray(
            PugUpin, "Auths", null, "Upin Auths");
    public static DefaultStringArray PugUpinRequired = new DefaultStringArray(
            PugUpin, "Required", null, "Upin Required");
    /**
     * The name is "Personnel.UserNumbers.UserNumber".
     */
    public static Group PugUserNumber = new Group(PersonnelUserNumbers,
            "UserNumber");
    public static DefaultStringArray PugUserNumberCodes = new DefaultStringArray(
            PugUserNumber, "Codes", null, "UserNumber Codes");
    public static DefaultStringArray PugUserNumberLabels = new DefaultStringArray(
            PugUserNumber, "Labels", null, "UserNumber Labels");
    public static DefaultStringArray PugUserNumberAuths = new DefaultStringArray(
            PugUserNumber, "Auths", null, "UserNumber Auths");
    public static DefaultStringArray PugUserNumberRequired = new DefaultStringArray(
            PugUserNumber, "Required", null, "UserNumber Required");
    /**
     * The name is "Personnel.UserNumbers.HospitalId".
     */
    public static Group PugHospitalId = new Group(PersonnelUserNumbers,
            "HospitalId");
    public static DefaultStringArray PugHospitalIdCodes = new DefaultStringArray(
            PugHospitalId, "Codes", null, "HospitalId Codes");
    public static DefaultStringArray PugHospitalIdLabels = new DefaultStringArray(
            PugHospitalId, "Labels", null, "HospitalId Labels");
    public static DefaultStringArray PugHospitalIdAuths = new DefaultStringArray(
            PugHospitalId, "Auths", null, "HospitalId Auths");
    public static DefaultStringArray PugHospitalIdRequired = new DefaultStringArray(
            PugHospitalId, "Required", null, "HospitalId Required");
    /**
     * The name is "Personnel.UserNumbers.AttendingId".
     */
    public static Group PugAttendingId = new Group(PersonnelUserNumbers,
        "AttendingId");
    public static DefaultStringArray PugAttendingIdCodes = new
        DefaultStringArray(
            PugAttendingId, "Codes", null, "AttendingId Codes");
    public static DefaultStringArray PugAttendingIdLabels = new
        DefaultStringArray(
            PugAttendingId, "Labels", null, "AttendingId Labels");
    public static DefaultStringArray PugAttendingIdAuths = new
        DefaultStringArray(
            PugAttendingId, "Auths", null, "AttendingId Auths");
    public static DefaultStringArray PugAttendingIdRequired = new
        DefaultStringArray(
            PugAttendingId, "Required", null, "AttendingId Required");

    /*********************************************************************************
     *                                                                               *
     * All older configs are deprecated and are listed below here.                   *
     *                                                                               *
     *********************************************************************************/
    public static DeprecatedConfig DeprecatedCachePopulatorLocationList = new DeprecatedConfig(
            "CachePopulator.LocationList",
            PopulatorLocationList);
    /**
     * Each DeprecatedConfig below registers its retired name in allDeprecatedConfigs as it is
     * constructed.
     */
    public static DeprecatedConfig DeprecatedCachePopulatorPassword = new DeprecatedConfig(
            "CachePopulator.Password",
            PopulatorPassword);
    public static DeprecatedConfig DeprecatedCachePopulatorRefreshInterval = new DeprecatedConfig(
            "CachePopulator.RefreshInterval",
            PopulatorRefreshInterval);
    public static DeprecatedConfig DeprecatedCachePopulatorUser = new DeprecatedConfig(
            "CachePopulator.User",
            PopulatorUser);
    public static DeprecatedConfig DeprecatedCachePopulatorVisitTypes = new DeprecatedConfig(
            "CachePopulator.VisitTypes",
            PopulatorVisitTypes);
    /**
     * The retired name's first segment is the bootstrap group Debug, so bootstrap() renames it to
     * "LOG.REDIRECTLOG" in bootstrapProperties.
     */
    public static DeprecatedConfig DeprecatedDataSourceSchema = new DeprecatedConfig(
            "Debug.RedirectLog",
            LogRedirectLog);
    /**
     * "Domain" has no dot, so it can never be a bootstrap entry.
     */
    public static DeprecatedConfig DeprecatedDomain = new DeprecatedConfig(
        "Domain",
        BackendDomain);
    public static DeprecatedConfig DeprecatedThreadRequest = new DeprecatedConfig(
            "ThreadRequest",
            BackendThreadRequests);
    public static DeprecatedConfig DeprecatedMPIPROVIDERGROUPCLASSIDS = new DeprecatedConfig(
            "MPI.PROVIDERGROUPCLASSIDS",
            AppMpiProviderGroupClassIds);

    public static DeprecatedConfig DeprecatedTRANSACTIONPOOLMAXLIFETIMEPERIOD = new DeprecatedConfig(
            "TRANSACTIONPOOL.MAXLIFETIMEPERIOD",
            DatabaseTpMaxLifePeriod);
    public static DeprecatedConfig DeprecatedTESTKEEPEREVENTSETMICROBIOLOGY = new DeprecatedConfig(
            "TESTKEEPER.EVENTSET.MICROBIOLOGY",
            AppTestKeeperEventSetMicro);
    /**
     * The alternate is a plain group, so deprecatedAlternate only registers that group and stores
     * no value.
     */
    public static DeprecatedConfig DeprecatedTESTKEEPEREVENTSET = new DeprecatedConfig(
            "TESTKEEPER.EVENTSET",
            AppTestKeeperEventSet);
    public static DeprecatedConfig DeprecatedLOGREQUESTRESPONSE = new DeprecatedConfig(
        "LOGREQUESTRESPONSE",
        BackendTransportLogRequestResponse);
    /**
     * With no alternate, "CHARGEKEEPER.SERVICESITE.1.ID" only produces a removal warning.
     */
    public static DeprecatedConfig DeprecatedCHARGEKEEPERSERVICESITE1ID = new DeprecatedConfig(
            "CHARGEKEEPER.SERVICESITE.1.ID");
    public static DeprecatedConfig DeprecatedASSOCIATEALLAPPS = new DeprecatedConfig(
            "ASSOCIATEALLAPPS");

    public static DeprecatedConfig DeprecatedFRAMEWORKMASSIVEMULTITHREADINGMAX = new DeprecatedConfig(
            "FRAMEWORK.MASSIVEMULTITHREADING.MAX",
            FrameworkMmtHighThreadPoolMax);

    public static DeprecatedConfig DeprecatedCHARGEKEEPERPRELOADCODEEDITS = new DeprecatedConfig(
            "CHARGEKEEPER.PRELOADCODEEDITS",
            AppChargeKeeperPreloadCodeEdits);
    public static DeprecatedConfig DeprecatedTRANSACTIONPOOLMAXWAITBEFOREFORCEALLOCATION = new DeprecatedConfig(
            "TRANSACTIONPOOL.MAXWAITBEFOREFORCEALLOCATION",
            DatabaseTpMaxWait);
    public static DeprecatedConfig DeprecatedNOTEKEEPEREVENTSET = new DeprecatedConfig(
            "NOTEKEEPER.EVENTSET",
            AppNoteEventSetRoot);
    public static DeprecatedConfig DeprecatedORDERSTATUSCODESET = new DeprecatedConfig(
            "ORDERSTATUS.CODESET",
            AppOrderStatusCodeSet);
    /**
     * "WAITFORHANDHELDTIME" and "FRAMEWORK.TRANSPORT.WAITTIME" below both map to
     * Framework.WaitTime.
     */
    public static DeprecatedConfig DeprecatedWAITFORHANDHELDTIME = new DeprecatedConfig(
            "WAITFORHANDHELDTIME",
            FrameworkWaitTime);
    public static DeprecatedConfig DeprecatedFRAMEWORKTRANSPORTWAITTIME = new DeprecatedConfig(
            "FRAMEWORK.TRANSPORT.WAITTIME",
            FrameworkWaitTime);
    public static DeprecatedConfig DeprecatedMPIHUPLBEDID = new DeprecatedConfig(
            "MPI.HUPLBEDID",
            AppMpiHuplBedId);
    public static DeprecatedConfig DeprecatedTRANSACTIONPOOLMAXLIFETIMEUSAGE = new DeprecatedConfig(
            "TRANSACTIONPOOL.MAXLIFETIMEUSAGE",
            DatabaseTpMaxLifeUsage);

    public static DeprecatedConfig DeprecatedDEBUGLEVEL = new DeprecatedConfig(
        "DEBUGLEVEL",
        LogDebugLevel);

    public static DeprecatedConfig DeprecatedBACKENDSERVLETENCOUNTER = new DeprecatedConfig(
            "BACKEND.SERVLET.ENCOUNTER",
            BackendServletAccount);
    public static DeprecatedConfig DeprecatedMPIDISCHARGEDAYSMAX = new DeprecatedConfig(
            "MPI.DISCHARGEDAYSMAX",
            AppMpiDischargeDaysMax);
    public static DeprecatedConfig DeprecatedTESTKEEPEREVENTSETANATOMICPATHOLOGY =
            new DeprecatedConfig(
                    "TESTKEEPER.EVENTSET.ANATOMICPATHOLOGY",
                    AppTestKeeperEventSetAP);
    /**
     * This registers "LABKEEPER.USESYNCMARKS", which maps to Applications.LabKeeper.useSyncMarks.
     */
    public static DeprecatedConfig DeprecatedLABKEEPEREVENTSET = new DeprecatedConfig(
            "LABKEEPER.USESYNCMARKS",
            AppLabKeeperSyncMarks);
    /**
     * This registers "LABKEEPER.EVENTSET", which maps to Applications.LabKeeper.EventSet.
     */
    public static DeprecatedConfig DeprecatedLABKEEPERUSESYNCMARKS = new DeprecatedConfig(
            "LABKEEPER.EVENTSET",
            AppLabKeeperEventSet);
    public static DeprecatedConfig DeprecatedMPIUSEDISCHARGEDDAYS = new DeprecatedConfig(
            "MPI.USEDISCHARGEDDAYS",
            AppMpiUseDischargedDays);
    public static DeprecatedConfig DeprecatedMPIUSENOTDISCHARGED = new DeprecatedConfig(
            "MPI.USENOTDISCHARGED",
            AppMpiUseNotDischarged);
    public static DeprecatedConfig DeprecatedRXKEEPEREVENTSET = new DeprecatedConfig(
            "RXKEEPER.EVENTSET",
            AppRxKeeperEventSet);
    public static DeprecatedConfig DeprecatedCERNERTRANSPORTRETRIES =
        new DeprecatedConfig(
        "CERNERTRANSPORT.RETRIES",
        BackendTransportRetries);
    public static DeprecatedConfig DeprecatedTARDYWARNING = new DeprecatedConfig(
        "TARDYWARNING",
        LogTardyWarning);
    public static DeprecatedConfig DeprecatedMPIDISCHARGEDAYSDEFAULT = new DeprecatedConfig(
        "MPI.DISCHARGEDAYSDEFAULT",
        AppMpiDischargeDaysDefault);

    public static DeprecatedConfig DeprecatedMPIADMITDAYSMIN = new DeprecatedConfig(
        "MPI.ADMITDAYSMIN",
        AppMpiAdmitDaysMin);

    public static DeprecatedConfig DeprecatedTESTKEEPEREVENTSETRADIOLOGY =
        new DeprecatedConfig(
            "TESTKEEPER.EVENTSET.RADIOLOGY",
            AppTestKeeperEventSetRadiology);

    public static DeprecatedConfig DeprecatedCHARGEKEEPERSERVICESITE1NAME =
        new DeprecatedConfig(
            "CHARGEKEEPER.SERVICESITE.1.NAME");
    public static DeprecatedConfig DeprecatedMPIHPLRELTNID =
        new DeprecatedConfig(
            "MPI.HPLRELTNID",
            AppMpiHplReltnId); 
    /**
     * This maps to Web.Verbose.
     */
    public static DeprecatedConfig DeprecatedWEBVERBOSEERRORS = 
            new DeprecatedConfig("WEB.VERBOSEERRORS", WebVerbose);
    public static DeprecatedConfig DeprecatedCERNERTRANSPORTRETRYCOMMUNICATIONERRORS =
        new DeprecatedConfig(
            "CERNERTRANSPORT.RETRYCOMMUNICATIONERRORS",
            BackendTransportRetryCommErrors);
     public static DeprecatedConfig DeprecatedMPIADMITDAYSDEFAULT =
        new DeprecatedConfig(
            "MPI.ADMITDAYSDEFAULT",
            AppMpiAdmitDaysDefault);
      public static DeprecatedConfig DeprecatedMPIUSEADMITDAYS =
          new DeprecatedConfig(
              "MPI.USEADMITDAYS",
              AppMpiUseAdmitDays);
        public static DeprecatedConfig DeprecatedUSERCERNERCOOKIES =
        new DeprecatedConfig(
            "USERCERNERCOOKIES",
            BackendCookie);
         public static DeprecatedConfig DeprecatedNATIVEHEAPTHRESHOLD =
        new DeprecatedConfig(
            "NATIVEHEAPTHRESHOLD",
            FrameworkNativeHeapThreshold);
    public static DeprecatedConfig DeprecatedTRANSACTIONPOOLMAX =
        new DeprecatedConfig(
            "TRANSACTIONPOOL.MAX",
            DatabaseTpMax);
      public static DeprecatedConfig DeprecatedUSENATIVEHEAPS =
        new DeprecatedConfig(
            "USENATIVEHEAPS",
            FrameworkNativeHeaps);
      public static DeprecatedConfig DeprecatedMAXBLOCKTOHH =
        new DeprecatedConfig(
            "MAXBLOCKSENTTOHANDHELD",
            FrameworkMaxBlock);
       public static DeprecatedConfig DeprecatedSYNCENGINECACHEACTIVE =
        new DeprecatedConfig(
            "SYNCENGINE.CACHE.ACTIVE",
            FrameworkCacheActive);
     public static DeprecatedConfig DeprecatedMPIADMITDAYSMAX =
        new DeprecatedConfig(
            "MPI.ADMITDAYSMAX",
            AppMpiAdmitDaysMax);
      public static DeprecatedConfig DeprecatedSYNCENGINECACHESIZE =
        new DeprecatedConfig(
            "SYNCENGINE.CACHE.SIZE",
            FrameworkCacheSize);
      public static DeprecatedConfig DeprecatedORDERSTATUSCODESETSUBSET =
        new DeprecatedConfig(
            "ORDERSTATUS.CODESET.SUBSET",
            AppOrderStatusCodeSubSets);
    public static DeprecatedConfig DeprecatedVITALKEEPERIOEVENTSET =
        new DeprecatedConfig(
            "VITALKEEPER.IO.EVENTSET",
            AppVitalsKeeperIOEventSet);
      public static DeprecatedConfig DeprecatedVITALKEEPERIOSYNCMARK =
        new DeprecatedConfig(
            "VITALKEEPER.IO.USESYNCMARKS",
            AppVitalsKeeperIOSyncMarks);
       public static DeprecatedConfig DeprecatedCHARGEKEEPERSERVICECOUNT =
        new DeprecatedConfig(
            "CHARGEKEEPER.SERVICESITE.COUNT");
      public static DeprecatedConfig DeprecatedALLERGYKEEPERCODESET =
        new DeprecatedConfig(
            "ALLERGYKEEPER.CODESET", AppAllergyKeeperCodeSet);
       public static DeprecatedConfig DeprecatedMPIENCOUNTERTYPEIDS =
        new DeprecatedConfig(
            "MPI.ENCOUNTERTYPEIDS",
            AppMpiEncounterTypeIds);
       public static DeprecatedConfig DeprecatedCERNERTRANSPORTTIMEOUT =
        new DeprecatedConfig(
            "CERNERTRANSPORT.TIMEOUT",
            BackendTransportTimeout);
        public static DeprecatedConfig DeprecatedVERIFYPKDATABASE =
        new DeprecatedConfig(
            "VERIFYPKDATABASE",
            DatabaseVerify);
        public static DeprecatedConfig DeprecatedFRAMEWORKMASSIVEMULTITHREADINGMIN =
        new DeprecatedConfig(
            "FRAMEWORK.MASSIVEMULTITHREADING.MIN",
            FrameworkMmtHighThreadPoolMin);
        public static DeprecatedConfig DeprecatedCERNERTRANSPORTRETRYINTERVAL =
        new DeprecatedConfig(
            "CERNERTRANSPORT.RETRYINTERVAL",
            BackendTransportRetryInterval);
        public static DeprecatedConfig DeprecatedMPILOCATIONHIERARCHYLOCATIONTYPES =
        new DeprecatedConfig(
            "MPI.LOCATIONHIERARCHY.LOCATIONTYPES",
            AppMpiLocationTypes);
        public static DeprecatedConfig DeprecatedVITALKEEPERVITALEVENTSET =
        new DeprecatedConfig(
            "VITALKEEPER.VITAL.EVENTSET",
            AppVitalsKeeperVitalsEventSet);
        public static DeprecatedConfig DeprecatedVITALKEEPERVITALUSESYNCMARK =
        new DeprecatedConfig(
            "VITALKEEPER.VITAL.USESYNCMARKS",
            AppVitalsKeeperVitalsSyncMarks);
        public static DeprecatedConfig DeprecatedMPIDISCHARGEDAYSMIN =
        new DeprecatedConfig(
            "MPI.DISCHARGEDAYSMIN",
            AppMpiDischargeDaysMin);
        public static DeprecatedConfig DeprecatedMPIUSESIMPLEHPLFILTER =
        new DeprecatedConfig(
            "MPI.USESIMPLEHPLFILTER",
            AppMpiUseSimpleHplFilter);
        /**
         * With no alternate, this name only produces a removal warning.
         */
        public static DeprecatedConfig DeprecatedMPIUSEENCOUNTERTYPEONHUPL =
        new DeprecatedConfig("MPI.USEENCOUNTERTYPEONHUPL");
        /**
         * "REDIRECTLOG" and "Debug.RedirectLog" both map to Log.RedirectLog.
         */
        public static DeprecatedConfig DeprecatedREDIRECTLOG =
        new DeprecatedConfig(
            "REDIRECTLOG",
            LogRedirectLog);
        public static DeprecatedConfig DeprecatedRXKEEPERMEDICATIONEVENTSET =
        new DeprecatedConfig(
            "RXKEEPER.MEDICATION.EVENTSET",
            AppRxKeeperMedicationEventSet);
        public static DeprecatedConfig DeprecatedFRAMEWORKMMTCHAINSTOPSBB =
        new DeprecatedConfig(
            "FRAMEWORK.MASSIVEMULTITHREADING.CHAINEXCEPTIONSTOPSBLACKBOARD",
            FrameworkMmtChainStopsBB);
        public static DeprecatedConfig DeprecatedFRAMEWORKCHECKFORDUPLICATEIDS =
        new DeprecatedConfig(
            "CHECKFORDUPLICATEIDS",
            FrameworkCheckDuplicateIds);
        public static DeprecatedConfig DeprecatedMAXINACTIVEINTERVAL =
        new DeprecatedConfig(
            "MAXINACTIVEINTERVAL",
            SessionInactive);
        /**
         * The retired names from here to USEDBFORAPPS have no alternate.
         */
        public static DeprecatedConfig DeprecatedFRAMEWORKTRANSPORTRETRY =
        new DeprecatedConfig(
            "FRAMEWORK.TRANSPORT.RETRY");
         public static DeprecatedConfig DeprecatedSYNCENGINEFORCEFULLUPDATE =
        new DeprecatedConfig(
            "SYNCENGINE.FORCEFULLUPDATE");
        public static DeprecatedConfig DeprecatedMASSIVEMULTITHREADING =
        new DeprecatedConfig(
            "MASSIVEMULTITHREADING");
        public static DeprecatedConfig DeprecatedUSEDBFORAPPS =
        new DeprecatedConfig(
            "USEDBFORAPPS");
        public static DeprecatedConfig DeprecatedALLERGYKEEPERDEFINITIONCODESET =
        new DeprecatedConfig(
            "ALLERGYKEEPER.DEFINITIONCODESET",
            AppAllergyKeeperCodeSet);
        public static DeprecatedConfig DeprecatedORDERKEEPERCODESET =
        new DeprecatedConfig(
            "ORDERKEEPER.CODESET",
            AppOrderStatusCodeSet);
        /**
         * This maps to the critical Backend.Servlet.Security.
         */
        public static DeprecatedConfig DeprecatedSETPASSWORDURL =
        new DeprecatedConfig(
            "SETPASSWORD.URL",
            BackendServletSecurity);

    /** Dynamic properties, looked up by their generated names (see getChunkingSize, getParallelDetails, getStylesheet). */
    public static DefaultInt DynamicMaxAccountRequestSize        = new DefaultInt(null, "MaxAccountRequestSize", 250,
        " Maximum number of accounts to include in each request for Account data.  " +
        "For example, setting this to 10, will break up the account list to get 10 " +
        "accounts worth of Account data at a time, rather than the entire account list.");
    /**
     * These are root settings with no group, so each full name is just the given name. Having no
     * dot, they are never bootstrap entries.
     */
    public static DefaultInt DynamicMaxPatientRequestSize        = new DefaultInt(null, "MaxPatientRequestSize", 250, "Dynamic Property");
    /**
     * The null group literal selects the public SiteSpecificGroup overload, which casts back to
     * Group. The Group constructor then makes this a root entry in rootGroups with no dots in its
     * name.
     */
    public static DefaultInt DynamicMaxComponentRequestSize      = new DefaultInt(null, "MaxComponentRequestSize", 250,
        "Maximum number of patients to include in each request for Lab Results.  " +
        "For example, setting this to 10, will break up the patient list to get 10 " +
        "patients worth of Lab data at a time, rather than the entire patient list.");
    /**
     * The Stylesheet... settings are found by getStylesheet with the part after "Stylesheet".
     */
    public static DefaultString DynamicStylesheetIODefinition    = new DefaultString(null, "StylesheetIODefinition",    "IODefinition.xsl", "Dynamic Property");
    public static DefaultString DynamicStylesheetReadPelteRoClinicalEvents        = new DefaultString(null, "StylesheetReadPelteRoClinicalEvents",        "Component.xsl", "Dynamic Property");
    public static DefaultString DynamicStylesheetReadPelteRoClinicalEventsKey     = new DefaultString(null, "StylesheetReadPelteRoClinicalEventsKey",     "Component.xsl", "Dynamic Property");
    public static DefaultString DynamicStylesheetReadPelteRoClinicalEventsSyncMark= new DefaultString(null, "StylesheetReadPelteRoClinicalEventsSyncMark","ComponentNew.xsl", "Dynamic Property");
    public static DefaultString DynamicStylesheetReadPelteRoCodeSets              = new DefaultString(null, "StylesheetReadPelteRoCodeSets",              "CodeSet.xsl", "Dynamic Property");
    public static DefaultString DynamicStylesheetReadPelteRoEncounters            = new DefaultString(null, "StylesheetReadPelteRoEncounters",            "Account.xsl", "Dynamic Property");
    public static DefaultString DynamicStylesheetReadPelteRoEventSetHierarchy     = new DefaultString(null, "StylesheetReadPelteRoEventSetHierarchy",    "ChangeHierarchyToPanels.xsl", "Dynamic Property");
    public static DefaultString DynamicStylesheetReadPelteRoEventSetHierarchyKey  = new DefaultString(null, "StylesheetReadPelteRoEventSetHierarchyKey","ChangeHierarchyToPanelsKey.xsl", "Dynamic Property");
    public static DefaultString DynamicStylesheetReadPelteRoPersons               = new DefaultString(null, "StylesheetReadPelteRoPersons",    "PatientDetails.xsl", "Dynamic Property");
    public static DefaultString DynamicStylesheetReadPatientManagerList                 = new DefaultString(null, "StylesheetReadPatientManagerList",    "PatientsIDRead.xsl", "Dynamic Property");
    public static DefaultString DynamicStylesheetReadPatientManagerPrsnlList            = new DefaultString(null, "StylesheetReadPatientManagerPrsnlList",    "Personnel.xsl", "Dynamic Property");
    public static DefaultString DynamicStylesheetReadUserDetails                        = new DefaultString(null, "StylesheetReadUserDetails",    "UserDetails.xsl", "Dynamic Property");

    /**
     * getParallelDetails("Account") finds this and returns its default false unless it is
     * configured.
     */
    public static DefaultBoolean DynamicThreadAccountRequest     = new DefaultBoolean(null, "ThreadAccountRequest", false, "Dynamic Property");
    public static DefaultBoolean DynamicThreadPatientRequest     = new DefaultBoolean(null, "ThreadPatientRequest", true, "Dynamic Property");
    public static DefaultBoolean DynamicThreadMedOrderRequest    = new DefaultBoolean(null, "ThreadMedOrderRequest", true, "Dynamic Property");
    /**
     * getParallelIds("MedOrder") finds this one.
     */
    public static DefaultBoolean DynamicThreadMedOrderIdRequest  = new DefaultBoolean(null, "ThreadMedOrderIdRequest", false, "Dynamic Property");
    public static DefaultBoolean DynamicThreadMedicationRequest  = new DefaultBoolean(null, "ThreadMedicationRequest", false, "Dynamic Property");
    public static DefaultBoolean DynamicThreadMedicationIdRequest  = new DefaultBoolean(null, "ThreadMedicationIdRequest", false, "Dynamic Property");
    public static DefaultBoolean DynamicThreadNoteRequest        = new DefaultBoolean(null, "ThreadNoteRequest", true, "Dynamic Property");
    public static DefaultBoolean DynamicThreadNoteIdRequest      = new DefaultBoolean(null, "ThreadNoteIdRequest", false, "Dynamic Property");
    public static DefaultBoolean DynamicThreadOrderRequest       = new DefaultBoolean(null, "ThreadOrderRequest", true, "Dynamic Property");
    public static DefaultBoolean DynamicThreadOrderIdRequest     = new DefaultBoolean(null, "ThreadOrderIdRequest", false, "Dynamic Property");
    public static DefaultBoolean DynamicThreadResultRequest      = new DefaultBoolean(null, "ThreadResultRequest", true, "Dynamic Property");
    public static DefaultBoolean DynamicThreadResultIdRequest    = new DefaultBoolean(null, "ThreadResultIdRequest", true, "Dynamic Property");
    public static DefaultBoolean DynamicThreadComponentRequest      = new DefaultBoolean(null, "ThreadComponentRequest", false, "Dynamic Property");
    public static DefaultBoolean DynamicThreadComponentIdRequest    = new DefaultBoolean(null, "ThreadComponentIdRequest", false, "Dynamic Property");
    public static DefaultBoolean DynamicThreadAllergyRequest        = new DefaultBoolean(null, "ThreadAllergyRequest", false, "Dynamic Property");
    public static DefaultBoolean DynamicThreadAllergyIdRequest      = new DefaultBoolean(null, "ThreadAllergyIdRequest", false, "Dynamic Property");
    /**
     * getIdChunkingSize("Component") finds this, with default 250.
     */
    public static DefaultInt DynamicMaxComponentIdRequestSize    = new DefaultInt(null, "MaxComponentIdRequestSize", 250, "Dynamic Property");
    public static DefaultInt DynamicMaxMedicationRequestSize    = new DefaultInt(null, "MaxMedicationRequestSize", 250,
        "Maximum number of patients to include in each request for Medications.  " +
        "For example, setting this to 10, will break up the patient list to get 10 " +
        "patients worth of Medication data at a time, rather than the entire patient list.");
    /**
     * The name is "MaxIoRequestSize". Lookups are upper-cased, so getChunkingSize with "IO" or
     * with "Io" both find it.
     */
    public static DefaultInt DynamicMaxIORequestSize    = new DefaultInt(null, "MaxIoRequestSize", 250,
    "Maximum number of patients to include in each request for I/O's.  " +
    "For example, setting this to 10, will break up the patient list to get 10 " +
    "patients worth of I/O data at a time, rather than the entire patient list.");   
    /**
     * getChunkingSize("Vital") finds this.
     */
    public static DefaultInt DynamicMaxVitalRequestSize    = new DefaultInt(null, "MaxVitalRequestSize", 250,
    "Maximum number of patients to include in each request for Vitals.  " +
    "For example, setting this to 10, will break up the patient list to get 10 " +
    "patients worth of Vital data at a time, rather than the entire patient list.");    
     /**
      * getIdChunkingSize("Note") finds this.
      */
     public static DefaultInt DynamicMaxNoteIdRequestSize    = new DefaultInt(null, "MaxNoteIdRequestSize", 250,
        "Maximum number of patients to include in each request for Clinical Notes.  " +
        "For example, setting this to 10, will break up the patient list to get 10 " +
        "patients worth of Clinical Note data at a time, rather than the entire patient list.");
     /**
      * getIdChunkingSize("Result") finds this.
      */
     public static DefaultInt DynamicMaxResultIdRequestSize    = new DefaultInt(null, "MaxResultIdRequestSize", 250,
        "Maximum number of patients to include in each request for Test Results.  " +
        "For example, setting this to 10, will break up the patient list to get 10 " +
        "patients worth of Test Result data at a time, rather than the entire patient list.");
     /**
      * getParallelDetails("Io") or "IO" finds this, since lookups are upper-cased.
      */
     public static DefaultBoolean DynamicThreadIoRequest = new DefaultBoolean(null, "ThreadIoRequest", true, "Dynamic Property");
      public static DefaultBoolean DynamicThreadVitalRequest = new DefaultBoolean(null, "ThreadVitalRequest", false, "Dynamic Property");


    /**
     * This is a string setting with no default, so an absent value throws on lookup outside the
     * bootstrap groups. The four-argument form with addToParent false builds a detached setting
     * that is entered neither in its group nor in allSettings.
     */
    public static class RequiredString extends DefaultString implements RequiredSetting {
        protected RequiredString(Group ngroup, String nname, String ncomment,
                boolean addToParent) {
            // The default is null, which is what makes the setting required.
            super(ngroup, nname, null, ncomment, addToParent);
        }

        public RequiredString(Group ngroup, String nname, String ncomment) {
                // addToParent true registers the setting in its group and in allSettings.
                this(ngroup, nname, ncomment, true);
       }

        public RequiredString(SiteSpecificGroup ngroup, String nname, String ncomment) {
            // The cast selects the Group overload; without it the call would resolve to this same
            // constructor.
            this((Group) ngroup, nname, ncomment);
        }
}


    /**
     * Critical extends Required, which extends Default, so the markers stack and instanceof checks
     * elsewhere see all three.
     */
    public static class CriticalString extends RequiredString implements CriticalSetting {
        public CriticalString(Group ngroup, String nname, String ncomment) {
            // CriticalString adds only the marker; storage and parsing come from DefaultString.
            super(ngroup, nname, ncomment);
        }
    }


    public static class DefaultString extends Setting implements DefaultSetting {
        protected DefaultString(Group ngroup, String nname, Object ndefaultValue, String ncomment,
                boolean addToParent) {
            super(ngroup, nname, ndefaultValue, ncomment, addToParent);
        }

        protected DefaultString(Group ngroup, String nname, Object ndefaultValue, String ncomment) {
                this(ngroup, nname, ndefaultValue, ncomment, true);
       }

        public DefaultString(SiteSpecificGroup ngroup, String nname, Object ndefaultValue, String ncomment) {
            this((Group) ngroup, nname, ndefaultValue, ncomment);
        }

        /**
         * The text is returned unchanged, so parsing never fails and validate can raise no
         * wrong-type error for strings.
         */
        public Object parse(String value) {

            return value;
        }

        /**
         * A null value prints as an empty string.
         */
        public String toString(Object value) {
            if (value == null) {
                return "";
            }
            return (String) value;
        }

        public String getValue() {
            // The value is read for theHost, so it changes with setHost only for settings not yet
            // loaded.
            return (String) privateGetValue(theHost);
        }
    }


    /**
     * These are marker interfaces read through instanceof. Critical makes setupProperties fail
     * when the value is absent for a host. Required makes lookup throw when the value is absent.
     * Default enables the identical-to-default warning.
     */
    public interface CriticalSetting {}

    public interface RequiredSetting {}

    public interface DefaultSetting {}


    /**
     * The one-argument form places the group under the static SiteSpecific group, which must
     * therefore be initialized first. The two-argument form always attaches the group to its
     * parent.
     */
    public static class SiteSpecificGroup extends Group {
        public SiteSpecificGroup(SiteSpecificGroup g, String n) {
            // This passes addToParent true, so the group is attached to g, or becomes a root when
            // g is null.
            super(g, n, true);
        }

        public SiteSpecificGroup(String n) {
            // This resolves to Group(Group, String), which attaches the new group under
            // SiteSpecific.
            super(SiteSpecific, n);
        }
    }

    /**
     * This creates three child settings under a group named for the transaction:
     * "<parent>.<transaction>.Stylesheet", ".ChunkingSize" and ".Parallel". Each is registered in
     * allSettings, so a second instance with the same parent and transaction name throws.
     */
    public static class HandlerSettings extends Group {
        private DefaultString xsltName;
        private DefaultInt chunkingSize;
        private DefaultBoolean parallel;

        protected HandlerSettings(Group ngroup, 
                                  String nTransactionName,
                                  String nXsltName,
                                  int nChunkingSize,
                                  boolean nParallel) {
            // The group's name is the parent's name plus the transaction name, and the three
            // settings below hang from it.
            super(ngroup, nTransactionName);
            xsltName = new DefaultString(this,
                                         "Stylesheet",
                                         nXsltName,
                                         "Stylesheet for " + nTransactionName);
            chunkingSize = new DefaultInt(this, 
                                          "ChunkingSize",
                                          nChunkingSize,
                                          "Chunking size for batched for " + nTransactionName);
            parallel = new DefaultBoolean(this, 
                                          "Parallel",
                                          nParallel,
                                          "Should chunks run in parallel for " + nTransactionName);
        }

        public String getXsltName() {
            // Each getter reads its child setting for theHost.
            return xsltName.getValue();
        }

        public int getChunkingSize() {
            return chunkingSize.getValue();
        }

        public boolean getParallel() {
            return parallel.getValue();
        }
    }


    public static class CriticalClass extends RequiredClass implements CriticalSetting {
        /**
         * CriticalClass adds only the marker to RequiredClass.
         */
        protected CriticalClass(Group ngroup, String nname, String ncomment) {
            super(ngroup, nname, ncomment);
        }
    }


    public static class RequiredClass extends DefaultClass implements RequiredSetting {
        protected RequiredClass(Group ngroup, String nname, String ncomment,
                boolean addToParent) {
            // The default is null, which makes the class setting required.
            super(ngroup, nname, null, ncomment, addToParent);
        }

        protected RequiredClass(Group ngroup, String nname, String ncomment) {
                this(ngroup, nname, ncomment, true);
        }

        public RequiredClass(SiteSpecificGroup ngroup, String nname, String ncomment) {
            // The cast selects the Group overload instead of recursing into this constructor.
            this((Group) ngroup, nname, ncomment);
        }
}


    public static class DefaultClass extends Setting implements DefaultSetting {
        protected DefaultClass(Group ngroup, String nname, Object ndefaultValue, String ncomment,
                boolean addToParent) {
            // ndefaultValue is expected to be a Class, since toString casts stored values to
            // Class.
            super(ngroup, nname, ndefaultValue, ncomment, addToParent);
        }

        protected DefaultClass(Group ngroup, String nname, Object ndefaultValue, String ncomment) {
                this(ngroup, nname, ndefaultValue, ncomment, true);
       }

        public DefaultClass(SiteSpecificGroup ngroup, String  nname, Object ndefaultValue, String  ncomment) {
            this((Group) ngroup, nname, ndefaultValue, ncomment);
        }



        /**
         * Class.forName loads and initializes the named class. A class that cannot be found
         * becomes a RuntimeException, which validate reports as a wrong type.
         */
        public Object parse(String value) {
            if (value == null) {
                // A null value gives a null class and is not an error here.
                return null;
            }
            try {
                return Class.forName(value);
            } catch (ClassNotFoundException ex) {
                throw new RuntimeException("Class not found: " + ex);
            }
        }

        public String toString(Object value) {
            if (value == null) {
                return "";
            }
            // The class name printed here is the text that parse accepts back.
            return ((Class) value).getName();
        }

        public Class getValue() {
            // The value is read for theHost and cast to Class.
            return (Class) privateGetValue(theHost);
        }
    }




    public static class CriticalLongArray extends RequiredLongArray implements CriticalSetting {
        /**
         * CriticalLongArray adds only the marker.
         */
        protected CriticalLongArray(Group ngroup, String nname, String ncomment) {
            super(ngroup, nname, ncomment);
        }
    }


    public static class RequiredLongArray extends DefaultLongArray implements RequiredSetting {
        protected RequiredLongArray(Group ngroup, String nname, String ncomment) {
            // The default is null, which makes the array required.
            super(ngroup, nname, null, ncomment);
        }

        public RequiredLongArray(SiteSpecificGroup ngroup, String nname, String ncomment) {
            // The cast selects the Group overload.
            this((Group) ngroup, nname, ncomment);
        }
    }


    public static class DefaultLongArray extends Setting implements DefaultSetting {
        protected DefaultLongArray(Group ngroup, String nname, long[] ndefaultValue, String ncomment) {
            super(ngroup, nname, ndefaultValue, ncomment);
        }

        protected DefaultLongArray(SiteSpecificGroup ngroup, String nname, long[] ndefaultValue, String ncomment) {
            this((Group) ngroup, nname, ndefaultValue, ncomment);
        }


        public Object parse(String value) {
            // Parsing is done by PKUtils.parseLongArray; any exception it throws reaches validate
            // as a wrong-type error.
            return PKUtils.parseLongArray(value);
        }

        /**
         * The values are joined with commas, so {1, 2, 3} prints "1,2,3". Null prints as an empty
         * string.
         */
        public String toString(Object v) {
            if (v == null) {
                return "";
            }
            long[] value = (long[])v;
            String ret = "";
            for (int i = 0; i < value.length; i++) {
                if (ret.length() == 0) {
                    ret += value[i];
                }
                else {
                    ret = ret + "," + value[i];
                }
            }
            return ret;
        }

        public long[] getValue() {
            // The value is read for theHost; the array is returned as stored, not copied.
            return (long[]) privateGetValue(theHost);
        }
    }




    public static class CriticalStringArray extends RequiredStringArray implements CriticalSetting {
        /**
         * CriticalStringArray adds only the marker.
         */
        protected CriticalStringArray(Group ngroup, String nname, String ncomment) {
            super(ngroup, nname, ncomment);
        }
    }


    public static class RequiredStringArray extends DefaultStringArray implements RequiredSetting {
        protected RequiredStringArray(Group ngroup, String nname, String ncomment) {
            // The default is null, which makes the array required.
            super(ngroup, nname, null, ncomment);
        }

        public RequiredStringArray(SiteSpecificGroup ngroup, String nname, String ncomment) {
            this((Group) ngroup, nname, ncomment);
        }
    }


    public static class DefaultStringArray extends Setting implements DefaultSetting {
        protected DefaultStringArray(Group ngroup, String nname, String[] ndefaultValue, String ncomment) {
            super(ngroup, nname, ndefaultValue, ncomment);
        }

        public DefaultStringArray(SiteSpecificGroup ngroup, String nname, String[] ndefaultValue, String ncomment) {
            // The cast selects the Group overload.
            this((Group) ngroup, nname, ndefaultValue, ncomment);
        }


        /**
         * StringTokenizer drops empty tokens and does not trim. "a,,b" gives {"a","b"}, "a, b"
         * gives {"a"," b"}, and an empty string gives an empty array.
         */
        public Object parse(String value) {
            // A null value makes the StringTokenizer constructor throw NullPointerException.
            StringTokenizer st = new StringTokenizer(value, ",");
            // countTokens gives the exact number of tokens, so the array is filled with no empty
            // slots.
            int i = st.countTokens();
            String[] retValue = new String[i];
            int k = 0;
            while (st.hasMoreTokens()) {
                retValue[k++] = st.nextToken();
            }
            return retValue;
        }

        /**
         * The values are joined with commas, the reverse of parse for non-empty elements. For
         * example, {"INERROR","INPROGRESS"} prints "INERROR,INPROGRESS".
         */
        public String toString(Object v) {
            if (v == null) {
                return "";
            }
            String[] value = (String[]) v;
            String ret = "";
            for (int i = 0; i < value.length; i++) {
                if (ret.length() == 0) {
                    ret = value[i];
                }
                else {
                    ret = ret + "," + value[i];
                }
            }
            return ret;
        }

        public String[] getValue() {
            // The value is read for theHost; the stored array is returned directly.
            return (String[]) privateGetValue(theHost);
        }
    }


    public static class CriticalBoolean extends RequiredBoolean implements CriticalSetting {
        /**
         * CriticalBoolean adds only the marker.
         */
        protected CriticalBoolean(Group ngroup, String nname, String ncomment) {
            super(ngroup, nname, ncomment);
        }
    }


    public static class RequiredBoolean extends DefaultBoolean implements RequiredSetting {
        protected RequiredBoolean(Group ngroup, String nname, String ncomment) {
            // The null Boolean selects the Boolean-object constructor of DefaultBoolean, leaving
            // the default null.
            super(ngroup, nname, null, ncomment);
        }

        public RequiredBoolean(SiteSpecificGroup ngroup, String nname, String ncomment) {
            // The cast selects the Group overload.
            this((Group) ngroup, nname, ncomment);
        }
    }


    public static class DefaultBoolean extends Setting implements DefaultSetting {
        protected DefaultBoolean(Group ngroup, String nname, boolean ndefaultValue, String ncomment) {
            // The primitive default is boxed, so getDefaultValue returns a Boolean.
            super(ngroup, nname, new Boolean(ndefaultValue), ncomment);
        }

        protected DefaultBoolean(Group ngroup, String nname, Boolean ndefaultValue, String ncomment) {
            super(ngroup, nname, ndefaultValue, ncomment);
        }

        public DefaultBoolean(SiteSpecificGroup ngroup, String nname, boolean ndefaultValue, String ncomment) {
            // The Boolean argument selects the Group and Boolean overload without boxing, so no
            // cast is needed.
            this(ngroup, nname, new Boolean(ndefaultValue), ncomment);
        }


        /**
         * This accepts yes or true and no or false, in any case, after trimming. Null gives null.
         * Anything else throws NumberFormatException naming the option.
         */
        public static Boolean parseBoolean(String name, String value) {
            if (value == null) {
                return null;
            }
            String str = value.trim();

            // For example, " YES " trims to "YES", and equalsIgnoreCase then matches "yes".
            if ("yes".equalsIgnoreCase(str) || "true".equalsIgnoreCase(str)) {
                return new Boolean(true);
            } else if ("no".equalsIgnoreCase(str) || "false".equalsIgnoreCase(str)) {
                return new Boolean(false);
            } else {
                throw new NumberFormatException("Boolean expected for config option: " + name + ", found " + value);
            }
        }



        public Object parse(String value) {
            // name is the full dotted name from Group, so errors name the whole setting.
            return parseBoolean(name, value);
        }

        public String toString(Object value) {
            if (value == null) {
                return "";
            }
            return ((Boolean) value).toString();
        }

        public boolean getValue() {
            // If the stored value is null, the unboxing throws NullPointerException.
            return ((Boolean) privateGetValue(theHost)).booleanValue();
        }
    }



    public static class CriticalDouble extends RequiredDouble implements CriticalSetting {
        /**
         * CriticalDouble adds only the marker.
         */
        protected CriticalDouble(Group ngroup, String nname, String ncomment) {
            super(ngroup, nname, ncomment);
        }
    }


    public static class RequiredDouble extends DefaultDouble implements RequiredSetting {
        protected RequiredDouble(Group ngroup, String nname, String ncomment) {
            // The default is null, which makes the double required.
            super(ngroup, nname, null, ncomment);
        }

        public RequiredDouble(SiteSpecificGroup ngroup, String nname, String ncomment) {
            // The cast selects the Group overload.
            this((Group) ngroup, nname, ncomment);
        }
    }


    public static class DefaultDouble extends Setting implements DefaultSetting {
        protected DefaultDouble(Group ngroup, String nname, double ndefaultValue, String ncomment) {
            // The primitive default is boxed to a Double.
            super(ngroup, nname, new Double(ndefaultValue), ncomment);
        }

        protected DefaultDouble(Group ngroup, String nname, Double ndefaultValue, String ncomment) {
            super(ngroup, nname, ndefaultValue, ncomment);
        }

        public DefaultDouble(SiteSpecificGroup ngroup, String nname, Double ndefaultValue, String ncomment) {
            this((Group) ngroup, nname, ndefaultValue, ncomment);
        }


        /**
         * Double.parseDouble ignores surrounding whitespace. A null value throws
         * NullPointerException rather than the wrapped message.
         */
        public static Object parseDouble(String name, String value) {
            try {
                return new Double(Double.parseDouble(value));
            } catch (NumberFormatException ex) {
                throw new NumberFormatException("Number expected for config option: " + name + ", found " + value);
            }
        }



        public Object parse(String value) {
            // Parsing delegates to parseDouble, which names the setting in its error.
            return parseDouble(name, value);
        }

        public String toString(Object value) {
            if (value == null) {
                return "";
            }
            return ((Double) value).toString();
        }

        public double getValue() {
            // Unboxing throws NullPointerException if no value is stored.
            return ((Double) privateGetValue(theHost)).doubleValue();
        }
    }



    public static class CriticalLong extends RequiredLong implements CriticalSetting {
        /**
         * CriticalLong adds only the marker.
         */
        protected CriticalLong(Group ngroup, String nname, String ncomment) {
            super(ngroup, nname, ncomment);
        }
    }


    public static class RequiredLong extends DefaultLong implements RequiredSetting {
        protected RequiredLong(Group ngroup, String nname, String ncomment) {
            // The default is null, which makes the long required.
            super(ngroup, nname, null, ncomment);
        }

        public RequiredLong(SiteSpecificGroup ngroup, String nname, String ncomment) {
            // The cast selects the Group overload.
            this((Group) ngroup, nname, ncomment);
        }
    }


    public static class DefaultLong extends Setting implements DefaultSetting {
        protected DefaultLong(Group ngroup, String nname, long ndefaultValue, String ncomment) {
            // The primitive default is boxed, for example 1024 * 1024L becomes a Long of 1048576.
            super(ngroup, nname, new Long(ndefaultValue), ncomment);
        }

        protected DefaultLong(Group ngroup, String nname, Long ndefaultValue, String ncomment) {
            super(ngroup, nname, ndefaultValue, ncomment);
        }

        public DefaultLong(SiteSpecificGroup ngroup, String nname, Long ndefaultValue, String ncomment) {
            this((Group) ngroup, nname, ndefaultValue, ncomment);
        }


        /**
         * A value such as "12a", or one outside the long range, throws NumberFormatException
         * naming the option.
         */
        public static Object parseLong(String name, String value) {
            try {
                // Long.parseLong accepts an optional sign but no spaces.
                return new Long(Long.parseLong(value));
            } catch (NumberFormatException ex) {
                throw new NumberFormatException("Number expected for config option: " + name + ", found " + value);
            }
        }



        public Object parse(String value) {
            return parseLong(name, value);
        }

        public String toString(Object value) {
            if (value == null) {
                return "";
            }
            return ((Long) value).toString();
        }

        public long getValue() {
            // Unboxing throws NullPointerException if no value is stored.
            return ((Long) privateGetValue(theHost)).longValue();
        }
    }



    public static class CriticalInt extends RequiredInt implements CriticalSetting {
        /**
         * CriticalInt adds only the marker.
         */
        protected CriticalInt(Group ngroup, String nname, String ncomment) {
            super(ngroup, nname, ncomment);
        }
    }


    public static class RequiredInt extends DefaultInt implements RequiredSetting {
        protected RequiredInt(Group ngroup, String nname, String ncomment) {
            // The default is null, which makes the int required.
            super(ngroup, nname, null, ncomment);
        }

        public RequiredInt(SiteSpecificGroup ngroup, String nname, String ncomment) {
            // The cast selects the Group overload.
            this((Group) ngroup, nname, ncomment);
        }
    }


    public static class DefaultInt extends Setting implements DefaultSetting {
        protected DefaultInt(Group ngroup, String nname, Integer ndefaultValue, String ncomment) {
            super(ngroup, nname, ndefaultValue, ncomment);
        }

        protected DefaultInt(Group ngroup, String nname, int ndefaultValue, String ncomment) {
            // The primitive default is boxed, so the default comparison in validate uses the text
            // from Integer.toString.
            super(ngroup, nname, new Integer(ndefaultValue), ncomment);
        }

        public DefaultInt(SiteSpecificGroup ngroup, String nname, int ndefaultValue, String ncomment) {
            // The cast selects the int overload for Group. A literal null group also lands here as
            // the most specific match, which is how the root Dynamic settings are built.
            this((Group) ngroup, nname, ndefaultValue, ncomment);
        }


        /**
         * A value outside the int range, such as "3000000000", throws NumberFormatException naming
         * the option. Surrounding spaces also fail.
         */
        public static Integer parseInt(String name, String value) {
            try {
                return new Integer(Integer.parseInt(value));
            } catch (NumberFormatException ex) {
                throw new NumberFormatException("Number expected for config option: " + name + ", found " + value);
            }
        }

        public String toString(Object value) {
            if (value == null) {
                return "";
            }
            return ((Integer) value).toString();
        }

        public Object parse(String value) {
            // Parsing delegates to parseInt, so "5" gives 5 and "five" throws with the option
            // name.
            return parseInt(name, value);
        }

        public int getValue() {
            // Unboxing throws NullPointerException if no value is stored.
            return ((Integer) privateGetValue(theHost)).intValue();
        }
    }


    /**
     * This is a Group that holds values by host. values maps each upper-cased host to its parsed
     * value and null to the generic value; HashMap accepts a null key.
     */
    public abstract static class Setting extends Configuration.Group {
        /**
         * The comment text is shown in templates through toComment.
         */
        protected String comment;
        /**
         * defaultValue is null for every Required and Critical variant.
         */
        protected Object defaultValue;
        /**
         * loaded is set once privateGetValue completes without throwing, after which properties is
         * not read again.
         */
        private boolean loaded = false;
        private boolean valueSameAsDefault = false;

       public boolean isValueSameAsDefault() {
           return valueSameAsDefault;
       }
        /**
         * values is shared with any clone made through Group.clone, since the copy is shallow.
         */
        protected HashMap values = new HashMap();


        /**
         * With addToParent, a second setting with the same upper-cased full name throws. During
         * class initialization, that aborts loading this class.
         */
        protected Setting(Group ngroup, String nname, Object ndefaultValue, String ncomment,
                boolean addToParent) {
            // The Group constructor runs first, so getName is already the full dotted name and the
            // node is in allGroups.
            super(ngroup, nname, addToParent);
            comment = ncomment;
            defaultValue = ndefaultValue;
            if (addToParent) {
                if (allSettings.get(getName().toUpperCase()) != null) {
                    throw new IllegalArgumentException("Duplicate canonical property found: " + getName());
                }
                // Registering moves the node from allGroups to allSettings, so the same name is
                // never found as both a group and a setting.
                addToAllSettings(getName().toUpperCase(), this);
            }
        }

        public static void addToAllSettings(String name, Object o) {
            String n2 = name.toUpperCase();
            // put replaces an earlier object under the same name, which is how validate
            // re-registers the original setting.
            allSettings.put(n2, o);
            // This removes the allGroups entry that the Group constructor made for this same
            // object, since a Setting is also a Group. Without the removal, validate would find
            // the name through getGroup first and warn that a value is being assigned to a group.
            if (allGroups.get(n2) != null) {
                allGroups.remove(n2);
            }
        }

        protected Setting(Group ngroup, String nname, Object ndefaultValue, String ncomment) {
            // This form always registers, so a duplicate full name fails while the class
            // initializes.
            this(ngroup, nname, ndefaultValue, ncomment, true);
        }

        public String getComment() {
            return comment;
        }

        /**
         * The setting itself comes first, then its descendants. Group.getAllChildren therefore
         * collects only settings.
         */
        public ArrayList getAllChildren() {
            ArrayList list = new ArrayList();
            // The setting comes before the descendants gathered by Group.getAllChildren.
            list.add(this);
            list.addAll(super.getAllChildren());

            return list;
        }

        /**
         * Only the first call reads properties. Once loaded is set, later calls return only what
         * is already in values, for any host. The lookup order is the host-specific key, then the
         * generic key, then the default. Outside the bootstrap groups, Critical and Required
         * settings throw instead of taking the default. Bootstrap settings always fall back to the
         * default and never throw for an absent value.
         */
        protected Object privateGetValue(String forHost) {
            String newValue = null;
            // The generic name is upper-cased to match how bootstrap and setupProperties store
            // keys.
            String genericName = getName().toUpperCase();
            // When forHost is null, this name ends in "@null". Keys stored by setupProperties are
            // upper-cased, so this lookup does not match them and the generic entry is used.
            String hostSpecificName = genericName + "@" + forHost;

            if (!loaded) {

                // A value already placed by setupProperties or validate skips the properties
                // lookup entirely.
                if (getValueByHost(forHost) == null) {
                    if (isBootstrap()) {
                        // A host-specific bootstrap value is stored under that host, so other
                        // hosts still fall back to the generic value.
                        newValue = bootstrapProperties.getProperty(hostSpecificName);
                        if (newValue != null) {
                            setValue(forHost, parse(newValue));
                        }
                        else {
                            newValue = bootstrapProperties.getProperty(genericName);
                            if (newValue != null) {
                                setValue(null, parse(newValue));
                            }
                            else {
                                // With no bootstrap entry at all, the default becomes the generic
                                // value, even when it is null.
                                setValue(null, getDefaultValue());
                            }
                        }

                    }
                    else {
                        newValue = properties.getProperty(hostSpecificName);
                        if (newValue != null) {
                            // A host-specific value found in properties is stored under that host
                            // only.
                            setValue(forHost, parse(newValue));
                        }
                        else {
                            newValue = properties.getProperty(genericName);
                            if (newValue != null) {
                                // A generic value is stored under the null key, where every host
                                // falls back to it.
                                setValue(null, parse(newValue));
                            }
                        }
                        // Reached when neither lookup found a value for this host or generically.
                        if (getValueByHost(forHost) == null) {
                            if (this instanceof CriticalSetting) {
                                throw new IllegalArgumentException("Missing Critical Setting: " +
                                        getName());
                            }
                            if (this instanceof RequiredSetting) {
                                throw new IllegalArgumentException("Missing Setting: " + getName());
                            }

                            // Only Default settings reach here, and their default becomes the
                            // generic value.
                            setValue(null, getDefaultValue());
                        }
                    }

                }
                // This flag is reached only when nothing above threw, so a lookup that failed is
                // tried again on the next call.
                loaded = true;
            }

            // The result is the host value if stored, and otherwise the generic value, which may
            // be null.
            return getValueByHost(forHost);
        }


        /**
         * The host-specific value comes first, then the generic one; the result is null if neither
         * exists.
         */
        private Object getValueByHost(String host) {
            Object ret = null;

            if (host != null) {
                // The host is upper-cased to match setValue.
                ret = values.get(host.toUpperCase());
                if (ret != null) {
                    return ret;
                }
            }

            // fall back to the value that is not host specific
            ret = values.get(null);

            return ret;
        }

        /**
         * Host keys are upper-cased here to match getValueByHost.
         */
        private void setValue(String host, Object o) {
            if (host == null) {
                values.put(null, o);
            }
            else {
                values.put(host.toUpperCase(), o);
            }
        }


        void parseAndSetValue(String host, String s) {
            // parse runs first, so a value that fails to parse throws and leaves values unchanged.
            Object o = parse(s);

            // A null host sets the generic value.
            setValue(host, o);
        }

        public Object getDefaultValue() {
            // The default is returned as given at construction, for example an Integer for
            // DefaultInt.
            return defaultValue;
        }

        /**
         * The checks run from least to most specific, so a critical setting is labelled
         * "CriticalSetting". For example, Log.DebugLevel gives "# [DefaultSetting: 5] Level of
         * debugging to use."
         */
        public String toComment() {
            String ret = null;

            if (this instanceof DefaultSetting) {
                ret = "DefaultSetting: " + toString(getDefaultValue());
            }
            if (this instanceof RequiredSetting) {
                ret = "RequiredSetting";
            }
            if (this instanceof CriticalSetting) {
                ret = "CriticalSetting";
            }
            return "# [" + ret + "] " + comment;
        }

        public String toString() {
            // For Log.DebugLevel this gives the comment header and then "Log.DebugLevel=", a blank
            // template line.
            return "\n" + toComment() + "\n" + getName() + "=";
        }

        /**
         * An empty or null host gives the generic form. Otherwise the line reads "Name@host=".
         */
        public String toString(String host) {
            if (host == null || host.length() == 0) {
                return toString();
            }
            else {
                return "\n" + toComment() + "\n" + getName() + "@" + host + "=";
            }
        }

        public ArrayList allValuesToString(String header) {
            ArrayList ar = new ArrayList();
            // The keys include null for the generic value, and HashMap accepts that null.
            Iterator i = values.keySet().iterator();

            while (i.hasNext()) {
                String hostUpper = (String) i.next();

                // allHosts turns an upper-cased host back into its original spelling. For the null
                // key it gives null, which produces the generic line.
                String host = (String) allHosts.get(hostUpper);

                String hostBit = "";

                if (host != null) {
                    hostBit += "@" + host;
                }

                // privateGetValue returns the host value, or the generic value when none is stored
                // for that host.
                Object ret = privateGetValue(host);
                if (ret instanceof String) {
                    // String values are escaped directly; other types are first turned into text
                    // by toString.
                    ar.add(header + hostBit + "=" + PKUtils.escapeBackSlashes((String) ret));

                }
                else {
                    ar.add(header + hostBit + "=" + PKUtils.escapeBackSlashes(toString(ret)));
                }
            }

            return ar;
        }


        /**
         * Each subclass's parse and toString are meant as a pair, so text printed by toString can
         * be read back by parse.
         */
        public abstract Object parse(String value);

        public abstract String toString(Object value);
    }


    /**
     * This is a node in the settings tree. name is the dotted path from the root; for example,
     * shortName "XSL" under Framework gives "Framework.XSL".
     */
    public static class Group implements Comparable, Cloneable {
        /**
         * name is the full dotted path, and every registry and sort is keyed or ordered by it.
         */
        String name;
        /**
         * shortName is the last segment, as given to the constructor.
         */
        String shortName;
        /**
         * bootstrap caches isBootstrap; null means not yet computed.
         */
        private Boolean bootstrap = null;
        /**
         * parentGroup is null for a root.
         */
        protected Group parentGroup;
        /**
         * children stays sorted by case-insensitive name, which addEntry's binarySearch relies on.
         */
        private ArrayList children = new ArrayList();
        /**
         * depth caches getDepth; 0 means not yet computed.
         */
        private int depth = 0;

        /**
         * With addToParent false, the group is attached neither to its parent nor to the root
         * list, but it still enters allGroups.
         */
        Group(Group g, String n, boolean addToParent) {
            shortName = n;
            if (g != null) {
                parentGroup = g;
                // For example, parent "Framework.MassiveMultithreading" with short name "High"
                // gives "Framework.MassiveMultithreading.High".
                name = g.getName() + "." + n;
                if (addToParent) {
                    // addEntry throws if a sibling already has the same name ignoring case.
                    parentGroup.addEntry(this);
                }
            }
            else {
                name = n;
                if (addToParent) {
                    // addRootEntry throws if a root of the same name ignoring case exists.
                    addRootEntry(this);
                }
            }
            // Every group, including every Setting, is entered here under its upper-cased dotted
            // name. Setting.addToAllSettings removes the entry again, so that validate does not
            // mistake a setting for a group.
            allGroups.put(getName().toUpperCase(), this);
        }

        Group(Group g, String n) {
            // Groups built this way are always attached to their parent or to the root list.
            this(g, n, true);
        }

        Group(String n) {
            // A name-only group is always a root.
            this(null, n);
        }

        /**
         * This is a shallow copy, so the clone shares children and, for settings, the values map.
         * Group implements Cloneable, so the catch block is not reached.
         */
        public Object clone() {
            try {
                // The copy keeps name, parentGroup and, for settings, the same values map.
                return super.clone();
            }
            catch (CloneNotSupportedException e) {
            }
            return null;
        }


        /**
         * A depth of 0 means not yet computed. A root has depth 1, and "Framework.XSL.Path" has
         * depth 3.
         */
        int getDepth() {
            if (depth == 0) {
                if (parentGroup == null) {
                    depth = 1;
                }
                else {
                    // The parent's depth is computed first and cached along the way.
                    depth = parentGroup.getDepth() + 1;
                }
            }
            return depth;
        }


        /**
         * rootGroups stays sorted by case-insensitive name, which binarySearch requires. A name
         * already present, in any case, throws.
         */
        static void addRootEntry(Group g) {
            int i = Collections.binarySearch(rootGroups, g);

            if (i < 0) {
                rootGroups.add( -i - 1, g);
            }
            else {
                throw new IllegalArgumentException("Item " + g.getName() +
                        " is already in root list " + rootGroups);
            }
        }


        /**
         * Names are compared case-sensitively here, unlike compareTo. A null or non-Group argument
         * throws.
         */
        public boolean equals(Object obj) {
            // The argument is cast without a check, so it must be a Group.
            Group g = (Group) obj;

            return g.getName().equals(getName());
        }

        /**
         * Comparison is by full name, case-insensitively. It is used for all sorting and for the
         * binarySearch calls on children and rootGroups.
         */
        public int compareTo(Object obj) {
            Group g = (Group) obj;

            // For example, "web.verbose" and "Web.Verbose" compare as equal, which the duplicate
            // checks rely on.
            return String.CASE_INSENSITIVE_ORDER.compare(getName(), g.getName());
        }

        /**
         * children stays sorted for binarySearch. A sibling whose name differs only in case counts
         * as a duplicate and throws.
         */
        void addEntry(Group g) {
            int i = Collections.binarySearch(children, g);

            if (i < 0) {
                children.add( -i - 1, g);
            }
            else {
                throw new IllegalArgumentException("Item " + g +
                        " is already in list " + this);
            }
        }

        /**
         * Only ancestors are checked, not this group itself.
         */
        boolean findInParents(Group g) {
            if (g.equals(parentGroup)) {
                return true;
            }
            if (parentGroup != null) {
                return parentGroup.findInParents(g);
            }
            else {
                return false;
            }
        }



        /**
         * The full dotted name, for example "Log.DebugLevel".
         */
        public String getName() {
            return name;
        }

        /**
         * The last segment only, for example "DebugLevel".
         */
        public String getShortName() {
            return shortName;
        }

        /**
         * The result is cached after the first call. A root is bootstrap only if its name equals
         * one of bootstrapGroups, and each child inherits from its parent. For example,
         * "Database.DataSource.Schema" is bootstrap, while root dynamic settings such as
         * "MaxAccountRequestSize" are not.
         */
        boolean isBootstrap() {
            if (bootstrap == null) {
                if (parentGroup == null) {
                    for (int i = 0; i < bootstrapGroups.length; i++) {
                        if (bootstrapGroups[i].getName().equals(getName())) {
                            bootstrap = Boolean.TRUE;
                            break;
                        }
                        // The flag is set to FALSE on each miss and the loop breaks on a match, so
                        // TRUE survives only for a matching name. bootstrapGroups must be
                        // non-empty, or the flag would stay null.
                        bootstrap = Boolean.FALSE;
                    }

                }
                else {
                    // A child takes the parent's cached answer, so only roots are compared against
                    // bootstrapGroups.
                    if (parentGroup.isBootstrap()) {
                        bootstrap = Boolean.TRUE;
                    }
                    else {
                        bootstrap = Boolean.FALSE;
                    }
                }
            }

            return bootstrap.booleanValue();
        }

        /**
         * This is a pre-order listing. Plain groups print a "# Group" header, and settings print
         * their name.
         */
        public String allChildren() {
            StringBuffer s = new StringBuffer();

            // The comparison is with the exact class, so subclasses such as SiteSpecificGroup and
            // HandlerSettings print their name instead of a "# Group" header.
            if (this.getClass() == Group.class) {
                s.append("\n# Group " + getName() + "\n");
            }
            else {
                s.append(getName() + "\n");
            }
            for (int i = 0; i < children.size(); i++) {
                Group g = (Group) children.get(i);
                // Children are visited in sorted order, so the listing is alphabetical at each
                // level.
                s.append(g.allChildren());
            }

            return s.toString();
        }

        /**
         * This matches the full dotted name of this group or of any descendant,
         * case-insensitively. For example, Web.contains("web.verbose") is true.
         */
        public boolean contains(String key) {
            // Both sides are upper-cased, so case does not matter.
            if (getName().toUpperCase().equals(key.toUpperCase())) {
                return true;
            }
            for (int i = 0; i < children.size(); i++) {
                if ( ( (Group) children.get(i)).contains(key)) {
                    return true;
                }
            }

            return false;
        }

        public void addCriticalSettings(ArrayList list) {
            // The node itself is added before its children, so the list is in pre-order.
            if (this instanceof CriticalSetting) {
                list.add(this);
            }
            for (int i = 0; i < children.size(); i++) {
                ( (Group) children.get(i)).addCriticalSettings(list);
            }
        }

        public ArrayList getAllChildren() {
            ArrayList list = new ArrayList();

            for (int i = 0; i < children.size(); i++) {
                Group g = (Group) children.get(i);

                // Each child's own getAllChildren decides what it adds. Plain groups add nothing
                // for themselves, and settings add themselves first.
                list.addAll(g.getAllChildren());
            }

            return list;
        }

        /**
         * This collects every missing required setting in the subtree and throws once with all the
         * messages.
         */
        public void checkRequiredSettings() throws PelteRoException {
            StringBuffer err = new StringBuffer();

            // Only RequiredSetting nodes are checked, which includes every Critical variant.
            if (this instanceof RequiredSetting) {
                try {
                    ( (Setting) this).privateGetValue(theHost);
                }
                catch (IllegalArgumentException e) {
                    err.append("Missing setting: " + getName() + " (" +
                            ( (Setting) this).getComment() + ")\n");
                }
            }
            for (int i = 0; i < children.size(); i++) {
                Group g = (Group) children.get(i);

                try {
                    g.checkRequiredSettings();
                }
                catch (PelteRoException e) {
                    // A child's exception message is merged, so one exception for the whole
                    // subtree lists every missing setting.
                    err.append(e.getMessage());
                }
            }

            if (err.length() > 0) {
                throw new PelteRoException(err.toString());
            }
        }

        public String toString() {
            // The text matches the header printed by allChildren for a plain group.
            return new String("# Group " + getName());
        }


    }

}
