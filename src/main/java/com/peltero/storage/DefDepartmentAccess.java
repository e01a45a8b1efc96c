/*
 * Gives callers lookups, saves and deletes for departments by wrapping calls to two persistence
 * clients, one for departments and one for the link between departments and personnel. Most
 * methods take a pooled transaction, start it, make one client call, end it and then null the
 * local, so the finally block aborts only when a step between start and end threw. The clients are
 * static, so every instance shares the same two objects.
 */
package com.peltero.storage;

import com.peltero.accessmodel.DepartmentAccess;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.Department;
import com.peltero.datamodel.DepartmentList;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.persistencemodel.PDepartmentClient;
import com.peltero.persistencemodel.PDepartmentPKPersonnelClient;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;

public class DefDepartmentAccess extends DefAccessBase implements DepartmentAccess
{
    private static PDepartmentClient client = new PDepartmentClient();
    private static PDepartmentPKPersonnelClient joinClient = new PDepartmentPKPersonnelClient();

    public DefDepartmentAccess( Session session )
    {
        super( session );
    }

    public DepartmentList findDepartmentsAll() throws PelteRoException
    {
        // Calls the client without any transaction, unlike the other finders here; the cast throws
        // ClassCastException if getAll returns another list type.
        return (DepartmentList) client.getAll();
    }

    public DepartmentList findDepartmentsByPKPersonnel( PKPersonnel pkPersonnel )
            throws PelteRoException
    {
        Transaction t = null;
        try
        {
            // If getTransaction throws, t is still null and nothing is aborted; if start or the
            // join query throws, the finally block aborts t.
            t = TransactionPool.getInstance().getTransaction();
            t.start();
            DepartmentList resultList = joinClient.getDepartmentList( t, pkPersonnel );
            t.end();
            // Clearing t marks the transaction as ended, so the finally block does not abort it
            // after a successful end.
            t = null;
            return resultList;
        }
        finally
        {
            if( null != t )
                t.abort();
        }
    }

    public void saveDepartment( Department department ) throws PelteRoException
    {
        Transaction t = null;
        try
        {
            t = TransactionPool.getInstance().getTransaction();
            t.start();

            DefDepartmentAccess.client.persistIt( t, department );
            t.end();
            t = null;
        }
        finally
        {
            if( null != t )
                t.abort();
        }
    }

    public Department createDepartment() throws PelteRoException
    {
        Department dept = new Department();
        // Takes the id from a fresh client instance rather than the shared one; the department is
        // only built here and is not stored until saveDepartment is called.
        dept.setId( new PDepartmentClient().getUniqueId() );
        return dept;
    }

    public Department findDepartmentById( long id ) throws PelteRoException
    {
        Transaction t = null;
        try
        {
            t = TransactionPool.getInstance().getTransaction();
            t.start();
            Department dept = DefDepartmentAccess.client.getById( t, id );
            t.end();
            t = null;
            return dept;
        }
        finally
        {
            if( null != t )
                t.abort();
        }
    }

    public void deleteDepartment( Department department ) throws PelteRoException
    {
        Transaction t = null;
        try
        {
            t = TransactionPool.getInstance().getTransaction();
            t.start();

            DefDepartmentAccess.client.remove( t, department );
            t.end();
            t = null;
        }
        finally
        {
            if( null != t )
                t.abort();
        }
    }
}
