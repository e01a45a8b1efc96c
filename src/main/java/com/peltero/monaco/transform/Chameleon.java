package com.peltero.monaco.transform;

import org.apache.log4j.Logger;

/**
 * Holds the shared Chameleon logger and a static helper used by the
 * mapping classes.
 */
public class Chameleon {
    public static Logger log = Logger.getLogger(Chameleon.class);

    /**
     * Turns the checked ClassNotFoundException into an Error, so callers need not declare it.
     */
    static Class classForName(String classSig) {
        try {
            return Class.forName(classSig);
        } catch(ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

}
