package com.peltero.xmltranslator;

import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.utils.PKUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Class which creates an arraylist of objects using DOM tree while reading xml file.
 */
public class DOMObjectListGenerator {


    //represents the xpath of the objects that contains all the data for that object.
    private String xPathForMainObject;
    /**
     * The order of this vector sets the order in which sub object kinds are attached to each main
     * object.
     */
    private java.util.Vector xPathForSubObjects; // vector of xpath to the data containing subobject eg. activities.
    // maps the sub object xpath to sub object class name eg. activities and Activity
    private HashMap classNamesForSubObjects;
    // maps the xpath of the main object to the method. eg. /pkresponse/icemeetingsresponse and MeetingData
    private HashMap methodsForMainObject;
    // Mainobject classname
    private String classNameForMainObject;
    // maps the xpath of subobject to the set of methods to be invoked. eg. activities, xpath and MeetingData methods.
    public HashMap methodsForSubObjects;
    // holds  all X path of properties of main object to the method. eg. icemeetingsresponse/deptid.
    private Vector xPathForMainObjectProperties;
    // X path of properties of sub object to the method. eg. activity.
    private HashMap xPathsForSubObjectsProperties;

    //represents the x path and related methods for attributes
    private Vector xPathsForMainObjectsAttribute;
    /**
     * Maps the main object's attribute xpaths to method names; only the path-based createList
     * variant passes these to the creator.
     */
    private HashMap methodsForMainObjectAttribute;
    /**
     * Per sub xpath, a vector of attribute xpaths; the whole map may be null.
     */
    private HashMap xPathsForSubObjectsAttribute;
    /**
     * Per sub xpath, a map of attribute methods; the whole map may be null.
     */
    private HashMap methodsForSubObjectsAttribute;
    private String queryDefName;

    /**
     * Splits xpaths on "|" and joins the matches in token order, e.g. "a/b|c" yields every element
     * for "a/b" followed by every element for "c". StringTokenizer skips empty tokens, so "a||b"
     * gives just "a" and "b", and an empty string gives an empty vector.
     */
    private Vector getMainObjectElements(Element rootElement, String xpaths, boolean isByTagName) throws
            PelteRoException {
        Vector result = new Vector();
        // multiple xpaths are separated by |.
        StringTokenizer tokenizer = new StringTokenizer(xpaths, "|");
        while (tokenizer.hasMoreTokens()) {
            String xpath = tokenizer.nextToken();
            result.addAll(getMainObjectElement(rootElement, xpath, isByTagName));
        }
        return result;
    }

    /**
     * When isByTagName is true the string is a plain tag name, matched against descendants at any
     * depth in document order; otherwise DOMHelper resolves it as a path.
     */
    private Vector getMainObjectElement(Element rootElement, String xpath, boolean isByTagName) throws
            PelteRoException {
        if (isByTagName) {
            Vector elements = new Vector();
            NodeList nList = rootElement.getElementsByTagName(xpath);
            for (int i = 0; i < nList.getLength(); i++) {
                elements.add(nList.item(i));
            }
            return elements;
        } else {
            return DOMHelper.getElements(rootElement, xpath);
        }
    }

    /**
     * Passes no log, so a sub object method whose first parameter is Log cannot be invoked and
     * fails the list.
     */
    public ArrayList createList(Element rootElement, boolean isByTagName, PrePKListModifier modifier) throws PelteRoException {
        return createList(null, rootElement, isByTagName, modifier);
    }

    /**
     * This public method returns a list of objects from within the xml doc.
     *
     * @return ArrayList
     */

