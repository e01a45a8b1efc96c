/*
 * Plugs module inventory records into the generic client persistence flow by supplying its three
 * factory objects: a PModuleInventory as the stored row, a Module as the in-memory object and a
 * ModuleList for query results. The three child hooks are empty, so saving, removing or loading a
 * module touches only its own record and no related objects.
 */
package com.peltero.persistencemodel;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.Module;
import com.peltero.datamodel.ModuleList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PKPersistentObject;
import com.peltero.repositoryobjects.PModuleInventory;

public class PModuleInventoryClient extends PClient
{
    public PKPersistentObject generatePersistentObject()
    {
        return new PModuleInventory();
    }

    public PKList generatePKList()
    {
        return new ModuleList();
    }

    public PKSyncObject generatePKSyncObject()
    {
        return new Module();
    }

    protected void persistChildObjects(Transaction trans,
        PKSyncObject pkobj) throws PelteRoException
    {
    }

    protected void removeChildObjects(Transaction trans,
        PKSyncObject pkobj) throws PelteRoException
    {
    }

    protected void populateChildObjects(Transaction trans,
        PKSyncObject pkobj) throws PelteRoException
    {
    }
}
