/*
 * Throws the edit's failure for any charge it is given, without reading the transaction, the
 * lookups or the rules.
 */
package com.peltero.codeedit;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.Charge;
import com.peltero.datamodel.ChargeTransaction;
import com.peltero.datamodel.CodeEdit;

/**
 * Fails every charge this edit is applied to.
 */
public class CptCodeEdit extends BaseCodeEdit {


    public void applyToCharge(Session session, CodeEdit edit, Charge charge,
        ChargeTransaction ctrans, 
        ChargeLookup chargeLookup, CodeEditManager mgr) 
        throws CodeEditException, PelteRoException
    {
        // No message arguments are passed, so the failure carries only what the edit itself
        // supplies.
        throw exception(edit, mgr, charge, null, null);
    }


}
