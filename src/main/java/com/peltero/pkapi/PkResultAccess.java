package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

import java.util.Collection;

/**
 * Interface allowing a developer to retrieve clinical results from PelteRo.
 */
public interface PkResultAccess {

    /**
     * Find the results for the given list of patients.
     *
     * @param patients a collection of patients
     * @param includeSubObjs - If TRUE, fetch this object and all of its
     * sub-objects. If FALSE, fetch just this object
     * @return a collection of results
     */
    public Collection findResultListForPatients(Collection patients, boolean includeSubObjs, PkContext context) throws PelteRoException;

    /**
     * Find the results associated with the given patient.
     *
     * @param patient the PkPatient in question
     * @param includeSubObjs - If TRUE, fetch this object and all of its
     * sub-objects. If FALSE, fetch just this object
     * @return a collection of results
     */
    public Collection findResultListForPatient(PkPatient patient, boolean includeSubObjs, PkContext context) throws PelteRoException;

    /**
     * Find the result constrained by the given template.
     *
     * @param template the template of the result to be retrieved
     * @return the matching result
     */
    public PkResult findResult(PkResult template, PkContext context) throws PelteRoException;
}
