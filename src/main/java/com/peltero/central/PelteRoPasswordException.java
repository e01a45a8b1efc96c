/*
 * Two pass-through constructors over PelteRoLoginException; PelteRoCustomPasswordException in turn
 * extends this type.
 */
package com.peltero.central;

/**
 * containsException(PelteRoLoginException.class) also matches this class.
 */
public class PelteRoPasswordException  extends PelteRoLoginException
{
    public PelteRoPasswordException( String msg )
    {
        super( msg );
    }
    
    public PelteRoPasswordException( String msg, Throwable e )
    {
        super( msg, e );
    }

}
