/*
 * Reads and saves code-edit messages through the PCodeEditMessageClient in msgClient, giving each
 * call its own transaction from the pool. Every method runs start, one client call, end, then sets
 * the local to null. The finally block therefore aborts only a transaction whose work threw, and
 * the exception still propagates.
 */
package com.peltero.storage;

import com.peltero.accessmodel.CodeEditMessageAccess;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.CodeEditMessage;
import com.peltero.datamodel.CodeEditMessageList;
import com.peltero.persistencemodel.PCodeEditMessageClient;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;

public class DefCodeEditMessageAccess
  extends DefAccessBase
  implements CodeEditMessageAccess
{

  ///////////////////////////////////////////////////////////////////////////////
  //  @param session The session through which the client can get the user
  ///////////////////////////////////////////////////////////////////////////////
  public DefCodeEditMessageAccess(Session session)
  {
    super(session);
  }

  public CodeEditMessageList findCodeEditMessages()
    throws PelteRoException
  {
    CodeEditMessageList results = null;
    Transaction trans = null;
    try
    {
      trans = TransactionPool.getInstance().getTransaction();
      trans.start();
      // The cast assumes getAll yields a CodeEditMessageList. A mismatch throws ClassCastException
      // before end(), so the transaction is aborted.
      results = (CodeEditMessageList) msgClient.getAll(trans);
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

  public CodeEditMessage findCodeEditMessageByRefId(long refId)
    throws PelteRoException
  {
    CodeEditMessage result = null;
    Transaction trans = null;
    try
    {
      trans = TransactionPool.getInstance().getTransaction();
      trans.start();
      // refId is used directly as the sync id, the same lookup the other code-edit classes use for
      // their id finders.
      result = (CodeEditMessage) msgClient.getBySyncID(trans, refId);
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
  
  public void saveCodeEditMessage(CodeEditMessage cem)
    throws PelteRoException
  {
    Transaction trans = null;
    try
    {
      trans = TransactionPool.getInstance().getTransaction();
      trans.start();
      // Persisting shares the start/end pattern, so a failing persistIt leaves trans set and the
      // finally block aborts it.
      msgClient.persistIt(trans, cem);
      trans.end();
      // Without this null, the finally block would call abort on a transaction that has already
      // ended.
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
  private PCodeEditMessageClient msgClient = new PCodeEditMessageClient();
}
