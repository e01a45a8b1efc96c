package com.peltero.monaco.transform;

import net.sf.hibernate.Session;

/**
 * Base class for trigger handler classes.
 * This just provides for a Hibernate Session.
 */
public class Handler {

    /**
     * Set and closed by the caller around the build calls; never opened here.
     */
    Session session;

}
