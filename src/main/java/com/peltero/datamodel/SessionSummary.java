/*
 * Records one user login session for reporting: who logged in, from where, when it started and
 * ended, its type, its patient counts, and the failures, errors and warnings logged during it.
 * Duration is not read from a stored value but worked out on each call from the login and end
 * timestamps, and toString uses that figure. Failure, error and warning text grows through the
 * append methods, which join each non-empty batch with ", ". The static comparators let callers
 * sort lists of summaries by login time, end time, user name or type.
 */
package com.peltero.datamodel;

import com.peltero.utils.PKTimestamp;
import com.peltero.utils.PKUtils;

import java.util.Comparator;

/**
 * The data object that contains information about a user's
 * login session.
 */
public class SessionSummary extends PKSyncObject {
    
    private long sessionId;
    private String username;
    /**
     * Both timestamps start null; getDuration and the date comparators behave differently
     * depending on whether they have been set.
     */
    private PKTimestamp loginTime = null;
    private PKTimestamp endTime = null;
    private long duration;
    private String type;
    private String updateType;
    private String patients;
    private int chargeTransSubmitted;
    private String ipAddress;
    private String failure = null;
    private String errors = null;
    private String warnings = null;
    private String previous = null;
    private String site = null;
    /**
     * A session counts as complete unless setComplete(false) is called.
     */
    private boolean complete = true;
    
    public String getSite () {
        return site;
    }

    public void setSite (String newSite) {
        site = newSite;
    }

    public String getUserName () {
        return username;
    }
    
    public void setUserName (String newUserName) {
    	username = newUserName;
    }
    
    public PKTimestamp getLoginTime() {
    	return loginTime;
    }
    
    /**
     * 
     * @param date-time stamp
     */
    public void setLoginTime (PKTimestamp newLoginTime)
    {
    	loginTime = newLoginTime;
    }
    
    public PKTimestamp getEndTime()
    {
    	return endTime;
    }
    
    /**
     * 
     * @param date-time stamp
     */
    public void setEndTime(PKTimestamp newEndTime)
    {
    	endTime = newEndTime;
    }
    
    public long getDuration()
    {
        // Returns end minus login in getTime units, or 0 when either timestamp is missing, so a
        // session with no end time yet reports zero instead of failing.
        if ((endTime != null) && (loginTime != null)) {
            return (endTime.getTime() - loginTime.getTime());
        } else {
            return 0;
        }
    }
    
    public String getType () {
    	return type;
    }
    
    /**
     * 
     * @param the type of session
     */
    public void setType (String newType)
    {
    	type = newType;
    }
    
    public String getUpdateType()
    {
    	return updateType;
    }
    
    /**
     * 
     * @param the type of the update
     */
    public void setUpdateType (String newUpdateType)
    {
    	updateType = newUpdateType;
    }
    
    public String getPatients()
    {
    	return patients;
    }
    
    public int getHuplPatients()
    {
        String patients = getPatients();
        // A null patients string yields 0 instead of an attempted parse.
        if (null == patients) {
            return 0;
        }
        // The patients text must hold both labels, as in "HUPL: 12 HPL:5": "HUPL: " is found at 0
        // so beg is 6, "HPL:" is found at 9 so end is 8, and substring(6, 8) gives "12". The
        // character just before "HPL:" is dropped as a separator, and a slice that is not a plain
        // integer makes parseInt throw NumberFormatException.
        int beg = patients.indexOf("HUPL: ") + 6;
        int end = patients.indexOf("HPL:") - 1;
        return Integer.parseInt(patients.substring(beg, end));
    }
    
    public int getHplPatients()
    {
        if (null == getPatients()) {
            return 0;
        }
        // Takes everything after "HPL:" to the end of the string; for "HUPL: 12 HPL:5" beg is 13
        // and the result is 5. No space may follow the colon, since parseInt rejects " 5".
        int beg = patients.indexOf("HPL:") + 4;
        return Integer.parseInt(patients.substring(beg));
    }
    
    /**
     * 
     * @param total number of patients
     */
    public void setPatients(String patientEntry)
    {
        patients = patientEntry;
    }
    
    /**
     * 
     * @return the charge transactions submitted during session
     */
    public int getChargeTransactionsSubmitted()
    {
    	return chargeTransSubmitted;
    }
    
    /**
     * 
     * @param the number of charge transactions submitted
     */
    public void setChargeTransactionsSubmitted(int count)
    {
    	chargeTransSubmitted = count;
    }
    
    /**
     * 
     * @param the IP address of the device used for login
     */
    public void setIPAddress(String ipaddress)
    {
    	ipAddress = ipaddress;
    }
    
    /**
     * 
     * @return the ip address of the device used for login
     */
    public String getIPAddress()
    {
    	return ipAddress;
    }
    
    public String getFailure()
    {
    	return failure;
    }
    
    /**
     * 
     * @param the failure entries in the session
     */
    public void setFailure(String newFailure)
    {
    	failure = newFailure;
    }
    
    /**
     * 
     * @param the failure entries in the session
     */
    public void appendFailures(LogEntryList failureEntries)
    {
        // Flattens the entry list to one string and hands it to appendFailure, so an empty
        // flattened string leaves failures unchanged.
        appendFailure(failureEntries.toFlattenedString());
    }
    
