/*
 * Callback for chunked work: MonacoHandler's chunking exec calls it once per bucket, passing that
 * bucket's own session and items.
 */
package com.peltero.monaco;

import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;

import java.util.ArrayList;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;

public interface ChunkExec
{
    public void execCallBack(Session hsess, ArrayList ids, SemanticStack ss) throws PelteRoException, HibernateException;
}
