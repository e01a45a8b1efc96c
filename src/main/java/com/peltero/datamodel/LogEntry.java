/*
 * A synchronised log record that holds a name, a value, a user name, a numeric log id, a site and
 * a timestamp, each behind a plain getter and setter. Only the user name is normalised when it is
 * set. toString prints the name, value, user name and id, then the parent's text, and leaves out
 * the site and the log time.
 */
package com.peltero.datamodel;

import com.peltero.utils.PKTimestamp;

public class LogEntry extends PKSyncObject
{
    private String name;
    private String value;
    private String username;
    /**
     * Because this is a primitive, an entry whose id is never set reports 0 rather than null.
     */
    private long logId;
    private String site;
    private PKTimestamp logTime;


    public String getName()
    {
        return name;
    }
    public void setName(String newName)
    {
        this.name = newName;
    }


    public String getValue()
    {
        return value;
    }
    public void setValue(String newValue)
    {
        this.value = newValue;
    }


    public String getUserName()
    {
        return username;
    }
    public void setUserName(String newUsername)
    {
        // The setter stores the name in upper case, so "jsmith" becomes "JSMITH", while null is
        // kept as null instead of throwing. The conversion uses the default locale.
        this.username = newUsername == null ? null : newUsername.toUpperCase();
    }


    public long getLogId()
    {
        return this.logId;
    }
    public void setLogId(long newLogId)
    {
        this.logId = newLogId;
    }


    public String getSite()
    {
        return site;
    }
    public void setSite(String newSite)
    {
        this.site = newSite;
    }

    /**
     * Get the log time.
     * @return PKTimestamp
     */
    public PKTimestamp getLogTime()
    {
        return logTime;
    }

    /**
     * Set the log time.
     * @param logTime PKTimestamp
     */
    public void setLogTime(PKTimestamp logTime)
    {
        this.logTime = logTime;
    }

    //*****************************************************************************
    // TESTING
    //*****************************************************************************

    public String toString()
    {
        // The output is built in a fixed order, with the parent's description appended last, after
        // the id.
        StringBuffer retval = new StringBuffer();

        retval.append("LogEntry with:  ");
        retval.append("name: ");
        retval.append(this.name);
        retval.append(" value: ");
        retval.append(this.value);
        retval.append(" username: ");
        retval.append(this.username);
        retval.append(" sessionid/logId: ");
        retval.append(this.logId);

        // Do parent
        retval.append(super.toString());

        return retval.toString();
    }
}
