/*
 * Wraps AdminAlertAccess so web code can list unacknowledged admin alerts, optionally filtered by
 * label, and can create, save and acknowledge alerts by object or by id. Each method uses the
 * login session only to fetch the accessor, then passes its other arguments through unchanged.
 */
package com.peltero.web.services;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.AdminAlertAccess;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.AdminAlert;
import com.peltero.datamodel.AdminAlertList;

/**
 * This service manages the AdminAlertList
 *
 */
public class AdminAlertService extends GenericService {

	/**
	 * no-argument constructor
	 */
	public AdminAlertService()
	{
	}
	
	public AdminAlertList getUnacknowledgedAlerts(Session loginSession)
	throws PelteRoException
	{
		return getAccessor(loginSession).getUnacknowledgedAlerts();
	}
	
	public AdminAlert createAlert(Session loginSession)
	throws PelteRoException
	{
		return getAccessor(loginSession).createAlert();
	}
	
	public void acknowledge(Session loginSession, long alertId)
	throws PelteRoException
	{
		getAccessor(loginSession).acknowledge(alertId);
	}
	
	public void acknowledge(Session loginSession, AdminAlert alert)
	throws PelteRoException
	{
		getAccessor(loginSession).acknowledge(alert);
	}
	
	public void saveAlert(Session loginSession, AdminAlert alert)
	throws PelteRoException
	{
		getAccessor(loginSession).saveAlert(alert);
	}
	
	public AdminAlertList getUnacknowledgedAlerts(Session loginSession, String label)
	throws PelteRoException
	{
		return getAccessor(loginSession).getUnacknowledgedAlerts(label);
	}
	
	/**
	 * Looks the accessor up from the Accessors singleton on every call. Nothing is cached here, so
	 * each service method gets whatever accessor the session maps to at that moment.
	 */
	private AdminAlertAccess getAccessor(Session loginSession)
	{
		return Accessors.getInstance().getAdminAlertAccess(loginSession);
	}
}
