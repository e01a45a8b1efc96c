package com.peltero.storage;

import com.peltero.accessmodel.FilterAccess;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.Department;
import com.peltero.datamodel.Filter;
import com.peltero.datamodel.FilterList;
import com.peltero.datamodel.Institution;
import com.peltero.datamodel.Owner;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.Position;
import com.peltero.persistencemodel.PFilterClient;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;

/**
 * Filter access for personnel, positions, departments and institutions.
 */

public class DefFilterAccess extends DefAccessBase implements FilterAccess
{
    /**
     * One client per instance, created together with the session access.
     */
    PFilterClient fClient;

    /**
     * Creates a new DefFilterAccess.
     * 
     * @param loginSession The sign in session.
     */
    public DefFilterAccess( Session loginSession )
    {
        super( loginSession );
        fClient = new PFilterClient();
    }

    public Filter findFilterById( long id ) throws PelteRoException
    {
        Filter newFilter = null;
        Transaction t = null;
        try
        {
            t = TransactionPool.getInstance().getTransaction();
            t.start();
            // A null from getBySyncID is returned as is, since casting null does not throw.
            newFilter = (Filter) fClient.getBySyncID( t, id );
            t.end();
            // After a successful end() the cleared t stops the finally block from aborting. Every
            // pooled method below follows the same rule.
            t = null;
            return newFilter;
        }
        finally
        {
            if( t != null )
                t.abort();
        }
    }

    public Filter findFilterByName( String filterName )
            throws PelteRoException
    {
        return null;
    }

    public FilterList findFiltersByPKPersonnel( PKPersonnel user )
            throws PelteRoException
    {
        Transaction t = null;
        try
        {
            t = TransactionPool.getInstance().getTransaction();
            t.start();
            FilterList old = (FilterList) fClient.getListForPKPersonnel( t,
                    user, false );
            t.end();
            t = null;
            return old;
        }
        finally
        {
            if( t != null )
                t.abort();
        }
    }

    public FilterList findFiltersByUser( PKPersonnel user )
            throws PelteRoException
    {
        Transaction t = null;
        try
        {
            t = TransactionPool.getInstance().getTransaction();
            t.start();
            // Goes through getIDList with the value 4 rather than getListForPKPersonnel. Its
            // result therefore comes from a different client query than findFiltersByPKPersonnel.
            FilterList old = (FilterList) fClient.getIDList( t, user,
                    4 );
            t.end();
            t = null;
            return old;
        }
        finally
        {
            if( t != null )
                t.abort();
        }
    }

    public FilterList findFiltersByPosition( Position pos )
            throws PelteRoException
    {
        Transaction t = null;
        try
        {
            t = TransactionPool.getInstance().getTransaction();
            t.start();
            FilterList old = (FilterList) fClient.getListForPosition( t, pos,
                    false );
            t.end();
            t = null;
            return old;
        }
        finally
        {
            if( t != null )
                t.abort();
        }
    }

    public FilterList findFiltersByInstitution( Institution inst )
            throws PelteRoException
    {
        Transaction t = null;
        try
        {
            t = TransactionPool.getInstance().getTransaction();
            t.start();
            FilterList old = (FilterList) fClient.getListForInstitution( t,
                    inst, false );
            t.end();
            t = null;
            return old;
        }
        finally
        {
            if( t != null )
                t.abort();
        }
    }

    public FilterList findFiltersAll() throws PelteRoException
    {
        Transaction t = null;
        try
        {
            t = TransactionPool.getInstance().getTransaction();
            t.start();
            FilterList old = (FilterList) fClient.getAll( t );
            t.end();
            t = null;
            return old;
        }
        finally
        {
            if( t != null )
                t.abort();
        }
    }

    /**
     * Commits this filter on its own. Use the Transaction overload to commit it together with
     * other writes.
     */
    public void saveFilter( Filter filter ) throws PelteRoException
    {
        Transaction t = null;
        try
        {
            t = TransactionPool.getInstance().getTransaction();
            t.start();
            fClient.persistIt( t, filter );
            t.end();
            t = null;
        }
        finally
        {
            if( t != null )
                t.abort();
        }
    }

    /**
     * The caller owns the transaction: nothing is started, ended or aborted here. Several saves
     * can therefore commit or roll back as one.
     */
    public void saveFilter( Transaction trans, Filter filter )
            throws PelteRoException
    {
        fClient.persistIt( trans, filter );
    }

