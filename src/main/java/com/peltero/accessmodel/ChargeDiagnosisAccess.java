/*
 * Declares a single operation that creates a new ChargeDiagnosis object.
 */
package com.peltero.accessmodel;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.ChargeDiagnosis;

public interface ChargeDiagnosisAccess {

    public ChargeDiagnosis createChargeDiagnosis()
    	throws PelteRoException;
}