    public ArrayList createList(Log log, Element rootElement, boolean isByTagName, PrePKListModifier modifier) throws PelteRoException {

        // Builds one main object per matched element, runs the modifier, appends it, then builds
        // and attaches its sub objects. Exceptions from creating or fixing up a main object
        // propagate and abort the whole list.
        ArrayList currentList = new ArrayList();

        //respective object class are created using Java reflection.
        DOMObjectCreator objectCreator = new DOMObjectCreator();

        Vector mainObjElements = getMainObjectElements(rootElement, xPathForMainObject, isByTagName);

        Enumeration enumeration = mainObjElements.elements();
        while (enumeration.hasMoreElements()) {
            Element currentElement = (Element) enumeration.nextElement();
            // The creator is shared by main and sub objects, and the sub object loop overwrites
            // its settings, so they must be reset here on every pass. This variant sets no
            // attribute mappings.
            objectCreator.setClassName(getClassNameForMainObject());
            // set all the properties item to be retrieved
            objectCreator.setXPaths(getXPathForMainObjectProperties());
                // set the method name that will construct the object in an appropriate manner, note
            // this is used only in case we need to construct the object in a special, one off  manner
            objectCreator.setMethodNames(getMethodsForMainObject());
            // creates the object out ot XML with its properties and methods.
            Object mainObj = objectCreator.createObject(log, currentElement);
            boolean errorInObject = false;

            // The modifier runs before the object enters the list; a null modifier or a
            // non-PKSyncObject skips it.
            if (modifier != null && mainObj instanceof PKSyncObject) {
                modifier.fixupObjectBeforeAddingToPKList(log, (PKSyncObject) mainObj);
            }
            // add the object to the arraylist.
            currentList.add(mainObj);

            // sub elements of node for each of its container in cases where we need to create one
            // off objects that are subjects of the current object
            if (getXPathForSubObjects() != null) {

                Enumeration enumForSub = getXPathForSubObjects().elements();
                while (!errorInObject && enumForSub.hasMoreElements()) {
                    String currentXpath = (String) enumForSub.nextElement();
                    String currentClassName = (String) getClassNamesForSubObjects().get(currentXpath);
                    Vector currentPropertiesXPath = (Vector) getXPathsForSubObjectsProperties().get(currentXpath);
                    HashMap currentMethods = (HashMap) getMethodsForSubObjects().get(currentXpath);

                    Vector tempVect = null;
                    // A leading "*" selects by tag name instead of path: "*activity" matches every
                    // activity element under the current element, at any depth.
                    if (currentXpath.startsWith("*")) {
                        //use the element by name
                        NodeList nList = currentElement.getElementsByTagName(currentXpath.substring(1));
                        if (nList != null) {
                            tempVect = new Vector();
                            for (int i = 0; i < nList.getLength(); i++) {
                                tempVect.add(nList.item(i));
                            }
                        }

                    } else {
                        tempVect = DOMHelper.getElements(currentElement, currentXpath);
                    }

                    if (tempVect != null) {
                        Enumeration enumForSubList = tempVect.elements();
                        while (enumForSubList.hasMoreElements()) {
                            Element currentSubElement = (Element) enumForSubList.nextElement();
                            objectCreator.setClassName(currentClassName);
                            objectCreator.setXPaths(currentPropertiesXPath);
                            objectCreator.setMethodNames(currentMethods);
                            objectCreator.setClassName(currentClassName);
                            Object subObj = objectCreator.createObject(log, currentSubElement);

                            // The method that attaches a sub object is looked up in
                            // methodsForMainObject under the sub xpath, so that map holds both
                            // property methods and these attach methods.
                            String methodName = (String) getMethodsForMainObject().get(currentXpath);
                            // A missing method name fails the whole list, not just this element.
                            Method m = PKUtils.getMethod(mainObj.getClass(), methodName);
                            if (m == null) {
                                throw new PelteRoException(
                                        "DOMObjectListGenerator:createList " +
                                        "can't find method name: " + methodName +
                                        " in class " + mainObj.getClass().getName()
                                );
                            }

                            // Only the first one or two parameter types are looked at; when the
                            // first is Log, the second takes the sub object.
                            Class[] paramTypes = m.getParameterTypes();
                            Class paramType = paramTypes[0];
                            boolean useLog = false;
                            // if the first param is log, second param will be used instead
                            if (paramType.equals(logClass != null ? logClass : (logClass = classForName("com.peltero.central.Log")))) {
                                useLog = true;
                                paramType = paramTypes[1];
                            }

                            try {
                                if (subObj instanceof PKSyncObject && modifier != null)
                                    modifier.fixupObjectBeforeAddingToPKList(log, (PKSyncObject) subObj);
                            } catch (PelteRoException e) {
                                // Wrapped with the query definition name so the failing definition
                                // can be identified.
                                throw new PelteRoException("Trouble Fixing up PKObject using QueryDef " + queryDefName, e);
                            }

                            Throwable invocationException = null;

                            try {
                                // A method taking Log requires a non-null log; the exception
                                // thrown here is caught by the Exception clause below and wrapped
                                // again.
                                if (useLog) {
                                    if (log != null) {
                                        m.invoke(mainObj, log, subObj);
                                    }
                                    else
                                        throw new PelteRoException("Need a log for this method invocation: " + m);
                                } else {
                                    m.invoke(mainObj, subObj);
                                }
                            } catch (InvocationTargetException e) {
                                // Unwraps to the exception thrown by the invoked method itself.
                                invocationException = e.getTargetException();
                                if (invocationException instanceof PelteRoInvalidIdException) {
                                    // The main object was appended before its sub objects were
                                    // attached; removing the last entry drops it. The break and the
                                    // loop condition stop all its remaining sub objects.
                                    currentList.remove(currentList.size() - 1);
                                    if (log != null)
                                        log.warning("Invalid Id", "while adding object " + subObj + " to " +
                                                getClassNameForMainObject() + " or " + subObj);
                                    errorInObject = true;
                                    break;
                                } else {
                                    // Any other exception from the invoked method aborts the whole
                                    // list.
                                    throw new PelteRoException("Invocation error", e.getTargetException());
                                }
                            } catch (Exception e) {
                                throw new PelteRoException("DOMObjectListGenerator:createList : " +
                                                                 "Exception occured using QueryDef " +
                                                                 queryDefName + " in the object method invocation: " +
                                                                 m + " useLog " + useLog + " param type " + paramType +
                                                                 " sub obj " + subObj
                                        , e);
                            } catch (Throwable t) {
                                // Errors raised during invocation are also wrapped, so callers
                                // only see PelteRoException.
                                throw new PelteRoException("DOMObjectListGenerator:createList : " +
                                                                 "Really bad exception using QueryDef " +
                                                                 queryDefName + " occured in the object method invocation: " +
                                                                 m + " useLog " + useLog + " param type " + paramType +
                                                                 " sub obj " + subObj
                                        , t);
                            }
                        }
                    }
                }
            }

        }
        return currentList;
    }

