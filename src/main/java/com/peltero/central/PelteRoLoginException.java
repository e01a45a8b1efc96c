/*
 * Base of PelteRoPasswordException and PelteRoCustomLoginException, so containsException with this
 * class also matches them; the array forms keep each throwable as a child.
 */
package com.peltero.central;

public class PelteRoLoginException extends PelteRoException
{
    public PelteRoLoginException(String msg)
    {
        super(msg);
    }

    public PelteRoLoginException(String msg, Throwable e)
    {
        super(msg, e);
    }
    
    public PelteRoLoginException(Throwable[] exs)
    {
        super(exs);
    }
    public PelteRoLoginException(String s, Throwable[] exs)
    {
        super(s, exs);
    }
 }
