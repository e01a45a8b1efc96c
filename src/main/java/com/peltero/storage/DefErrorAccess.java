/*
 * Reads error entries, either every entry logged for one session or the single entry holding a
 * given sync repository id, each inside its own pooled transaction through one error client built
 * per instance.
 */
package com.peltero.storage;

import com.peltero.accessmodel.ErrorAccess;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.ErrorEntry;
import com.peltero.datamodel.ErrorEntryList;
import com.peltero.persistencemodel.PErrorClient;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;

public class DefErrorAccess extends DefAccessBase implements ErrorAccess
{
    PErrorClient errorClient;

    public DefErrorAccess( Session session )
    {
        super( session );
        errorClient = new PErrorClient();
    }

    public ErrorEntryList findErrorEntriesForSession( long sessionId ) throws PelteRoException
    {
        Transaction t = null;
        try
        {
            // If start or the query throws, t is non-null and the finally block aborts it; after
            // end, t is cleared so no abort follows a completed read.
            t = TransactionPool.getInstance().getTransaction();
            t.start();
            ErrorEntryList eel = errorClient.getListForSession( t, sessionId );
            t.end();
            t = null;
            return eel;
        }
        finally
        {
            if( t != null )
                t.abort();
        }
    }

    public ErrorEntry findEntryBySyncRepositoryId( long id ) throws PelteRoException
    {
        Transaction t = null;
        try
        {
            t = TransactionPool.getInstance().getTransaction();
            t.start();
            ErrorEntry ee = errorClient.getBySyncRepositoryId( t, id );
            t.end();
            t = null;
            return ee;
        }
        finally
        {
            if( null != t )
                t.abort();
        }
    }
}
