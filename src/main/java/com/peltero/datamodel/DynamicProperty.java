package com.peltero.datamodel;

import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.utils.PKTimestamp;

/**
 *  A dynamic property of a header object, such as a Prescription object
 *
 */
public class DynamicProperty extends PKSyncObject implements Cloneable
{
    
    /**
     * Name, meaning and value have no defaults; getName() falls back to meaning only while name is
     * still null.
     */
    private String name;
    private String meaning;
    private String value;
    private long labelId;
    private long parentClassType;

    /**
     * Constructor
     */
    public DynamicProperty()
    {
        super();
    }

    /**
     * Constructor which takes a name-value pair as a parameter
     * 
     * @param name
     * @param value
     */
    public DynamicProperty(String name, String value)
    {
        // Bypasses setName and setValue, so either argument may be null here even though the
        // setters reject null.
        this.name = name;
        this.value = value;
    }

    /**
     * Gets the name of the dynamic property, or its meaning when no name is set
     * 
     * @return the name of the dynamic property.
     */

    public String getName()
    {
        // A property built from a meaning alone still reports a name; the result is null only when
        // both name and meaning are unset.
        if (null==this.name)
            return this.meaning;
        return name;
    }

    /**
     * Sets the name of the dynamic property
     * 
     * @param newName The name of the dynamic property.
     * 
     * @throws PelteRoIllegalArgumentException when newName is NULL
     */

    public void setName(final String newName)
            throws PelteRoIllegalArgumentException
    {
        // On null the exception is thrown and the previous name is kept.
        if (newName != null)
        {
            this.name = newName;
        }
        else
        {
            throw new PelteRoIllegalArgumentException("Name cannot be null");
        }
    }

    /**
     * Gets the value of the dynamic property
     * 
     * @return the value of the dynamic property.
     */

    public final String getValue()
    {
        return this.value;
    }

    /**
     * Sets the value of the dynamic property
     * 
     * @param newValue The value of the dynamic property.
     * 
     * @throws PelteRoIllegalArgumentException when newValue is NULL
     */

    public final void setValue(final String newValue)
            throws PelteRoIllegalArgumentException
    {
        // On null the exception is thrown and the previous value is kept.
        if (newValue != null)
        {
            this.value = newValue;
        }
        else
        {
            throw new PelteRoIllegalArgumentException("Value cannot be null");
        }
    }

	/**
	 * @return Returns the meaning.
	 */
	public final String getMeaning()
	{
		return meaning;
	}
	/**
	 * @param newMeaning The meaning to set.
	 */
	public final void setMeaning(final String newMeaning)
	throws PelteRoIllegalArgumentException
	{
		if (newMeaning != null)
	        {
	            this.meaning = newMeaning;
	        }
	        else
	        {
	            throw new PelteRoIllegalArgumentException("Meaning cannot be null");
	        }
	}
	
	public void setParentClassType(final long newParentClassType) {
		this.parentClassType = newParentClassType;
	}

	public long getParentClassType() {
		return parentClassType;
	}

    /**
     * Makes a copy of the DynamicProperty
     *
     * @return An object which is a clone of the DynamicProperty
     *
     * @throws java.lang.CloneNotSupportedException
     */

    public Object clone() throws java.lang.CloneNotSupportedException
    {
        return super.clone();
    }

    /**
     * Returns a string representation of the name value pair
     *
     * @return The String representation of name value pair.
     */

    public String toString()
    {
        // Reads the name field directly, not getName(), so an unset name prints as "null" even
        // when a meaning is set.
        return "DynamicProperty with " + super.toString() + " Name: " 
        		+ this.name + " Value: " + this.value + " LabelId: " + this.labelId;
    }

	public long getLabelId()
	{
		return labelId;
	}
	

	public void setLabelId(long labelId)
	{
		this.labelId = labelId;
	}
	/**
	 * Converts Cerner date to time stamp format
	 *    
	 */
	public void convertFormats() {
    	// The value is replaced only when it parses as a Cerner date string; otherwise it is left
    	// unchanged.
    	PKTimestamp date = new PKTimestamp();
    	if(date.parseCernerDateString(value))
    	{
    		value = date.toString();
    	}		
	}
}
