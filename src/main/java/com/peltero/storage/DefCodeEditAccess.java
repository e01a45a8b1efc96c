/*
 * Reads and saves code edits through a PCodeEditClient, giving each call its own pooled
 * transaction. Every method starts the transaction, makes one client call, ends it and then clears
 * the local. The finally block therefore aborts only when the client call or end() threw, and the
 * exception still reaches the caller.
 */
package com.peltero.storage;

import com.peltero.accessmodel.CodeEditAccess;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.CodeEdit;
import com.peltero.datamodel.CodeEditList;
import com.peltero.persistencemodel.PCodeEditClient;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;

public class DefCodeEditAccess
  extends DefAccessBase
  implements CodeEditAccess
{
  ///////////////////////////////////////////////////////////////////////////////
  //  @param session The session through which the client can get the user
  ///////////////////////////////////////////////////////////////////////////////
  public DefCodeEditAccess(Session session)
  {
    super(session);
  }

  public CodeEditList findCodeEdits()
    throws PelteRoException
  {
    CodeEditList results = null;
    Transaction trans = null;
    try
    {
      trans = TransactionPool.getInstance().getTransaction();
      trans.start();
      // The cast assumes getAll returns a CodeEditList. Any other type throws ClassCastException
      // before end() runs, which leads to the abort below.
      results = (CodeEditList) ceClient.getAll(trans);
      trans.end();
      // Clearing the reference marks success; without it the finally block would abort a
      // transaction that has already ended.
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

  public CodeEdit findCodeEditById(long longId)
    throws PelteRoException
  {
    CodeEdit result = null;
    Transaction trans = null;
    try
    {
      trans = TransactionPool.getInstance().getTransaction();
      trans.start();
      result = (CodeEdit) ceClient.getBySyncID(trans, longId);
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

  public void saveCodeEdit(CodeEdit codeEdit)
    throws PelteRoException
  {
    Transaction trans = null;
    try
    {
      trans = TransactionPool.getInstance().getTransaction();
      trans.start();
      // Follows the same start/end pattern, so a failed persist is aborted rather than ended.
      ceClient.persistIt(trans, codeEdit);
      trans.end();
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
  private PCodeEditClient ceClient = new PCodeEditClient();
}
