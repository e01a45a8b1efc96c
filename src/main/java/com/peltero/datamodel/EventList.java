package com.peltero.datamodel;

import com.peltero.central.PelteRoInvalidIdException;

/**
 * The list of PelteRo Event Logs.
 * 
 */
public class EventList extends PKSortedArrayList
{

    /**
     * Constructor - Calls super class constructor which creates an empty array
     *  of <i>Event</i> objects.
     */
    public EventList()
    {
        // The Event class is looked up by name on first construction and cached in the static
        // field.
        super(eventClass == null ? (eventClass = classForName("com.peltero.datamodel.Event")) : eventClass);
    }

    /**
     * Makes a copy of the <i>Event</i>
     *
     * @return <i>Event</i> object.
     *
     * @throws java.lang.CloneNotSupportedException if a copy cannot be made.
     */

    public Object clone() throws java.lang.CloneNotSupportedException
    {
        return super.clone();
    }

    /**
     *  Searches for the <i>Event</i> object with a specified Id.
     *
     * @param Id id of <i>Event</i> to search for
     *
     * @return the <i>Event</i> specified by the Id.
     *
     * @throws PelteRoInvalidIdException when <i>Event</i> cannot be found.
     */
    public Event getEventById(final long Id) throws PelteRoInvalidIdException
    {
        // The base lookup throws when no event has this id; it does not return null for a missing
        // id.
        return (Event) this.getObjectById(Id);
    }

    /**
     *  Searches for a <i>Event</i> object at a given index.
     *
     * @param index row id
     *
     * @return the <i>Event</i> specified by the index.
     *
     */
    public Event getEventByIndex(final int index)
    {
        return (Event) this.getObjectByIndex(index);
    }

	private static Class eventClass;

	static private Class classForName(final String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			// Converts the checked exception into an Error; no EventList can be built without the
			// class.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
