/*
 * Presents a data-model session summary through the PkSessionSummary interface, bound to the
 * session and policy given to the constructor. Reads pass straight to the wrapped summary, and
 * each setter runs the inherited write-access check before changing it. The duration and the two
 * patient counts can only be read here; this class has no setters for them.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.SessionSummary;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkSessionSummary;
import com.peltero.utils.PKTimestamp;

/**
 * Summary of a user session.
 */

public class DefPkSessionSummary extends ObjectBase implements PkSessionSummary {
    /**
     * The summary that all accessors delegate to. It is also returned to the base class as its
     * sync object and is fixed at construction.
     */
    final SessionSummary sessionsummary;

    public DefPkSessionSummary(SessionSummary sessionsummary,
            Session asession,
            PkAccessPolicy policy) {
        super(asession, policy);
        this.sessionsummary = sessionsummary;
    }

    /**
     * Package-level unwrapping for the conversion helpers in this package.
     */
    SessionSummary fromPk() {
        return sessionsummary;
    }

    protected PKSyncObject getPKSyncObject() {
        return sessionsummary;
    }

    public Session getSession() {
        return asession;
    }

    public String getUserName() throws PelteRoException {
        String value = sessionsummary.getUserName();
        return value;
    }

    public void setUserName(String newUserName) throws PelteRoException {
        checkWriteAccess();
        sessionsummary.setUserName(newUserName);
    }

    public PKTimestamp getLoginTime() throws PelteRoException {
        PKTimestamp value = sessionsummary.getLoginTime();
        return value;
    }

    public void setLoginTime(PKTimestamp newLoginTime) throws PelteRoException {
        checkWriteAccess();
        sessionsummary.setLoginTime(newLoginTime);
    }

    public PKTimestamp getEndTime() throws PelteRoException {
        PKTimestamp value = sessionsummary.getEndTime();
        return value;
    }

    public void setEndTime(PKTimestamp newEndTime) throws PelteRoException {
        checkWriteAccess();
        sessionsummary.setEndTime(newEndTime);
    }

    /**
     * This class has no setter for the duration; the value comes entirely from the wrapped
     * summary, which also holds the login and end times written through this wrapper.
     */
    public long getDuration() throws PelteRoException {
        long value = sessionsummary.getDuration();
        return value;
    }

    public String getType() throws PelteRoException {
        String value = sessionsummary.getType();
        return value;
    }

    public void setType(String newType) throws PelteRoException {
        checkWriteAccess();
        sessionsummary.setType(newType);
    }

    /**
     * The patients text is read as a whole, while setPatients takes one entry string. Both are
     * passed through unchanged.
     */
    public String getPatients() throws PelteRoException {
        String value = sessionsummary.getPatients();
        return value;
    }

    /**
     * Both patient counts come from the wrapped summary unchanged and have no setters in this
     * class.
     */
    public int getHuplPatients() throws PelteRoException {
        int value = sessionsummary.getHuplPatients();
        return value;
    }

    public int getHplPatients() throws PelteRoException {
        int value = sessionsummary.getHplPatients();
        return value;
    }

    public void setPatients(String patientEntry) throws PelteRoException {
        checkWriteAccess();
        sessionsummary.setPatients(patientEntry);
    }

    public int getChargeTransactionsSubmitted() throws PelteRoException {
        int value = sessionsummary.getChargeTransactionsSubmitted();
        return value;
    }

    /**
     * The count is passed on as given; this wrapper does no range check, so a negative value
     * reaches the wrapped summary unchanged.
     */
    public void setChargeTransactionsSubmitted(int count) throws PelteRoException {
        checkWriteAccess();
        sessionsummary.setChargeTransactionsSubmitted(count);
    }

    /**
     * The address is stored as a plain string, with no format check in this wrapper.
     */
    public void setIPAddress(String ipaddress) throws PelteRoException {
        checkWriteAccess();
        sessionsummary.setIPAddress(ipaddress);
    }

    public String getIPAddress() throws PelteRoException {
        String value = sessionsummary.getIPAddress();
        return value;
    }

    public String getFailure() throws PelteRoException {
        String value = sessionsummary.getFailure();
        return value;
    }

    /**
     * The failure text is passed through unchanged in both directions; this wrapper adds no
     * validation.
     */
    public void setFailure(String newFailure) throws PelteRoException {
        checkWriteAccess();
        sessionsummary.setFailure(newFailure);
    }
}
