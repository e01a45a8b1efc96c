package com.peltero.datamodel;

import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.PelteRoInvalidIdException;

import java.util.ArrayList;

/**
 *  The DynamicProperty List
 *
 *
 */
public class DynamicPropertyList extends PKSortedArrayList
{
  

    /** Constructor - Calls super class constructor which creates an empty array
     *                  of <i>DynamicProperty</i> objects
     */
    public DynamicPropertyList()
    {
        // The class object is looked up by name on first construction and cached in the static
        // field for later lists.
        super(dynamicPropertyClass == null ? (dynamicPropertyClass = classForName("com.peltero.datamodel.DynamicProperty")) : dynamicPropertyClass);
    }

    /**
     * Makes a copy of the list of dynamic properties
     *
     * @return This return method must be cast to a
     * <i>DynamicPropertyList</i> object.
     *
     * @throws java.lang.CloneNotSupportedException
     */

    public Object clone() throws java.lang.CloneNotSupportedException
    {
        return super.clone();
    }

    /** Converts the list to an array.
     *
     *	@return an array of <i>DynamicProperty</i> objects
     */
    public DynamicProperty[] toArray()
    {
        // The zero-length array sets the runtime type of the result to DynamicProperty[]. For an
        // empty list, ArrayList.toArray returns this same array, so the result has length 0.
        DynamicProperty retDPL[] = new DynamicProperty[0];
        ArrayList dal = this.toArrayList();
        retDPL = (DynamicProperty[]) dal.toArray(retDPL);
        return retDPL;
    }

    /**
     *  Searches for a <i>DynamicProperty</i> object with a specified Id.
     *
     * @param Id The id of the dynamic property to search for.
     *
     * @return <i>DynamicProperty</i> specified by the Id
     *
     * @throws PelteRoInvalidIdException if dynamic property cannot be found
     */
    public DynamicProperty getDynamicPropertyById(final long Id) throws PelteRoInvalidIdException
    {
        return (DynamicProperty) this.getObjectById(Id);
    }

   /**
    * Searches for a Dynamic Property with a given Id and returns its value.
    *
    * @param Id Id of the dynamic property to search for
    *
    * @return dynamic property value corresponding to the Id
    *
    * @throws PelteRoInvalidIdException when the Id isn't found
    */
   public String getDynamicPropertyValueById( final long Id )
      throws PelteRoInvalidIdException
   {
      DynamicProperty dp = (DynamicProperty) this.getObjectById( Id );
      // Returns null when the lookup yields no object instead of dereferencing it.
      if (null != dp)
         return dp.getValue();

      return null;
   }

    /**
     *  Searches for a <i>DynamicProperty</i> object at a specified index.
     *
     * @param index array position id of dynamicProperty
     *
     * @return the <i>DynamicProperty</i> specified by the Id
     */
    public DynamicProperty getDynamicPropertyByIndex(final int index)
    {
        return (DynamicProperty) this.getObjectByIndex(index);
    }

    public void add(final PKSyncObject obj) throws PelteRoException
    {
        try
        {
            // This exception is caught just below, so a null argument is logged and ignored rather
            // than reaching the caller.
            if (obj == null)
            {
                throw new PelteRoIllegalArgumentException("DynamicPropertyList.add: obj is null");
            }
            // Any PelteRoIllegalArgumentException from the base add is swallowed the same
            // way; other exceptions still propagate.
            super.add(obj);
            return;
        }
        catch (PelteRoIllegalArgumentException e)
        {
            // Rejected properties are logged and skipped instead of failing the add.
            Log.rawDebugln("Duplicate dynamic property not added to list: " + obj);
            return;
        }
    }

    private static Class dynamicPropertyClass;
    static private Class classForName(final String className)
    {
    	try
    	{
			return Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			// Converts the checked exception into an Error so constructors need no throws clause;
			// the list cannot be built if the class is absent.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
