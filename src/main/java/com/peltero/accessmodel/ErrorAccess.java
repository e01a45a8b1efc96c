/*
 * Declares reads of error entries: all entries for one session id, or the single entry tied to a
 * sync-repository id.
 */
package com.peltero.accessmodel;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.ErrorEntry;
import com.peltero.datamodel.ErrorEntryList;

public interface ErrorAccess
{
    public ErrorEntryList findErrorEntriesForSession(long id) throws PelteRoException;
    public ErrorEntry findEntryBySyncRepositoryId(long id) throws PelteRoException;
}
