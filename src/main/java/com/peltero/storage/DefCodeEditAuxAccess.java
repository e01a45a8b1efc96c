/*
 * Reads and saves code-edit aux records through the PCodeEditAuxClient held in msgClient. Each
 * method takes a transaction from the pool, starts it, makes one client call, ends it and nulls
 * the local. The finally block aborts only if something threw before that null, and the exception
 * is not caught here.
 */
package com.peltero.storage;

import com.peltero.accessmodel.CodeEditAuxAccess;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.CodeEditAux;
import com.peltero.datamodel.CodeEditAuxList;
import com.peltero.persistencemodel.PCodeEditAuxClient;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;

public class DefCodeEditAuxAccess
  extends DefAccessBase
  implements CodeEditAuxAccess
{
  ///////////////////////////////////////////////////////////////////////////////
   //  @param session The session through which the client can get the user
  ///////////////////////////////////////////////////////////////////////////////
  public DefCodeEditAuxAccess(Session session)
  {
    super(session);
  }

  public CodeEditAuxList findCodeEditAuxs()
    throws PelteRoException
  {
    CodeEditAuxList results = null;
    Transaction trans = null;
    try
    {
      trans = TransactionPool.getInstance().getTransaction();
      trans.start();
      // The cast requires getAll to return a CodeEditAuxList. Any other type throws
      // ClassCastException, and the transaction is then aborted.
      results = (CodeEditAuxList) msgClient.getAll(trans);
      trans.end();
      trans = null;
    }
    finally
    {
      if (trans != null)
      {
        trans.abort();
      }
    }
    return results;
  }

  public CodeEditAux findCodeEditAuxById(long longId)
    throws PelteRoException
  {
    CodeEditAux result = null;
    Transaction trans = null;
    try
    {
      trans = TransactionPool.getInstance().getTransaction();
      trans.start();
      // The id is passed to getBySyncID as the sync id. If the client returns another type, the
      // cast throws and the finally block aborts the open transaction.
      result = (CodeEditAux) msgClient.getBySyncID(trans, longId);
      trans.end();
      trans = null;
    }
    finally
    {
      if (trans != null)
      {
        trans.abort();
      }
    }
    return result;
  }
  
  public void saveCodeEditAux(CodeEditAux codeAux)
    throws PelteRoException
  {
    Transaction trans = null;
    try
    {
      trans = TransactionPool.getInstance().getTransaction();
      trans.start();
      msgClient.persistIt(trans, codeAux);
      trans.end();
      // Once end() succeeds, the reference is dropped so the finally block skips abort. A throw
      // from persistIt or end() leaves it set.
      trans = null;
    }
    finally
    {
      if(trans!=null)
      {
        trans.abort();
      }
    }
  }


  //////////////////////////////////////////////////////////////////////////////
  // Instance Variables
  //////////////////////////////////////////////////////////////////////////////
  private PCodeEditAuxClient msgClient = new PCodeEditAuxClient();
}
