package com.peltero.xmltranslator;

import com.peltero.central.Const;
import com.peltero.central.Log;
import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.PKList;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import org.w3c.dom.Element;

/**
*
* An External class used to create PKList or List of objects going from an
* XML source. Conversion from XML Object is done internally by Mobilizer using
* the query definition provided. No mapping classes required.
* The only classes usually needed outside Mobilizer are:
* This class, Log class and PKList class. 
* 
* <p><b>Note:</b> Internal functionality of this class is unsupported
* 
*/

public class XmlToObjectConverter {
	
	protected DOMObjectListGenerator listGenerator;
	protected Log log;
	private XmlStatusValidator validator = null;

	/** 
	 * Builds an XmlToObjectConvert instance using the given Query Definition file
	 * 
	 * @param     queryDefFileLocation  location of the query definitionfile for this data 
	 * 
	 * @exception PelteRoException 
	 * 
	 * @see       none
	 * 
	 */
	public XmlToObjectConverter (String queryDefFileLocation)
			throws PelteRoException {
		// Passing no class here makes the query definition's MainObject/ObjectClass the only
		// source of the main object class.
		this(queryDefFileLocation, (Class) null);
	}

	/** 
	 * Builds an XmlToObjectConvert instance using the given Query Definition file
	 * 
	 * @param     queryDefFileLocation
	 * @param 	mainObjectClass  If non-null, this class will be used as the "Main object class".
	 * If non-null, it overrides any "main object class" in the query definition document.
	 * 
	 * @exception PelteRoException 
	 * 
	 * @see       none
	 * 
	 */
	public XmlToObjectConverter (String queryDefFileLocation, Class mainObjectClass)
			throws PelteRoException {
		
		doInitialization(null, queryDefFileLocation, mainObjectClass);
	}

	/** 
	 * Builds an XmlToObjectConvert instance using the given definition file
	 * 
	 * @param     log							Log object used for debugging
	 * @param	queryDefFileLocation  		location of the query definitionfile for this data
	 * @param 	 validator
	 * 
	 * @exception PelteRoException 
	 * 
	 * @see       none
	 * 
	 */
	public XmlToObjectConverter (Log log, String queryDefFileLocation, XmlStatusValidator validator)
			throws PelteRoException {
		
		// The validator is stored only after initialization succeeds; if doInitialization throws,
		// no instance exists.
		doInitialization(log, queryDefFileLocation, (Class) null);
		this.validator = validator;
	}
	
