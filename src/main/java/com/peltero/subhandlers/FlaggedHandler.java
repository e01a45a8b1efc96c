package com.peltero.subhandlers;

import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.PKFlagged;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.persistencemodel.PClientPersonal;
import com.peltero.repository.Transaction;
import com.peltero.submit.Action;
import com.peltero.submit.Request;
import com.peltero.submit.Response;
import com.peltero.submit.SubmitHandler;

import java.util.Iterator;

/**
 * FlaggedHandler
 * Base handler for flagged (PKFlagged) objects. Flagged objects can only be
 * submitted; the viewed and important flags are copied onto the persisted record.
 */
public abstract class FlaggedHandler extends SubmitHandler
{
    /**
     * The client is created once in start(), so process and submitViewedToBackend need start() to
     * have run first.
     */
    private PClientPersonal client;
    public void start() { client = newClient(); }
    protected abstract PClientPersonal newClient();

    public final Response process(Transaction trans, Request request, SemanticStack semanticStack) throws PelteRoException
    {
        Action action = request.getAction();
        // Any action other than SUBMIT throws.
        if (action != Action.SUBMIT)
            throw new PelteRoException("ClinicalEvent can only be submitted, not deleted.");

        PKFlagged submitted = (PKFlagged) request.getSyncObject();

        PKFlagged persisted = (PKFlagged) client.getByUserAndSyncID(trans, session.getUser().getId(), submitted.getId());
        if (persisted == null)
        {
            // Deleted records are searched as a fallback, so flags can still be set on a deleted
            // object.
            persisted = (PKFlagged) client.getByUserAndSyncIDIncludeDeleted(trans, session.getUser().getId(), submitted.getId());
        }

        // Objects that were never persisted are ignored.
        if (persisted != null)
        {
            // Only the flag attributes are copied onto the persisted object
            copyAttributes(persisted, submitted);
            // Only a PelteRoException for a removed object is absorbed; the request is then
            // still reported as "flagged" and SUBMITTED.
            try
            {
                client.persistIt(trans, (PKSyncObject) persisted);
            }
            catch (PelteRoException e)
            {
                // A removed object is logged and ignored; any other error is rethrown.
                if (e.getMessage() != null && e.getMessage().indexOf("ORA-20002") >= 0)
                {
                    session.getLog().debugln(Log.SUBMIT, 3, "Object not flagged because it was removed: " + persisted.getId());
                }
                else
                {
                    throw e;
                }
            }
            addStatusForRequest("flagged");
        }
        return Response.SUBMITTED;
    }

    protected void copyAttributes(PKFlagged persisted, PKFlagged submitted) throws PelteRoException
    {
        // Populate the persisted object with the submitted data
        persisted.setViewed(submitted.getViewed());
        persisted.setImportant(submitted.getImportant());

        // Save the viewed version, or clear it if the object is not viewed
        persisted.setViewedVersion(persisted.getViewed() ? persisted.getSyncKey() : null);
    }

    /**
     * submitViewedToBackend
     * Submit the flagged objects that were viewed to the backend.
     * @param trans is the transaction.
     * @param listForBackend is the specific list of viewed objects to be submitted to the backend to be persisted.
     * @param objType is the type of flagged object that was viewed, e.g. ClinicalNotes.
     */
    protected void submitViewedToBackend(Transaction trans, PKList listForBackend, String objType)
        throws PelteRoException
    {
        
        // Collect the submitted flagged objects into the list for the backend
        Iterator requestIterator = requests.iterator();
        while (requestIterator.hasNext())
        {
            Request request = (Request) requestIterator.next();
            if (request.getAction() != Action.SUBMIT)
                throw new PelteRoException("ClinicalEvent can only be submitted, not deleted.");

            // Only requests without a response are collected. Each is marked SUBMISSION_FAILED
            // first, so a request skipped below keeps that mark until the final loop.
            if (request.getResponse() == null)
            {
                request.setResponse(Response.SUBMISSION_FAILED);

                PKFlagged submitted = (PKFlagged) request.getSyncObject();
                PKFlagged persisted = (PKFlagged) client.getByUserAndSyncID(trans, session.getUser().getId(), submitted.getId());
                if (persisted == null)
                {
                    session.getLog().debugln(Log.SUBMIT,1,"Object not found in persistence while submitting viewed: (" + objType +":"+ session.getUser().getId()+"/"+submitted.getId()+")");
                    continue;
                }
                // Use the sync key of the persisted object, since the submitted one
                // may not match the original object.
                submitted.setSyncKey(persisted.getSyncKey());
                // The object is added with the persisted sync key already copied in.
                listForBackend.add((PKSyncObject) submitted);
            }
        }

        // Submit the collected objects if there are any
        if (listForBackend.size()>0)
        {
            // The backend is called only when the list is non-empty. The list may already hold
            // objects passed in by the caller.
            session.getBEData().submitViewedRecords(listForBackend, objType, session.getLog().getStack());
        }
        // Every request, collected or skipped, ends with SUBMITTED.
        Iterator responseIterator = requests.iterator();
        while (responseIterator.hasNext())
        {
            Request request = (Request) responseIterator.next();
            request.setResponse(Response.SUBMITTED);
        }
    }
}
