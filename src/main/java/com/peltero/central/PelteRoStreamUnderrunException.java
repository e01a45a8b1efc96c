/*
 * Subtype of PelteRoException with a message-only and a message-plus-Exception constructor.
 */
package com.peltero.central;

public class PelteRoStreamUnderrunException extends PelteRoException
{
    public PelteRoStreamUnderrunException(String s)
    {  super(s);  }
    public PelteRoStreamUnderrunException(String s, Exception e)
    {  super(s, e);  }


}
