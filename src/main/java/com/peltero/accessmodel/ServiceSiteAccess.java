/*
 * Declares create, find, save and delete operations for ServiceSite records; none of these methods
 * takes a SemanticStack, and every one can throw PelteRoException.
 */
package com.peltero.accessmodel;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.ServiceSite;
import com.peltero.datamodel.ServiceSiteList;

public interface ServiceSiteAccess
{
    public ServiceSite findServiceSiteById(long serviceSiteId)
        throws PelteRoException;

    public ServiceSiteList findServiceSitesAll()
        throws PelteRoException;
    
    public ServiceSite createServiceSite()
        throws PelteRoException;
    
    public void saveServiceSite(ServiceSite servicesite)
        throws PelteRoException;
    
    public void deleteServiceSite(ServiceSite servicesite)
        throws PelteRoException;
}
