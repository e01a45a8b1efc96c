/*
 * Adds the request-side details to a backend message: the target URL, a serialized flag, and three
 * stopwatches that time the call.
 */
package com.peltero.backenddatahandler;

import com.peltero.utils.StopWatch;

/**
 * One BackendMessage for request, another for response.
 */
public interface BackendRequest extends BackendMessage {
    public String getUrl();
    public void setUrl(String url);
    public boolean isSerialized();
    public void setSerialized(boolean flag);
    /**
     * BaseTransport puts this short form at the start of each request and response line it logs.
     */
    public String toShortString();
    public void setBackendWait(StopWatch backendwait);
    public void setBackendSynchronousLock(StopWatch backendwait);
    public void setBackendStartupLock(StopWatch backendwait);
    public StopWatch getBackendWait();
    public StopWatch getBackendSynchronousLock();
    public StopWatch getBackendStartupLock();

}
