/*
 * Subtype of PelteRoLogException taking a message, optionally with one nested Exception.
 */
package com.peltero.central;

public class PelteRoInvalidIdException extends PelteRoLogException
{
    public PelteRoInvalidIdException(String s)
    {  super(s);  }
    public PelteRoInvalidIdException(String s, Exception e)
    {  super(s, e);  }
}
