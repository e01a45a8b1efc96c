package com.peltero.backenddatahandler;

import com.peltero.datamodel.User;

/**
 * When handling asynchronous requests, the DataHandler manages multiple requests, 
 * each for a different User.
 * The BackendCookie is intended to solve this problem by holding on to information
 * about each request.
 */
public interface BackendCookie {
    /**
     * One cookie per request, holding the User that request belongs to.
     */
    void setUser(User user);

    User getUser();
}
