/*
 * Declares patient lookups and one write. Single patients are found by a PkPatient used as the
 * key, groups by a raw Collection either directly or through findPatientsUsingCache, and whole
 * lists by a PkPatientConst.ListType. previewPatientList returns a PkPlStatistics with four list
 * sizes, and addRelationship takes a user, an account and a relationship type and runs inside the
 * caller's Transaction.
 */
package com.peltero.pkapi;

import com.peltero.central.PelteRoException;
import com.peltero.repository.Transaction;

import java.util.Collection;

public interface PkPatientAccess {

    /**
     * This is the only method here that takes an explicit Transaction. isImportant
     * is a boolean flag passed in by the caller.
     */
    public void addRelationship(
        Transaction transaction,
        PkUser user,
        PkAccount account,
        PkReferenceDataValue relType,
        boolean isImportant,
        PkContext pkctx)
    throws PelteRoException;


    /**
     * Takes only a long id and no PkContext, unlike the find methods.
     */
    PkPatient createPatient(long PatientId) throws PelteRoException;
    PkPatient findPatientById(PkPatient patientToFind,PkContext pkctx)
    throws PelteRoException;
    java.util.Collection findPatientsByIds(java.util.Collection patientsToFind,PkContext pkctx)
    throws PelteRoException;
    /**
     * Same parameters and raw Collection result as findPatientsByIds.
     */
    java.util.Collection findPatientsUsingCache(
                java.util.Collection patientsToFind,PkContext pkctx)
    throws PelteRoException;

    public PkPlStatistics previewPatientList(PkContext pkctx)
        throws PelteRoException;
    Collection findPatientsByListType(PkPatientConst.ListType type,
                                      PkContext pkctx)
    throws PelteRoException;

}