	/** 
	 * Builds an XmlToObjectConvert instance using the given definition file
	 * 
	 * @param	queryDefFileLocation  		location of the query definitionfile for this data
	 * @param 	 validator
	 * 
	 * @exception PelteRoException 
	 * 
	 * @see       none
	 * 
	 */
	public XmlToObjectConverter (String queryDefFileLocation, XmlStatusValidator validator)
		throws PelteRoException {
		
		this((Log)null, queryDefFileLocation, validator);
		this.validator = validator;
	}
	
	
	/** 
	 * performs the actual initialization operations
	 * 
	 * @param     log							Log object used for debugging
	 * @param     defFileLocation      			location of the query definition file/
	 * 
	 * @exception PelteRoException 
	 * 
	 * @see       none
	 * 
	 */	
	protected void doInitialization(Log log, String defFileLocation, Class mainObjectClass) 
			throws PelteRoException {
		// The log may be null, as the two-argument constructors pass none; setLog can supply one
		// later.
		this.log = log;
    	try{
			BufferedReader defFile = null;
			StringBuffer tempBuffer = null;
            Element defDoc = null;
            
            //if XML is null, read xml from default query definition file
            if(defDoc == null) {
    	        // defDoc is always null at this point, so the definition is always read from
    	        // defFileLocation.
    	        defFile = new BufferedReader(new FileReader(defFileLocation));
    	        tempBuffer = new StringBuffer();        	
    	        String imputLine = null;
        	
				// readLine drops line terminators, so lines are joined with nothing between them,
				// e.g. "<a>x" and "y</a>" become "<a>xy</a>".
				while ( (imputLine = defFile.readLine()) != null) {
					tempBuffer.append(imputLine);
	        }
				defFile.close();
        	
				defDoc = DOMHelper.createDocumentFromXMLString(tempBuffer.toString());
			}
			// Create new object for converting XML to Object
			listGenerator = new DOMObjectListGenerator();
	
			//Get Main Property XPath list from query definition file
			Vector xPaths = new Vector();
			Vector attribute = new Vector();
	
			//Get the object class name for main object
			HashMap methods = new HashMap();
			HashMap classNames = new HashMap();
			HashMap attributeMethods = new HashMap();
			
			// A non-null mainObjectClass takes precedence even when the definition names a
			// different ObjectClass.
			String mainObjectClassName = mainObjectClass != null ? mainObjectClass.getName() :
					DOMHelper.getElementValue(defDoc, "MainObject/ObjectClass");
	
			if (mainObjectClassName == null) {
				// This exception is caught below and wrapped, so callers see it as the cause of
				// the outer exception.
				throw new PelteRoException("Main object class not specified");
			}
	
			String mainObjectXPath =
					DOMHelper.getElementValue(defDoc, "MainObject/XPath");
	
			Vector propertyElements =
					DOMHelper.getElements(defDoc, "MainObject/Property");
	
			Enumeration enumeration = propertyElements.elements();
	
			String currentXPath = null;
			String currentMethod = null;
	
			// A property with an XPath is keyed by that XPath; one without uses its Attribute
			// value as the key. A repeated key keeps both Vector entries, but the later Method
			// replaces the earlier one in the map.
			while ( enumeration.hasMoreElements() ) {
	
				Element currentElement = (Element)enumeration.nextElement();
				currentMethod = DOMHelper.getElementValue(currentElement,
					"Method");
				currentXPath =
					DOMHelper.getElementValue(currentElement, "XPath");
				//we are not using XPath for attributes
				//so if it is null get the attribute name and find it
				if (currentXPath == null) {
					// With neither XPath nor Attribute present, a null key is added.
					currentXPath =
						DOMHelper.getElementValue(currentElement, "Attribute");
					attribute.add(currentXPath);
					attributeMethods.put(currentXPath, currentMethod);
				} else {
					xPaths.add( currentXPath );
					methods.put( currentXPath, currentMethod );
				}
	
			}
	
	
			//Get the XPaths from query definition file
			Vector subObjectElements =
				DOMHelper.getElements(defDoc, "MainObject/SubObject");
	
			Enumeration subObjectEnum = subObjectElements.elements();
	
			String subObjectXpath = null;
			String subObjectClassName = null;
			String subObjectMethod = null;
	
			//HashMap object to hold Vectors containing XPaths for properties in SubObject
			HashMap subObjectPropXPaths = new HashMap();
			HashMap subObjectPropMethods = new HashMap();
			//HashMap object to hold Vectors contaning XPaths for attributes in SubObject
			HashMap subObjectAttXPaths = new HashMap();
			HashMap subObjectAttMethods = new HashMap();
			//Vector for XPaths for SubObject
			Vector subObjectXPaths = new Vector();
	
			// Sub-object XPaths share the methods map with main-object properties, so a sub-object
			// XPath equal to a property XPath replaces that property's method.
			while ( subObjectEnum.hasMoreElements() ) {
	
				Element currentElement = (Element)subObjectEnum.nextElement();
				subObjectClassName =
					DOMHelper.getElementValue(currentElement, "ObjectClass");
				subObjectXpath = DOMHelper.getElementValue(currentElement, "XPath");
				subObjectMethod = DOMHelper.getElementValue(currentElement, "Method");
				//add sub object xpath to vector
				subObjectXPaths.add(subObjectXpath);
				methods.put( subObjectXpath, subObjectMethod );
				classNames.put( subObjectXpath, subObjectClassName );
	
				Vector subObjpropertyElements =
					DOMHelper.getElements(currentElement, "Property");
				Enumeration subObjPropEnum = subObjpropertyElements.elements();
				//XPaths for Properties in the sub object
				Vector currentPropXPath = new Vector();
				HashMap currentPropMethod = new HashMap();
	
				//XPaths for Attributes in the sub object
				Vector currentPropXPathAtt = new Vector();
				HashMap currentPropMethodAtt = new HashMap();
				//add xpaths from the elements to the vector
				while ( subObjPropEnum.hasMoreElements() ) {
	
					Element subObjectPropCurrentElement =
						(Element)subObjPropEnum.nextElement();
					currentXPath =
						DOMHelper.getElementValue(
							subObjectPropCurrentElement,
							"XPath");
					currentMethod =
						DOMHelper.getElementValue(
							subObjectPropCurrentElement,
							"Method");
					//we are not using XPath for attributes
					//so if it is null get the attribute name and find it
					if (currentXPath == null) {
						currentXPath =
							DOMHelper.getElementValue(
								subObjectPropCurrentElement,
								"Attribute");
						currentPropXPathAtt.add(currentXPath);
						currentPropMethodAtt.put(currentXPath, currentMethod);
					} else {
						currentPropXPath.add(currentXPath);
						currentPropMethod.put(currentXPath, currentMethod);
					}
				}
	
				//add Vector containing XPaths for properties in the current sub object to HashMap
				subObjectPropXPaths.put(subObjectXpath, currentPropXPath);
				subObjectPropMethods.put(subObjectXpath, currentPropMethod);
	
				//add Vector containing XPaths for attributes in the current sub object to HashMap
				subObjectAttXPaths.put(subObjectXpath, currentPropXPathAtt);
				subObjectAttMethods.put(subObjectXpath, currentPropMethodAtt);
			}
	
			// The generator is configured only after every element has been read; any failure
			// above leaves the constructor throwing rather than returning a partly set up
			// converter.
			listGenerator.setQueryDefName(defFileLocation);

			listGenerator.setClassNameForMainObject(mainObjectClassName);
			listGenerator.setClassNamesForSubObjects(classNames);
			listGenerator.setMethodsForMainObject(methods);
			listGenerator.setMethodsForMainObjectAttribute(attributeMethods);
			listGenerator.setMethodsForSubObjects(subObjectPropMethods);
			listGenerator.setXPathForMainObjectProperties(xPaths);
			listGenerator.setXPathsForMainObjectsAttribute(attribute);
			listGenerator.setXPathForMainObject(mainObjectXPath);
			listGenerator.setXPathForSubObjects(subObjectXPaths);
			listGenerator.setXPathsForSubObjectsProperties(subObjectPropXPaths);
			listGenerator.setXPathsForSubObjectsAttribute(subObjectAttXPaths);
			listGenerator.setMethodsForSubObjectsAttribute(subObjectAttMethods);
			
        } catch (Exception e) {
        	// Every failure, including a missing file or a parse error, is wrapped with the same
        	// message, and the original exception is kept as the cause.
        	throw new PelteRoException("XmlToObjectConverter.XmlToObjectConverter", e);
		}
	}


