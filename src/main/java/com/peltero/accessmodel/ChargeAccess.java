/*
 * Declares a single operation that creates a new Charge.
 */
package com.peltero.accessmodel;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.Charge;

public interface ChargeAccess {
    
    public Charge createCharge()
    	throws PelteRoException;
    
}
