package com.peltero.xmltranslator;

import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.utils.DataMapping;
import com.peltero.utils.PKUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 *	Class for creating an object using 1 to 1 mapping xPath and methodNames. Any 
 *	class which need to create object using XML to object mapping can extend this class. 
 */
public class DOMObjectCreator {

	/**
	 *	xPaths needs for creating the objects.
	 */
	public Vector xPaths;
	/**
	 * Fully qualified name loaded on every createObject call. The class needs an accessible
	 * no-argument constructor.
	 */
	private String className;
	private HashMap methodNames;
	private Vector attributes;
	/**
	 * Keyed by attribute name, matching the entries of attributes.
	 */
	private HashMap attributeMethodNames;

	/**
	 *	 @return : Name of the class.
	 */
	public String getClassName() {
		return className;
	}

	/**
	 *	@return : Mapping between xpaths and methods to set values.
	 */
	public HashMap getMethodNames() {
		return methodNames;
	}

	/**
	 *	@return : Xpaths
	 */
	public Vector getXPaths() {
		return xPaths;
	}

	/**
	 *	@param newClassName : Set Class name.
	 */
	public void setClassName(String newClassName) {
		className = newClassName;
	}

	/**
	 *	@param newMethodNames : Set methods used for setting mapping to xpaths.
	 */
	public void setMethodNames(HashMap newMethodNames) {
		methodNames = newMethodNames;
	}

	/**
	 *	@param newXPaths : Set the xpaths
	 */
	public void setXPaths(Vector newXPaths) {
		xPaths = newXPaths;
	}

	/**
	 *	Main funtion for creating objects. In this function, this class create object of given
	 *	object, load methods and then set methods using xpaths to invoke related methods with
	 *	values of particular xpaths.
	 *	@param startElement : Starting element of XML for creating the given object. 
	 *  log an object of type Log
	 *	@return : Newly created object of given type.
	 */
	public Object createObject(Log log, Element startElement) throws PelteRoException {

		// Element mappings run before attribute mappings, so an attribute setter that writes the
		// same property wins.
		Class objectClass = null;
		Object objectToCreate = null;
		Method[] methods = null;
		try {
			objectClass = Class.forName(getClassName());
			objectToCreate = objectClass.newInstance();
			methods = PKUtils.getMethods(objectToCreate.getClass());
		} catch (ClassNotFoundException e) {
			throw new PelteRoException("DomObjectCreator.createObject : ClassNotFoundException Exception occuered in genenrating the objects from xml.", e);
		} catch (InstantiationException e) {
			throw new PelteRoException("DomObjectCreator.createObject : InstantiationException Exception occuered in genenrating the objects from xml.", e);
		} catch (IllegalAccessException e) {
			throw new PelteRoException("DomObjectCreator.createObject : IllegalAccessException Exception occuered in genenrating the objects from xml.", e);
		}
		callMethods(log, startElement, methodNames, xPaths, objectToCreate, true);
		callMethods(log, startElement, attributeMethodNames, attributes, objectToCreate, false);
    return objectToCreate;
	}

	/**
	 *	@param attMe : Mapping between attributes and methods to set values.
	 */
	public void setAttMethod(HashMap attMe) {
		attributeMethodNames = attMe;
	}
	
	/**
	 *  @param atts : attributes needs for creating the objects.
	 */
	public void setAttXPaths(Vector atts) {
		attributes = atts;
	}
	
