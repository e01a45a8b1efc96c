/*
 * Intermediate type under PelteRoException whose constructors take Exception rather than Throwable
 * as the nested cause.
 */
package com.peltero.central;

public class PelteRoLogException extends PelteRoException
{
    public PelteRoLogException(Exception e)
    {  super(e);  }
    public PelteRoLogException(String s)
    {  super(s);  }
    public PelteRoLogException(String s, Exception e)
    {  super(s, e);  }
}
