package com.peltero.datamodel;

import com.peltero.central.PelteRoInvalidIdException;

/**
 * Sorted list of User objects. The no-arg constructor caches the User class on first use.
 */
public class UserList extends com.peltero.datamodel.PKSortedArrayList {

	static private Class userClass = null;

	/**
	 *  Creates a UserList
     * 
	 */
	public UserList()
	{
		super((userClass == null)?(userClass = classForName("com.peltero.datamodel.User")):userClass);
	}
    
    /**
     * Uses the caller's element class for this list, leaving userClass untouched.
     */
    public UserList(Class cl)
    {
        super(cl);
    }

	/**
	 * Clones a UserList
	 * @return The clone of the UserList
	 * @exception java.lang.CloneNotSupportedException
	 */
	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}

	/**
	 * Retrieves User by this ID
	 * @param Id  long  User ID
	 * @return  User retrieved by this ID
	 * @exception com.peltero.central.PelteRoInvalidIdException
	 */
	public User getUserById(long Id) throws PelteRoInvalidIdException{
		return (User) super.getObjectById(Id);
	}

	/**
	 * Retrieves User by this Index
	 * @param index  int  User index
	 * @return  User retrieved by this Index
	 */
	public User getUserByIndex(int index){
		return (User) super.getObjectByIndex(index);
	}
	 /**
	  * Wraps ClassNotFoundException in NoClassDefFoundError so the no-arg constructor declares no
	  * checked exception.
	  */
	 static Class classForName(String className)
	 {
	  try
	   {
	     return Class.forName(className);
	   }
	  catch(java.lang.ClassNotFoundException classNotFoundException)
	   {
	     throw new NoClassDefFoundError(classNotFoundException.getMessage( ));
	   }
	 }


}