    public ArrayList createList(Element rootElement, PrePKListModifier modifier) throws PelteRoException {
        return createList(null, rootElement, modifier);
    }

    /**
     * Path-based variant: the main xpath and sub xpaths always go through DOMHelper, with no "|"
     * splitting and no special "*" prefix, and attribute mappings are applied.
     */
    public ArrayList createList(Log log, Element rootElement, PrePKListModifier modifier) throws PelteRoException {

        ArrayList currentList = new ArrayList();

        //respective object class are created using Java reflection.
        DOMObjectCreator objectCreator = new DOMObjectCreator();

        Vector elements = DOMHelper.getElements(rootElement, xPathForMainObject);

        Enumeration enumeration = elements.elements();
        while (enumeration.hasMoreElements()) {
            Element currentElement = (Element) enumeration.nextElement();
            objectCreator.setClassName(getClassNameForMainObject());
            // set all the properties item to be retrieved
            objectCreator.setXPaths(getXPathForMainObjectProperties());
            // set the method name that will construct the object in an appropriate manner, note
            // this is used only in case we need to construct the object in a special, one off  manner
            objectCreator.setMethodNames(getMethodsForMainObject());
            objectCreator.setAttMethod(methodsForMainObjectAttribute);
            objectCreator.setAttXPaths(xPathsForMainObjectsAttribute);
            // creates the object out ot XML with its properties and methods.

            Object mainObj = null;
            try {
                // An invalid id on the main object skips just that element; any other exception
                // aborts the list.
                mainObj = objectCreator.createObject(log, currentElement);
            } catch (PelteRoInvalidIdException ex) {
                if (log != null)
                    log.warning("Invalid Id", "while generating object of class: " + getClassNameForMainObject());
                else
                    System.err.println("Invalid Id while generating object of class: " + getClassNameForMainObject());
                // Nothing has been added for this element yet, so skipping leaves the list
                // unchanged.
                continue;
            }

            boolean errorInObject = false;

            if (mainObj instanceof PKSyncObject && modifier != null)
                modifier.fixupObjectBeforeAddingToPKList(log, (PKSyncObject) mainObj);

            // add the object to the arraylist.
            currentList.add(mainObj);

            // sub elements of node for each of its container in cases where we need to create one
            // off objects that are subjects of the current object
            Vector tempVector = getXPathForSubObjects();
            // With no sub xpaths configured, the main object is already complete.
            if (tempVector == null) {
                continue;
            }
            Enumeration enumForSub = getXPathForSubObjects().elements();
            while (!errorInObject && enumForSub.hasMoreElements()) {
                String currentXpath = (String) enumForSub.nextElement();
                String currentClassName = (String) getClassNamesForSubObjects().get(currentXpath);
                Vector currentPropertiesXPath = (Vector) getXPathsForSubObjectsProperties().get(currentXpath);
                HashMap currentMethods = (HashMap) getMethodsForSubObjects().get(currentXpath);
                Vector currentPropertiesAttri = null;
                HashMap currentAttriMethods = null;
                // Sub object attribute maps are optional; without them the creator gets null
                // attribute settings.
                if (xPathsForSubObjectsAttribute != null)
                    currentPropertiesAttri = (Vector) xPathsForSubObjectsAttribute.get(currentXpath);
                if (methodsForSubObjectsAttribute != null)
                    currentAttriMethods = (HashMap) methodsForSubObjectsAttribute.get(currentXpath);

                Vector tempVect = DOMHelper.getElements(currentElement, currentXpath);
                // A null result skips this sub xpath and moves on to the next.
                if (tempVect == null) {
                    continue;
                }
                Enumeration enumForSubList = tempVect.elements();
                Object subObj = null;
                while (enumForSubList.hasMoreElements()) {
                    Element currentSubElement = (Element) enumForSubList.nextElement();
                    objectCreator.setClassName(currentClassName);
                    objectCreator.setXPaths(currentPropertiesXPath);
                    objectCreator.setMethodNames(currentMethods);
                    objectCreator.setAttMethod(currentAttriMethods);
                    objectCreator.setAttXPaths(currentPropertiesAttri);
                    objectCreator.setClassName(currentClassName);
                    subObj = objectCreator.createObject(log, currentSubElement);
                    String methodName = (String) getMethodsForMainObject().get(currentXpath);
                    boolean invoked = false;
                    Method m = PKUtils.getMethod(mainObj.getClass(), methodName);
                    if (m == null) {
                        throw new PelteRoException(
                                "DOMObjectListGenerator:createList " +
                                "can't find method name: " + methodName +
                                " in class " + mainObj.getClass().getName()
                        );
                    }

                    Class[] paramTypes = m.getParameterTypes();
                    Class paramType = paramTypes[0];
                    boolean useLog = false;
                    // if the first param is log, second param will be used instead
                    if (paramType.equals(
                            (logClass != null) ? logClass :
                            (logClass = classForName("com.peltero.central.Log"))
                    )) {
                        useLog = true;
                        paramType = paramTypes[1];
                    }

                    if (subObj instanceof PKSyncObject && modifier != null)
                        modifier.fixupObjectBeforeAddingToPKList(log, (PKSyncObject) subObj);

                    try {

                        if (useLog) {
                            if (log != null) {
                                m.invoke(mainObj, log, subObj);
                                // Moves on to the next sub element, as falling through would.
                                continue;
                            } else {
                                throw new PelteRoException("Need a log for this method invocation: " + m);
                            }
                        } else {
                            m.invoke(mainObj, subObj);
                        }
                    } catch (InvocationTargetException e) {
                        Throwable e2 = e.getTargetException();
                        if (e2 instanceof PelteRoInvalidIdException) {
                            // Drops the main object appended above for this element; break and the
                            // loop condition stop all of this element's remaining sub objects.
                            currentList.remove(currentList.size() - 1);
                            if (log != null)
                                log.warning("Invalid Id", "while adding object " + subObj + " to " +
                                        getClassNameForMainObject() + " or " + subObj);
                            errorInObject = true;
                            break;
                        } else {
                            throw new PelteRoException("Invocation error", e.getTargetException());
                        }
                    } catch (Exception e) {
                        throw new PelteRoException("DOMObjectListGenerator:createList : " +
                                                         "Exception occured in the object method invocation: " +
                                                         m + " useLog " + useLog + " param type " + paramType +
                                                         " sub obj " + subObj, e
                        );
                    } catch (Throwable t) {
                        throw new PelteRoException("DOMObjectListGenerator:createList : " +
                                                         "Really bad exception occured in the object method invocation: " +
                                                         m + " useLog " + useLog + " param type " + paramType +
                                                         " sub obj " + subObj, t
                        );
                    }
                }
            }

        }
        return currentList;
    }

