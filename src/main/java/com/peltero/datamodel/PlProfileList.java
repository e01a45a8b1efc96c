package com.peltero.datamodel;

import com.peltero.central.PelteRoException;

/**
 * List of patient list profile objects.
 *
 */

public class PlProfileList extends PKSortedArrayList {

	static Class plProfileClass;

	/**
	 * Create the list of patient list profiles.
	 */
	public PlProfileList() {
		// The element class is cached on first construction. A racing first construction may look
		// it up twice and gets the same Class.
		super(plProfileClass == null
				? (plProfileClass = classForName("com.peltero.datamodel.PlProfile"))
				: plProfileClass);
	}

	/**
	 * Finds the PlProfile by its id.
	 * @param id PlProfile id.
	 * @return The PlProfile with the given id, or null if not found.
	 */
	public PlProfile getPlProfileById(long id) throws PelteRoException {
		return (PlProfile) getObjectById(id);
	}

	/**
	 * Returns the PlProfile in the list at the given index.
	 * @param index The index into the list.
	 * @return The PlProfile found at the index.
	 */
	public PlProfile getPlProfileByIndex(int index) {
		return (PlProfile) getObjectByIndex(index);
	}

	// Loads the class by name, rethrowing a missing class as NoClassDefFoundError.
	static Class classForName(String className)
	{
		try
		{
			// Rethrown as an Error so the constructor need not declare a checked exception.
			return Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
