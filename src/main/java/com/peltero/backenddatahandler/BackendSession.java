/*
 * Groups the per-user backend state, namely session, log, login token and cookie. BackendHandler
 * and BaseTransport each take this session when they get a response to a request.
 */
package com.peltero.backenddatahandler;

import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;

public interface BackendSession 
{
    public Session getSession();
    public Log getLog();
    public BackendToken getBackendToken() throws PelteRoException;
    public BackendResponse getResponseToRequest(BackendRequest singleRequest, SemanticStack sst) 
        throws PelteRoException;
    public BackendCookie getBackendCookie();
    public Backend getBackend();
    
}
