package com.peltero.datamodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.PelteRoInvalidIdException;

/**
 * PersonnelRelationship
 * 
 */
public class PersonnelRelationship extends PKSyncObject {
	
	 /**
     * Personnel associated with a medical record
     */
    private Personnel personnel = new Personnel();
    
    /**
     * Name of Relationship Type
     */
    private String  name;
    private String abbrevName;

    /**
     * Type id of the relationship; 0 means not yet set, because setTypeId and setType only ever
     * store a value above zero.
     */
    long typeId;
    
    /**
     * Returns the AbbrevName of this PersonnelRelationship.
     * 
     * @return AbbrevName
     */
	public String getAbbrevName()
	{
	    return abbrevName;
	}
	
	/**
	 * Meaning and abbreviated name are the same field.
	 */
	public String getMeaning() {
		return abbrevName;
	}
	
	/**
     * Returns the Name of this PersonnelRelationship.
     * 
     * @return Name
     */
    public String getName()
    {
        return name;
    }
    
	/**
	 * Display text and name are the same field.
	 */
	public String getDisplay()
	{
	    return name;
	}

    /**
     * This object holds info about the associated Personnel 
     */
    public Personnel getPersonnel() {
    	return personnel;
    }
    
    /**
     * A null argument is replaced by an empty Personnel, so the personnel field is never null and
     * the delegating getters below can always call into it.
     */
    public void setPersonnel(Personnel prsnl ) {
    	if(prsnl!= null)
    		personnel = prsnl;
    	else
    		personnel = new Personnel();
    }
    
    /**
     * Returns the PersonnelId of this PersonnelRelationship.
     * 
     * @return PersonnelId
     * @exception PelteRoInvalidIdException
     * If the PersonnelId exists and is invalid.
     */
    public long getPersonnelId()
    		throws PelteRoInvalidIdException { 
        return personnel.getId();
    }
            
    /**
     * Returns the full name of the associated Personnel
     * 
     * @return PersonnelName
     */
    public String getPersonnelName() {

        return personnel.getFullName();
    }

    /**
     * Setter method for personnel Mnemonic
     */
    public void setPersonnelNumber(String mnemonic) {
    	// The personnel number is stored as the Personnel mnemonic.
    	personnel.setMnemonic(mnemonic);
    }
    
    /**
     * Getter method for personnel mnemonic
     */
    public String getPersonnelNumber() {
    	return personnel.getMnemonic();
    }
    
    /**
     * Sets the AbbrevName of this PersonnelRelationship.
     * 
     * @param newAbbrevName to set
     * @exception PelteRoIllegalArgumentException
     * If the AbbrevName is null.
     */
	public void setAbbrevName(String newAbbrevName)
		throws PelteRoIllegalArgumentException
	{
	    // Only null is rejected; an empty string is stored as given.
	    if ( newAbbrevName != null )
	        abbrevName = newAbbrevName;
	    else
	    	throw new PelteRoIllegalArgumentException("PersonnelRelationship.setAbbrevName: AbbrevName cannot be null");
	}


	
	public void setMeaning(String newAbbrevName)
		throws PelteRoIllegalArgumentException
	{
		setAbbrevName(newAbbrevName);
	    }
	
	public void setDisplay(String d)
		throws PelteRoIllegalArgumentException{
		setName(d);
	    }
		
    /**
     * Sets the name of this PersonnelRelationship.
     * 
     * @param newName to set
     * @exception PelteRoIllegalArgumentException
     * If the Name is null.
     */
    public void setName(String newName)
    		throws PelteRoIllegalArgumentException
    {
        if ( newName != null )
            name = newName;
        else
        	throw new PelteRoIllegalArgumentException("PersonnelRelationship.setName: Name cannot be null");
    }

    /**
     * Sets the PersonnelId of this PersonnelRelationship.
     * 
     * @param newPersonnelId to set
     * @exception PelteRoInvalidIdException
     * If the PersonnelId is invalid.
     */
	public void setPersonnelId(long newPersonnelId)
		throws PelteRoInvalidIdException
	{
		personnel.setId(newPersonnelId);
	}

    
    /**
     * Sets the PersonnelName of this PersonnelRelationship.
     * 
     * @param newPersonnelName to set
     * @exception PelteRoIllegalArgumentException
     * If the PersonnelName is null or invalid.
     */
	public void setPersonnelName(String newPersonnelName)
		throws PelteRoIllegalArgumentException
	{
	    personnel.setFullName(newPersonnelName);
	}


    
	public void setPersonnelUserName(String n)
		throws PelteRoIllegalArgumentException
	{
	    personnel.setUserName(n);
	}
	
	public void setPersonnelUserNumber(String n)
		throws PelteRoIllegalArgumentException
	{
	    personnel.setUserNumber(n);
	}


	/**
	 * Throws while the type id is still 0, i.e. before setTypeId or setType has succeeded. Use
	 * getTypeIdNoException to read the raw value.
	 */
	public long getTypeId() throws PelteRoInvalidIdException
	{
	    if ( typeId > 0 )
	        return typeId;
	    else
        	throw new PelteRoInvalidIdException("PrsnlRelationship.getTypeId: TypeId must be >=0");
	}

	/**
	 * Returns 0 when no type id has been set. The body itself never throws.
	 */
	public long getTypeIdNoException()
		throws PelteRoInvalidIdException
	{
	    return typeId;
	}

	public void setTypeId(long newTypeId)
		throws PelteRoInvalidIdException
	{
	    // Zero and negative ids are rejected, and the previous type id is kept.
	    if ( newTypeId > 0 )
	        typeId = newTypeId;
	    else
        	throw new PelteRoInvalidIdException("PrsnlRelationship.setTypeId: TypeID must be >=0");
	}
	
	/**
     * Returns a shallow copy of this PersonnelRelationship
     */
    public Object clone()
    	throws CloneNotSupportedException {
        
    	return super.clone();
	}
	
    public void setType(ReferenceDataValueList relationshipCodes) throws PelteRoException {
			// Needs the abbreviated name (the meaning) to be set first. It is looked up in the
			// supplied codes, and the matching entry's id becomes the type id. If there is no
			// match, this throws and the type id keeps its old value.
			ReferenceDataValue r = relationshipCodes.getReferenceDataValueByAbbrevName(this.getMeaning());
		    if ( r == null)
		    	throw new PelteRoException("Count not find relationship type: " + this.getMeaning());
		    this.setTypeId(r.getId());
    }
	
	public String toString()
	{
	    // Uses getIdNoException so that printing an object whose personnel id is unset does not
	    // throw.
	    String retVal = "PersonnelRelationship with: " + super.toString() + 
	    " Name: " + name + " PersonnelId: " + personnel.getIdNoException() + 
	    " PersonnelName " + personnel.getFullName() + 
	    " TypeId: " + typeId + " AbbrevName " + abbrevName;
	    
	    return retVal;
	}

}
