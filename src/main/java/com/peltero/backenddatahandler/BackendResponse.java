/*
 * Gives a backend response the same three stopwatches a request carries, so the wait,
 * synchronous-lock and startup-lock timings can be stored on the response.
 */
package com.peltero.backenddatahandler;

import com.peltero.utils.StopWatch;

/**
 * One BackendMessage for request, another for response.
 */
public interface BackendResponse extends BackendMessage {
    public StopWatch getBackendWait();
    public void setBackendWait(StopWatch backendwait);
    public StopWatch getBackendSynchronousLock();
    public void setBackendSynchronousLock(StopWatch backendwait);
    public StopWatch getBackendStartupLock();    
    public void setBackendStartupLock(StopWatch backendwait);    

}
