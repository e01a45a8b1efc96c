/*
 * Finds Hibernate mapping files named *.hbm.xml on the JVM class path and, for each one whose
 * derived class name the filter accepts and whose class loads, runs a one-row HQL query through
 * the given Session. verify splits java.class.path, walks directories recursively and lists jar
 * entries; both paths meet in verifyHbmFilename, which turns the file name into a class name. A
 * missing class, an unreadable jar or a failing query is reported and skipped rather than ending
 * the scan.
 */
package com.peltero.pkutils;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import net.sf.hibernate.Query;
import net.sf.hibernate.Session;

import org.apache.log4j.Logger;

/** HibernateDatabaseVerifier attempts to verify that hibernate classes
 *  are being properly and consistently loaded into the database.<p>
 */
public class HibernateDatabaseVerifier
{
    private static final String HBM_SUFFIX = ".hbm.xml";
    private static Logger log = Logger.getLogger( HibernateDatabaseVerifier.class );
    /**
     * Must be set before verify runs; verifyHbmFilename calls it for every mapping file found.
     */
    private Filter filter;
    /**
     * Controls only the System.out and System.err lines in verifyClassname; log output is
     * unaffected.
     */
    private boolean verbose;

    /** The Filter interface is used by the class to decide whether to
     * verify the database mapping of the specified class (accept it) or to
     * bypass the class and omit it from verification.
     */
     public interface Filter
     {

        /** Returns true to verify the database mapping of cname and false to
         *  bypass it. */
        boolean accept( String cname );
    }

    /** Create a HibernateDatabaseVerifier with the specified filter.
     * @param filter
     */
    public HibernateDatabaseVerifier( Filter filter )
    {
        this(filter, false);
    }

    /** Create a HibernateDatabaseVerifier with the specified filter.
     * @param filter
     * @param verbose
     */
    public HibernateDatabaseVerifier( Filter filter, boolean verbose )
    {
        this.filter = filter;
        this.verbose = verbose;
    }

    /** Set the filter for this HibernateDatabaseVerifier. */
    public void setFilter(Filter filter)
    {
        this.filter = filter;
    }

    public void verify( Session db )
       throws Exception
    {
        // Only the JVM's own class path is scanned; entries that exist neither as a directory nor
        // as a file are skipped.
        String cp = System.getProperty("java.class.path");
        String sep = System.getProperty("path.separator");
        StringTokenizer items = new StringTokenizer(cp, sep);

        while (items.hasMoreTokens())
        {
            String item = items.nextToken();
            File itemFile = new File(item);
            if (itemFile.isDirectory())
            {
                // Starts with an empty prefix so names come out relative to the class path root.
                verifyDirectory(db, itemFile, "");
            }
            else if (itemFile.isFile())
            {
                verifyJar(db, itemFile);
            }
        }
    }

    private void verifyDirectory(Session db, File dir, String pkgPrefix)
    {
        File[] entries = dir.listFiles();

        for (int i = 0; i < entries.length; i++)
        {
            File file = entries[i];
            // Builds a dotted name from the root: Order.hbm.xml under com/shop gives
            // "com.shop.Order.hbm.xml".
            String filename = pkgPrefix + file.getName();

            if (file.isDirectory())
            {
                verifyDirectory(db, file, filename + ".");
            }
            else
            {
                verifyHbmFilename(db, filename);
            }
        }
    }

    private void verifyHbmFilename(Session db, String filename)
    {
        // The suffix test ignores case, so "Order.HBM.XML" also matches.
        if (filename.toLowerCase().endsWith(HBM_SUFFIX))
        {
            // Strips the 8-character suffix and turns jar-style slashes into dots: the jar entry
            // "com/shop/Order.hbm.xml" gives "com.shop.Order", while directory names already use
            // dots.
            String cname = filename.substring(0,
                filename.length() - HBM_SUFFIX.length()).replace('/', '.');

            if (!filter.accept(cname))
            {
                return;
            }

            verifyClassname(db, cname);
        }
    }

    private void verifyClassname(Session db, String cname)
    {
        Class cls = null;

        try
        {
            // Class.forName uses this class's loader and initializes the class; a missing class is
            // reported only when verbose is set.
            cls = Class.forName(cname);
        }
        catch (Exception e)
        {
            if ( verbose )
            {
                System.err.println("verify: cannot find class " + cname);
            }
        }

        if (cls != null)
        {
            if ( verbose )
            {
                System.out.println("verify: class " + cname);
            }
            verifyClass(db, cls);
        }
    }

    private void verifyJar(Session db, File jarFile)
    {
        JarFile jar = null;
        try
        {
            // A class path file that cannot be opened as a jar is logged at info and skipped.
            jar = new JarFile(jarFile);
        }
        catch (IOException e)
        {
            log.info("jar file " + jarFile + " skipped", e);
            return;
        }

        try
        {
            // Entries in subfolders need no recursion, since each entry name carries its full
            // slash path.
            Enumeration names = jar.entries();

            while (names.hasMoreElements())
            {
                JarEntry entry = (JarEntry) names.nextElement();
                String entryname = entry.getName();

                verifyHbmFilename(db, entryname);
            }
        }
        finally
        {
            // Closing in finally releases the jar even if the filter or a lookup throws while
            // entries are read.
            try
            {
                jar.close();
            }
            catch (IOException e)
            {
                log.info("jar file " + jarFile + " not closed", e);
            }
        }
    }

    /**
     * Public, so a caller can check one class directly without the filter.
     */
    public void verifyClass(Session db, Class cls)
    {
        String cname = cls.getName();
        log.debug("hibernate verify " + cname + " starting");
        // For com.shop.Order this gives "select x from x in class com.shop.Order";
        // setMaxResults(1) keeps the check to at most one row.
        String hql = "select x from x in class " + cname;
        try
        {
            Query query = db.createQuery(hql);
            query.setMaxResults(1);
            Iterator results = query.list().iterator();

            // An empty result is only logged at debug; only an exception is reported as an error.
            if (results.hasNext())
            {
                results.next();
                log.debug("hibernate verify class " + cname + " completed");
            }
            else
            {
                log.debug("hibernate verify class " + cname + ": no results");
            }
        }
        catch (Exception e)
        {
            // The stack trace is logged only at debug level; otherwise a single error line is
            // written without it.
            if (log.isDebugEnabled())
            {
                log.debug("exception during hibernate verification: " + cname,
                         e);
            }
            else
            {
                log.error("exception during hibernate verification: " + cname);
            }
        }
    }
}
