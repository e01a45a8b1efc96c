/*
 * Builds one process-wide Hibernate SessionFactory for the six mapped model classes and hands out
 * sessions from it. configure must run once, before openSession or getSessionFactory. It registers
 * each class, adds the caller's properties, and only then stores the built factory.
 */
package com.peltero.monaco.jbr;

import java.util.Properties;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.SessionFactory;
import net.sf.hibernate.cfg.Configuration;

public class JbrDatabase {
    public static final String LABCODES = "LAB_CODES";
    public static final String COMPCODES = "COMPONENT_CODES";

    private static SessionFactory sessionFactory = null;
    // Mapped classes, resolved lazily through loadClass
    static Class  jbrComponentClass;
    static Class  jbrCodeAliasClass;
    static Class  jbrCodeSetAliasClass;
    static Class  jbrCodeSetClass;
    static Class  jbrCodeClass;
    static Class  jbrLabClass;

    public static void configure(
        Properties props
    )
        throws HibernateException
    {
        // A second call fails here instead of replacing the existing factory.
        if ( sessionFactory != null ) {
            throw new IllegalStateException( "JbrDatabase already configured" );
        }

        Configuration cfg;

        cfg = new Configuration();
        // addClass makes Hibernate read the mapping resource stored beside each class; each Class
        // is loaded on first use and cached in its static field.
        cfg.addClass( jbrLabClass == null ? ( jbrLabClass = loadClass( "com.peltero.monaco.jbr.JbrLab" ) ) : jbrLabClass );
        
        cfg.addClass( jbrCodeClass == null ? ( jbrCodeClass = loadClass( "com.peltero.monaco.jbr.JbrCode" ) ) : jbrCodeClass );
        
        cfg.addClass( jbrCodeSetClass == null ? ( jbrCodeSetClass = loadClass( "com.peltero.monaco.jbr.JbrCodeSet" ) ) : jbrCodeSetClass );
        
        cfg.addClass( jbrCodeSetAliasClass == null ? ( jbrCodeSetAliasClass = loadClass( "com.peltero.monaco.jbr.JbrCodeSetAlias" ) ) : jbrCodeSetAliasClass );
        
        cfg.addClass( jbrCodeAliasClass == null ? ( jbrCodeAliasClass = loadClass( "com.peltero.monaco.jbr.JbrCodeAlias" ) ) : jbrCodeAliasClass );
        
        cfg.addClass( jbrComponentClass == null ? ( jbrComponentClass = loadClass( "com.peltero.monaco.jbr.JbrComponent" ) ) : jbrComponentClass );

        // With null props, only the settings Hibernate finds on its own apply.
        if ( props != null ) {
            cfg.addProperties( props );
        }

        // Assigned only after a successful build, so if building throws, sessionFactory stays null
        // and configure may be called again.
        sessionFactory = cfg.buildSessionFactory();
    }

    public static SessionFactory getSessionFactory() {
        return sessionFactory;
    }

    public static Session openSession()
        throws HibernateException
    {
        // Before configure, sessionFactory is null and this throws NullPointerException.
        return sessionFactory.openSession();
    }

    static Class loadClass(
        String className
    ) {
        try {
            return Class.forName( className );
        } catch (ClassNotFoundException e) {
            // Turns the checked exception into an Error so callers need no catch clause; a missing
            // class stops configuration.
            throw new NoClassDefFoundError( e.getMessage() );
        }
    }
}
