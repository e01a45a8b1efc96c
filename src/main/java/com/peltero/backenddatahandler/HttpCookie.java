package com.peltero.backenddatahandler;

import com.peltero.datamodel.User;

/**
 * Per-request state of an HTTP backend: the user and the whole "Cookie: ..." header line the
 * backend last handed out.
 */
public class HttpCookie implements BackendCookie {

    private User user = null;

    /** The whole header line, starting with "Cookie: " */
    private String cookie = null;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }
}
