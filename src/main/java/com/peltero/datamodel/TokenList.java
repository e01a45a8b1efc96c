package com.peltero.datamodel;

import com.peltero.central.PelteRoInvalidIdException;

/**
 * Sorted list of Token objects. The no-arg constructor caches the Token class on first use.
 */
public class TokenList extends com.peltero.datamodel.PKSortedArrayList {

	static private Class tokenClass = null;

	/**
	 *  Creates a TokenList
     * 
	 */
	public TokenList()
	{
		super((tokenClass == null)?(tokenClass = classForName("com.peltero.datamodel.Token")):tokenClass);
	}
    
    /**
     * Uses the caller's element class for this list, leaving tokenClass untouched.
     */
    public TokenList(Class cl)
    {
        super(cl);
    }

	/**
	 * Clones a TokenList
	 * @return The clone of the TokenList
	 * @exception java.lang.CloneNotSupportedException
	 */
	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}

	/**
	 * Retrieves Token by this ID
	 * @param Id  long  Token ID
	 * @return  Token retrieved by this ID
	 * @exception com.peltero.central.PelteRoInvalidIdException
	 */
	public Token getTokenById(long Id) throws PelteRoInvalidIdException{
		return (Token) super.getObjectById(Id);
	}

	/**
	 * Retrieves Token by this Index
	 * @param index  int  Token index
	 * @return  Token retrieved by this Index
	 */
	public Token getTokenByIndex(int index){
		return (Token) super.getObjectByIndex(index);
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
