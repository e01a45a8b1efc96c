/*
 * Manages service sites through a client cache that is registered once per class under the class
 * name, so every instance shares one cache backed by a single persistence client. Saves, deletes
 * and lookups all go through that cache, which is fetched by name from the cache manager on each
 * call. New sites are only built in memory with a fresh unique id and are stored later through
 * saveServiceSite.
 */
package com.peltero.storage;

import com.peltero.accessmodel.ServiceSiteAccess;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.ServiceSite;
import com.peltero.datamodel.ServiceSiteList;
import com.peltero.persistencemodel.PServiceSiteClient;

/**
 * Defaulat implementaion of ServiceSiteAccess interface
 * Supports retrieving List.
 */
public class DefServiceSiteAccess extends DefAccessBase implements ServiceSiteAccess {
	private static PServiceSiteClient client = new PServiceSiteClient();
	private static final String CACHE_NAME = DefServiceSiteAccess.class.getName();

	static {
		// Runs at class initialization, before any instance exists, so getClientCache can always
		// find the cache under this name.
		ClientCacheManager.getInstance().registerClientCache(CACHE_NAME,
		  new ClientCache(client));
	}

	static private ClientCache getClientCache() throws PelteRoException {
		return ClientCacheManager.getInstance().getClientCache(CACHE_NAME);
	}

	public DefServiceSiteAccess(Session session){		super(session);	}

	public ServiceSite createServiceSite() throws PelteRoException {
    ServiceSite bServiceSite = new ServiceSite();
    // The site is not persisted here; pass it to saveServiceSite to store it.
    bServiceSite.setId(new PServiceSiteClient().getUniqueId());
		return bServiceSite;
	}

	public void saveServiceSite(ServiceSite newServiceSite) throws PelteRoException {
		getClientCache().persist(newServiceSite);
	}

	public void deleteServiceSite(ServiceSite serviceSite) throws PelteRoException {
		getClientCache().remove(serviceSite);
	}

	public ServiceSiteList findServiceSitesAll() throws PelteRoException {
    return (ServiceSiteList) getClientCache().getFullList();
	}

	public ServiceSite findServiceSiteById(long syncId) throws PelteRoException {
    return (ServiceSite) getClientCache().getBySyncId(syncId);
	}
}
