/*
 * Creates and saves alerts for users through AlertAccess. The broadcast path loads the full user
 * list and builds one alert for each qualifying user. It then saves them all as one list inside a
 * single pooled transaction, which is aborted if any step throws before it ends. The single-alert
 * methods create alerts without starting a transaction.
 */
package com.peltero.web.services;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.AlertAccess;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.Alert;
import com.peltero.datamodel.AlertList;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.PKPersonnelList;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;
import com.peltero.utils.PKTimestamp;

import java.util.Iterator;

public class AlertService extends GenericService {

	public AlertService() {
	}

	
	public void broadcastAlert(Session loginSession, String label, String msg, SemanticStack ss)
	throws PelteRoException
	{
		// Delegates with Alert's never-expires timestamp, so callers of this overload need not
		// supply an expiration.
		broadcastAlert(loginSession, label, msg, Alert.getNeverExpiresTimestamp(), ss);
	}
	
	public void broadcastAlert(Session loginSession, String label, String msg, PKTimestamp expiration, SemanticStack ss)
	throws PelteRoException
	{
		AlertAccess alertAccess = Accessors.getInstance().getAlertAccess(loginSession);
		UserService userService = new UserService();
		PKPersonnelList userList = userService.getList(loginSession, ss);
		PKPersonnel thisUser = null;
		Alert thisAlert = null;
		AlertList alertList = new AlertList();
		
		Transaction trans = null;
		try {
			trans = TransactionPool.getInstance().getTransaction();
			trans.start();
			
			Iterator i = userList.iterator();
			while(i.hasNext()) {
				thisUser = (PKPersonnel)i.next();
				// A user gets an alert only when getComplete() is true and the merged preferences
				// have the boolean "HHPersonnel" set. For example, of three users where one is
				// incomplete and one lacks the preference, one alert is built.
				if(thisUser.getComplete() && thisUser.getMergedPreferenceList().getBooleanPreference("HHPersonnel")) {
					thisAlert = alertAccess.createAlertForUser(trans, thisUser);
					thisAlert.setLabel(label);
					thisAlert.setMessage(msg);
					thisAlert.setExpirationTime(expiration);
					alertList.add(thisAlert);
				}
			}
			
			/** now save all the alerts created **/
			alertAccess.saveAlertList(trans, alertList);
			
			trans.end();
			// Clearing the reference after end() stops the finally block from aborting a
			// transaction that already ended. It stays non-null only when an exception left it
			// open.
			trans = null;
		} finally {
			if(trans != null) {
				trans.abort();
			}
		}		
	}
	
	public Alert createAlert(Session loginSession) 
	throws PelteRoException {
		AlertAccess alertAccess = Accessors.getInstance().getAlertAccess(loginSession);
		return alertAccess.createAlert();
	}
	/**
	 * Creates a new alert for a user.
	 * @param loginSession
	 * @param user the user the alert is addressed to.
	 * @return
	 * @throws PelteRoException
	 */
	public Alert createAlertForUser(Session loginSession, PKPersonnel user) 
	throws PelteRoException{
		AlertAccess alertAccess = Accessors.getInstance().getAlertAccess(loginSession);
		// Unlike the broadcast loop, this calls the overload that takes no transaction, so the
		// alert is created outside any transaction started here.
		return alertAccess.createAlertForUser(user);		
	}

}
