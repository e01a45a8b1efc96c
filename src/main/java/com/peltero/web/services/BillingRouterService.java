/*
 * Serves the web layer's billing router screens by passing each load, create, save and delete to a
 * BillingRouterAccess fetched from the Accessors singleton for the caller's session on every call.
 * Lists of all routers are sorted by the inherited sortList before they are returned, and the sort
 * key defaults to name. The instance also keeps the currently selected router and the last fetched
 * department list between calls. Department assignment and name uniqueness are found by filtering
 * full lists in memory rather than by targeted queries.
 */
package com.peltero.web.services;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.BillingRouterAccess;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.BillingRouter;
import com.peltero.datamodel.BillingRouterList;
import com.peltero.datamodel.Department;
import com.peltero.datamodel.DepartmentList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.PKSyncObjectList;

import java.util.HashMap;
import java.util.Map;

public class BillingRouterService extends GenericService
{
    /**
     * Only stored and returned through the setter and getter; nothing else in this class reads it.
     */
    private BillingRouter currentBillingRouter = null;
    /**
     * Replaced with the full department list on every getAssignedDepartmets call, not only the
     * filtered result.
     */
    private DepartmentList dList = null;
    
    public static final String SORT_NAME = "N";
    public static final String SORT_TYPE = "T";

    /**
     * Maps sort keys "N" and "T" to BillingRouter comparators; filled once by the static block and
     * handed to the superclass through getComparators.
     */
    private static final Map comparators = new HashMap();

    static
    {
        comparators.put(SORT_NAME, BillingRouter.COMPARATOR_NAME);
        comparators.put(SORT_TYPE, BillingRouter.COMPARATOR_TYPE);
    }

    public BillingRouterService()
    {
        // default sort order
        setSortOrder(SORT_NAME);
    }    
    
    protected Map getComparators()
    {
        return comparators;
    }

    public void setCurrentBillingRouter(BillingRouter newBillingRouter)
        throws PelteRoException
    {
        currentBillingRouter = newBillingRouter;
    }

    public BillingRouter getCurrentBillingRouter()
        throws PelteRoException
    {
        return currentBillingRouter;
    }    
    
    public BillingRouterList getList(Session loginSession)
        throws PelteRoException
    {
        BillingRouterAccess routerAccess =
            Accessors.getInstance().getBillingRouterAccess(loginSession);
        BillingRouterList results = routerAccess.findBillingRoutersAll();
        // Sorting follows whichever key was last given to setSortOrder, which is "N" unless
        // changed.
        sortList(results);
        return results;
    }

    public BillingRouter getBillingRouterById(Session loginSession, long id)
        throws PelteRoException
    {
        BillingRouterAccess routerAccess =
            Accessors.getInstance().getBillingRouterAccess(loginSession);
        return routerAccess.findBillingRouterById(id);
    }

    public BillingRouter createBillingRouter(Session loginSession)
        throws PelteRoException
    {
        BillingRouterAccess routerAccess =
            Accessors.getInstance().getBillingRouterAccess(loginSession);
        return routerAccess.createBillingRouter();
    }    

    public void saveBillingRouter(Session loginSession, BillingRouter router)
        throws PelteRoException
    {
        BillingRouterAccess routerAccess =
            Accessors.getInstance().getBillingRouterAccess(loginSession);
        routerAccess.saveBillingRouter(router);
    }

    public void deleteBillingRouter(Session loginSession, BillingRouter router)
        throws PelteRoException
    {
        BillingRouterAccess routerAccess =
            Accessors.getInstance().getBillingRouterAccess(loginSession);
        routerAccess.deleteBillingRouter(router);
    }    

    public DepartmentList getAssignedDepartmets(Session loginSession, final BillingRouter currRouter) 
        throws PelteRoException
    {
        // Loads every department and then keeps those whose billing router id equals currRouter's
        // id, so a router with id 7 gets only departments with billingRouterId 7; currRouter must
        // not be null.
        dList = Accessors.getInstance().getDepartmentAccess(loginSession).findDepartmentsAll();
        return (DepartmentList) dList.getMatchList(new DepartmentList(), new PKSyncObjectList.Match()
        {
            public boolean match(PKSyncObject obj) throws PelteRoException
            {
                if (currRouter.getId() == ((Department)obj).getBillingRouterId()) 
                    return true;
                return false;
            }
        }
        );
    }
    
    public boolean isNameUnique(Session loginSession, String name, final long id) throws PelteRoException
    {
        BillingRouterList routers = getList(loginSession);
        final String nameTmp = name;
        PKSyncObject match = routers.getMatchObject(new PKSyncObjectList.Match()
        {
            public boolean match(PKSyncObject obj) throws PelteRoException
            {
                // The name comparison is case-sensitive, and a router whose id equals the given id
                // is skipped, so saving a router under its own current name still counts as
                // unique; a null name throws here.
                if (nameTmp.equals(((BillingRouter)obj).getName()) && id != ((BillingRouter)obj).getId() )
                {
                    return true;
                }
                else 
                {
                    return false;
                }
            }
        });

        // For example, "East" with id 3 is unique when the only router named "East" has id 3, and
        // is not unique if another router named "East" has id 5.
        return null == match;
    }
}
