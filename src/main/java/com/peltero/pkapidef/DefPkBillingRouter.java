/*
 * Exposes a data-model billing router through the API. Getters for name, description, router info
 * and type forward directly to the wrapped router. Each setter first calls checkWriteAccess,
 * inherited from ObjectBase, and only then forwards the new value. Session and access policy come
 * from the constructor and are held by ObjectBase.
 */
package com.peltero.pkapidef;

import com.peltero.central.Session;
import com.peltero.datamodel.BillingRouter;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkBillingRouter;

public class DefPkBillingRouter extends ObjectBase implements PkBillingRouter
{
    /**
     * Stores the router that every accessor below forwards to; session and policy go to
     * ObjectBase.
     */
    public DefPkBillingRouter(final BillingRouter billingrouter,
                       final Session asession,
                       final PkAccessPolicy policy)
    {
        super(asession, policy);
        this.billingrouter = billingrouter;
    }

    BillingRouter fromPk()  { return billingrouter; }


    /**
     * Same object as fromPk, typed as a sync object for use by ObjectBase.
     */
    protected PKSyncObject getPKSyncObject()  { return billingrouter; }


    public com.peltero.central.Session getSession()
    {
        return asession;
    }


    public String getName()
        throws com.peltero.central.PelteRoException
    {
        String result = billingrouter.getName();
        return result;
    }


    public String getDescription()
        throws com.peltero.central.PelteRoException
    {
        String result = billingrouter.getDescription();
        return result;
    }


    public String getRouterInfo()
        throws com.peltero.central.PelteRoException
    {
        String result = billingrouter.getRouterInfo();
        return result;
    }


    public void setName(final String newName)
        throws com.peltero.central.PelteRoException
    {
        // Access is checked first, so a rejected caller throws before the router's name changes;
        // the same order holds in every setter here.
        checkWriteAccess();
        billingrouter.setName(newName);
        return;
    }


    public void setDescription(final String newDescription)
        throws com.peltero.central.PelteRoException
    {
        checkWriteAccess();
        billingrouter.setDescription(newDescription);
        return;
    }


    public void setRouterInfo(final String newRouterInfo)
        throws com.peltero.central.PelteRoException
    {
        checkWriteAccess();
        billingrouter.setRouterInfo(newRouterInfo);
        return;
    }


    /**
     * The router type is a long, while the billing batch schedule uses an int for its type.
     */
    public long getType()
        throws com.peltero.central.PelteRoException
    {
        long result = billingrouter.getType();
        return result;
    }


    public void setType(final long type)
        throws com.peltero.central.PelteRoException
    {
        checkWriteAccess();
        billingrouter.setType(type);
        return;
    }


    final BillingRouter billingrouter;

}