    /**
     * Checks that every configured method exists on the main object class and
     * on the sub object classes.
     * @return the methods that were found
     * @throws PelteRoException listing every method that could not be found
     */
	public ArrayList validateMethods() throws PelteRoException {
		// Gathers every missing method into one message instead of stopping at the first.
		StringBuffer errs = new StringBuffer();
		ArrayList okMethods = new ArrayList();
		//Iterate over the main object
		{
			Method m;
			Iterator iterator = methodsForMainObject.values().iterator();
			while(iterator.hasNext()) {
				String method = (String)iterator.next();
				// Main object methods, including the names used to attach sub objects, are checked
				// against classNameForMainObject.
				m = PKUtils.getMethod(classNameForMainObject, method);
				if (null == m) {
					errs.append("Could not find " + classNameForMainObject + "." + method + "\n");
				} else {
					okMethods.add(m);
				}
			}
		}
		{
			Method m;
			Iterator iterator = methodsForMainObjectAttribute.values().iterator();
			while(iterator.hasNext()) {
				String method = (String)iterator.next();
				m = PKUtils.getMethod(classNameForMainObject, method);
				if (null == m) {
					errs.append("Could not find " + classNameForMainObject + "." + method + "\n");
				} else {
					okMethods.add(m);
				}
			}
		}

		{
			// Each sub xpath here is expected to have an entry in methodsForSubObjects; entries in
			// methodsForSubObjectsAttribute are optional.
			Iterator iterator = classNamesForSubObjects.keySet().iterator();
			while(iterator.hasNext()) {
				String xpath = (String)iterator.next();
				String klass = (String)classNamesForSubObjects.get(xpath);
				HashMap methods = (HashMap)methodsForSubObjects.get(xpath);
				Method m;
				Iterator m_it = methods.values().iterator();
				while (m_it.hasNext()) {
					String method = (String)m_it.next();
					m = PKUtils.getMethod(klass, method);
					if (null == m) {
						errs.append("Could not find " + klass + "." + method + "\n");
					} else {
						okMethods.add(m);
					}
				}
				HashMap attr = methodsForSubObjectsAttribute != null ? (HashMap)methodsForSubObjectsAttribute.get(xpath) : null;
				Iterator it = (attr != null ? attr : new HashMap()).values().iterator();
				while(it.hasNext()) {
					String method = (String)it.next();
					m = PKUtils.getMethod(klass, method);
					if (null == m) {
						errs.append("Could not find " + klass + "." + method + "\n");
					} else {
						okMethods.add(m);
					}
				}
		}
	}

		// Thrown only after all lookups, with one line per missing method.
		if (errs.length() > 0) {
			throw new PelteRoException(errs.toString());
		}
		return okMethods;
	}
    public void executeMethod(Object targetObject, Object objectToSet, String methodName) {

    }