	/**
	 *	This function invokes the methods with value of particular xpath
	 *	for an attribute element or just element value. 
	 *	@param startElement : Parent Element of xml
	 *	@param methodnames :  method name for corresponding xpath aor avttribute name to invoke the given method
	 *	@param xpathOrAtt : array of xpath for element or attribute names.
	 *	@param objToCreate : object under creation
	 *	@param isElement : flag to check if its a element or attribute
	 *  else  value of attribute will be used to invoke a method
	 */
	public void callMethods(Log log, Element startElement, HashMap methodnames, Vector xpathOrAtt, Object objToCreate, boolean isElement) throws PelteRoException {
		String methodName = null;
		String valueToSet = null;
		String currentXPath = null;
		// A missing map or list means nothing to set for that pass, not an error.
		if (methodnames == null || xpathOrAtt == null) return;
		int nlength = xpathOrAtt.size();
		for (int i = 0; i < nlength; i++) {
			currentXPath = (String) xpathOrAtt.elementAt(i);
			// A leading "*" searches all descendants with that tag name, at any depth and in
			// document order. It calls the setter once per match. The map key keeps the "*", and
			// only the search drops it.
			if (currentXPath.startsWith("*")) { 
				ArrayList values = getElementValues(startElement, currentXPath.substring(1)); 
				if (values != null) {
					methodName = (String) methodnames.get(currentXPath);
					for (int j = 0; j < values.size(); j++) {
						String value = ((String)values.get(j)).trim();
						invokeMethod(log, objToCreate, methodName, value);
					}
				}
			} else {
				valueToSet = null;
				if (isElement)
					valueToSet = DOMHelper.getElementValue(startElement, (String) xpathOrAtt.elementAt(i));
				else
					valueToSet = DOMHelper.getAttributeValue(startElement, (String) xpathOrAtt.elementAt(i));
				// A null value skips the setter, so an absent element or attribute leaves the
				// object's default untouched.
				if (valueToSet != null) {
					valueToSet = valueToSet.trim();
					methodName = (String) methodnames.get(currentXPath);
					invokeMethod(log, objToCreate, methodName, valueToSet);			
				}
			}
		}

	}
	/**
	 *	This function returns all the value of xpath (with * prefix), under the given object.
	 *	@param startElement : Element of XML 
	 *	@param tagName : tagName to be searched
	 *	@return : arraylist of values of the give tag name
	 */
	private ArrayList getElementValues(Element startElement, String tagName) {
		ArrayList values = null;
		// Under DOM, getElementsByTagName returns an empty NodeList rather than null. No match
		// gives an empty list and no setter call.
		NodeList nList = startElement.getElementsByTagName(tagName);
		if (nList != null) {
			values = new ArrayList();
			for (int j = 0; j < nList.getLength(); j++) {
				values.add(DOMHelper.getElementValue((Element)nList.item(j)));
			}
			return values;	
		}
    else
      return values;
	}

	/**
	 *	This function invoke the method using values of particular xpath.
	 *	@param objToCreate : Object under creation.
	 *	@param methodName : Method Name which need to call for that xpath
	 *	@param valueToSet : value of particular xpath.
	 */
	private void invokeMethod(Log log, Object objToCreate, String methodName, String valueToSet) throws PelteRoException {
		// The setter takes either (value) or (Log, value). When the first parameter is Log, the
		// value is converted to the second parameter's type. A setter with no parameters fails on
		// paramTypes[0] and is reported as PelteRoException.
		boolean found = false;
		try {
			Method m = PKUtils.getMethod(objToCreate.getClass(), methodName);
			// Thrown inside the try, so the catch-all below rewraps it with the class, method and
			// value.
			if (m == null) throw new PelteRoException("Method "+objToCreate.getClass()+"."+methodName+" not found");
			Class[] paramTypes = m.getParameterTypes();
			Class paramType = paramTypes[0];
			boolean useLog = false;
			if (paramType.equals(logClass==null? (logClass =  loadClass("com.peltero.central.Log")):logClass)) {
				useLog = true;
				paramType = paramTypes[1];
			}
			Object param = DataMapping.getParameter(m, valueToSet, paramType);
			if (useLog)
				m.invoke(objToCreate, new Object[] { log, param });
			else
				m.invoke(objToCreate, new Object[] { param });
			found = true;
		} catch (InvocationTargetException ivEx) {
			// PelteRoInvalidIdException from a setter is rethrown unwrapped so callers can
			// catch it by type. Other setter failures are wrapped.
			if (ivEx.getTargetException() instanceof PelteRoInvalidIdException) {
				throw (PelteRoInvalidIdException)(ivEx.getTargetException());
			} else {
	      String message = "Class: "+objToCreate.getClass()+
	                        " createObject methodName: "+methodName+
	                        " Value to set was: "+ valueToSet;
	         throw new PelteRoException(message, ivEx);
			}
		} catch (Exception e) {
			throw new PelteRoException("DOMObject.createObject: Class: "+objToCreate.getClass()+ " createObject methodName: "+methodName+" exception occured: methodName: "+methodName +
		" Value to set was: "+  valueToSet ,e);
		}
		if (!found)
			throw new PelteRoException("DOMObject.createObject:  method not found: " +methodName +" Value to set was :"+ valueToSet);	
	}
  static Class logClass;
  /**
   * Turns a missing class into an Error. The catch-all in invokeMethod does not catch it, so it
   * propagates unwrapped.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }
}
