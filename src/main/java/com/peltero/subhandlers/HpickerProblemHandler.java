/*
 * Gives the inherited HpickerHandler preprocessing a PHpickerClient for the HpickerProblem data
 * class; the class is resolved by name once and then reused from a static field.
 */
package com.peltero.subhandlers;

import com.peltero.central.PelteRoException;
import com.peltero.persistencemodel.PClient;
import com.peltero.persistencemodel.PHpickerClient;

public class HpickerProblemHandler extends HpickerHandler
{
    protected PClient newClient() throws PelteRoException
    {
        // The assignment inside the conditional caches the loaded class, so lookup by name happens
        // only while hpickerProblemClass is null.
        return new PHpickerClient(hpickerProblemClass == null ?
            (hpickerProblemClass = classForName("com.peltero.datamodel.HpickerProblem")) : hpickerProblemClass);
    }
    static Class hpickerProblemClass;
    static Class classForName(String className)
    {
        // A missing class surfaces as NoClassDefFoundError, an Error rather than a
        // PelteRoException.
        try { return Class.forName(className); }
        catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
    }
}
