package com.peltero.datamodel;

import java.io.Serializable;

/**
 * EventCode 
 *   
 */
public class EventCode implements Serializable 
{
	/**
	 * -1 marks an unassigned id, and equals switches its comparison on it.
	 */
	private long id = -1;
	private long eventSetId;
	private long parentEventSetId;
	private String type;
	private String mnemonic;
	private String display;
	private String definitionCode;

	public EventCode()
	{
	}

	public EventCode(final long id)
	{
		this.id = id;
	}

	public long getEventSetId()
	{
		return eventSetId;
	}

	public void setEventSetId( final long eventSetId )
	{
		this.eventSetId = eventSetId;
	}

	public void setParentEventSetId( final long parentEventSetId )
	{
		this.parentEventSetId = parentEventSetId;
	}

	public long getParentEventSetId()
	{
		return parentEventSetId;
	}

	public void setId( final long id )
	{
		this.id = id;
	}

	public long getId()
	{
		return id;
	}

	public boolean equals( final Object obj2 )
	{
		if (!(obj2 instanceof EventCode))
			return false;
		EventCode obj2EC = (EventCode) obj2;
		// With an id set, only the ids are compared; otherwise eventSetId, parentEventSetId and
		// type decide, with two null types counting as equal.
		if (id != -1)
		{
			return id == obj2EC.getId();
		}
		else
		// if ID is not populated then use all three properties
		{
			return getEventSetId() == obj2EC.getEventSetId()
					&& getParentEventSetId() == obj2EC.getParentEventSetId()
					&& (getType() == null ? obj2EC.getType() == null : getType().equals(obj2EC.getType()));
		}
	}

	public String toString()
	{
		// Type, mnemonic and display are not included in this text.
		return "EventCode id: " + id + " eventSetId: " + eventSetId
				+ " parentEventSetId: " + parentEventSetId+ " definitionCode "+definitionCode;
	}

	public int hashCode()
	{
		// With an id set, only the id is hashed, matching equals. Otherwise joins the three numbers
		// with dots before hashing. For example, eventSetId 10 and parent 2 hash the string
		// "-1.10.2"; type is not part of it.
		if (id != -1)
		{
			return (int) (id ^ (id >>> 32));
		}
		return (new StringBuffer().append(id).append(".").append(eventSetId)
				.append(".").append(parentEventSetId).toString()).hashCode();
	}

    /**
     * @param display The display to set.
     */
    public void setDisplay( final String display )
    {
        this.display = display;
    }
    
    /**
     * @return Returns the display.
     */
    public String getDisplay()
    {
        return this.display;
    }
    /**
     * @return Returns the type.
     */
    public String getType()
    {
        return type;
    }
    /**
     * @param type The type to set.
     */
    public void setType( final String type )
    {
        this.type = type;
    }
    /**
     * @return Returns the definitionCode.
     */
    public String getDefinitionCode()
    {
        return definitionCode;
    }
    /**
     * @param definitionCode The definitionCode to set.
     */
    public void setDefinitionCode( final String definitionCode )
    {
        this.definitionCode = definitionCode;
    }
	public String getMnemonic() {
		return mnemonic;
	}
	public void setMnemonic(final String mnemonic) {
		this.mnemonic = mnemonic;
	}
}
