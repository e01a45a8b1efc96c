package com.peltero.codeedit;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.Charge;
import com.peltero.datamodel.ChargeTransaction;
import com.peltero.datamodel.CodeEdit;
import com.peltero.datamodel.CodeEditAux;
import com.peltero.datamodel.Department;

import java.util.ArrayList;

/**
 * An implementation's methods are called with a number of lookup
 * interfaces in order to provide ways of retrieving data globally.
 *
 * A Charge record is considered illegal if it fails on one or more edits.
 *
 */

public interface CodeEditImplementor {

    /**
     * Checks the charge against the given edit.
     * @param session the current session
     * @param edit the edit to apply
     * @param charge the charge to check
     * @param ctrans the containing charge transaction
     * @param chargeLookup used to find other charges
     * @param mgr used to look up other data model info
     * @throws CodeEditException if the charge fails the edit
     */
    void applyToCharge(Session session, CodeEdit edit, Charge charge,
        ChargeTransaction ctrans, 
        ChargeLookup chargeLookup, CodeEditManager mgr) 
        throws CodeEditException, PelteRoException;

    /** looks up charges */
    static interface ChargeLookup {
        /**
         * @return all charges for a given charge id
         */
        ArrayList/*Charge*/ getChargeById(long chargeId) throws PelteRoException;
    }
    
    
    /** 
     * allows access to other data model info 
     */
    static interface CodeEditManager {
        /**
         * These lookups turn stored ids into text for failure messages; the edits pass the results
         * as message arguments when a charge fails.
         */
        String getMessageString(long messageId) throws PelteRoException;
        String getModifierString(long modifierId) throws PelteRoException;
        String getCptString(Charge charge) throws PelteRoException;
        String getCptString(long cptId) throws PelteRoException;
        String getIcdString(long icdId) throws PelteRoException;
        /**
         * Returns the auxiliary data stored for one rule id.
         */
        CodeEditAux getCodeEditAux(long ruleId) throws PelteRoException;
        /**
         * CptCptCodeEdit accepts a null result here and treats it as no shared department, so
         * callers need not supply a department for every charge.
         */
        Department getDepartment(Charge charge) throws PelteRoException;
    }
}
