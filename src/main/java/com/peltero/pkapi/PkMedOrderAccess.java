/*
 * Finds orders for one patient or for a raw Collection of patients; both calls take the same
 * detail flag and PkContext.
 */
package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

import java.util.Collection;

public interface PkMedOrderAccess {
	public Collection findMedOrderListForPatients(Collection patientList, boolean detail, PkContext pkcontext) throws PelteRoException;
	public Collection findMedOrderListForPatient(PkPatient pkpatient, boolean detail, PkContext pkcontext) throws PelteRoException;
}
