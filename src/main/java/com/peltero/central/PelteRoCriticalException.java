/*
 * Subtype of PelteRoException whose constructors forward unchanged; the int forms set errCode, and
 * the array form keeps every throwable as a numbered child.
 */
package com.peltero.central;

public class PelteRoCriticalException extends PelteRoException
{
    public PelteRoCriticalException(String s)
    {  super(s);  }
    public PelteRoCriticalException(int errCode, String s)
    {  super(errCode, s);  }
    public PelteRoCriticalException(String s, Throwable e)
    {  super(s, e);  }
    public PelteRoCriticalException(int errCode, String s, Throwable e)
    {  super(errCode, s, e);  }
    public PelteRoCriticalException(Throwable e)
    {  super(e);  }
    public PelteRoCriticalException(Throwable[] exs)
    {
        super(exs);
    }
}
