/*
 * Supplies the Meditech-specific behaviour of the backend factory: date parsing that accepts
 * either a date-only or a date-time string, credential normalization driven by the
 * TranslateUsernamePassword setting, and masking of the password in text. It also extends
 * account-list personalization so that personnel relationships, optionally taken from the HUPL
 * accounts held in the backend cookie, are attached to the accounts. removePassword runs the
 * password through normalizePassword first, so masking follows the same case translation the
 * credentials get.
 */
package com.peltero.meditech;

import com.peltero.backenddatahandler.BEData;
import com.peltero.backenddatahandler.BackendFactory;
import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.Account;
import com.peltero.datamodel.AccountList;
import com.peltero.datamodel.AccountPrsnlRelationshipList;
import com.peltero.datamodel.PersonnelList;
import com.peltero.datamodel.User;
import com.peltero.utils.PKTimestamp;
import com.peltero.utils.PKUtils;

import java.util.Iterator;

public class MeditechBackendFactory extends BackendFactory{


    public MeditechBackendFactory (Class backendClass) {
		super (backendClass);
		Log.systemDebugln ("using MeditechBackendFactory, creating " + backendClass);
	}

	
	
	/**
	 * Meditech uses either a date string or a date-time string
	 */
	public PKTimestamp parseDateTime (String dateTime)
	{
		PKTimestamp cal = new PKTimestamp ();
		// Length alone selects the format: a string of exactly the date-only length is parsed as a
		// date, and anything else, longer or malformed, goes to the date-time parser.
		if (PKTimestamp.dfMeditechDate.isRightLength (dateTime)) {
			cal.parseMeditechDateString (dateTime);
		}
		else {
			cal.parseMeditechDateTimeString (dateTime);
		}
		return  cal;
	}


	public void personalizeAccountList (Session session, AccountList accountList, BEData beData) throws PelteRoException
	{
		 
		// Base personalization runs first, so the relationship steps below work on the already
		// personalized list.
		super.personalizeAccountList (session, accountList, beData);
        PersonnelList pl = ((MeditechCookie)session.getBackendCookie()).getPersonnelList();
        // When the cookie holds no personnel list, the user's personnel IDs are fetched from the
        // backend data instead.
        if (null == pl) {
			 pl = session.getBEData().getPersonnelIdList (session.getUser (), session.getLog().getStack ());
        }
        
        if (MeditechBackend.PassProviderNameToHUPL.getValue()) {
	        MeditechCookie cookie = (MeditechCookie) ((MeditechBackend)session.getBEData()).getBackendCookie();
	        // put provider names from HUPL into the accountList
			AccountList huplAccounts = cookie.getHuplAccounts();
			// HUPL relationships are put in place before addAccountPrsnlRelationships is called,
			// so that call sees the HUPL lists on matching accounts.
			replaceRelationships (huplAccounts, accountList);
        }
        MeditechAccountHandler.addAccountPrsnlRelationships (session, accountList, pl);
			
	}
    
    /**
     * for each account in source, find the equivalent account in target 
     * and use source.acctPrsnlRelationshipList to replace its acctPrsnlRelationshipList
     * @param sourceList
     * @param targetList
     * @throws PelteRoException
     */
    private void replaceRelationships (AccountList sourceList, AccountList targetList) throws PelteRoException
    {
    	if (sourceList != null) {
	    	Iterator<Account> acctIter = sourceList.iterator();
	    	while (acctIter.hasNext()) {
	    		Account source = acctIter.next ();
	    		// Accounts found only in the source are skipped, and a null source relationship
	    		// list never blanks out the target's list.
	    		Account target = targetList.getAccountById (source.getId());
	    		if (target != null) {
	    			AccountPrsnlRelationshipList aprl = source.getAccountPrsnlRelationshipList();
	    			if (aprl != null) target.setAccountPrsnlRelationshipList (aprl);
	    		}
	    	}
    	}
    }

 
    public String removePassword (String in, User user)
    {
	    // A null user or password returns the input untouched, even a null input, whereas the
	    // String overload turns a null input into an empty string.
	    if (null != user && null != user.getPassword()) {                 
	            return removePassword (in, user.getPassword ());
	     }
	     else return in;
    }
        
    public String removePassword (String in, String pw)
	{
    	if (in == null) {
    		return "";
    	}
		if (null == pw) {
			return in;
		}
		else {
			// The password is normalized first so it matches the text as sent; with uppercase
			// translation a password abc is searched for as |ABC and replaced by |XXXXXXXX, and
			// only pipe-prefixed occurrences are masked.
			return (PKUtils.replaceSubstring (in, "|" + normalizePassword (pw), "|XXXXXXXX"));
		}
	}
  
    public int getLabKeeperEventSetType ()
    {
    	return 1;
    }
    
    public String normalizeUsername (String username)
    {
    	// Only the UNPWXLATE_UPCASE setting, compared case-insensitively, changes the name, and
    	// the username must not be null when it is active.
    	if (MeditechBackend.TranslateUsernamePassword.getValue().equalsIgnoreCase (MeditechBackend.UNPWXLATE_UPCASE)) {
    		return username.toUpperCase();
    	}
    	else {
    		return username;
    	}

    }
    
    public String normalizePassword (String pass)
    {
    	// Uses the same test as normalizeUsername, so both credentials are translated by one rule.
    	if (MeditechBackend.TranslateUsernamePassword.getValue().equalsIgnoreCase (MeditechBackend.UNPWXLATE_UPCASE)) {
    		return pass.toUpperCase();
    	}
    	else {
    		return pass;
    	}

    }


}
