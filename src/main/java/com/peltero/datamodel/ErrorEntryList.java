package com.peltero.datamodel;

import com.peltero.central.PelteRoInvalidIdException;

/**
 *  The PelteRo ErrorEntry objects for an error log.
 *
 *  <p>
 */

public class ErrorEntryList extends PKSortedArrayList
{
    /**
     *  Constructor - This will call the super class constructor which automatically
     *              create an empty <i>ErrorEntry</i> objects.
     */
    public ErrorEntryList()
    {
        // The ErrorEntry class is looked up by name on first construction and cached in the static
        // field.
        super(errorEntryClass == null ? (errorEntryClass = classForName("com.peltero.datamodel.ErrorEntry")) : errorEntryClass);
    }

    /**
     * Makes a copy of the <i>ErrorEntry</i>
     *
     * @return <i>ErrorEntry</i> object.
     *
     * @throws java.lang.CloneNotSupportedException
     */

    public Object clone() throws java.lang.CloneNotSupportedException
    {
        return super.clone();
    }

    /**
     *  Searches for a <i>ErrorEntry</i> object with a specified Id.
     *
     * @param Id id of <i>ErrorEntry</i> to search for
     *
     * @return the <i>ErrorEntry</i> specified by the Id.
     *
     * @throws PelteRoInvalidIdException when <i>ErrorEntry</i> cannot be found.
     */
    public ErrorEntry getErrorEntryById(final long Id) throws PelteRoInvalidIdException
    {
        // Calls the base lookup directly, so the doc's not-found exception comes from there.
        return (ErrorEntry) super.getObjectById(Id);
    }


     /**
     *  Searches for a <i>ErrorEntry</i> object at a specified index.
     *
     *@param index array position id of <i>ErrorEntry</i>
     *
     * @return the <i>ErrorEntry</i> specified by the Id
     */
    public ErrorEntry getErrorEntryByIndex(final int index)
    {
        return (ErrorEntry) super.getObjectByIndex(index);
    }
    private static Class errorEntryClass;
    static private Class classForName(final String className)
    {
    	try
    	{
			return Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			// Converts the checked exception into an Error; no ErrorEntryList can be built without
			// the class.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
