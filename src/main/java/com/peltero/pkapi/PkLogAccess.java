/*
 * Declares read-only queries for logged sessions and their entries, filtered by user, department,
 * or a name plus a PKTimestamp range. It also declares per-user battery and memory levels as ints,
 * and last sync and web-session timestamps.
 */
package com.peltero.pkapi;

import com.peltero.central.PelteRoException;
import com.peltero.utils.PKTimestamp;

import java.util.Collection;

public interface PkLogAccess {
	public Collection findLogEntriesForLastSession(PkUser pkuser, String name) throws PelteRoException;
	public Collection findLogEntriesForSession(long sessionId) throws PelteRoException;
    public Collection findAllSessions(String name, PKTimestamp fromDate, PKTimestamp toDate) throws PelteRoException;
	/**
	 * Only the department query takes a PkContext; the other session finders take just their
	 * filters.
	 */
	public Collection findSessionsForDepartment(PkDepartment pkdepartment, String name, PKTimestamp fromDate, PKTimestamp toDate, PkContext  context) throws PelteRoException;
	public Collection findSessionsForUser(PkUser pkuser, String name, PKTimestamp fromDate, PKTimestamp toDate) throws PelteRoException;
    public int getHHBatteryLevel(PkUser pkuser) throws PelteRoException;
    public int getHHMemoryLevel(PkUser pkuser) throws PelteRoException;
    public PKTimestamp getLastSyncTime(PkUser pkuser) throws PelteRoException;
    public PKTimestamp getLastWebSessionTime(PkUser pkuser) throws PelteRoException;
}
