/*
 * Stores each submitted object through a client that the subclass creates anew for every request,
 * with hooks before and after storage. process calls preprocess, which can skip storage by
 * returning true, flags delete actions as deleted, then stores through submitIt or persistIt,
 * records a "new" or "modified" status, calls postprocess and returns the response field. That
 * field is never reset inside process, so a value set through setResponse stays for later requests
 * on the same instance.
 */
package com.peltero.subhandlers;

import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.persistencemodel.PClient;
import com.peltero.persistencemodel.PClientPersonal;
import com.peltero.repository.Transaction;
import com.peltero.submit.Action;
import com.peltero.submit.Request;
import com.peltero.submit.Response;
import com.peltero.submit.SubmitHandler;

/**
 * Subhandler that stores submitted objects through a PClient.
 * useSubmitIt chooses between submitIt (on a PClientPersonal) and persistIt.
 */
public abstract class PClientHandler extends SubmitHandler
{
    protected abstract PClient newClient() throws PelteRoException;
    protected boolean useSubmitIt() { return true; }
    protected boolean preprocess(Transaction trans, PKSyncObject syncObject, Action action, PClient client)
        throws PelteRoException { return false; }
    protected void postprocess(Transaction trans, PKSyncObject syncObject, Action action, PClient client)
        throws PelteRoException { }

    private Response response = Response.SUBMITTED;
    protected final void setResponse(Response response) { this.response = response; }

    public final Response process(Transaction trans, Request request, SemanticStack semanticStack) throws PelteRoException
    {
        PClient client = newClient();
        PKSyncObject syncObject = request.getSyncObject();
        Action action = request.getAction();
        boolean newEntry = false;
        boolean stop = preprocess(trans, syncObject, action, client);
        if (action == Action.DELETE)
        {
            // This runs after preprocess, so preprocess still sees a deleted object unflagged, and
            // a stopped delete is still flagged.
            syncObject.setDeleted(true);
        }
        if (! stop)
        {
            if (useSubmitIt())
            {
                // useSubmitIt defaults to true, so a subclass that keeps it must return a
                // PClientPersonal from newClient, or this cast throws ClassCastException.
                newEntry = ((PClientPersonal)client).submitIt(
                    trans, session.getUser(), syncObject
                );
            }
            else
            {
                // persistIt reports nothing, so this path always records "new"; when preprocess
                // stops storage, newEntry stays false and "modified" is recorded.
                newEntry = true;
                client.persistIt(trans, syncObject);
            }
        }
        if (newEntry)
        {
            addStatusForRequest("new");
        }
        else
        {
            addStatusForRequest("modified");
        }
        postprocess(trans, syncObject, action, client);
        return response;
    }
}
