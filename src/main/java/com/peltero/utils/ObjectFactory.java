package com.peltero.utils;

import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Creates objects or returns pointers to fields in a class.
 */
public class ObjectFactory 
{
	/**
	 * Returns a pointer to a class field (so that we can dynamically set data).
	 */
	public static Field getField(Class theClass, String sFieldName)
		throws PelteRoException
	{
		Field field = null;
		try
		{
			// Class.getField finds only public fields, including inherited ones.
			field = theClass.getField(sFieldName);
		}
		catch (NoSuchFieldException nsfe)
		{
			throw new PelteRoException("ObjectFactory : getField : unknown field " + sFieldName + " in XML Header from handheld.", nsfe);
		}
		return field;
	} // field

	/**
	 * Returns a pointer to a field (so that we can dynamically set data).
	 */
	public static Field getField(String sClassName, String sFieldName)
		throws PelteRoException
	{
		Field field = null;
		try
		{
			Class theClass = Class.forName(sClassName);
			field = theClass.getField(sFieldName);
		}
		catch (ClassNotFoundException cnf)
		{
			// A missing class is raised as critical, but a missing field only as an ordinary
			// PelteRoException.
			throw new PelteRoCriticalException("ObjectFactory : getField : Cannot find " + sClassName + " class." ,cnf);
		}
		catch (NoSuchFieldException nsfe)
		{
			throw new PelteRoException ("ObjectFactory : getField : Cannot find field " + sFieldName + " in class " + sClassName, nsfe);
		}
		return field;
	} // field

	/**
	 * Returns a new instance of the class (so that we can dynamically set data to it).
	 */
	public static Object getObject(Class theClass)
		throws PelteRoException
	{
		Object theObject = null;
		try
		{
			// Needs an accessible no-argument constructor; otherwise one of the two exceptions
			// below is thrown.
			theObject = theClass.newInstance();
		}
		catch (InstantiationException ine)
		{
			throw new PelteRoException("ObjectFactory : getObject : Cannot instantiate a new instance of a class.", ine);
		}
		catch (IllegalAccessException iae)
		{
			throw new PelteRoException("ObjectFactory : getObject : Cannot access the class." , iae);
		}
		return theObject;
	}

	/**
	 * Returns a new instance of the named class (so that we can dynamically set data to it).
	 */
	public static Object getObject(String sName)
		throws PelteRoException
	{
		Object theObject = null;
		try
		{
			Class theClass = Class.forName(sName);
			theObject = theClass.newInstance();
		}
		catch (InstantiationException ine)
		{
			throw new PelteRoException("ObjectFactory : getObject : Cannot instantiate a new instance of class " + sName, ine);
		}
		catch (IllegalAccessException iae)
		{
			throw new PelteRoException("ObjectFactory : getObject : Cannot access class " + sName, iae);
		}
		catch (ClassNotFoundException cnfe)
		{
			throw new PelteRoException("ObjectFactory : getObject : Cannot find class " + sName, cnfe);
		}
		return theObject;
	}

	/**
	 * Sets a field from a string. A field whose type cannot hold a String makes Field.set throw an
	 * unchecked IllegalArgumentException, which is not wrapped here.
	 */
	public static void setObject(Object pObject, Field pField, String sValue)
           throws PelteRoException
	{
		try
		{
			pField.set(pObject, sValue);
		}
		catch (IllegalAccessException Ille)
		{
			throw new PelteRoException("ObjectFactory : setObject : Cannot access class.", Ille);
		}
	}


	/**
	  * Returns the first method whose name matches fieldName or aliasName,
	  * ignoring case, or null if none matches.
	  */

	public static Method newMethod(Method[] methods, String fieldName, String aliasName){
	  
	  Method rightMethod = null;
	  // Checks each method against fieldName first, then aliasName, so the earliest match in array
	  // order wins. With overloads, the first overload listed is returned.
	  for (int x=0; x<methods.length; x++)
	  {
		  if (methods[x].getName().compareToIgnoreCase(fieldName) == 0)
		  {
			  rightMethod = methods[x];
			  break;
		  }
		  else
		  {
			  if (aliasName != null)
			  {
				  if (methods[x].getName().equalsIgnoreCase(aliasName))
				  {
					  rightMethod = methods[x];
					  break;
				  }
			  }
		  }
	  }
	  return rightMethod;
	}

	/**
	 * Tries the cached alias, then the cached fieldName, then a case-insensitive scan. A scan hit
	 * is cached under the name it matched, so later calls skip the scan.
	 */
	public static Method newMethod(Class pClass, String fieldName, String aliasName){
		Method rightMethod = null;
		if (aliasName != null)
		{
			rightMethod = PKUtils.getMethod(pClass, aliasName);
			if (rightMethod != null) {
				return rightMethod;
			}
		}
		rightMethod = PKUtils.getMethod(pClass, fieldName);
		if (rightMethod != null) {
			return rightMethod;
		}
		Method[] methods = PKUtils.getMethods(pClass);
		if (methods != null)
		{
			// Within the scan, a method matching either name ends the loop, so array order decides
			// between alias and field name.
			for(int x=0; x<methods.length && rightMethod == null; x++)
			{
				if (aliasName != null)
				{
					if (methods[x].getName().equalsIgnoreCase(aliasName))
					{
						rightMethod = methods[x];
						PKUtils.putMethod(pClass, aliasName, rightMethod);
						break;
					}
					else if (fieldName != null)
					{
						if (methods[x].getName().equalsIgnoreCase(fieldName))
						{
							rightMethod = methods[x];
							PKUtils.putMethod(pClass, fieldName, rightMethod);
							break;
						}
					}
				}
				else if (fieldName != null)
				{
					if (methods[x].getName().equalsIgnoreCase(fieldName))
					{
						rightMethod = methods[x];
						PKUtils.putMethod(pClass, fieldName, rightMethod);
						break;
					}
				}
			}
			return rightMethod;
		}
		// Reached only when PKUtils.getMethods returns null; a scan with no match returns null at
		// the line above.
		return null;
	} 

} // ObjectFactory