    public String getClassNameForMainObject() {
        return classNameForMainObject;
    }

    public HashMap getClassNamesForSubObjects() {
        return classNamesForSubObjects;
    }

    public HashMap getMethodsForMainObject() {
        return methodsForMainObject;
    }

    public HashMap getMethodsForSubObjects() {
        return methodsForSubObjects;
    }

    public String getXPathForMainObject() {
        return xPathForMainObject;
    }

    public Vector getXPathForMainObjectProperties() {
        return xPathForMainObjectProperties;
    }

    public Vector getXPathForSubObjects() {
        return xPathForSubObjects;
    }


    public HashMap getXPathsForSubObjectsProperties() {
        return xPathsForSubObjectsProperties;
    }

    public void setClassNameForMainObject(String newClassNameForMainObject) {
        classNameForMainObject = newClassNameForMainObject;
    }

    public void setClassNamesForSubObjects(HashMap newClassNamesForSubObjects) {
        classNamesForSubObjects = newClassNamesForSubObjects;
    }


    public void setMethodsForMainObject(HashMap newMethodsForMainObject) {
        methodsForMainObject = newMethodsForMainObject;
    }

    public void setMethodsForSubObjects(HashMap newMethodsForSubObjects) {
        methodsForSubObjects = newMethodsForSubObjects;
    }

