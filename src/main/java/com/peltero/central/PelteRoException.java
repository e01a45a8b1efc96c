/*
 * Adds an integer error code to the nesting exception. Every constructor forwards the message and
 * nested throwables to the superclass, and only the two int forms set errCode.
 */
package com.peltero.central;

import java.util.ArrayList;

public class PelteRoException extends PelteRoCompositeNestingException
{
	/**
	 * Package-visible, so code in this package can change it after construction; it is 0 both when
	 * no code was passed and when 0 was passed.
	 */
	int errCode = 0;
    public PelteRoException(String s)
    {  super(s);  }
    public PelteRoException(Throwable e)
    {  super(e);  }
    public PelteRoException(int errCode, String s)
    {  super(s);
    this.errCode = errCode;
    }
    public PelteRoException(String s, Throwable e)
    {  super(s, e);  }
    public PelteRoException(String s, ArrayList e)
    {  super(s, e);  }
    public PelteRoException(int errCode, String s, Throwable e)
    {  
       super(s, e);  
       this.errCode = errCode;
    }    
    public int getErrCode()
    {
       return errCode;
    }
    
    public PelteRoException(Throwable[] exs)
    {
        super(exs);
    }
                                              
    public PelteRoException(String s, Throwable[] exs)
    {
        super(s, exs);
    }
}
