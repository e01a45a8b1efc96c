/*
 * Declares billing router operations: find one router by id or all routers, create, save and
 * delete, each able to throw PelteRoException.
 */
package com.peltero.accessmodel;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.BillingRouter;
import com.peltero.datamodel.BillingRouterList;

public interface BillingRouterAccess {

    public BillingRouter findBillingRouterById(long id)
    	throws PelteRoException;

    public BillingRouterList findBillingRoutersAll()
    	throws PelteRoException;

    public BillingRouter createBillingRouter()
    	throws PelteRoException;

    /**
     * Save and delete return nothing, so a failure shows only as an exception.
     */
    public void saveBillingRouter(BillingRouter router)
    	throws PelteRoException;

    public void deleteBillingRouter(BillingRouter router)
    	throws PelteRoException;
}
