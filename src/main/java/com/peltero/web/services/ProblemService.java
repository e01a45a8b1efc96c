/*
 * Creates and submits problems inside a pooled transaction, and fetches or filters problem lists
 * by patient. Both write paths follow one pattern: take a transaction from the pool, start it, do
 * the accessor call, end it and clear the local reference, so the finally block aborts only when
 * something failed in between. Patient lookups pass the session's user and the log's semantic
 * stack to the accessor. One current problem list is kept as instance state for callers.
 */
package com.peltero.web.services;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.ProblemAccess;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.PKSyncObjectList;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.Problem;
import com.peltero.datamodel.ProblemList;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;

/**
 * Provides a service layer around the 
 * {@link com.peltero.datamodel.Problem}
 * object and backend service provider.
 */
public class ProblemService extends GenericService
{
    /**
     * Problem list held for callers; the service neither fills nor clears it.
     */
    private ProblemList currentProblems;

    public ProblemList getCurrentProblems()
    {
        return currentProblems;
    }

    public void setCurrentProblems(ProblemList newCurrentProblems)
    {
        currentProblems = newCurrentProblems;
    }

    /**
     * Creates a Problem, public by default according to the
     * user's institution preferences
     */
    public Problem createProblem(Session loginSession, PKPersonnel user, long patientId)
    throws PelteRoException
    {
        Transaction trans = null;
        try
        {
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();
            // Whether the new problem starts public comes from the institution's DefaultPublic
            // boolean preference for the given user.
            boolean isPublic = user.getInstitution().getPreferenceList().
                    getBooleanPreference("DefaultPublic");
            Problem p = getAccessor(loginSession).
                createProblem(trans, user, patientId, isPublic);
            trans.end();
            // Clearing the reference marks success, so the finally block does not abort a
            // transaction that already ended.
            trans = null;
            return p;
        }
        finally
        {
            if (null != trans) 
            {
                // Reached only if an exception left the transaction started but not ended.
                trans.abort();
            }
        }
    }

    /**
     * Submits the Problem to the backend.
     */
    public void submitProblem(Session loginSession, Problem problem)
    throws PelteRoException
    {
        Transaction trans = null;
        try
        {
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();
            // Submits on behalf of the session's user, not a user passed in.
            getAccessor(loginSession).
                submitProblemForUser(trans, loginSession.getUser(), problem,
                        loginSession.getLog().getStack());
            trans.end();
            trans = null;
        }
        finally
        {
            if (null != trans)
            {
                trans.abort();
            }
        }
    }

    /**
     * Returns a list of problems for a given patient
     */
    public ProblemList filterListForPatient (Session loginSession,
            ProblemList problems, final Patient patient)
    throws PelteRoException
    {
        return (ProblemList)problems.getMatchList(new ProblemList(),
                new PKSyncObjectList.Match()
        {
            public boolean match(PKSyncObject obj)
            throws PelteRoException
            {
                // Keeps the problems whose patient id equals the given patient's id; the source
                // list is not narrowed.
                return ((Problem)obj).getPatientId() == patient.getId();
            }
        });
    }

    public ProblemList getListForPatientList(Session loginSession, PatientList patients)
        throws PelteRoException
    {
        // Null or empty input returns null, not an empty list, so callers must check for null.
        if (null == patients || patients.isEmpty())
        {
            return null;
        }
        return getAccessor(loginSession).findProblemListForPatientList(
            loginSession.getUser(),
            patients,
            loginSession.getLog().getStack());
    }

    public ProblemList getListForPatient(Session loginSession, Patient patient)
    throws PelteRoException
    {
        // A null patient returns null without asking the backend.
        if (null == patient)
        {
            return null;
        }
        return getAccessor(loginSession).findProblemListForPatient(
            loginSession.getUser(),
            patient,
            loginSession.getLog().getStack());
    } 

    /**
     * Gets a Problem accessor subclass
     */
    private ProblemAccess getAccessor(Session loginSession)
    throws PelteRoException
    {
        // Looked up again on each call for the given session.
        return Accessors.getInstance().
            getProblemAccess(loginSession);
    }
}
