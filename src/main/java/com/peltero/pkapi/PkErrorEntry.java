package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

/**
 * Defines a container for keeping track of error entries.
 * 
 */
public interface PkErrorEntry extends PkObject
{
  /**
   * Retrieves the error label for the given PkErrorEntry.
   */
  public String getLabel() throws PelteRoException;

  /**
   * Set error label for the given PkErrorEntry
   */
  public void setLabel(String label) throws PelteRoException;

  /**
   * Retrieve description for the given error entry
   */
  public String getDescription() throws PelteRoException;

  /**
   * Set error entry description
   */
  public void setDescription(String description) throws PelteRoException;

  /**
   * Get the stack for the error entry.
   */
  public String getStack() throws PelteRoException;

  /**
   * Set the stack for the error entry.
   */
  public void setStack(String stack) throws PelteRoException;

  /**
   * Get the context trace associated with the error entry.
   */
  public String getContextTrace() throws PelteRoException;

  /**
   * Set the context trace for the error entry.
   */
  public void setContextTrace(String contextTrace) throws PelteRoException;

  /**
   * Find username for the given error entry.
   */
  public String getUserName() throws PelteRoException;

  /**
   * Set the username for the given error entry
   */
  public void setUserName(String username) throws PelteRoException;

  /**
   * Get the log id associated with the error entry
   */
  public long getLogId() throws PelteRoException;

  /**
   * Set the log id for the error entry
   */
  public void setLogId(long log_id) throws PelteRoException;
}
