/*
 * Subtype of PelteRoException whose three constructors pass the message and the nested cause
 * straight through, leaving errCode at 0.
 */
package com.peltero.central;

public class PelteRoConfigException extends PelteRoException
{
    public PelteRoConfigException(String msg)
    {
        super(msg);
    }

    public PelteRoConfigException(Throwable nested)
    {
        super(nested);
    }

    public PelteRoConfigException(String msg, Throwable nested)
    {
        super(msg, nested);
    }
}