    /**
     * 
     * @param the failure entries in the session
     */
    public void appendFailure(String fail)
    {
        // Null or empty input is ignored. The first accepted text replaces a null or empty value
        // and later texts are joined to it, so appending "A" then "B" gives "A, B".
        if ((fail != null) && (!fail.equals("") && (fail.length() != 0))) {
            if ((getFailure() == null) || (getFailure().equals(""))
            		|| (getFailure().length() == 0)) {
                setFailure(fail);
            } else {
                setFailure(getFailure() + ", " + fail);
            }
        }
    }
    
    public String getErrors()
    {
    	return errors;
    }
    
    /**
     * 
     * @param the error entries in the session
     */
    public void setErrors(String newErrors)
    {
    	errors = newErrors;
    }
    
    /**
     * 
     * @param the error entries in the session
     */
    public void appendErrors(LogEntryList errorEntries)
    {
        // Same joining rule as appendFailure, applied to the flattened error entries; an empty
        // flattened string leaves errors as they are.
        if (!errorEntries.toFlattenedString().equals("") && (errorEntries.toFlattenedString() != null)) {
            if ((getErrors() == null) || (getErrors().equals(""))
            		|| (getErrors().length() == 0)) {
                setErrors(errorEntries.toFlattenedString());
            } else {
                setErrors(getErrors() + ", " + errorEntries.toFlattenedString());
            }
        }
    }
    
    public String getWarnings()
    {
        return warnings;
    }
    
    /**
     * 
     * @param the warning entries in the session
     */
    public void setWarnings(String newWarnings)
    {
        warnings = newWarnings;
    }
    
    /**
     * 
     * @param the warning entries in the session
     */
    public void appendWarnings(LogEntryList warningEntries)
    {
        // Mirrors appendErrors, but for warnings.
        if ((!warningEntries.toFlattenedString().equals("")) && (warningEntries.toFlattenedString() != null)) {
            if ((getWarnings() == null) || (getWarnings().equals(""))
            		|| (getWarnings().length() == 0)) {
                setWarnings(warningEntries.toFlattenedString());
            } else {
                setWarnings(getWarnings() + ", " + warningEntries.toFlattenedString());
            }
        }
    }
    
    public boolean getComplete()
    {
        return complete;
    }
    
    /**
     * 
     * @param the complete flag for the session
     */
    public void setComplete(boolean complete)
    {
        this.complete = complete;
    }
    
    public String getPrevious()
    {
        return previous;
    }
    
    /**
     * 
     * @param the previous entries in the session
     */
    public void setPrevious(String previous)
    {
        this.previous = previous;
    }

	/**
	 * These raw comparators cast both arguments to SessionSummary, so sorting a collection that
	 * holds other types throws ClassCastException.
	 */
	public static final Comparator COMPARATOR_DATE = new Comparator() {

        public int compare(Object o1, Object o2) {
            
            SessionSummary sessionSummary1 = (SessionSummary) o1;
            SessionSummary sessionSummary2 = (SessionSummary) o2;
            
            // compareTo is called directly on the first summary's login time, so that summary must
            // have a login time set.
            return (sessionSummary1.getLoginTime().compareTo(sessionSummary2.getLoginTime()));

        }
    };

    public static final Comparator COMPARATOR_USER = new Comparator() {

        public int compare(Object o1, Object o2) {
            
            SessionSummary ss1 = (SessionSummary) o1;
            SessionSummary ss2 = (SessionSummary) o2;
            
            // Orders by user name without regard to case, through PKUtils.safeCompareIgnoreCase.
            return (PKUtils.safeCompareIgnoreCase(ss1.getUserName(), ss2.getUserName()));

        }
    };
    
    public static final Comparator COMPARATOR_LOGINTIME = new Comparator() {

        public int compare(Object o1, Object o2) {
            
            SessionSummary ss1 = (SessionSummary) o1;
            SessionSummary ss2 = (SessionSummary) o2;
            
            // Same ordering key as COMPARATOR_DATE, but the comparison goes through
            // PKUtils.safeCompare instead of calling compareTo directly.
            return (PKUtils.safeCompare(ss1.getLoginTime(), ss2.getLoginTime()));

        }
    };
    
    public static final Comparator COMPARATOR_ENDTIME = new Comparator() {

        public int compare(Object o1, Object o2) {
            
            SessionSummary sessionSummary1 = (SessionSummary) o1;
            SessionSummary sessionSummary2 = (SessionSummary) o2;
            
            // compareTo is called directly on the first summary's end time, so that summary must
            // already have an end time.
            return (sessionSummary1.getEndTime().compareTo(sessionSummary2.getEndTime()));

        }
    };
    
    public static final Comparator COMPARATOR_TYPE = new Comparator() {

        public int compare(Object o1, Object o2) {
            
            SessionSummary ss1 = (SessionSummary) o1;
            SessionSummary ss2 = (SessionSummary) o2;
            
            return (PKUtils.safeCompareIgnoreCase(ss1.getType(), ss2.getType()));

        }
    };
    
    /**
     * Lists the fields for logging; duration is recomputed here through getDuration.
     */
    public String toString() {
    	StringBuffer sb = new StringBuffer();
    	sb.append("SessionSummary with ").append(super.toString())
    		.append(" session/logId ").append(sessionId)
    		.append(" username ").append(username)
    		.append(" loginTime ").append(loginTime)
    		.append(" endTime ").append(endTime)
    		.append(" duration ").append(getDuration())
    		.append(" type ").append(type)
    		.append(" updateType ").append(updateType)
    		.append(" failure ").append(failure)
    		.append(" errors ").append(errors)
    		.append(" warnings ").append(warnings)
    		.append(" previous ").append(previous)
    		.append(" site ").append(site);
    	return sb.toString();
    }
}
