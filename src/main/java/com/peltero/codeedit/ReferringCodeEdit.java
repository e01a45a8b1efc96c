/*
 * Fails a charge unless the transaction has a referring provider with a positive sync id.
 */
package com.peltero.codeedit;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.Charge;
import com.peltero.datamodel.ChargeTransaction;
import com.peltero.datamodel.CodeEdit;
import com.peltero.datamodel.Personnel;

/**
 * Fails unless the transaction has a referring provider
 * with a sync id.
 *
 */
public class ReferringCodeEdit extends BaseCodeEdit {


    public void applyToCharge(Session session, CodeEdit edit, Charge charge,
        ChargeTransaction ctrans, 
        ChargeLookup chargeLookup, CodeEditManager mgr) 
        throws CodeEditException, PelteRoException
    {
        Personnel referring = ctrans.getReferringProvider();
        // A provider with sync id 0 fails just as a missing provider does; a sync id of 1 passes.
        if (referring == null || referring.getSyncId() <= 0) {
            throw exception(edit, mgr, charge, null, null);
        }
    }


}
