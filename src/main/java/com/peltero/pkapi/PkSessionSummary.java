package com.peltero.pkapi;

import com.peltero.central.PelteRoException;
import com.peltero.utils.PKTimestamp;

/**
 * Represents the summary of a session.
 */
public interface PkSessionSummary extends PkObject {

    /** Retrieves the username associated with this session summary
     *
     */
    public String getUserName() throws PelteRoException;

    /** Sets the username
     *
     * @param userName
     */
    public void setUserName(String userName) throws PelteRoException;

    /** Retrieves the PKTimestamp associated with the login time
     *
     */
    public PKTimestamp getLoginTime() throws PelteRoException;

    /** Sets the login time
     *
     * @param timestamp
     */
    public void setLoginTime(PKTimestamp timestamp) throws PelteRoException;

    /** Retrieves the PKTimestamp associated with the end time
     *
     */
    public PKTimestamp getEndTime() throws PelteRoException;

    /** Sets the end time.
     *
     * @param timestamp
     */
    public void setEndTime(PKTimestamp timestamp) throws PelteRoException;

    /** Retrieves the duration of the session.
     *
     */
    public long getDuration() throws PelteRoException;

    /** Retrieves the type of session summary.
     *
     */
    public String getType() throws PelteRoException;

    /** Sets the type of session summary.
     *
     * @param type
     */
    public void setType(String type) throws PelteRoException;

    /** Returns the patients of this session as a string.
     *
     */
    public String getPatients() throws PelteRoException;

    /** Convenience method to retrieve the number of Hupl patients seen in the respective session.
     *
     * @throws PelteRoException
     */
    public int getHuplPatients() throws PelteRoException;

    /** Convenience method to retrieve the number of Hpl patients seen in the respective session.
     *
     * @throws PelteRoException
     */
    public int getHplPatients() throws PelteRoException;

    /** Sets the patients
     *
     * @param patientString the patients of this session as a string
     */
    public void setPatients(String patientString) throws PelteRoException;

    /** Returns the number of charge transactions submitted
     *
     * @throws PelteRoException
     */
    public int getChargeTransactionsSubmitted() throws PelteRoException;

    /** Sets the number of charge transactions submitted.
     *
     * @param numCharges
     * @throws PelteRoException
     */
    public void setChargeTransactionsSubmitted(int numCharges) throws PelteRoException;

    /** Sets the remote IP address of the session.
     *
     * @param address
     * @throws PelteRoException
     */
    public void setIPAddress(String address) throws PelteRoException;

    /**
     * Returns the remote IP address set through setIPAddress(String). The address is a plain
     * String, and this interface applies no parsing or format check to it.
     */
    public String getIPAddress() throws PelteRoException;

    /** Retrieves the failure message.
     *
     */
    public String getFailure() throws PelteRoException;

    /** Sets a failure message.
     *
     * @param message
     * @throws PelteRoException
     */
    public void setFailure(String message) throws PelteRoException;
}