	/** 
	 * Validate the query definition and check the method that we are using
	 * 
	 * @return a list of Methods that do not exist
	 * 
	 * @exception PelteroException 
	 * 
	 */
	public ArrayList validateQueryDef() throws PelteRoException {
		// A non-empty result is returned, not thrown, so callers must check the list themselves.
		return (listGenerator.validateMethods());
	}

	/** 
	 * sets the log object used for logging/debugging purposes
	 * 
	 * @param     nLog log object
	 * 
	 * @exception none
	 * 
	 * @see       none
	 * 
	 */
	public void setLog( Log nLog ) {
		log = nLog;
	}

	/** 
	 * Create ArrayList of objects that are and XPath subset of 'rootElement'. 
	 * Note: This class takes a Log object to be used to log debugging messages.
	 * 
	 * @param     rootElement      The xml tree.
	 * @param     isByTag	  	   Whether to find the xPath by element tag. Pass false to allow for xPathss.
	 * @param     modifier    	   Object used to modify each Element object before it gets added
	 * 							   to the list.
	 * 
	 * @return    ArrayList        A list of objects represented by the XPaths found in the xml tree.
	 * 
	 * @exception PelteRoException  
	 * 
	 * @see       none
	 * 
	 */
    public ArrayList generateList(Element rootElement, boolean isByTag, PrePKListModifier modifier) throws PelteRoException {
    	// A null root gives null rather than an empty list, and the validator is not run.
    	if ( rootElement == null ) {
    		return null;
    	}

    	// No request name exists on this path, so the validator receives an empty string.
    	validate("", rootElement);	

		// Validation runs first, so a rejected document stops before any object is built.
		return listGenerator.createList(log, rootElement, isByTag, modifier);
    }
    
