/*
 * List of Npl elements; the class is resolved with Class.forName on every construction, since no
 * static cache is kept.
 */
package com.peltero.datamodel;

public class NplList extends ReferenceDataSetList
{
    public NplList()
    {
        super(classForName("com.peltero.datamodel.Npl"));
    }

    static Class classForName(String className)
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
