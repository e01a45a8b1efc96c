package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

import java.util.Collection;

/**
 * Create and save methods come in pairs: one uses the default transaction, the other joins the
 * caller's transaction. saveAlert and saveAlertList store new alerts, saveChangedAlerts updates
 * existing ones, and findAlertsForUser loads the full alerts only when populate is true.
 */
public interface PkAlertAccess {

	/**
	 * creates an alert using default transaction 
	 */
	public PkAlert createAlert() throws PelteRoException;
	
	/**
	 * creates an alert within the given transaction
	 */
	public PkAlert createAlert(PkTransaction transaction) throws PelteRoException;
	
	/**
	 * creates an Alert for a user using the default transaction
	 */
	public PkAlert createAlertForUser(PkUser user) throws PelteRoException;
	
	/**
	 * creates an Alert for a user
	 */
	public PkAlert createAlertForUser(PkTransaction transaction, PkUser user) throws PelteRoException;	
	
	
	/**
	 * saves a new Alert in the database
	 */
	public void saveAlert(PkAlert alert) throws PelteRoException;
	
	/**
	 * saves a new alert in the database
	 */
	public void saveAlert(PkTransaction transaction, PkAlert alert) throws PelteRoException;
	
	/**
	 * saves a list of new alerts to the database
	 */
	public void saveAlertList(PkTransaction transaction, Collection alerts) throws PelteRoException;
	
	/**
	 * updates changed alerts to the database
	 */
	public void saveChangedAlerts(PkTransaction transaction, Collection alerts) throws PelteRoException;

	/**
	 * returns the alerts for a user
	 * @param user
	 * @param populate
	 */
	public Collection findAlertsForUser(PkUser user, boolean populate) throws PelteRoException ;
}
