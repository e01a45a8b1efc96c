/*
 * Declares admin alert operations: create, save and acknowledge alerts, and list unacknowledged
 * ones, optionally filtered by a category string.
 */
package com.peltero.accessmodel;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.AdminAlert;
import com.peltero.datamodel.AdminAlertList;
import com.peltero.repository.Transaction;

public interface AdminAlertAccess {

    public AdminAlertList getUnacknowledgedAlerts() throws PelteRoException;

    public AdminAlert createAlert()
    	throws PelteRoException;

    public void acknowledge(AdminAlert alert)
    	throws PelteRoException;

    public void saveAlert(AdminAlert alert)
    	throws PelteRoException;

	public AdminAlertList getUnacknowledgedAlerts(String category) throws PelteRoException;

	/**
	 * Acknowledges by id alone, for callers that do not hold the AdminAlert object.
	 */
	public void acknowledge(long alertId)
		throws PelteRoException;
	
    /**
     * These Transaction overloads let acknowledge and save join a caller's transaction.
     */
    public void acknowledge(Transaction txn, AdminAlert alert)
		throws PelteRoException;

    public void saveAlert(Transaction txn, AdminAlert alert)
		throws PelteRoException;
	
}
