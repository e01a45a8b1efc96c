package com.peltero.pkapiweb;

import com.peltero.pkapi.PkPrintable;

/**
  WebCustomLink allows the user to define custom target objects
  for linking purposes in table layouts.
  */
public interface WebCustomLink
{
  /**
    The method implementing this custom link. The object the table is linking from
    is passed in along with the label of the column being linked from, and the
    args object given to the table row. Exceptions are permitted.
    */
  public Object getTargetObject(PkPrintable printable, String columnLabel, Object args)
    throws Exception;
}
