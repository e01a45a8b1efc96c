/*
 * A distinct PelteRoException subtype whose six constructors forward unchanged. The int forms set
 * errCode and the others leave it at 0. The array form nests each throwable under the message
 * "Composite Exception".
 */
package com.peltero.central;

public class PelteRoPatientAddFailedException extends PelteRoException
{
    public PelteRoPatientAddFailedException(String s)
    {  super(s);  }
    public PelteRoPatientAddFailedException(int errCode, String s)
    {  super(errCode, s);  }
    public PelteRoPatientAddFailedException(String s, Throwable e)
    {  super(s, e);  }
    public PelteRoPatientAddFailedException(int errCode, String s, Throwable e)
    {  super(errCode, s, e);  }
    public PelteRoPatientAddFailedException(Throwable e)
    {  super(e);  }
    public PelteRoPatientAddFailedException(Throwable[] exs)
    {
        super(exs);
    }
    
}
