package com.peltero.pkapi;

/**
 * 
 * Define the set of values expressed as constants that relate to the kind
 * property of the Hpicker.
 * 
 */
public interface PkHpickerConst 
{
  /**
   * Set when the Hpicker is to only be used in the building of Charge tasks for
   * a task builder. This hpicker has a property PrintCode that is used by
   * Workstations to link the task to a paticular porder.
   */
  public static final int HPICKER_KIND_CHARGE = 0;

  /**
   * Set when the hpicker is to be used only in the context of the problem list.
   */
  public static final int HPICKER_KIND_PROBLEM = 1;


  /**
   * Defines the count of hpicker kinds that have valid values.
   */
  public static final int HPICKER_KIND__COUNT = 2;
}
