/*
 * Reads and writes Personnel model objects through the PPersonnelOther repository type and returns
 * them in a PersonnelList. No child records are persisted, loaded or removed with a personnel
 * object.
 */
package com.peltero.persistencemodel;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.Personnel;
import com.peltero.datamodel.PersonnelList;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PKPersistentObject;
import com.peltero.repositoryobjects.PPersonnelOther;

public class PPersonnelOtherClient extends PClient 
{

    public PKPersistentObject generatePersistentObject() 
    {
        return new PPersonnelOther();
    }

    public PKList generatePKList() 
    {
        return new PersonnelList();
    }

    public PKSyncObject generatePKSyncObject()
    {
        return new Personnel();
    }

    /**
     * The hooks are empty, so this client saves and loads only what maps onto the PPersonnelOther
     * row.
     */
    protected void populateChildObjects(Transaction trans, PKSyncObject pkobj)
            throws PelteRoException 
    {
        return;
    }

    protected void removeChildObjects(Transaction trans, PKSyncObject pkobj)
            throws PelteRoException 
    {
        return;
    }

    protected void persistChildObjects(Transaction trans, PKSyncObject pkobj)
            throws PelteRoException 
    {
        return;
    }
}
