/*
 * Holds ServiceSite reference values and offers lookups by object id or by position that return
 * them already cast to ServiceSite.
 */
package com.peltero.datamodel;

import com.peltero.central.PelteRoInvalidIdException;

/** Just a ServiceSite List.<br>
 */
public class ServiceSiteList extends ReferenceDataValueList
{
	static Class serviceSiteClass;
	
	/** Creates a new ServiceSiteList List. */
	public ServiceSiteList()
	{
        // The ServiceSite class is loaded once through SastClinicalEventList.classForName and
        // cached in the static field.
        super((serviceSiteClass == null ? (serviceSiteClass = SastClinicalEventList.classForName( "com.peltero.datamodel.ServiceSite")) : serviceSiteClass));
	}

    /**
     * @return com.peltero.datamodel.ServiceSite
     * @param objectId long
     */
    public ServiceSite getServiceSiteById(long objectId) throws PelteRoInvalidIdException
    {
        // The cast holds because the list was constructed with the ServiceSite element class.
        return (ServiceSite) getObjectById(objectId);
    }

    public ServiceSite getServiceSiteByIndex(int i)
    {
        return (ServiceSite) getObjectByIndex(i);
    }

}
