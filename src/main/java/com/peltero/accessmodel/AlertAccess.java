/*
 * Declares user alert operations: create an alert, optionally for a given PKPersonnel; save one
 * alert, a list, or only the changed ones; and find a user's alerts. Create and single save each
 * have a matching Transaction overload.
 */
package com.peltero.accessmodel;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.Alert;
import com.peltero.datamodel.AlertList;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.repository.Transaction;

public interface AlertAccess {

    public Alert createAlert()
	throws PelteRoException;
    
    public Alert createAlert(Transaction trans)
        throws PelteRoException;

    public Alert createAlertForUser(PKPersonnel forUser)
    	throws PelteRoException;
    
    public Alert createAlertForUser(Transaction trans, PKPersonnel forUser)
	throws PelteRoException;

    public void saveAlert(Alert alert) 
    	throws PelteRoException;

    public void saveAlert(Transaction trans, Alert alert) 
	throws PelteRoException;

    /**
     * The two list saves exist only in Transaction form, so callers must already hold a
     * Transaction.
     */
    public void saveAlertList(Transaction trans, AlertList alertList) 
	throws PelteRoException;

    public void saveChangedAlerts(Transaction trans, AlertList alertList) 
	throws PelteRoException;

    /**
     * The populate flag is passed to the implementation, which decides how much of each alert is
     * filled in.
     */
    public AlertList findAlertsForUser(PKPersonnel pkp, boolean populate)
        throws PelteRoException;

	
}
