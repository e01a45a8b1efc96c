/*
 * Base class for one step of the authentication chain. Each subclass does its work in invoke and
 * calls invokeNext to pass control on. A segment that skips invokeNext cuts off every later
 * segment, and code placed after invokeNext runs only once all later segments have returned.
 * Before each invoke, the segment's class name is logged at debug level 3.
 */
package com.peltero.control;

import com.peltero.central.Log;
import com.peltero.central.PelteRoException;

abstract class AuthenticationSegment
{
    private AuthenticationSegment nextSegment;

    protected AuthenticationSegment() {}

    protected final void invokeNext(PKRequest request,AuthenticationDetails details)
                throws PelteRoException
    {
        // A null next means this is the last segment, and the chain unwinds from here.
        if (nextSegment != null) {
            nextSegment.invokeWrapper(request, details);
        }
    }
    
    protected abstract void invoke(PKRequest request,AuthenticationDetails details)
                throws PelteRoException;

    /*pp*/ final void run(PKRequest request,AuthenticationDetails details) throws PelteRoException
    {
       invokeWrapper(request, details);
    }

    private void invokeWrapper(PKRequest request,AuthenticationDetails details)
                throws PelteRoException
    {
        Log log = details.log;
        log.debugln(Log.CONTROL, 3,
                "Invoking: "+getClass().getName());
        invoke(request, details);
    }

    protected void setNextSegment(AuthenticationSegment segment)
    {
        nextSegment = segment;
    }
}
