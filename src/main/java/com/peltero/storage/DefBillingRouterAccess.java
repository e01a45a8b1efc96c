/*
 * Serves billing routers through one client cache, registered under the class name when the class
 * loads and fetched again by that name on each call. Saving, deleting and lookups all go through
 * that cache, while createBillingRouter only draws a new id.
 */
package com.peltero.storage;

import com.peltero.accessmodel.BillingRouterAccess;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.BillingRouter;
import com.peltero.datamodel.BillingRouterList;
import com.peltero.persistencemodel.PBillingRouterClient;

public class DefBillingRouterAccess extends DefAccessBase implements BillingRouterAccess {

 /**
  * Shared by every instance; the static block hands this client to the cache.
  */
 private static PBillingRouterClient client = new PBillingRouterClient();
 private static final String CACHE_NAME = DefBillingRouterAccess.class.getName();

 static {
   // register the cache 
  ClientCacheManager.getInstance().registerClientCache(CACHE_NAME, new ClientCache(client));
 }
 
 /**
  * Fetches the cache by CACHE_NAME, so it finds the entry that the static block registered.
  */
 private static ClientCache getClientCache() throws PelteRoException {
  return ClientCacheManager.getInstance().getClientCache(CACHE_NAME);
 }
 
 public DefBillingRouterAccess(Session session) {
  super(session);
 }

 public BillingRouter createBillingRouter () throws PelteRoException {
  BillingRouter bRouter = new BillingRouter();
  // The id comes from a new client, not from the cache, and the router stays unstored until
  // saveBillingRouter.
  bRouter.setId(new PBillingRouterClient().getUniqueId());
  return bRouter;
 }

 public void saveBillingRouter(BillingRouter newBillingRouter) throws PelteRoException {
  getClientCache().persist(newBillingRouter);
 }

 public void deleteBillingRouter(BillingRouter router) throws PelteRoException {
  getClientCache().remove(router);
 }

 public BillingRouterList findBillingRoutersAll() throws PelteRoException {
  // The cast assumes that this cache's full list is a BillingRouterList.
  return (BillingRouterList) getClientCache().getFullList();
 }

 public BillingRouter findBillingRouterById(long syncId) throws PelteRoException {
  return (BillingRouter) getClientCache().getBySyncId(syncId);
 }

}
