/*
 * Declares an event code with a display string and a type string, each with a getter and setter.
 */
package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

/**
 * Represents a RIM EventCode
 * 
 */
public interface PkEventCode
{
  public void setDisplay(String display) throws PelteRoException;

  public String getDisplay() throws PelteRoException;

  public String getType() throws PelteRoException;

  public void setType(String type) throws PelteRoException;
}
