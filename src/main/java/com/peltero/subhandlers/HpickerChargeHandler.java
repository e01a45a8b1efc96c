/*
 * Gives HpickerHandler's owner-type and parent-id rules a persistence client bound to the
 * HpickerCharge data class, which is loaded by name on the first call to newClient and cached in a
 * static field.
 */
package com.peltero.subhandlers;

import com.peltero.central.PelteRoException;
import com.peltero.persistencemodel.PClient;
import com.peltero.persistencemodel.PHpickerClient;

public class HpickerChargeHandler extends HpickerHandler
{
    protected PClient newClient() throws PelteRoException
    {
        // Only the first call, while the field is still null, runs classForName; that same
        // expression stores the result, so later calls reuse it.
        return new PHpickerClient(hpickerChargeClass == null ?
            (hpickerChargeClass = classForName("com.peltero.datamodel.HpickerCharge")) : hpickerChargeClass);
    }
    static Class hpickerChargeClass;
    static Class classForName(String className)
    {
        // A missing class surfaces as NoClassDefFoundError, an Error rather than a
        // PelteRoException.
        try { return Class.forName(className); }
        catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
    }
}