    public void setXPathForMainObject(String newXPathForMainObject) {
        xPathForMainObject = newXPathForMainObject;
    }

    public void setXPathForMainObjectProperties(Vector newXPathForMainObjectProperties) {
        xPathForMainObjectProperties = newXPathForMainObjectProperties;
    }

    public void setXPathForSubObjects(Vector newXPathForSubObjects) {
        xPathForSubObjects = newXPathForSubObjects;
    }

    public void setXPathsForSubObjectsProperties(HashMap newXPathsForSubObjectsProperties) {
        xPathsForSubObjectsProperties = newXPathsForSubObjectsProperties;
    }

    public void setQueryDefName(String qd) {
        queryDefName = qd;
    }

    public void setXPathsForMainObjectsAttribute(Vector attributes) {
        xPathsForMainObjectsAttribute = attributes;
    }

    public void setMethodsForMainObjectAttribute(HashMap attributeMethods) {
        methodsForMainObjectAttribute = attributeMethods;
    }

    public void setXPathsForSubObjectsAttribute(HashMap attributePaths) {
        xPathsForSubObjectsAttribute = attributePaths;
    }

    public void setMethodsForSubObjectsAttribute(HashMap attributeMethods) {
        methodsForSubObjectsAttribute = attributeMethods;
    }

    /**
     * ClassNotFoundException is rethrown as NoClassDefFoundError, which is unchecked, so this can
     * be called inside an expression without a try block.
     */
    static Class classForName( String className )
    {

        try
        {
            return( Class.forName( className ));
        }
        catch (ClassNotFoundException e)
        {
            throw(
                    new NoClassDefFoundError(e.getMessage())
            );
        }

    }

    /**
     * Lazily filled by createList and shared by all instances.
     */
    static Class logClass = null;

}
