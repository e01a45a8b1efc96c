/*
 * Fails a charge when the transaction's place of service equals any value in the edit's rule
 * array.
 */
package com.peltero.codeedit;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.Charge;
import com.peltero.datamodel.ChargeTransaction;
import com.peltero.datamodel.CodeEdit;

/**
 * Fails a charge whose transaction's place of service is one of the edit's rules.
 */
public class ServiceSiteCodeEdit extends BaseCodeEdit {


    public void applyToCharge(Session session, CodeEdit edit, Charge charge,
        ChargeTransaction ctrans, 
        ChargeLookup chargeLookup, CodeEditManager mgr) 
        throws CodeEditException, PelteRoException
    {
        long[] rules = edit.getRuleArray();

        // The place of service is read through the session.
        int pos = ctrans.getPlaceOfService(session);
        
        // Compares the rule array directly, without expanding it, and fails on the first equal
        // value; an empty array never fails.
        for (int i = 0; i < rules.length; i++) {
            if (rules[i] == pos) {
                throw exception(edit, mgr, charge, null, null);
            }
        }

    }

   
}
