/*
 * Declares how one charge header field is defined: its name, sort order, field type, initial and
 * subsequent default values, value set, short list settings, and flags for suppression, the
 * required state, a none option and free text. It extends PkChargeHeaderDefinitionConst, so the
 * CT_, TYPE_ and default constants can be reached through it. Several flags are held as longs
 * rather than booleans, while suppression is a boolean.
 */
package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

public abstract interface PkChargeHeaderDefinition
  extends PkObject, PkChargeHeaderDefinitionConst
{
  public abstract boolean getSuppressed()
    throws PelteRoException;
  
  public abstract void setSuppressed(boolean suppressed)
    throws PelteRoException;
  
  public abstract void setFieldName(String fieldName)
    throws PelteRoException;
  
  public abstract String getFieldName()
    throws PelteRoException;
  
  public abstract void setSortOrder(int sortOrder)
    throws PelteRoException;
  
  public abstract int getSortOrder()
    throws PelteRoException;
  
  public abstract void setFieldType(long fieldType)
    throws PelteRoException;
  
  public abstract long getFieldType()
    throws PelteRoException;
  
  /**
   * Both default values are plain Strings, whatever the field type.
   */
  public abstract void setInitialDefaultValue(String initialDefaultValue)
    throws PelteRoException;
  
  public abstract String getInitialDefaultValue()
    throws PelteRoException;
  
  public abstract void setSubsequentDefaultValue(String subsequentDefaultValue)
    throws PelteRoException;
  
  public abstract String getSubsequentDefaultValue()
    throws PelteRoException;
  
  public abstract void setValueSetId(long valueSetId)
    throws PelteRoException;
  
  public abstract long getValueSetId()
    throws PelteRoException;
  
  public abstract void setFieldForWhat(long fieldForWhat)
    throws PelteRoException;
  
  public abstract long getFieldForWhat()
    throws PelteRoException;
  
  public abstract void setNoneOkay(long noneOkay)
    throws PelteRoException;
  
  public abstract long getNoneOkay()
    throws PelteRoException;
  
  /**
   * The required state has only a boolean getter here, and no setter is declared for it.
   */
  public abstract boolean isRequired()
    throws PelteRoException;
  
  public abstract void setMeaning(long meaning)
    throws PelteRoException;
  
  public abstract long getMeaning()
    throws PelteRoException;
  
  public abstract void setShortListBehavior(long shortListBehavior)
    throws PelteRoException;
  
  public abstract long getShortListBehavior()
    throws PelteRoException;
  
  /**
   * Short list items are a long[], and the preference name declared beside them has a getter but
   * no setter.
   */
  public abstract void setShortListItems(long[] shortListItems)
    throws PelteRoException;
  
  public abstract long[] getShortListItems()
    throws PelteRoException;
  
  public abstract String getShortListPreferenceName()
    throws PelteRoException;
  
  public abstract void setAllowFreeText(long allowFreeText)
    throws PelteRoException;
  
  public abstract long getAllowFreeText()
    throws PelteRoException;
}
