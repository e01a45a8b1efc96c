package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

/**
 * A generic holding place for a class reference, a property name, and a value.
 * This is used by the Dynamic Properties module to track properties at the DB
 * level for any given class tuple.
 */
public interface PkDynamicProperty extends PkObject
{
  public String getName() throws PelteRoException;
  public String getValue() throws PelteRoException;
  /**
   * The owning class type is held as a long, not as a class reference.
   */
  public long getParentClassType() throws PelteRoException;
  public long getLabelId() throws PelteRoException;
}
