/*
 * Holds FieldDefinition objects in a PKSortedArrayList. The element class is looked up by name on
 * first construction and cached in a static field shared by all instances, and a subclass may pass
 * its own element type instead. filterBySetDefinitionId walks the list and copies the entries
 * carrying a given set definition id into a new list of the same runtime class.
 */
package com.peltero.datamodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.utils.PKUtils;

import java.util.Iterator;

public class FieldDefinitionList extends PKSortedArrayList
{

    public FieldDefinitionList()
    {
        super(fieldDefinitionClass == null ? (fieldDefinitionClass = classForName("com.peltero.datamodel.FieldDefinition")) : fieldDefinitionClass);
    }
    
    public FieldDefinitionList( final Class type )
    {
        super(type);
    }

    /**
     * Merges child objects of the source into the result; does nothing for field definitions.
     * 
     * @param result Result object of the merge
     * @param source Source object of the merge
     * 
     * @throws PelteRoIllegalArgumentException
     */
    public void mergeChildObjects( final PKSyncObject result, final PKSyncObject source )
            throws PelteRoIllegalArgumentException
    {
    }
    
    public final FieldDefinitionList filterBySetDefinitionId(final long setId) throws PelteRoException {
        Iterator iter = this.iterator();
        // Creating the result from getClass() keeps a subclass's own type, so the cast back to
        // FieldDefinitionList holds for subclasses too.
        FieldDefinitionList fdList = (FieldDefinitionList) PKUtils.newInstance( getClass() );
        while( iter.hasNext() ){
            FieldDefinition fd = (FieldDefinition)iter.next();
            // When nothing matches, an empty list is returned.
            if( fd.getSetDefinitionId() == setId){
                fdList.add( fd );
            }
        }
        return fdList;
    }

    public boolean validate()
    {
        return true;
    }
    
    private static Class fieldDefinitionClass;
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