	/** 
	 * Create ArrayList of objects that are an XPath subset of 'element'. 
	 * Note: This class takes a Log object to be used to log debugging messages.
	 * 
	 * @param     element      	The actual xml tree.
	 * @param     isByTagName	    Whether to find the xPath by element tag. Pass false to allow for xPathss.
	 * @param     modifier    	   Object used to modify each Element object before it gets added
	 * 							   to the list.
	 * 
	 * @return    ArrayList        A list of objects represented by the XPaths found in the xml tree.
	 * 
	 * @exception PelteRoException  
	 * 
	 * @see       none
	 * 
	 */
	public ArrayList convertElement(
		Element element,
		boolean isByTagName, PrePKListModifier modifier)
		throws PelteRoException {
		// Unlike the generate methods, this skips the status validator and has no null check on
		// element.
		if (isByTagName) {
			return listGenerator.createList(log, element, true, modifier);
		}
		else {
			return listGenerator.createList(log, element, modifier);
		}
	}

	/** 
	 * Create PKList of objects that are an XPath subset of the parsed 'xmlData'. 
	 * Note: This class takes a Log object to be used to log debugging messages.
	 * 
	 * @param     request      	  The name of the query definition file that is used for generating this PKList.
	 * @param 	xmlData           The actual xml tree.
	 * @param     modifier    	   Object used to modify each Element object before it gets added
	 * 							   to the list.
	 * 
	 * @return    PKList       	A list of objects represented by the XPaths found in the xml tree.
	 * 
	 * @exception PelteRoException  
	 * 
	 * @see       none
	 * 
	 */
    public PKList generatePKList(String request, String xmlData, PrePKListModifier modifier) throws PelteRoException {
		 Element rootElement = null;
	     try {
			 rootElement = DOMHelper.createDocumentFromXMLString(xmlData);
		 } catch (Exception e) {
			 // The message embeds the whole input XML, so its size grows with the input.
			 throw new PelteRoException("Xml is not well formed. XML= "+xmlData,e);
		 }
		 // Defaults: XPath matching, not tag matching, and duplicates are kept.
		 return generatePKList(request, rootElement, false, false, modifier);
    }

	/** 
	 * Create PKList of objects that are an XPath subset of 'rootElement'. 
	 * Note: This class takes a Log object to be used to log debugging messages.
	 * 
	 * @param     rootElement      The actual xml tree.
	 * @param     isByTagName	   Whether to find the xPath by element tag. Pass false to allow for xPathss.
	 * @param     modifier    	   Object used to modify each Element object before it gets added
	 * 							   to the list.
	 * 
	 * @return    PKList       	   A list of objects represented by the XPaths found in the xml tree.
	 * 
	 * @exception PelteRoException  
	 * 
	 * @see       none
	 * 
	 */
    public PKList generatePKList(String request, Element rootElement, boolean isByTagName, boolean ignoreDuplicates, PrePKListModifier modifier) throws PelteRoException {
    	if ( rootElement == null ) {
    		return null;
    	}

		validate(request, rootElement);
		
    	ArrayList arrayList = null;
    	// The class name is read before building so it can appear in the error message below.
    	String className = listGenerator.getClassNameForMainObject();
    	
		try {
			if (isByTagName) {
				arrayList = listGenerator.createList(log, rootElement, isByTagName, modifier);
			}
			else {
				arrayList = listGenerator.createList(log, rootElement, modifier);
			}
		}
        catch (PelteRoException e) {
        	throw new PelteRoException ("Failed when trying to populate list of "+className, e);
        }
        
        PKList pkList = null; 
        try {
	        // The list type comes from the naming convention main class name + "List", e.g.
	        // "a.b.Foo" needs "a.b.FooList". That class must be a PKList with a public no-argument
	        // constructor; otherwise the error is wrapped below.
	        pkList = (PKList) Class.forName(className + "List").newInstance();
		}
	    catch ( Exception e ) {
	    	throw new PelteRoException ("Exception occured while creating list of Type : "+className,e);
	    }
    
        //add the list to the PKList
		if (ignoreDuplicates) {
			pkList.addAllIgnoreDuplicateIds(arrayList);
		}
		else {
			pkList.addAll(arrayList);
		}
        
        //return the list
        return pkList;
    }

