/*
 * Web-layer wrapper for service sites. Each method asks Accessors for the session's
 * ServiceSiteAccess and delegates to it for listing, lookup by id, create, save and delete.
 * getList sorts the fetched list by this service's sort order (name by default, or type), and
 * isNameUnique scans that whole sorted list. The service also holds a current site chosen by the
 * caller.
 */
package com.peltero.web.services;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.ServiceSiteAccess;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.PKSyncObjectList;
import com.peltero.datamodel.ServiceSite;
import com.peltero.datamodel.ServiceSiteList;

import java.util.HashMap;
import java.util.Map;

public class ServiceSiteService extends GenericService {
	private ServiceSite currentServiceSite = null;

    public ServiceSiteService() {
        // Name order by default; "N" is a key in the comparators map.
        setSortOrder(SORT_NAME);
    }

    protected Map getComparators() { return comparators; }

    public static final String SORT_NAME = "N";
    public static final String SORT_TYPE = "T";

    /**
     * Holds only the two codes "N" and "T", and it is shared by every instance.
     */
    private static final Map comparators = new HashMap();

    static {
        comparators.put(SORT_NAME, ServiceSite.COMPARATOR_NAME);
        comparators.put(SORT_TYPE, ServiceSite.COMPARATOR_TYPE);
    }

	/**
	 * Only stores the reference; nothing is loaded or saved here.
	 */
	public void setCurrentServiceSite(ServiceSite newServiceSite) throws PelteRoException {
		currentServiceSite = newServiceSite;
	}

	public ServiceSite getCurrentServiceSite() throws PelteRoException {
		return currentServiceSite;
	}

	// get an entire list of service sites
    public ServiceSiteList getList(Session loginSession) throws PelteRoException {
        ServiceSiteAccess siteAccess = Accessors.getInstance().getServiceSiteAccess(loginSession);
        ServiceSiteList results = siteAccess.findServiceSitesAll();
        // sortList orders the fetched list in place by the current sort code before it is
        // returned.
        sortList(results);
        return results;
    }

	// get a particular service site by id
	public ServiceSite getServiceSiteById(Session loginSession, long id) throws PelteRoException {
	    ServiceSiteAccess serviceSiteAccess = Accessors.getInstance().getServiceSiteAccess(loginSession);
        return serviceSiteAccess.findServiceSiteById(id);
	}

	// a few crud methods
	public ServiceSite createServiceSite(Session loginSession) throws PelteRoException {
	    ServiceSiteAccess serviceSiteAccess = Accessors.getInstance().getServiceSiteAccess(loginSession);
        return serviceSiteAccess.createServiceSite();
	}

	public void saveServiceSite(Session loginSession, ServiceSite serviceSite) throws PelteRoException {
	    ServiceSiteAccess serviceSiteAccess = Accessors.getInstance().getServiceSiteAccess(loginSession);
	    serviceSiteAccess.saveServiceSite(serviceSite);
	}

	public void deleteServiceSite(Session loginSession, ServiceSite serviceSite) throws PelteRoException {
	    ServiceSiteAccess serviceSiteAccess = Accessors.getInstance().getServiceSiteAccess(loginSession);
	    serviceSiteAccess.deleteServiceSite(serviceSite);
	}

	public boolean isNameUnique(Session loginSession, final String name, final long id) throws PelteRoException {
	    // Loads and sorts the full list on every check.
	    ServiceSiteList ssList = getList(loginSession);
	    PKSyncObject match = ssList.getMatchObject( new PKSyncObjectList.Match() {
            public boolean match(PKSyncObject obj)
                throws PelteRoException {
                // A site counts as a clash only if it has the same name and a different id, so a
                // site being edited keeps its own name. For name "North" and id 5, a list holding
                // {North, 5} finds no match, but {North, 7} does. equals is case-sensitive, and a
                // null name throws NullPointerException.
                return (name.equals(((ServiceSite)obj).getName())) && (id != (((ServiceSite)obj).getId()));
            }
	    });
	    // Returns true when no clashing site was found.
	    return null == match;
	}
}
