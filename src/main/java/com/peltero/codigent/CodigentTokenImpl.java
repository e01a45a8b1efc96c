/*
 * Per-session state combining the inherited token behaviour with the signed-in user and cached
 * collections, reached through accessor pairs. Callers share the collection instances they pass
 * in, so changes made through a getter's result are seen by every holder of this token.
 */
package com.peltero.codigent;

import com.peltero.datamodel.User;
import com.peltero.wellogic.WellogicTokenImpl;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Plain holder. Setters keep the passed reference and getters return it unchanged.
 */
public class CodigentTokenImpl extends WellogicTokenImpl implements CodigentToken  {

	private User user;
	/**
	 * Raw HashMap and ArrayList types carry no element typing, so callers must cast entries they
	 * read back.
	 */
	private HashMap facilities;

	private ArrayList patients;
	private ArrayList accounts;
	private HashMap groups;
	/**
	 * Docs starts as an empty map; every other field is null until its setter is called.
	 */
	private HashMap docs=new HashMap();
	private HashMap locations;
	private HashMap associations;
	
	public HashMap getFacilities() {
		return facilities;
	}

	public void setFacilities(HashMap fac) {
		this.facilities = fac;
	}
	
    public ArrayList getPatients() { return patients;}
    public void setPatients(ArrayList p) { this.patients=p;}
	
    public ArrayList getAccounts() { return accounts;}
    public void setAccounts(ArrayList a) { this.accounts=a;}
    
    public HashMap getGroups() { return groups;}
    public void setGroups(HashMap a) { this.groups=a;}
    
    /**
     * Unlike the other getters, this returns a usable map on a fresh token, so entries can be
     * added without calling setDocs first.
     */
    public HashMap getDocs() { return docs;}
    /**
     * Replaces the initial map; passing null makes getDocs return null afterwards.
     */
    public void setDocs(HashMap a) { this.docs=a;}

    public HashMap getLocations() { return locations;}
    public void setLocations(HashMap a) { this.locations=a;}
    
    public HashMap getAssociations() { return associations;}
    public void setAssociations(HashMap ass) { this.associations=ass;}
	
	public User getUser() {
		return user;
	}
	public void setUser(User user) {
		this.user = user;
	}

}
