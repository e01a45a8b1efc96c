package com.peltero.datamodel;

import com.peltero.central.PelteRoException;

/**
 * List of pl data filter definitions for the patient list profiles.
 * 
 */

public class PlDataFilterList extends PKSortedArrayList {

	/**
	 * Cached on first construction. The unsynchronized check may let two threads both call
	 * forName, which returns the same Class either way.
	 */
	static Class plDataFilterClass;

	/**
	 * Creates an empty list of PlDataFilter objects.
	 */
	public PlDataFilterList() {
		super(plDataFilterClass == null
				? (plDataFilterClass = classForName("com.peltero.datamodel.PlDataFilter"))
				: plDataFilterClass);
	}

	/**
	 * Finds the PlDataFilter by its id.
	 * @param id PlDataFilter id.
	 * @return The PlDataFilter with the given id, or null if not found.
	 */
	public PlDataFilter getPlDataFilterById(long id) throws PelteRoException {
		return (PlDataFilter) getObjectById(id);
	}
	
	/**
	 * Returns the PlDataFilter in the list at the given index.
	 * @param index The index into the list.
	 * @return The PlDataFilter found at the index.
	 */
	public PlDataFilter getPlDataFilterByIndex(int index)
		throws PelteRoException {
		return (PlDataFilter) getObjectByIndex(index);
	}

	// Loads the class by name, rethrowing a missing class as NoClassDefFoundError.
	static Class classForName(String className)
	{
		try
		{
			// Turning the checked exception into an Error lets the constructor use this without
			// declaring it.
			return Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
