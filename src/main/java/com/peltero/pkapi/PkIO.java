package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

/**
 * Represents an Intake or Output. An example of an Intake is an IV drip, and an
 * example of an output is a char.
 * 
 */
public interface PkIO extends PkClinicalEvent
{
  /**
   * Retrieve the Numeric Value of this Intake or Output bean.
   */
  public double getNumericValue() throws PelteRoException;
}
