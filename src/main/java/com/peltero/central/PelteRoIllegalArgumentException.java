/*
 * Subtype of PelteRoLogException with a message-only form and a message-plus-Exception form.
 */
package com.peltero.central;

public class PelteRoIllegalArgumentException extends PelteRoLogException
{
    public PelteRoIllegalArgumentException (String s)
    {  super(s);  } 
    public PelteRoIllegalArgumentException (String s, Exception e)
    {  super(s, e);  }  
}
