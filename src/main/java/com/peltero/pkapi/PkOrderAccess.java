/*
 * Declares order lookups for one patient or for a collection of patients, each returning a raw
 * Collection; the boolean chooses whether components and results are included.
 */
package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

public interface PkOrderAccess {

    java.util.Collection findOrderListForPatients(
        java.util.Collection patients,
        boolean includeComponentsAndResults,
        PkContext pkctx)
    throws PelteRoException;

    public java.util.Collection
	findOrderListForPatient (
		 PkPatient patient,
		 boolean                   includeComponentsAndResults,
		 PkContext                 pkctx )
	throws PelteRoException;

}
