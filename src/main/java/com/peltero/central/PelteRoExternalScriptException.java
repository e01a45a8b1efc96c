/*
 * Gives callers a distinct type to catch or to look for with containsException, while inheriting
 * all nesting, search and rendering behaviour.
 */
package com.peltero.central;

import java.util.ArrayList;

/**
 * Constructors only, all delegating unchanged to PelteRoException. errCode stays 0 where
 * none is passed.
 */
public class PelteRoExternalScriptException extends PelteRoException
{
    public PelteRoExternalScriptException(String s)
    {  super(s);  }
    public PelteRoExternalScriptException(Throwable e)
    {  super(e);  }
    public PelteRoExternalScriptException(int errCode, String s)
    {  super(errCode, s);  }
    public PelteRoExternalScriptException(String s, Throwable e)
    {  super(s, e);  }
    /**
     * Each element is cast to Throwable by the inherited search and print methods, so the list
     * holds throwables only.
     */
    public PelteRoExternalScriptException(String s, ArrayList e)
    {  super(s, e);  }
    public PelteRoExternalScriptException(int errCode, String s, Throwable e)
    {  super(errCode, s, e);  }
    /**
     * The message defaults to "Composite Exception", and each array element becomes a numbered
     * child.
     */
    public PelteRoExternalScriptException(Throwable[] exs)
    {
        super(exs);
    }
    public PelteRoExternalScriptException(String s, Throwable[] exs)
    {
        super(s, exs);
    }
}
