package com.peltero.datamodel;

import java.util.ArrayList;
import java.util.Collection;

/**
 * EventSet base class.
 * 
 * 
 */
public abstract class EventSet extends SetDefinition
{
	/**
	 * Used by collapseAndInsertRoot both as the sync id of the "All" root and as the parent of
	 * every former top-level set.
	 */
	public static long ROOTSYNCID = 1;
	private boolean primitive;
	private long oldParentId;
	private long oldId;
	/**
	 * getEventCodes returns this list itself, so callers' changes alter the set's codes directly.
	 */
	private ArrayList eventCodes = new ArrayList();
	private String name;

	public EventSet()
	{
	}

	public void setAbbrevName( final String abbrevName )
	{
		// The abbreviated name is stored as the label; setLabel and setAbbrevName overwrite each
		// other.
		setLabel(abbrevName);
	}

	public String getAbbrevName()
	{
		return (getLabel());
	}

	public void setPrimitive( final boolean primitive )
	{
		this.primitive = primitive;
	}

	public boolean getPrimitive()
	{
		return primitive;
	}

	/**
	 * @param code The event code
	 */
	public void addEventCode(final EventCode code)
	{
		eventCodes.add(code);
	}

	/**
	 * @return Returns the eventCodes.
	 */
	public Collection getEventCodes()
	{
		return eventCodes;
	}

	/**
	 * Adds all of the given event codes to this event set.
	 * 
	 * @param newEventCodes
	 */
	public final void addEventCodes(final Collection newEventCodes)
	{
		// Codes are appended as given, and duplicates are kept.
		eventCodes.addAll( newEventCodes );
	}
	
	/**
	 * ArrayList.indexOf calls the argument's equals, so the argument's id, when set, decides the
	 * match.
	 */
	public boolean isInEventCodes(final EventCode ec)
	{
		// When a matching code is found, copy its display text onto the given code.
		int i = eventCodes.indexOf(ec);
		if(i!=-1){
			EventCode ee = (EventCode)eventCodes.get(i);
			ec.setDisplay(ee.getDisplay());
		}

		return i >= 0;
	}

	/**
	 * @param oldId The oldId to set.
	 */
	public void setOldId( final long oldId )
	{
		this.oldId = oldId;
	}

	public long getOldId()
	{
		return this.oldId;
	}

	/**
	 * @param oldParentId The oldParentId to set.
	 */
	public void setOldParentId( final long oldParentId )
	{
		this.oldParentId = oldParentId;
	}

	public long getOldParentId()
	{
		return this.oldParentId;
	}

	/**
	 * @param name The name to set.
	 */
	public void setName( final String name )
	{
		this.name = name;
	}

	public String getName()
	{
		return this.name;
	}

	public String toString()
	{
		String base = super.toString();
		base += " oldId: " + oldId;
		base += " oldParentId: " + oldParentId;
		base += " Name: " + name;
		return base;
	}
}
