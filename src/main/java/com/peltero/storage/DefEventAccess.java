/*
 * Reads event lists from one per-instance event client, filtered by a list of users and a time
 * range, by one user and a time range, or by a log file id. Each method runs its single query in a
 * pooled transaction that is ended on success and aborted in the finally block if start or the
 * query throws.
 */
package com.peltero.storage;

import com.peltero.accessmodel.EventAccess;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.EventList;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.PKPersonnelList;
import com.peltero.persistencemodel.PEventClient;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;
import com.peltero.utils.PKTimestamp;

public class DefEventAccess extends DefAccessBase implements EventAccess
{
    PEventClient client;

    public DefEventAccess( Session loginSession )
    {
        super( loginSession );
        client = new PEventClient();
    }

    public EventList getListByUserListAndTime( PKPersonnelList onlyForUsers,
            PKTimestamp startTime, PKTimestamp endTime )
            throws PelteRoException
    {
        Transaction t = null;
        try
        {
            t = TransactionPool.getInstance().getTransaction();
            t.start();
            // The user list and both timestamps go through unchanged, with no check here for null
            // values or an end time before the start time.
            EventList el = client.getEventsByUserListAndTime( t, onlyForUsers,
                    startTime, endTime );
            t.end();
            t = null;
            return el;
        }
        finally
        {
            if( null != t )
                t.abort();
        }
    }

    public EventList getListByUserAndTime( PKPersonnel user,
            PKTimestamp startTime, PKTimestamp endTime )
            throws PelteRoException
    {
        Transaction t = null;
        try
        {
            t = TransactionPool.getInstance().getTransaction();
            t.start();
            EventList el = client.getEventsByUserAndTime( t, user,
                    startTime, endTime );
            t.end();
            t = null;
            return el;
        }
        finally
        {
            if( t != null )
                t.abort();
        }
    }

    public EventList getListByLogId( long logFileId )
            throws PelteRoException
    {
        Transaction t = null;
        try
        {
            t = TransactionPool.getInstance().getTransaction();
            t.start();
            EventList el = client.getEventsByLogId( t, logFileId );
            t.end();
            // Clearing t after end keeps the finally block from aborting a transaction that has
            // already ended.
            t = null;
            return el;
        }
        finally
        {
            if( t != null )
                t.abort();
        }
    }

}
