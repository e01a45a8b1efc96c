package com.peltero.central;

/**
 * A PelteRoLoginException, so containsException on that class also matches this.
 */
public class PelteRoCustomLoginException extends PelteRoLoginException
{
    public PelteRoCustomLoginException(String msg)
    {  super(msg);  }

    public PelteRoCustomLoginException(String msg, Throwable e)
    {  super(msg, e);  }
}
