/*
 * Accepts every request as SUBMITTED without reading or storing its object; because process is
 * final, subclasses such as PanelHandler cannot change this.
 */
package com.peltero.subhandlers;

import com.peltero.central.SemanticStack;
import com.peltero.repository.Transaction;
import com.peltero.submit.Request;
import com.peltero.submit.Response;
import com.peltero.submit.SubmitHandler;

/**
 * Subhandler that accepts submissions without doing anything with them.
 */
public abstract class NoopHandler extends SubmitHandler
{
    public final Response process(Transaction trans, Request request, SemanticStack semanticStack)
    {
        // The status is recorded whatever the action, so delete requests are reported as submitted
        // too.
        addStatusForRequest("submitted to Noop handler");
        return Response.SUBMITTED;
    }
}
