/*
 * Subtype of PelteRoLogException that can also wrap a bare Exception, which leaves its own message
 * null.
 */
package com.peltero.central;

public class PelteRoInvalidObjectException extends PelteRoLogException
{
    public PelteRoInvalidObjectException(Exception e)
    {  super(e);  }
    public PelteRoInvalidObjectException(String s)
    {  super(s);  }
    public PelteRoInvalidObjectException(String s, Exception e)
    {  super(s, e);  }
}
