/*
 * Two pass-through constructors; the message and the optional cause reach the nesting base
 * unchanged, and errCode stays 0.
 */
package com.peltero.central;

/**
 * A PelteRoLoginException too, through PelteRoPasswordException.
 */
public class PelteRoCustomPasswordException extends PelteRoPasswordException
{
    public PelteRoCustomPasswordException(String msg)
    {  super(msg);  }
    public PelteRoCustomPasswordException(String msg, Throwable e)
    {  super(msg, e);  }
}
