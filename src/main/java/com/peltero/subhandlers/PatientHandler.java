/*
 * Merges a submitted patient into the stored record for the session user rather than storing the
 * submitted object as it is. The patient is looked up by user and sync id, and a new Patient is
 * built when none exists. Only the delete, hidden, account, category and placeholder values are
 * copied over before submitIt. A placeholder that is deleted and did not yet exist is first
 * submitted and then persisted again, marked deleted.
 */
package com.peltero.subhandlers;

import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.Patient;
import com.peltero.persistencemodel.PPatientClient;
import com.peltero.repository.Transaction;
import com.peltero.submit.Action;
import com.peltero.submit.Request;
import com.peltero.submit.Response;
import com.peltero.submit.SubmitHandler;

public class PatientHandler extends SubmitHandler
{
    public Response process(Transaction trans, Request request, SemanticStack semanticStack) throws PelteRoException
    {
        Patient submittedPatient = (Patient) request.getSyncObject();
        long patientId = submittedPatient.getId();
        PPatientClient client = new PPatientClient();
        Patient patient = (Patient) client.getByUserAndSyncID(
                trans, session.getUser().getId() , submittedPatient.getId());
        boolean newEntry = false;
        if (null == patient)
        {
            newEntry = true;
            session.getLog().debugln(Log.SUBMIT, 5,
                "PatientHandler.process: " +
                (submittedPatient.getPlaceHolder() ?
                    "place holder" :
                    ( "patient " + patientId + "will be added to persistence." )));
            patient = new Patient();
            patient.setObjectId(patientId);
            patient.setSyncUserId(session.getUser().getId());
        }
        // Placeholders skip this flag; only a newly created placeholder is marked deleted, after
        // submitIt below.
        if (request.getAction() == Action.DELETE && !submittedPatient.getPlaceHolder())
            patient.setDeleted(true);
        if (submittedPatient.isHiddenSet())
            patient.setHidden(submittedPatient.getHidden());
        // A zero account or category id keeps the stored value: a submission with categoryId 0
        // leaves an existing category 7 unchanged.
        if (0 != submittedPatient.getCurrentAccountId())
            patient.setCurrentAccountId(submittedPatient.getCurrentAccountId());
        if (0 != submittedPatient.getCategoryId()) //if patient category ID is tagged properly, then keep it
            patient.setCategoryId(submittedPatient.getCategoryId());
        patient.setPlaceHolder(submittedPatient.getPlaceHolder());

        // The newEntry set by the lookup is overwritten here, so submitIt's result alone decides
        // the status and the placeholder delete below.
        newEntry = client.submitIt(trans, session.getUser(), patient);
        if (newEntry &&
            request.getAction() == Action.DELETE &&
            (submittedPatient.getPlaceHolder()))
        {
            // This second write is needed because submitIt stored the new placeholder without the
            // deleted flag.
            patient.setDeleted(true);
            client.persistIt(trans, patient);
        }
        if (newEntry)
        {
            addStatusForRequest("new");
        }
        else
        {
            addStatusForRequest("modified");
        }
        return Response.SUBMITTED;
    }
}
