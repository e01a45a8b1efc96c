package com.peltero.duke;

import com.peltero.backenddatahandler.BackendCookie;
import com.peltero.datamodel.AccountList;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.User;

import java.util.ArrayList;

import org.apache.commons.httpclient.Cookie;

/**
 * Per-session state of the Duke backend: the HTTP cookies the backend handed out on the first
 * response, the provider's lists and the active patient lists found with the HUPL.
 */
public class HttpsCookie implements BackendCookie {

    private User user = null;

    /** Null until the first response has been read. */
    Cookie[] cookies = null;

    private ArrayList providersLists = new ArrayList();

    /** One ActiveListEntry per active list. */
    private ArrayList activeLists = new ArrayList();

    /**
     * One active list of the provider: its accounts, its patients and its type name and value.
     */
    public static class ActiveListEntry {
        public AccountList accountList;
        public PatientList patList;
        public String name;
        public String value;

        public String toString() {
            return name + " " + value;
        }
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Cookie[] getCookies() {
        return cookies;
    }

    public void setCookies(Cookie[] cookies) {
        this.cookies = cookies;
    }

    public String getCookiesAsString() {
        StringBuffer sb = new StringBuffer("Cookie:");
        for (int i = 0; cookies != null && i < cookies.length; i++) {
            sb.append(' ').append(cookies[i].toExternalForm()).append(';');
        }
        return sb.toString();
    }

    public ArrayList getProvidersLists() {
        return providersLists;
    }

    public ArrayList getActiveLists() {
        return activeLists;
    }

    public void setActiveLists(ArrayList activeLists) {
        this.activeLists = activeLists;
    }
}
