/*
 * Repository-level exception carrying a message, and optionally a cause, up to PelteRoException.
 */
package com.peltero.repository;

import com.peltero.central.PelteRoException;

public class PKRepositoryException extends PelteRoException
{
    public PKRepositoryException(String s)
    {
        super(s);
    }

    public PKRepositoryException(String s,Exception e)
    {
        super(s,e);
    }
}