	/** 
	 * Create PKList of objects that are an XPath subset of 'rootElement'. 
	 * Note: This class takes a Log object to be used to log debugging messages.
	 * 
	 * @param     rootElement       The actual xml tree.
	 * @param     modifier    	   Object used to modify each Element object before it gets added
	 * 							   to the list.
	 * @param     request    	   The name of the query definition file that is used for generating this PKList.
	 * 
	 * @return    PKList       	   A list of objects represented by the XPaths found in the xml tree.
	 * 
	 * @exception PelteRoException  
	 * 
	 * @see       none
	 * 
	 */
    public PKList generatePKList(String request, Element rootElement, PrePKListModifier modifier) throws PelteRoException {
    	if ( rootElement == null ) {
    		return null;
    	}

		return generatePKList(request, rootElement, false, false, modifier);
    }
    
	/**
	 * Validates the XML Status, and throws an Exception if appropiate.
	 * @param rootElement
	 */
	void validate(String request, Element rootElement) throws PelteRoException {
		// Without a validator, every document is accepted with no status check.
		if (validator == null) {
			return;
		}
		
		validator.validate(log, request, rootElement, 0L);
	}
	
	/** 
	 * Create PKList of objects that are an XPath subset of the parsed 'xmlData'. 
	 * Note: This class takes a Log object to be used to log debugging messages.
	 * 
	 * @param     xmlData            The actual xml tree.
	 * @param     isByTag	  	   Whether to find the xPath by element tag. Pass false to allow for xPathss.
	 * @param     modifier    	   Object used to modify each Element object before it gets added
	 * 							   to the list.
	 * 
	 * @return     PKList          A list of objects represented by the XPaths found in the xml tree.
	 * 
	 * @exception PelteRoException  
	 * 
	 * @see       none
	 * 
	 */
     public PKList generatePKList(String request, String xmlData, boolean isByTag, PrePKListModifier modifier) throws PelteRoException {
		 Element rootElement = null;
	     try {
			 rootElement = DOMHelper.createDocumentFromXMLString(xmlData);
		 } catch (Exception e) {
			 throw new PelteRoException("Xml is not well formed. XML= "+xmlData,e);
		 }
		 return generatePKList(request, rootElement, isByTag, false, modifier);
   }

	public static void validateAllQueryDefinitions() throws PelteRoException {
		// Const.path is concatenated directly, so it must end with a separator for this directory
		// to resolve.
		String qd = Const.path + "QueryDefinitions" +
												System.getProperty("file.separator");
		File qdDir = new File(qd);
		// listFiles returns null when the directory is missing or not a directory, and the loop
		// then fails on fileArray.length.
		File[] fileArray = qdDir.listFiles(new FNF_IncludeAllXmlFiles());

		StringBuffer errs = new StringBuffer();
		for(int i=0;i<fileArray.length;i++) {
			try {
				XmlToObjectConverter x = new XmlToObjectConverter(fileArray[i].getAbsolutePath());
				// The returned list is discarded, so only exceptions from construction or
				// validateMethods are recorded.
				x.validateQueryDef();
			}	catch (PelteRoException e) {
				// Errors are collected so every file is checked before one combined exception is
				// thrown.
				errs.append(fileArray[i].getAbsolutePath() + "\n" + e.getMessage() + "\n\n");
			}
		}
		if (errs.length() > 0) {		
			throw new PelteRoException(errs.toString());
		}
		
		
	}

	private static class FNF_IncludeAllXmlFiles implements FilenameFilter {
			public boolean accept(File dir, String name) {
					// The match is case-sensitive, so only ".xml" and ".XML" are accepted; a name
					// ending in ".Xml" is skipped.
					return name.endsWith(".xml") || name.endsWith(".XML");
			}
	}
	
	public static void main(String[] args) throws Exception {
		Mobilizer.getInstance().initialize(args, 1L);
		validateAllQueryDefinitions();
	}
}
