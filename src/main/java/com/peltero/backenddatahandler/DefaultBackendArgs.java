/*
 * Holds the arguments for one backend request: the user, the patient list, the original id list,
 * whether it is an id request or a detail request, and whether it is sent in chunks. Callers set
 * these values and handlers read them back.
 */
package com.peltero.backenddatahandler;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.User;

public class DefaultBackendArgs 
	implements BackendArgs 
{
	/**
	 * Defaults to false, so a new instance reports an id request; isIdRequest and isDetailRequest
	 * always return opposite values.
	 */
	private boolean isDetailRequest = false;
	private PatientList patients;
	private User user;
	private PKList idlist; 
	/**
	 * Stays false until setChunked(true) is called.
	 */
	private boolean chunked = false;
	
	public boolean isChunked() {
		return chunked;
	}
	
	public void setChunked(boolean chunked) {
		this.chunked = chunked;
	}
	
	public User getUser()
	{ return user; }
	public void setUser(User user)
	{ this.user = user; }
	
	public boolean isIdRequest()
	{ return !isDetailRequest; }
	public boolean isDetailRequest()
	{ return isDetailRequest; }
	
	public void setDetailRequest(boolean isDetailRequest)
	{ this.isDetailRequest = isDetailRequest; }
		
	public void setOriginalIdList( PKList idlist ) {
		this.idlist = idlist;
	}

	public PKList getOriginalIdList() {
		return idlist;
	}

	public PatientList getPatientList() 
	{ return patients; }
		
	public void setPatientList(PatientList patients)
	{ this.patients = patients; }
	
	/**
	 * Object.clone copies fields shallowly, so the clone shares the patient list, user and id
	 * list. A CloneNotSupportedException is wrapped as a PelteRoException.
	 */
	public BackendArgs cloneBackendArgs() throws PelteRoException {
		try {
		return (BackendArgs) this.clone();
		} catch (CloneNotSupportedException cnse) {
			throw new PelteRoException("BackendArgs.cloneBackendArgs: ", cnse);
		}
	}
	
}
