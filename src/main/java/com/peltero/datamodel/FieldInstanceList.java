/*
 * Holds FieldInstance objects in a PKSortedArrayList, looking that class up by name once and
 * caching it in a static field; a subclass may supply another element type.
 */
package com.peltero.datamodel;

public class FieldInstanceList extends PKSortedArrayList
{

    public FieldInstanceList()
    {
        super(fieldInstanceClass == null ? (fieldInstanceClass = classForName("com.peltero.datamodel.FieldInstance")) : fieldInstanceClass);
    }
    
    public FieldInstanceList( final Class type )
    {
        super(type);
    }
    private static Class fieldInstanceClass;
    static private Class classForName(final String className)
    {
    	try
    	{
			return Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
