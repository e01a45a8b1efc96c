/*
 * Single-session callback: MonacoHandler's exec opens one session, calls execCallBack with it,
 * then closes it.
 */
package com.peltero.monaco;

import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;

public interface MonoExec
{
    public void execCallBack(Session hsess, SemanticStack ss) throws PelteRoException, HibernateException;
}
