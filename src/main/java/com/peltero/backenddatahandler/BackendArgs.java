package com.peltero.backenddatahandler;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.User;

/**
Interface that describes the Arguments for the BackendDataHandler.
A BackendArgs object is used to pass arguments to the Backend Data
Handler and get back results from it.
*/

public interface BackendArgs {    
	/**
	 * Declared to throw, so callers must handle a failed clone.
	 */
	BackendArgs cloneBackendArgs() throws PelteRoException;
	
    /**
     * The id flag has no setter here, while the detail flag does.
     */
    public boolean isIdRequest();
    
    public boolean isDetailRequest();

    public void setDetailRequest(boolean detailRequest);
    public void setOriginalIdList(PKList idList);
    public PKList getOriginalIdList();
    User getUser();
    void setUser(User user);
    PatientList getPatientList();
    void setPatientList(PatientList patientList);
    /**
     * The chunked flag is set separately from the id and detail flags.
     */
    void setChunked(boolean chunked);
    boolean isChunked();
}
