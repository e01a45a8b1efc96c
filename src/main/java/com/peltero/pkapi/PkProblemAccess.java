package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

import java.util.Collection;

/**
 * Interface allowing a developer to retrieve and save problems to/from
 * PelteRo.
 */
public interface PkProblemAccess {

    /**
     * Submit any edits made to the specified problem on behalf of the provided
     * user.
     */
    public void submitProblemForUser(PkTransaction transaction, PkUser user, PkProblem problem, PkContext context) throws PelteRoException;

    /**
     * Remove the problem from the problem list of the specified user.
     */
    public void removeProblemForUser(PkTransaction transaction, PkUser user, PkProblem problem, PkContext context) throws PelteRoException;

    /**
     * Remove the given problem relationship for the specified user.
     */
    public void removeProblemRelationshipForUser(PkTransaction transaction, PkUser user, PkProblem problem, PkProblemRelationship problemRel, PkContext context) throws PelteRoException;

    /**
     * Update the sort order for the passed user.
     */
    public void updateSortOrderForUser(PkTransaction transaction, PkUser user, PkProblem problem, PkContext context) throws PelteRoException;

    /**
     * Save the given problem to PelteRo.
     */
    public void saveProblemToPK(PkTransaction transaction, PkUser user, PkProblem problem, PkContext context) throws PelteRoException;

    /**
     * Save the given changed problems to PelteRo.
     */
    public void saveChangedProblemsToPK(PkTransaction transaction, PkUser user, Collection problems, PkContext context) throws PelteRoException;

    /** Remove the given problem from PelteRo */
    public void removeProblemFromPK(PkTransaction transaction, PkUser user, PkProblem problem, PkContext context) throws PelteRoException;

    /** Find the list of problems associated with the specified patient */
    public Collection findProblemListForPatient(PkUser user, PkPatient patient, PkContext context) throws PelteRoException;

    /** Find list of problems associated with a list of patients */
    public Collection findProblemListForPatientList(PkUser user, Collection patientList, PkContext context) throws PelteRoException;
}
