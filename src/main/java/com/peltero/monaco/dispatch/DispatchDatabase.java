package com.peltero.monaco.dispatch;

import java.util.Properties;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.SessionFactory;
import net.sf.hibernate.cfg.Configuration;

/**
 * Sets up Hibernate for the dispatch database, which keeps the inbound
 * messages, and holds the Session Factory they are saved through.
 */
public class DispatchDatabase {

    private static SessionFactory sessionFactory;
    static Class messageClass;

    public static void configure(Properties props)
        throws HibernateException
    {
        // The mapped class is resolved once and cached in the static field.
        Configuration cfg = new Configuration()
                .addClass(messageClass == null ?
                        (messageClass = loadClass("com.peltero.monaco.dispatch.Message")) :
                            messageClass);
        if (props != null) cfg.addProperties(props);
        // Until this runs, getSessionFactory returns null.
        sessionFactory = cfg.buildSessionFactory();
    }

    public static SessionFactory getSessionFactory()
    {
        return sessionFactory;
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException exc) {
            throw new NoClassDefFoundError(exc.getMessage());
        }
    }
}
