package com.peltero.backenddatahandler;

/**
 * Needed for login compatibility  
 */
public interface BackendToken 
{
    // no methods, since hidden communication with server
    // is based on information that is received in the backendtoken.
}
