package com.peltero.datamodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoInvalidIdException;

import java.util.Iterator;

public class LogEntryList extends PKSortedArrayList
{

    public LogEntryList()
    {
        super(classForName("com.peltero.datamodel.LogEntry"));
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    //*****************************************************************************
    // CUSTOM ACCESSOR METHODS
    //*****************************************************************************

    /**
     * Gets a log entry by search for log entry log id.
     *
     * @param Id The log id to search for.
     * @return LogEntry The log entry that corresponds to the log id.
     */
    public LogEntry getLogEntryById(long Id) throws PelteRoInvalidIdException
    {
    	return (LogEntry)super.getObjectById(Id);
    }

    /**
     * Gets a log entry by index in the LogEntryList.
     *
     * @param index The index to search for.
     * @return LogEntry The log entry that corresponds to the index.
     */
    public LogEntry getLogEntryByIndex(int index)
    {
        return (LogEntry)super.getObjectByIndex(index);
    }

    /**
     * Returns the entry with the latest sync created time, skipping handheld entries. It returns
     * null if the list is empty, all entries are skipped, or no time is above 0.
     */
    public LogEntry getLastEntry()
    {
    	Iterator iter = this.iterator();
        long maxTime = 0;
        LogEntry last = null;

    	while (iter.hasNext())
    	{
            LogEntry entry = (LogEntry)iter.next();

            // Skip logs that handhelds write
            if (!"Handheld Log".equals(entry.getName()) &&
                !"Handheld Error".equals(entry.getName()))
            {
                long created = entry.getSyncCreatedTime().getTime();
                // Strictly greater, so on a tie the entry met first in iteration order is kept.
                if (created > maxTime)
                {
                    maxTime = created;
                    last = entry;
                }
            }
    	}

    	return last;
    }

    /**
     * Returns the first exact (case-insensitive) match in list order, or null if there is none.
     */
    public LogEntry findLogEntry(String name)
        throws PelteRoException
    {
        // Get entries
        LogEntryList ret = findLogEntries(name);
        if (ret.size() == 0)
            return null;

        Iterator i = ret.iterator();
        return (LogEntry)i.next(); // Return first one
    }

    /**
     * Exact name match ignoring case. A null name matches nothing and gives an empty list.
     */
    public LogEntryList findLogEntries(final String name)
        throws PelteRoException
    {
    	Iterator iter = this.iterator();
    	LogEntryList ret = new LogEntryList();

        // for each log entry
    	while (iter.hasNext())
    	{
	    LogEntry entry = (LogEntry)iter.next();

            // If its what we are looking for
    	    if (entry.getName().equalsIgnoreCase(name))
            {
                // Add it
                ret.add(entry);
            }
    	}
        return ret;
    }

    /**
     * Find all log entries that have a 'name' like
     * the specified string. Case Insensitive
     */
    public LogEntryList findLikeLogEntries(String name)
    throws PelteRoException
    {
        Iterator iter = this.iterator();
        LogEntryList ret = new LogEntryList();

        // for each log entry
        while (iter.hasNext())
        {
            LogEntry entry = (LogEntry)iter.next();

            // If its what we are looking for
            if (entry.getName().toUpperCase().indexOf(name.toUpperCase()) >= 0)
            {
                // Add it
                ret.add(entry);
            }
        }
        return ret;
    }

    /**
     * Unlike findLogEntries, this exact match is case-sensitive.
     */
    public LogEntryList findLogEntryList(final String name)
        throws PelteRoException
    {
        return (LogEntryList)getMatchList(new LogEntryList(),
                                          new Match() {
                public boolean match(PKSyncObject obj) throws PelteRoException
                {
                    LogEntry entry = (LogEntry)obj;
                    return entry.getName().equals(name);
                }
            });

    }

    public LogEntry getPatientsEntry()
        throws PelteRoException
    {
        return findLogEntry("Patients");
    }

    public LogEntryList getFatalEntries()
        throws PelteRoException
    {
        // The names "Fatal Error" and "Fatal" are matched exactly, so no entry appears in both
        // parts. "Fatal Error" entries come first.
        LogEntryList list = findLogEntries("Fatal Error");
        list.addAll(findLogEntries("Fatal"));
        return list;
    }

    public LogEntryList getErrorEntries()
        throws PelteRoException
    {
        // The substring search pulls in every "Fatal Error" entry, and those are removed below.
        // Names such as "Fatal Errors" stay in the errors.
        LogEntryList errs = findLikeLogEntries("Error");
        LogEntryList fatals = findLogEntries("Fatal Error");

        // need to strip fatals out of the error category
        for (Iterator i = fatals.iterator(); i.hasNext();)
        {
            LogEntry entry = (LogEntry)i.next();
            errs.remove(entry);
        }

        return errs;
    }

    public LogEntryList getWarningEntries()
        throws PelteRoException
    {
        return findLikeLogEntries("Warning");
    }

    public LogEntry getLoginEntry()
        throws PelteRoException
    {
        return findLogEntry("Login");
    }

    public LogEntry getUpdateTypeEntry()
        throws PelteRoException
    {
        return findLogEntry("Update Type");
    }

    public LogEntryList getAppUpdateEntries()
        throws PelteRoException
    {
        // Filters a new list in place through its iterator, so this list is not changed. Values
        // are kept when they contain "APUP" in any case.
        LogEntryList list = findLogEntries("Controller");
        for (Iterator i = list.iterator(); i.hasNext();)
        {
            LogEntry l = (LogEntry)i.next();
            if (l.getValue().toUpperCase().indexOf("APUP".toUpperCase()) < 0)
            {
                i.remove();
            }
        }

        return list;
    }

    public LogEntry getLogoutEntry()
        throws PelteRoException
    {
        return findLogEntry("Logout");
    }

    public LogEntry getTypeEntry()
        throws PelteRoException
    {
        return findLogEntry("Type");
    }

    public LogEntryList getChargeTransCountEntries()
        throws PelteRoException
    {
        return findLogEntryList("Charge Transactions Submitted");
    }


	/**
	 * Joins the entry values in list order with ", ", for example "a, b". An empty list gives "".
	 */
	public String toFlattenedString()
	{
		StringBuffer ret = new StringBuffer();
		if (size() > 0)
		{
		    for (Iterator i = iterator(); i.hasNext();)
		    {
		    	LogEntry f = (LogEntry)i.next();

		    	if (ret.length() > 0)
		    	{
		    		ret.append(", ");
		    	}
		    	ret.append(f.getValue());
		    }
		    return ret.toString();
		}

		return "";
	}

    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }

        catch (ClassNotFoundException e)
        {
           throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
