package com.peltero.monaco.dispatch;

import com.interfaceware.chameleon.ChameleonException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import net.sf.hibernate.HibernateException;

import org.apache.log4j.Logger;

/**
 * Base for per-instance transforms. Each constructor call registers the object in a static list
 * that initAll walks.
 */
public abstract class Transform {
    /**
     * The logger for this class.
     */
    private static Logger log = Logger.getLogger (Transform.class);

    /**
     * The list of registered transforms.
     */
    private static ArrayList transforms = new ArrayList ();

    /**
     * The configuration instance name.
     */
    protected String instance;

    /**
     * Constructs a transform for the specified configuration
     * instance and registers it.
     *
     * @param instance The configuration instance name.
     */
    public Transform (String instance) {
        this.instance = instance;
        // Every constructed transform is registered, including ones never used later, and initAll
        // will initialize it. The list is not synchronized.
        transforms.add (this);
    }

    /**
     * Returns the instance for which this transform was
     * constructed.
     *
     * @return The instance for which this transform was constructed.
     */
    public String getInstance () {
        return instance;
    }

    /**
     * Transforms and forwards the specified message on to
     * the appropriate customer instance.
     *
     * @param msg The message read from the HL7 input file.
     * @exception IOException
     */
    public abstract void transform (Message msg) throws IOException, HibernateException, ChameleonException;

    /**
     * Initializes this transfom.
     *
     * @exception IOException
     */
    public abstract void init () throws IOException, HibernateException, ChameleonException;

    /**
     * Initializes all registered transforms.
     *
     * @exception IOException
     */
    public static void initAll () throws IOException, HibernateException, ChameleonException {
        // Initializes in construction order. The first init that throws stops the loop and leaves
        // later transforms uninitialized.
        for (Iterator iterator = transforms.iterator();
            iterator.hasNext();) {
            Transform transform = (Transform)iterator.next ();
            transform.init ();
        }
    }
}
