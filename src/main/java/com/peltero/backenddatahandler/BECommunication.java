/*
 * The transport that BERepository creates from configuration: it sends backend requests,
 * invalidates cache entries and creates cookies.
 */
package com.peltero.backenddatahandler;

import com.peltero.central.PelteRoException;

public interface BECommunication {
  public void invalidateCacheEntry(String key) throws PelteRoException;

  public void invalidateAllCacheEntries() throws PelteRoException;

  public BackendResponse getResponseToRequest(BackendSession backendSession, BackendRequest request) throws PelteRoException;

  public BackendCookie createCookie();
}
