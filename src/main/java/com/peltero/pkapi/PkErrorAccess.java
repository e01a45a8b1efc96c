package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

import java.util.Collection;

/**
 * Defines query interface for referencing and saving error entries.
 * 
 */
public interface PkErrorAccess
{
  /**
   * logId selects the session; PkErrorEntry.getLogId holds the matching value.
   */
  public Collection findErrorEntriesForSession(long logId) throws PelteRoException;
}
