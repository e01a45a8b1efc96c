/*
 * Builds one process-wide Hibernate SessionFactory from the mappings of the two entity classes
 * plus caller-supplied properties, and hands out that factory or sessions opened from it. Callers
 * must call configure first, because getSessionFactory returns null and openSession throws until
 * the static factory is set. The entity Class objects are resolved by name once and cached in
 * static fields, so later configure calls reuse them.
 */
package com.peltero.monaco.wl2;

import java.util.Properties;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.SessionFactory;
import net.sf.hibernate.cfg.Configuration;

/**
 * Sets up Hibernate to access Wings Link database as well as
 * creating the Hibernate Session Factory which can be used to
 * perform queries and such.
 */
public class Wl2Database {

    /**
     * Shared by every caller in the JVM; each configure call replaces it.
     */
    private static SessionFactory sessionFactory;
    /**
     * Cached on first configure; package-visible and not final, so other code in the package can
     * preset it.
     */
    static Class wl2PatientClass;
    static Class wl2PatientAliasClass;

    public static void configure(Properties props)
        throws HibernateException
    {
        // addClass makes Hibernate load each class's mapping resource from the classpath; a null
        // cache field triggers loadClass and stores the result.
        Configuration cfg = new Configuration()
                .addClass(wl2PatientAliasClass == null ? 
                        (wl2PatientAliasClass = loadClass("com.peltero.monaco.wl2.Wl2PatientAlias")) : 
                            wl2PatientAliasClass)
                .addClass(wl2PatientClass == null ?
                        (wl2PatientClass = loadClass("com.peltero.monaco.wl2.Wl2Patient")) :
                            wl2PatientClass);
        // Null props leaves only what Hibernate finds on its own, such as a hibernate.properties
        // file.
        if (props != null) cfg.addProperties(props);
        // Building can fail on bad mappings or connection settings, and the HibernateException
        // reaches the caller with the old factory left in place.
        sessionFactory = cfg.buildSessionFactory();
    }

    public static SessionFactory getSessionFactory()
    {
        return sessionFactory;
    }

    public static Session openSession()
        throws HibernateException
    {
        // Throws NullPointerException if configure has not succeeded yet.
        return sessionFactory.openSession();
    }
    
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException exc) {
            // Turns the checked exception into an Error, so a missing entity class stops
            // configuration without needing a throws clause.
            throw new NoClassDefFoundError(exc.getMessage());
        }
    }
}
