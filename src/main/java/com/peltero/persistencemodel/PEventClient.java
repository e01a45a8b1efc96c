package com.peltero.persistencemodel;

import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.Event;
import com.peltero.datamodel.EventList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.PKPersonnelList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.repository.Const;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PEvent;
import com.peltero.repositoryobjects.PKPersistentObject;
import com.peltero.utils.PKTimestamp;

import java.util.Iterator;
import java.util.Vector;

/**
 * Client for Event records, which are stored as PEvent rows. Events have no child objects, so the
 * three child hooks are empty.
 */
public class PEventClient extends PClientPersonal
{
    
	/**
	 * must be overridden by creators of subclasses of this abstract class
	 * returns the appropriate repository object
	 * @return PKPersistentObject appropriate repository object
	 */
	public PKPersistentObject generatePersistentObject()
	{
		return new PEvent();
	}
	
	/**
	 * must be overridden by creators of subclasses of this abstract class
	 * returns the appropriate port-syncobject list for these port-syncobjects
	 * @return PKList appropriate Lists of PKSyncObjects
	 */
	public PKList generatePKList()
	{
		return new EventList();
	}
	
	/**
	 * must be overridden by creators of subclasses of this abstract class
	 * returns the appropriate port-syncobject
	 * @return PKSyncObject appropriate portable sync object
	 */
	public PKSyncObject generatePKSyncObject()
	{
		return new Event();
	}
	
	
    /**
     * @param pkobj - PKSyncObject
     * @throws PelteRoCriticalException
     */
    protected void persistChildObjects(Transaction trans, PKSyncObject pkobj) throws PelteRoCriticalException
    {
        // no children to persist
    }

    /**
     * @param pkobj - PKSyncObject
     * @throws PelteRoCriticalException
     */
    protected void populateChildObjects(Transaction trans, PKSyncObject pkobj) throws PelteRoCriticalException
    {
        // no children to populate
    }
    
    /**
     * @param pkobj - PKSyncObject
     * @throws PelteRoCriticalException
     */
    protected void removeChildObjects(Transaction trans, PKSyncObject pkobj) throws PelteRoCriticalException
    {
        // no children to remove
    }

	/**
	 * Returns a list of all events by a user between two times
	 * @param trans
	 * @param pUser
	 * @param startCal PKTimestamp representing the start of the time range
	 * @param endCal PKTimestamp representing the end of the time range
	 * @return EventList
	 * @throws PelteRoCriticalException
	 * @see com.peltero.datamodel.PKPersonnel
	 */
	public EventList getEventsByUserAndTime(Transaction trans, PKPersonnel pUser, PKTimestamp startCal, PKTimestamp endCal)
	throws PelteRoCriticalException
	{
		Vector v = new Vector();
		EventList pl = new EventList();
        
		// Start and end both constrain TIME, so each needs its own match object. One object holds
		// one value and one match type per field.
		PEvent start = new PEvent();
		PEvent end	 = new PEvent();
		
		PEvent user = new PEvent();
		try
		{
			start.setValue("TIME", startCal);
			start.setMatchType("TIME", Const.GREATER_THAN_OR_EQUAL);
			
			end.setValue("TIME", endCal);
			end.setMatchType("TIME", Const.LESS_THAN_OR_EQUAL);
			
			// A null pUser fails here, and the catch below rethrows it as
			// PelteRoCriticalException.
			user.setValue("SYNCUSERID", pUser.getSyncId());
			
			v.add(start);
			v.add(end);
			v.add(user);
		}
		catch (Exception e)
		{
			throw new PelteRoCriticalException("PClientAdmin.getListForInstitution: ", e);
		}		
		return (EventList) getListByMatch(trans, v);
	}
	
	/**
	 * Gets all events by a PKPersonnelList within a certain period of time
	 * 
	 * @param trans
	 * @param pUserList
	 * @param startCal
	 * @param endCal
	 * @return List of all events
	 * 			
	 * @throws PelteRoException
	 */
	public EventList getEventsByUserListAndTime(Transaction trans, PKPersonnelList pUserList, PKTimestamp startCal, PKTimestamp endCal)
	throws PelteRoException
	{
		// where values for list
		Vector matches = new Vector();
		// One SYNCUSERID match per user forms the batch set. An empty pUserList yields an empty
		// set.
		Iterator i = pUserList.iterator();
		while (i.hasNext())
		{
			PKPersonnel user = (PKPersonnel) i.next();
			PEvent match = new PEvent();
			match.setValue("SYNCUSERID", user.getSyncId());
			matches.add(match);
		}
		
		Vector wheres = new Vector(2);
		PEvent startMatch = new PEvent();
		PEvent endMatch = new PEvent();
		
		// This range applies to SYNCCREATEDTIME, whereas getEventsByUserAndTime filters on TIME.
		startMatch.setSyncCreatedTime(startCal);
		startMatch.setMatchType("SYNCCREATEDTIME", Const.GREATER_THAN_OR_EQUAL);
		
		endMatch.setSyncCreatedTime(endCal);
		endMatch.setMatchType("SYNCCREATEDTIME", Const.LESS_THAN_OR_EQUAL);
		
		wheres.add(startMatch);
		wheres.add(endMatch);
		
		// we match on the userids using an IN clause - why we need a fieldDef
		PEvent fieldDef = new PEvent();
		// The user ids themselves come from matches. fieldDef only marks SYNCUSERID as the column
		// they are compared against.
		fieldDef.setValue("SYNCUSERID", 1L);
		
		return (EventList) getListByBatchMatchIncludeAll(trans, fieldDef, matches, wheres);
	}
	
	/**
	 * Returns a list of all events at a certain LOGID
	 * @param trans
	 * @param logid
	 * @return List of all events with that logid
	 * @throws PelteRoException
	 */
	public EventList getEventsByLogId(Transaction trans, long logid)
		throws PelteRoException
	{
		// Events recorded under one LOGID. Unlike PErrorClient.getListForSession, the id is not
		// range-checked here.
		PEvent match = new PEvent();
		match.setValue("LOGID", logid);
		return (EventList) getListByMatch(trans, match);
		
	}		
}
