package com.peltero.pcs;

import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;

/**
 * Callback run against a SemanticStack; it may fail with PelteRoException.
 */
public interface PcsExec
{
    public abstract void execCallBack(SemanticStack ss) throws PelteRoException;
}
