/*
 * Runs a single lookup of the MRN for the hard-coded alias id "57849" and prints it, after
 * building the shared Hibernate session factory with login properties.
 */
package com.peltero.monaco.wl2;

import java.util.Properties;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.SessionFactory;

import org.logicalcobwebs.proxool.ProxoolFacade;

/**
 * Looks up the MRN of a sample patient.
 */
public class Main {

    /**
     * Must be assigned before findPatient runs, or openSession throws NullPointerException; main
     * sets it from Wl2Database.
     */
    SessionFactory factory = null;

    public void findPatient() throws HibernateException {
        Session s = factory.openSession();
        try {
            String mrn = Wl2PatientAlias.findMrnByPkId(
                    s, "57849");
            System.out.println("Mrn: " + mrn);
        } finally {
            // Closing in finally releases the session even when the lookup throws.
            s.close();
        }
    }

    public static void main(String[] args)
        throws Exception
    {
        Main test = new Main();
        Properties props = new Properties();
        props.setProperty("hibernate.connection.username", "monaco_wl");
        props.setProperty("hibernate.connection.password", "<db-password>");
        // Has to run before getSessionFactory, which otherwise returns null.
        Wl2Database.configure(props);
        test.factory = Wl2Database.getSessionFactory();
        test.findPatient();

        // Shuts down the Proxool connection pools so the JVM can exit.
        ProxoolFacade.shutdown(1000);
    }

}
