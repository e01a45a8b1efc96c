package com.peltero.datamodel;

import com.peltero.central.PelteRoException;
import com.peltero.utils.PKTimestamp;

/**
 * Declares what a recorded set instance exposes: its ids, the account and patient it belongs to,
 * its date, the set definition it instantiates, and the field instances and links it carries. Many
 * accessors declare PelteRoException, so callers must handle failure on id, patient, date and
 * definition lookups.
 */
public interface SetInstance extends PKFlagged {

	long getId () throws PelteRoException;
	/**
	 * Returns the same id as getId but is declared without the checked exception.
	 */
	long getIdNoException ();

	void setDisabled(boolean disabled);
	boolean getDisabled();

	void setAccountId (long accountId);    
    long getAccountId ();
    
    long getPatientId () throws PelteRoException;
    void setPatientId (long patientId) throws PelteRoException;
    
    String getBackendMnemonic();
    void setBackendMnemonic(String bemId);

    String getAccountNumber();
    void setAccountNumber(String acctNum);
    
    String getPatientNumber();
    void setPatientNumber(String patientNum);  
    
    void setDate (PKTimestamp occurredDate) throws PelteRoException;
    
	PKTimestamp getDate() throws PelteRoException;
    
    /**
     * Returns an approximation of the clinically significant time for this instance.
     */
	PKTimestamp getClinicalSignificantTime() throws PelteRoException;
	
	/**
	 * Ids of the fields held by this instance. May throw PelteRoException.
	 */
	public long[] getFieldIdArray ()  throws PelteRoException;
	
    long[] getLinkArray ();
	
    public void setLinkArray (long linkId []);
    
    boolean isNewerThan(int maxDays) throws PelteRoException;
    
	long getSetDefId () throws PelteRoException;
	void setSetDefId (long setDefId)  throws PelteRoException;
	
	String getSetDefBackendMnemonic();
	void setSetDefBackendMnemonic(String setDefBackendMnemonic);
	
    FieldInstanceList getFieldList ();
    void setFieldList (FieldInstanceList fList);
    
    void addField (FieldInstance fi) throws PelteRoException;
    void addFields (FieldInstanceList fList) throws PelteRoException;
    
    public String getDynamicValue (String name) throws PelteRoException;
    
}
