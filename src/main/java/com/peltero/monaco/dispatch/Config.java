/*
 * Loads the dispatch properties file into a shared static table and turns its transform entries
 * into routing rules. Each rule pairs a three-character message type and an optional regex with a
 * handler instance. init must be called before any getter. It lowercases every key, then reads the
 * comma-separated "transform" list. For each name it builds the handler by reflection from
 * "<name>.class" and one rule per item in "<name>.pattern". The getters read only the static table
 * and throw IllegalArgumentException for missing or blank entries, and Dispatch reads the rules
 * through getPatternEntries.
 */
package com.peltero.monaco.dispatch;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class Config {
    private static Logger log = Logger.getLogger(classForName("com.peltero.monaco.dispatch.Config"));

    public static final String INBOUND = "inbound";
    public static final String FILENAME = "pkdispatch.properties";

    public static final String TRANSFORM = "transform";

    public static final String URL = "database.datasource";
    public static final String USER = "database.datasource.schema";
    public static final String PASSWORD = "database.datasource.password";

    /**
     * Keys are stored lowercased, so lookups must use lowercase names; the key constants above
     * already are lowercase.
     */
    private static Properties props = new Properties();
    /**
     * Holds PatternEntry objects in configuration order. init appends and never clears, so a
     * second init would add every rule again.
     */
    private static ArrayList patternEntries = new ArrayList();

    private Config() {
    }

    // caller has to call init
    public static void init(final File fileName) throws IOException {
        log.info("configuring from " + fileName.getCanonicalPath());

        final Properties temp = new Properties();
        final FileInputStream in = new FileInputStream(fileName);
        try {
            temp.load(in);
        } finally {
            in.close();
        }
        for (final Iterator iter = temp.entrySet().iterator(); iter.hasNext();) {
            final Map.Entry entry = (Map.Entry) iter.next();
            final String key = (String) entry.getKey();
            // For example, "Database.DataSource" in the file is stored as "database.datasource"
            // and found through Config.URL.
            props.put(key.toLowerCase(), entry.getValue());
        }
        buildPatternEntries();
    }

    /**
     * Joins with exactly one separator and turns backslashes into forward slashes. For example,
     * "in" + "a" gives "in/a", and "C:\in\" + "a" gives "C:/in/a".
     */
    public static String appendPath(String path, final String append) {
        if (!path.endsWith("/") && !path.endsWith("\\")) {
            path += "/" + append;
        } else {
            path += append;
        }
        path = path.replace('\\', '/'); // we like forward slashes
        return path;
    }

    public static File getDir(final String propName) throws IOException {
        final File dir = new File(getString(propName));
        // Creates the directory and any missing parents, and throws if that fails. An existing
        // path is returned as it is.
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                throw new IOException("Cannot create '" + dir.getAbsolutePath() + "' folder.");
            }
        }
        return dir;
    }

    public static File getDir(final File parentDir, final String path) throws IOException {
        final File dir = new File(parentDir, path);
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                throw new IOException("Cannot create '" + dir.getAbsolutePath() + "' folder.");
            }
        }
        return dir;
    }

    public static long getLong(final String name) {
        final String value = getString(name);
        try {
            return Long.parseLong(value);
        } catch (final NumberFormatException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    public static boolean getBoolean(final String name) {
        final String value = getString(name).trim();
        // Only "true" or "yes", in any case and with surrounding spaces allowed, count as true.
        // Any other text gives false, while a missing entry throws.
        return value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes");
    }

    public static String getString(final String name) {
        final String value = props.getProperty(name);
        // A value made only of whitespace counts as unset.
        if (value == null || value.trim().length() == 0) {
            throw new IllegalArgumentException("Config entry not set: " + name);
        }
        return value;
    }

    public static String[] getStrings(final String propName) {
        final ArrayList array = new ArrayList();
        final String value = getString(propName);
        // Tokens are not trimmed, so "a, b" yields "a" and " b". Empty items such as the gap in
        // "a,,b" are skipped by StringTokenizer.
        final StringTokenizer tokens = new StringTokenizer(value, ",");
        while (tokens.hasMoreTokens()) {
            final String t = tokens.nextToken();
            array.add(t);
        }
        return (String[]) array.toArray(new String[array.size()]);
    }

    private static void buildPatternEntries() throws IOException {
        // Each name is used as a key prefix, and stored keys are lowercase, so only lowercase
        // names find their entries.
        final String[] transforms = getStrings(Config.TRANSFORM);

        for (int i = 0; i < transforms.length; i++) {
            final String instance = transforms[i];

            final String className = getString(instance + ".class");
            // One handler object is shared by all patterns of an instance, so Dispatch can collect
            // it more than once for a single message.
            final Transform handler = getHandler(className, instance);
            final String[] patterns = getStrings(instance + ".pattern");
            if (handler == null) {
                throw new IllegalArgumentException(instance + ".class  is not recognized: " + className);
            }
            for (int j = 0; j < patterns.length; j++) {
                final String pattern = patterns[j];
                final PatternEntry e = new PatternEntry();
                e.msgType = extractMsgType(pattern);
                e.handler = handler;
                // An item without a colon matches every message of its type. For example,
                // "ORU:OBX.*" becomes type "ORU" with regex "OBX.*", while "ADT" becomes type
                // "ADT" with no regex.
                if (pattern.indexOf(':') > -1) {
                    e.pattern = Pattern.compile(extractRegx(pattern));
                }
                patternEntries.add(e);
                log.info("filing " + className + "  " + e.msgType + " " + (e.pattern == null ? "" : e.pattern.pattern()));
            }
        }
    }

    private static Transform getHandler(final String className, final String instance) {
        try {
            final Class c = Class.forName(className);
            final Constructor ctor = c.getConstructor(new Class[] { String.class });
            // The class needs a public constructor taking the instance name. Every listed
            // reflection failure, including an exception thrown inside that constructor, is logged
            // and returns null, and the caller then reports the class as not recognized.
            return (Transform) ctor.newInstance(new Object[] { instance });
        } catch (final ClassNotFoundException e) {
            log.error(e);
            return null;
        } catch (final InstantiationException e) {
            log.error(e);
            return null;
        } catch (final IllegalAccessException e) {
            log.error(e);
            return null;
        } catch (final NoSuchMethodException e) {
            log.error(e);
            return null;
        } catch (final InvocationTargetException e) {
            log.error(e);
            return null;
        }
    }

    private static String extractMsgType(final String full) {
        // The first three characters become the type whatever follows them, so "ADT" and "ADTX"
        // both give "ADT".
        if (full.length() < 3) {
            throw new IllegalStateException("Pattern must be at least length 3: " + full);
        }
        return full.substring(0, 3);
    }

    private static String extractRegx(final String full) {
        if (full.length() < 5) {
            throw new IllegalStateException("Pattern must be at least length 5: " + full);
        }
        // "ORU:OBX.*" passes with regex "OBX.*". "ORU:" already fails the length check above, and
        // "ORUX:a" fails here because index 3 is not a colon.
        if (full.charAt(3) != ':') {
            throw new IllegalStateException("':' expected after msg type - " + full);
        }
        final String regex = full.substring(4);
        if (regex.length() > 0) {
            return regex;
        }
        throw new IllegalStateException("Must include a regex after ':' - " + full);
    }

    /**
     * Returns the field itself, so callers see the same list that init filled.
     */
    public static ArrayList getPatternEntries() {
        return patternEntries;
    }

    /**
     * One routing rule; pattern stays null when the configured item had no colon.
     */
    public static class PatternEntry {
        public String msgType;
        public Transform handler;
        public Pattern pattern;
    }

    /**
     * Turns ClassNotFoundException into an error, so the static logger field can be set in a
     * single expression.
     */
    static Class classForName(final String className) {
        try {
            return Class.forName(className);
        } catch (final ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
