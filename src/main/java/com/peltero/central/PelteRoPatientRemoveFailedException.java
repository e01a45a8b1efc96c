/*
 * Separate catchable subtype of PelteRoException; each of its six constructors delegates
 * unchanged. errCode comes only from the int forms, and the array form nests every throwable as a
 * numbered child.
 */
package com.peltero.central;

public class PelteRoPatientRemoveFailedException extends PelteRoException
{
    public PelteRoPatientRemoveFailedException(String s)
    {  super(s);  }
    public PelteRoPatientRemoveFailedException(int errCode, String s)
    {  super(errCode, s);  }
    public PelteRoPatientRemoveFailedException(String s, Throwable e)
    {  super(s, e);  }
    public PelteRoPatientRemoveFailedException(int errCode,  String s,  Throwable e)
    {  super(errCode, s, e);  }
    public PelteRoPatientRemoveFailedException(Throwable e)
    {  super(e);  }
    public PelteRoPatientRemoveFailedException(Throwable[] exs)
    {
        super(exs);
    }
}