    public void saveFilterList( FilterList filterList )
            throws PelteRoException
    {
        Transaction t = null;
        try
        {
            t = TransactionPool.getInstance().getTransaction();
            t.start();
            fClient.persistIt( t, filterList );
            t.end();
            t = null;
        }
        finally
        {
            if( t != null )
                t.abort();
        }
    }

    /**
     * Same ownership rule as saveFilter(Transaction, Filter). The caller must end or abort trans.
     */
    public void saveFilterList( Transaction trans, FilterList filterList )
            throws PelteRoException
    {
        fClient.persistIt( trans, filterList );
    }

    public FilterList findFiltersByDepartment( Department department )
            throws PelteRoException
    {
        FilterList fl = null;
        Transaction t = null;
        try
        {
            t = TransactionPool.getInstance().getTransaction();
            t.start();
            fl = (FilterList) fClient.getListForDepartment( t, department,
                    false );
            t.end();
            t = null;
        }
        finally
        {
            if( t != null )
                t.abort();
        }
        // Reached only when nothing was thrown, so fl holds the client's result, which may itself
        // be null.
        return fl;
    }

    /**
     * Creates a new Filter id, then builds that into the new filter associated
     * with the PKPersonnel. The new filter is returned.
     * 
     * @param establishedUser The PKPersonnel who the new filter is for.
     * @return Newly created filter.
     * 
     * @exception PelteRoException Does not relay anything specific.
     */
    public Filter createFilter( PKPersonnel establishedUser )
            throws PelteRoException
    {
        Filter fd = new Filter();
        Transaction t = null;
        try
        {
            t = TransactionPool.getInstance().getTransaction();
            t.start();
            // The id is drawn inside this transaction, but the filter is not persisted. A save
            // method must follow.
            fd.setId( fClient.getUniqueId( t ) );
            fd.setOwnerId( establishedUser.getId() );
            // Owner type 3 goes with a personnel id. The other overloads pair 7 with a department
            // id and 2 with a position id, so an owner id is only meaningful together with its
            // type.
            fd.setOwnerType( Owner.TYPE_PERSONNEL );
            t.end();
            t = null;
        }
        finally
        {
            if( t != null )
                t.abort();
        }
        return fd;
    }

    /**
     * Creates a new Filter id, then builds that into the new filter associated
     * with the department. The new filter is returned. Note that it does not
     * save this filter, that must be done with one of the several save methods.
     * NOTE: Do NOT create two filters with the same id.
     * 
     * @param department The Department who the new filter is for.
     * @return Newly created filter, associated with this department.
     * 
     * @exception PelteRoException Does not relay anything specific.
     */
    public Filter createFilter( Department department )
            throws PelteRoException
    {
        // Each call draws a new id, so two calls for the same department give two distinct,
        // unsaved filters.
        Filter fd = new Filter();
        Transaction t = null;
        try
        {
            t = TransactionPool.getInstance().getTransaction();
            t.start();
            fd.setId( fClient.getUniqueId( t ) );
            fd.setOwnerId( department.getId() );
            fd.setOwnerType( Owner.TYPE_DEPARTMENT );
            t.end();
            t = null;
        }
        finally
        {
            if( t != null )
                t.abort();
        }
        return fd;
    }

    /**
     * Creates a new Filter id, then builds that into the new filter associated
     * with the Position. The new filter is returned. Note that it does not save
     * this filter, that must be done with one of the several save methods. NOTE:
     * Do NOT create two filters with the same id.
     * 
     * @param position The Position who the new filter is for.
     * @return Newly created filter, associated with this position.
     * 
     * @exception PelteRoException Does not relay anything specific.
     */
    public Filter createFilter( Position position )
            throws PelteRoException
    {
        Filter fd = new Filter();
        Transaction t = null;
        try
        {
            t = TransactionPool.getInstance().getTransaction();
            t.start();
            fd.setId( fClient.getUniqueId() );
            fd.setOwnerId( position.getId() );
            fd.setOwnerType( Owner.TYPE_POSITION );
            t.end();
            t = null;
        }
        finally
        {
            if( t != null )
                t.abort();
        }
        return fd;
    }

    public void deleteFilter( Filter oldFilter ) throws PelteRoException
    {
        Transaction t = null;
        try
        {
            t = TransactionPool.getInstance().getTransaction();
            t.start();
            // The removal commits at end(). If remove or end throws, the finally block aborts it.
            fClient.remove( t, oldFilter );
            t.end();
            t = null;
        }
        finally
        {
            if( t != null )
                t.abort();
        }
    }
}
