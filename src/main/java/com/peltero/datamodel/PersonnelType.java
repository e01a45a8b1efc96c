package com.peltero.datamodel;

import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.PelteRoInvalidIdException;

/**
 * PersonnelType
 * A set of 4 enumerated ints describing the type of Personnel
 * associated with a patient encounter
 */
 
public class PersonnelType extends PKSyncObject
{
	/**
	 * Six names share four values: attending and secondary are both 6, and admitting and ordering
	 * are both 7. A comparison against one name in a pair also matches the other.
	 */
	public static final int TYPE_BILLING  = 2;
    public static final int TYPE_REFERRING= 3;
	public static final int TYPE_ATTENDING = 6;
	public static final int TYPE_SECONDARY = 6;
	public static final int TYPE_ADMITTING = 7;
	public static final int TYPE_ORDERING = 7;

	/**
     * Personnel associated with a medical record
     */
    private Personnel personnel = new Personnel();
    
    
   
   
    
    public String getAttendingId(){
    	return personnel.getAttendingId();
    }
    
    public String getUserNumber(){
    	return personnel.getUserNumber();
    }
    
    public void setUserNumber(String userNumber) 
    {
    	personnel.setUserNumber(userNumber);
    }
    
    public void setAttendingId(String attendingId) 
    {
    	personnel.setAttendingId(attendingId);
    }
    
    /** 
     * Create a new empty PersonnelType
     */
    public PersonnelType() {
	}

	/** 
     * Create a new PersonnelType by passing in a Personnel object
     */
	public PersonnelType(Personnel personnel, long typeId)
				throws PelteRoInvalidIdException
	{
		// The Personnel is kept as passed. If it is null, every delegating method below, including
		// toString, throws NullPointerException.
		this.personnel = personnel;
		// The type id becomes this object's own id, so a containing list keys entries by type
		// rather than by person.
		setObjectId(typeId);
		
	}
	
    /**
     * Getter method to fetch the personnel object
     */
    public Personnel getPersonnel() 
    {
    	return personnel;
    }

	/**
	 * Same value as the object id set by the constructor.
	 */
	public long getTypeId()
			throws PelteRoInvalidIdException
		{
			return getObjectId();
		}
	/** Getter method to fetch the first name of the physician. 
	 */

	public String getFirstName() {
	  return personnel.getFirstName();
	}
	/**
	 * Getter method to fetch the UPIN mnemonic.
	 */

	public String getUPIN() {
		  return personnel.getUPIN();
	}

		/**
	     * Getter method to fetch the HospitalIdentifier mnemonic.
	     *
	     * @return The HospitalIdentifier mnemonic. 
	     */
	
		public String getHospitalIdentifier() {
			  return personnel.getHospitalIdentifier();
		}
		/**
	     * Getter method to fetch the Full Name mnemonic.
	     *
	     * @return The Full Name of the Personnel
	     */

		public String getFullName() {
			  return personnel.getFullName();
		}
	
	    /**
	     * Getter method to fetch the Id of Personnel
	     *
	     * @return Id of the Personnel
	     */
	
		public long getPersonnelId() {
			  // Uses getIdNoException, so this getter never raises the invalid-id exception.
			  return personnel.getIdNoException();
		}
		
		
		 /**
	     * Getter method to fetch the Last Name mnemonic.
	     *
	     * @return The Last Name of the Personnel.
	     */
		public String getLastName() {
			  return personnel.getLastName();
		}

	/**
	 * Setter method to set the UPIN mnemonic.
	 */
	public void setUPIN(String newUPIN) 
				throws PelteRoIllegalArgumentException {
		personnel.setUPIN(newUPIN);
	}
	/**
	 * Setter method to set the HospitalIdentifier mnemonic.
	 */
	public void setHospitalIdentifier(String newHospitalIdentifier)
			 throws PelteRoIllegalArgumentException {
		
		personnel.setHospitalIdentifier(newHospitalIdentifier);
	}
	/**
	 * Setter method to set the FirstName mnemonic.
	 */
	public void setFirstName(String newFirstName)
			throws PelteRoIllegalArgumentException {

		personnel.setFirstName(newFirstName);
	}
	/**
	 * Setter method to set the Full name mnemonic.
	 */
	public void setFullName(String newFullName)
			throws PelteRoIllegalArgumentException {

		personnel.setFullName(newFullName);
	}
	
	/**
	 * Goes through setIdNoException, so this setter declares no exception.
	 */
	public void setPersonnelId(long id) {
		personnel.setIdNoException(id);
	}
	
	
	/**
	 * Setter method to set the Last Name of the personnel.
	 */
	public void setLastName(String newLastName) 
			throws PelteRoIllegalArgumentException {
	
		personnel.setLastName(newLastName);

	}
	
	/**
    * Get the Middle Name of the Personnel
    * 
    */

	public String getMiddleName() {

		return personnel.getMiddleName();
	}
	

	/**
	 * Get the Prefix.
	 */
	
	public String getPrefix() {

		return personnel.getPrefix();
	}


	/**
	 * Get the Suffix.
	 */
	
	public String getSuffix() {

		return personnel.getSuffix();
	}
	
		
	public void setMiddleName(String newMiddleName) {
		personnel.setMiddleName(newMiddleName);
	}
	
	
	public void setPrefix(String newPrefix) {
		personnel.setPrefix(newPrefix);
	}

	
	public void setSuffix(String newSuffix) {
		personnel.setSuffix(newSuffix);
	}
		

	/**
     * Returns a string representation of this object
     */
    public String toString() {
        // Appends the Personnel's own string form directly after the superclass's.
        return "PersonnelType with : " + 
        	super.toString() + 
        	personnel.toString();
    }
}
