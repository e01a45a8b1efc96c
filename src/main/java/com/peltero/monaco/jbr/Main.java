/*
 * Command-line driver that exercises the Hibernate mapping of labs and components. main configures
 * JbrDatabase with SQL logging, stores its factory in the instance field, then runs the three
 * listComponent lookups. createCodes, createResults and removeComponent write data through the
 * same factory, each opening and closing its own session. Every method needs factory set first.
 */
package com.peltero.monaco.jbr;

import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import net.sf.hibernate.Hibernate;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.SessionFactory;
import net.sf.hibernate.Transaction;

import org.apache.log4j.Logger;

public class Main {
    /**
     * mainClass is still null when this initializer runs, so the class is loaded here and cached
     * for later use.
     */
    static Logger log = Logger.getLogger( Main.mainClass == null ? ( Main.mainClass = loadClass("com.peltero.monaco.jbr.Main") ) : Main.mainClass );
    static Class mainClass;
    static Class  jbrLabClass;
    static Class  jbrComponentClass;

    /**
     * Set by main from JbrDatabase; every method opens its sessions from it.
     */
    SessionFactory factory = null;

    public void createCodes()
        throws HibernateException
    {
        Session    session;
        Transaction tx;
        JbrCodeSet codeSet;

        session = factory.openSession();
        tx = session.beginTransaction();
        codeSet = new JbrCodeSet();
        codeSet.setName( "Normal Ranges" );
        // Both codes are added to the set before the single save of the set inside one
        // transaction.
        codeSet.addCode( new JbrCode( "1 - 2", "1 - 2" ) );
        codeSet.addCode( new JbrCode( "2 - 3", "2 - 3" ) );
        session.save( codeSet );
        tx.commit();
        session.close();
    }

    public void createResults()
        throws HibernateException
    {
        Session      session;
        Transaction  tx;
        JbrLab       lab;
        JbrComponent component;

        System.out.println( "\ncreateResults" );
        session = factory.openSession();
        tx = session.beginTransaction();
        System.out.println( "new lab" );
        lab = new JbrLab();
        System.out.println( "save lab" );
        // Saving the lab first gives it an identifier before the component refers to it.
        session.save( lab );
        System.out.println( lab );
        System.out.println( "new comp" );
        component = new JbrComponent();
        System.out.println( "comp.setlab" );
        component.setLab( lab );
        component.setNormalLow( "foo" );
        System.out.println( "save comp" );
        session.save( component );
        // addComponent sets the lab again and adds the component to the lab's list, creating the
        // list if needed, so both sides agree before the flush.
        lab.addComponent( component );
        System.out.println( "flush" );
        // flush writes the pending inserts and updates inside the open transaction; commit then
        // makes them permanent.
        session.flush();
        System.out.println( component );
        tx.commit();
        session.close();
    }

    public void removeComponent()
        throws HibernateException
    {
        Session      session;
        Transaction  tx;
        JbrLab       lab;
        JbrComponent comp;
        Iterator     iter;

        System.out.println( "\nremoveComponent" );
        session = factory.openSession();
        tx = null;
        try {
        tx = session.beginTransaction();

        // Loads the lab with id 1, then removes each component from its list through the iterator,
        // which changes the persistent collection before commit.
        lab = (JbrLab) session.load( jbrLabClass == null ? ( jbrLabClass = loadClass( "com.peltero.monaco.jbr.JbrLab") ) : jbrLabClass, new Long( 1 ) );
        System.out.println( lab );
        for ( iter = lab.getComponents().iterator(); iter.hasNext(); ) {
            comp = (JbrComponent) iter.next();
            System.out.println( comp );
            iter.remove();
        }

        tx.commit();
        // Clearing tx after a successful commit means the finally block rolls back only when an
        // exception left the transaction open.
        tx = null;
        } finally {
            // The nested try ensures the session is closed even if rollback itself throws.
            try {
                if ( tx != null ) {
                    tx.rollback();
                }
            } finally {
                session.close();
            }
        }
    }

    public void listComponent()
        throws HibernateException
    {
        Session      session;
        List         components;
        JbrComponent component;
        JbrLab       lab;
        Iterator     iter;

        System.out.println( "\nlistComponent" );
        session = factory.openSession();
        // HQL query returning every stored JbrComponent; each is printed with its lab.
        components = session.find( "from JbrComponent" );
        for ( iter = components.iterator(); iter.hasNext(); ) {
            component = (JbrComponent) iter.next();
            System.out.println( component );
            lab = component.getLab();
            System.out.println( lab );
        }

        session.close();
    }

    public void listComponent(
        String patientMrn
    )
        throws HibernateException
    {
        Session      session;
        List         components;
        JbrComponent component;
        JbrLab       lab;
        Iterator     iter;

        log.info( "List component " + patientMrn );
        session = factory.openSession();
        try {
        log.info( "select component" );
        // The MRN is bound to the ? placeholder as a string parameter, not concatenated into the
        // query text.
        components = session.find( "from JbrComponent c where c.Lab.PatientMrn = ?", patientMrn, Hibernate.STRING );
        for ( iter = components.iterator(); iter.hasNext(); ) {
            component = (JbrComponent) iter.next();
            System.out.println( component );
            lab = component.getLab();
            log.info( "select lab" );
            // Prints the lab's id and version, for example "{lab 3 2}" for id 3 at version 2.
            System.out.println( "{lab " + lab.getId() + " " + lab.getVersion() + "}" );
        }

        log.info( "done" );
        } finally {
            session.close();
        }
        log.info( "close" );
    }

    public void listComponent(
        long[] ids
    )
        throws HibernateException
    {
        Session      session;
        JbrComponent component;
        JbrLab       lab;

        log.info( "List components " );
        session = factory.openSession();
        try {
        log.info( "select component" );
        for ( int i = 0; i < ids.length; i++ ) {
            long id;
            
            id = ids[i];
            // Each primitive id is wrapped in a Long, since session.load takes an object
            // identifier; components are loaded one by one, in array order, within one session.
            component = (JbrComponent) session.load( jbrComponentClass == null ? ( jbrComponentClass = loadClass( "com.peltero.monaco.jbr.JbrComponent") ) : jbrComponentClass, new Long( id ) );
            component.getNormalHigh();
            System.out.println( component );
            lab = component.getLab();
            log.info( "select lab" );
            System.out.println( "{lab " + lab.getId() + " " + lab.getVersion() + "}" );
        }
 
        log.info( "done" );
        } finally {
            session.close();
        }
        log.info( "close" );
    }

    public static void main(
        String[] args
    ) throws Exception {
        Properties props;
        Main test;

        test = new Main();
        props = new Properties();
        // show_sql makes Hibernate print each SQL statement it runs, so the output shows what each
        // lookup below queries.
        props.setProperty( "hibernate.show_sql", "true" );
        JbrDatabase.configure( props );

        test.factory = JbrDatabase.getSessionFactory();

        // Each call opens its own session, so the second run starts with an empty session.
        test.listComponent("6402391");
        test.listComponent("6402391");
        test.listComponent(new long[] { 61942, 62054 });
    }
    static Class loadClass(
        String className
    ) {
        try {
            // Same wrapper as JbrDatabase.loadClass: a missing class becomes NoClassDefFoundError.
            return Class.forName( className );
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError( e.getMessage() );
        }
    }
}
