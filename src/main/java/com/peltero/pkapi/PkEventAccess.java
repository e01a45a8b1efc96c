package com.peltero.pkapi;

import com.peltero.central.PelteRoException;
import com.peltero.utils.PKTimestamp;

import java.util.Collection;

/**
 * Defines query interface for referencing and saving event definitions.
 * 
 */
public interface PkEventAccess 
{

	/**
	 * 
	 * Retrieves all events for a specified log id.
	 * @return Collection A Collection of all PkEvent objects belonging to the
	 * given log.
	 * @param logId The ID of the Log.
	 * @throws PelteRoException
	 */
	public Collection getListByLogId(long logId) throws PelteRoException;
        
	/**
	 * Retrieves all events for a specified user within a specified timestamp 
	 * bounds.
	 * @return Collection A Collection of all PkEvent objects belonging to the
	 * given user within the given bounds.
	 * @param user The user related to the events.
	 * @param beginTime The beginning timestamp of the bound
	 * @param endTime The ending timestamp of the bound
	 * @throws PelteRoException
	 */
	public Collection getListByUserAndTime(PkUser user, PKTimestamp beginTime, PKTimestamp endTime) throws PelteRoException;        
}
