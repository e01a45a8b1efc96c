/*
 * Holds one backend session's state: the user, the session cookie string, panels and their
 * responses, a component map, an account list, a set of viewed-record markers and a transaction id
 * counter. Every field except the counter has a plain getter and setter with no copying or
 * locking. Only nextTransactionId is synchronized.
 */
package com.peltero.pcs;

import com.peltero.backenddatahandler.BackendCookie;
import com.peltero.datamodel.AccountList;
import com.peltero.datamodel.PanelList;
import com.peltero.datamodel.User;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <code>PcsCookie</code> holds the per-session state of a PCS backend connection.
 */
public class PcsCookie implements BackendCookie {

    /** The user object */
    private User user = null;

    /** The session cookie */
    private String cookie = null;

    /** The transactionId lock */
    private final Object transactionIdLock = new Object();

    /** The transactionId */
    private int transactionId = 1;
    // object variables
    List panelResponses;
    PanelList panels;
    /**
     * Created empty in the constructor, so the marker methods never see null; the other object
     * fields stay null until their setters run.
     */
    Set viewedRecords;
    Map componentMap;
    AccountList huplAccounts;

    public PcsCookie() {
        viewedRecords = new HashSet();
    }

    public PanelList getPanels() {
        return panels;
    }

    public void setPanels(PanelList panels) {
        this.panels = panels;
    }

    public List getPanelResponses() {
        return panelResponses;
    }

    public void setPanelResponses(List panelResponses) {
        this.panelResponses = panelResponses;
    }

    public User getUser() {
        return user;
    }


    public void setUser(User user) {
        this.user = user;
    }

    public Map getComponentMap() {
        return componentMap;
    }

    public void setComponentMap(Map componentMap) {
        this.componentMap = componentMap;
    }

    public AccountList getHuplAccounts() {
        return huplAccounts;
    }

    public void setHuplAccounts(AccountList huplAccounts) {
        this.huplAccounts = huplAccounts;
    }

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    /**
     * Because the set is a HashSet, markers that are already present are ignored and order is not
     * kept.
     */
    public void addViewedRecords(Set markers) {
        this.viewedRecords.addAll(markers);
    }

    public void addViewedRecordMarker(String marker) {
        viewedRecords.add(marker);
    }

    public boolean isViewedRecord(String marker) {
        return viewedRecords.contains(marker);
    }

    /**
     * Returns the current value and then increments it under the lock, so concurrent callers get
     * distinct ids; a new cookie yields 1, 2, 3 and so on.
     */
    public int nextTransactionId() {
        synchronized(transactionIdLock) {
            return transactionId++;
        }
    }

}
