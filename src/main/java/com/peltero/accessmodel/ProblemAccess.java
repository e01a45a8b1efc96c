/*
 * Declares how problems are written and read for patients on behalf of a user. Submit, remove,
 * relationship removal, sort-order update, save and batch save of changed problems all take a
 * caller-supplied Transaction, a User and a SemanticStack of options. createProblem alone takes a
 * PKPersonnel in place of a User. The two finders return ProblemList results for one Patient or a
 * PatientList.
 */
package com.peltero.accessmodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.Problem;
import com.peltero.datamodel.ProblemList;
import com.peltero.datamodel.ProblemRelationship;
import com.peltero.datamodel.User;
import com.peltero.repository.Transaction;

/**
 * The ProblemAccess interface will be responsible to submitting and fetching 
 * problems and problem lists for patients from the Patient Keeper system.
 * 
 */
public interface ProblemAccess {

    public void submitProblemForUser(Transaction t, User user, Problem problem, SemanticStack options)
            throws PelteRoException;

    public void removeProblemForUser(Transaction transaction,
            User user, Problem problem, SemanticStack options)
            throws PelteRoException;

    /**
     * Takes the owning Problem as well as the ProblemRelationship to remove.
     */
    public void removeProblemRelationshipForUser(Transaction t, User user, Problem problem,
            ProblemRelationship relationship, SemanticStack options)
            throws PelteRoException;

    public void updateSortOrderForUser(Transaction t, User user,
            Problem probcolumn, SemanticStack options)
            throws PelteRoException;

    public void removeProblemFromPK(Transaction t, User user, Problem problem,
            SemanticStack options)
            throws PelteRoException;

    public void saveProblemToPK(Transaction t, User user, Problem problem, SemanticStack options)
            throws PelteRoException;

    /**
     * Batch form of saveProblemToPK, taking a ProblemList instead of a single Problem.
     */
    public void saveChangedProblemsToPK(Transaction t, User user, 
            ProblemList problem_list, SemanticStack options)
            throws PelteRoException;

    /**
     * patientId is a primitive long. isPublic is passed as a separate flag.
     */
    public Problem createProblem(Transaction t, PKPersonnel user, long patientId, boolean isPublic)
            throws PelteRoException;

    /**
     * The finders take no Transaction, unlike every write method above.
     */
    public ProblemList findProblemListForPatient(User user, Patient patient,
            SemanticStack options) throws PelteRoException;

    public ProblemList findProblemListForPatientList(User user, PatientList patient_list, 
            SemanticStack options) throws PelteRoException;
}
