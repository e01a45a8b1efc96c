package com.peltero.persistencemodel;

import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.datamodel.ErrorEntry;
import com.peltero.datamodel.ErrorEntryList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.repository.Const;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PError;
import com.peltero.repositoryobjects.PKPersistentObject;
import com.peltero.utils.PKTimestamp;

import java.util.Vector;

/**
 * Read-only client for error entries, which are stored as PError rows.
 */
public class PErrorClient extends PClientReadOnly {

	/**
	 * must be overridden by creators of subclasses of this abstract class
	 * returns the appropriate repository object
	 * 
	 * @return PKPersistentObject appropriate repository object
	 */
	public PKPersistentObject generatePersistentObject()
	{
		return new PError();
	}
	
	/**
	 * must be overridden by creators of subclasses of this abstract class
	 * returns the appropriate port-syncobject list for these port-syncobjects
	 * @return PKList appropriate Lists of PKSyncObjects
	 */
	public PKList generatePKList()
	{
		return new ErrorEntryList();
	}
	
	/**
	 * must be overridden by creators of subclasses of this abstract class
	 * returns the appropriate port-syncobject
	 * @return PKSyncObject appropriate portable sync object
	 */
	public PKSyncObject generatePKSyncObject()
	{
		return new ErrorEntry();
	}
    
    /**
     * @param pkobj - PKSyncObject
     */
    protected void populateChildObjects(Transaction trans, PKSyncObject pkobj) throws PelteRoCriticalException
    {
        // no children to populate
    }

	/**
	 * Returns the error entries recorded under one LOGID. Ids of zero or below are rejected before
	 * any query runs.
	 */
	public ErrorEntryList getListForSession(Transaction trans, long sessionId) throws PelteRoException
	{
		if (sessionId<=0)
			throw new PelteRoIllegalArgumentException("PLogClient.getListForSession: sessionId must be >0" );
		PError match = new PError();
		match.setValue("LOGID", sessionId);
        return (ErrorEntryList) getListByMatch(trans, match);
	}
	
	/**
	 * Gets a list of error ids within this time range that also fit the given matches.
	 * 
	 * @param trans
	 * @param whereMatches
	 * @param startDate
	 * @param endDate
	 * @return ErrorEntryList
	 * @throws PelteRoException
	 */
	public ErrorEntryList getIdListForDateRange(Transaction trans, Vector whereMatches, PKTimestamp startDate, PKTimestamp endDate) throws PelteRoException
	{
		return (ErrorEntryList) getIDListByMatch(trans, whereMatches, startDate, endDate);
	}
	
	/**
	 * Gets a count of errors of severity "Fatal" or "Error" within this time range.
	 * The match on severity is added to whereMatches.
	 * 
	 * @param trans
	 * @param whereMatches
	 * @param startTime
	 * @param endTime
	 * @return long - number of errors
	 * @throws PelteRoException
	 */
	public long getErrorCountForDateRange(Transaction trans, Vector whereMatches, PKTimestamp startTime, PKTimestamp endTime) throws PelteRoException
	{
		// Counts "Fatal" and "Error" rows separately and adds the two counts together.
		long total = 0;
		
		PError match = new PError();
		// The severity match is appended to the caller's vector, so whereMatches grows by one
		// entry on each call.
		whereMatches.add(match);

		match.setValue("SEVERITY", "Fatal");
		total += getCountForDateRange(trans, whereMatches, startTime, endTime);
		
		// The same match object, already in whereMatches, is changed in place. The second count
		// therefore sees match type 3 and the value "Error".
		match.setMatchType("SEVERITY", Const.LIKE);
		match.setValue("SEVERITY", "Error");
		total += getCountForDateRange(trans, whereMatches, startTime, endTime);
		
		return total;
	}
	
	/**
	 * Manual entry point. It initializes Mobilizer from the command-line arguments, then lists and
	 * counts errors from the last 107 days in one transaction.
	 */
	public static void main(String args[])
	{
		Transaction trans = null;
		try
		{					
			Mobilizer.getInstance().initialize(args);
			PErrorClient client = new PErrorClient();

			trans = new Transaction();

			// get errors from a range of 107 days ending now
			PKTimestamp endDate = new PKTimestamp();
			// 24L*60*60*1000 = 86,400,000 ms per day, and times 107 that is 9,244,800,000 ms. This
			// exceeds the int range, so the long literal is needed.
			PKTimestamp startDate = new PKTimestamp(endDate.getTime() - (24L * 60 * 60 * 1000 * 107));
			
			System.out.println("from " + startDate + " to " + endDate);
			
			// get a list of errors for the given time range
			trans.start();
			
			ErrorEntryList list = client.getIdListForDateRange(trans, new Vector(),startDate, endDate);
			System.out.println("Retrieved: " + list.size());
			// Milliseconds since endDate was taken, which covers the ID list query.
			System.out.println("time: " + (new PKTimestamp().getTime() - endDate.getTime()));
			
			// endDate is reset so the second timing covers only the count query. This also moves
			// the end of the range forward to now.
			endDate = new PKTimestamp();
			long num = client.getErrorCountForDateRange(trans, new Vector(),startDate, endDate);
			System.out.println("Retrieved: " + num);
			System.out.println("time: " + (new PKTimestamp().getTime() - endDate.getTime()));
			
			trans.commit();
			trans.end();

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (trans != null)
			{
				trans.abort();
			}
		}
	}
	
	/**
	 * Looks up one error entry by sync repository id. A null list returns null, and any size other
	 * than exactly one, including zero, throws.
	 */
	public ErrorEntry getBySyncRepositoryId(Transaction trans, long syncRepositoryId) throws PelteRoException
	{
		PError match = new PError();
		match.setSyncRepositoryId(syncRepositoryId);
		ErrorEntryList el = (ErrorEntryList) getListByMatch(trans, match);
		if (null == el)
			return null;
		else
		{
			if (el.size() != 1)
				throw new PelteRoException("PErrorClient: unexpected result size: " + el.size());
			return el.getErrorEntryByIndex(0);
		}
	}
}
