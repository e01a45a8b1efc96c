/*
 * Finds notes for one patient or for a raw Collection of patients; findNote returns a PkNote given
 * an existing PkNote and a context.
 */
package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

import java.util.Collection;

public interface PkNoteAccess {
	public Collection findNoteListForPatients(Collection patientList, boolean detail, PkContext pkcontext) throws PelteRoException;
	public Collection findNoteListForPatient(PkPatient pkpatient, boolean detail, PkContext pkcontext) throws PelteRoException;
	public PkNote findNote(PkNote pknote, PkContext pkcontext) throws PelteRoException;
}
