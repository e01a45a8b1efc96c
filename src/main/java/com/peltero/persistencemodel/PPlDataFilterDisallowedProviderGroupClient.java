/*
 * Maps ProviderGroup model objects onto PPlDataFilterDisallowedProviderGroup rows and returns them
 * as a ProviderGroupList for its base client. All three of its child hooks do nothing, so a group
 * is saved, loaded and removed without any related records.
 */
package com.peltero.persistencemodel;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.ProviderGroup;
import com.peltero.datamodel.ProviderGroupList;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PKPersistentObject;
import com.peltero.repositoryobjects.PPlDataFilterDisallowedProviderGroup;

public class PPlDataFilterDisallowedProviderGroupClient extends PClient
{
    public PKSyncObject generatePKSyncObject()
    {
        return new ProviderGroup();
    }

    public PKList generatePKList()
    {
        return new ProviderGroupList();
    }

    public PKPersistentObject generatePersistentObject()
    {
        return new PPlDataFilterDisallowedProviderGroup();
    }

    protected void removeChildObjects(Transaction trans, PKSyncObject pkobj)
        throws PelteRoException
    {
        // No contained objects to worry about.
    }

    protected void populateChildObjects(Transaction trans, PKSyncObject pkobj)
        throws PelteRoException
    {
        // No contained objects to worry about.
    }

    protected void persistChildObjects(Transaction trans, PKSyncObject pkobj)
        throws PelteRoException
    {
        // No contained objects to worry about.
    }
}
