/*
 * Session token contract joining WellogicToken and BackendCookie, with paired setters and getters
 * for per-session collections held as raw HashMap or ArrayList values. CodigentStatusHandler casts
 * the session token to this type to store the logged-in user.
 */
package com.peltero.codigent;

import com.peltero.backenddatahandler.BackendCookie;
import com.peltero.wellogic.WellogicToken;

import java.util.ArrayList;
import java.util.HashMap;

public interface CodigentToken extends WellogicToken, BackendCookie {
	
	public void setFacilities(HashMap facilities);
	public HashMap getFacilities();
	
	public void setAccounts(ArrayList accounts);
	public ArrayList getAccounts();
	
	public void setPatients(ArrayList patients);
	public ArrayList getPatients();
	
	public void setGroups(HashMap groups);
	public HashMap getGroups();
	
	public void setDocs(HashMap docs);
	public HashMap getDocs();
	
	public void setLocations(HashMap locations);
	public HashMap getLocations();
	
	public void setAssociations(HashMap associations);
	public HashMap getAssociations();

}
