package com.peltero.handheld;

import com.peltero.central.PelteRoCriticalException;
import com.peltero.datamodel.PKList;
import com.peltero.utils.PKUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Lists dotted getter paths over the datamodel classes by reflection, such as "Patient.getX ->
 * type", following getters whose return type is itself in the datamodel package.
 */
public class AllPKObjects {
	
	
	/**
	 * Cached on the first PKList-typed getter and reused after that. Nothing synchronizes the lazy
	 * load.
	 */
	static Class pkListClass;

	//maps a JVM array type descriptor to a readable type name; other names are returned unchanged
	public static String remapArray(String in){
		// Names that are not arrays pass through unchanged. "[I" gives "int[]", but "[L" keeps the
		// whole descriptor, so "[Ljava.lang.String;" becomes "[Ljava.lang.String;[]".
		if(! in.startsWith("[")) return in;
		if(in.startsWith("[B"))
			return "byte[]";
		if(in.startsWith("[C"))
			return "char[]";
		if(in.startsWith("[D"))
			return "double[]";
		if(in.startsWith("[F"))
			return "float[]";
		if(in.startsWith("[I"))
			return "int[]";
		if(in.startsWith("[J"))
			return "long[]";
		if(in.startsWith("[L"))
			return in + "[]";
		if(in.startsWith("[S"))
			return "short[]";
		if(in.startsWith("[Z"))
			return "boolean[]";
		// Nested arrays such as "[[I" match no prefix above and give null, which callers print as
		// "null".
		return null;
	}
	
	//walks all of the objects in the datamodel
	//input: nothing.  output:  an ArrayList of strings that each specify individual names of interesting methods that we care about
	public static ArrayList getSnames() throws PelteRoCriticalException{
		// Each simple name gets the datamodel package prefix. One missing class aborts the whole
		// walk with a critical exception.
		String[] allObjects = getAllObjects();
		String name = null;
		Class cl = null;
		ArrayList s = new ArrayList();
		ArrayList classes = null;
		//iterate through each of them
		for(int i=0; i < allObjects.length; i++){
				//get their class name (to be used by the reflection API)
				name = "com.peltero.datamodel." + allObjects[i];
				//get the class object
				try{
					cl = Class.forName(name);
				}catch(ClassNotFoundException e){ throw new PelteRoCriticalException("Couldn't find class: " + name); }
				// A fresh path per root class, so each root is walked with only itself on the
				// stack.
				classes = new ArrayList();
				classes.add(cl);
				//use the reflexive method to list all of the possible methods for this class
				s.addAll(getMethods(classes, allObjects[i]));
		}
		return s;
	}
	
	/**
	 * classes is the path from the root to the current class, and its last element is the one
	 * inspected. soFar is the dotted prefix written before each method name.
	 */
	public static ArrayList getMethods(ArrayList classes, String soFar) throws PelteRoCriticalException{
		ArrayList names = new ArrayList();
		Class lastClass = (Class)classes.get(classes.size()-1);
		Method[] methods = PKUtils.getMethods(lastClass);
		Class ret = null;
		String thisDeep = null;
		String methodName = null;
		String returnTypeName = null;
		Class[] interfaces = null;
		PKList pklist = null;
		//see if this object is a PKList or not
		//if it is, then we need to add the name of the allowed class
		for(int i=0; i < methods.length; i++){
			methodName = methods[i].getName();
			pklist = null;
			returnTypeName = null;
			// Only getters are followed. getSync* and getClass are left out of the walk.
			if(methodName.startsWith("get") && ! (methodName.startsWith("getSync") || methodName.startsWith("setSync")) && ! methodName.startsWith("getClass")){
				//find the name of the method
				thisDeep = soFar + "." + methodName;
				ret = methods[i].getReturnType();
				returnTypeName = ret.getName();
				
				try{
					// A PKList subclass, but not PKList itself, is instantiated to ask for its
					// element class, and the walk continues into that class. This needs a
					// no-argument constructor, and any failure becomes a critical exception.
					if(returnTypeName.startsWith(Const.PACKAGE_NAME) && PKUtils.isPKList(ret)){
						if(ret != (pkListClass == null ? (pkListClass = loadClass("com.peltero.datamodel.PKList")) : pkListClass)){
							pklist = (PKList)ret.newInstance();
							ret = pklist.getAllowedClass();
						}
						
					}				
				}catch(Exception e){  throw new PelteRoCriticalException("Trouble with PKList [" + thisDeep + "]\n" + ret, e);}
				
				// A list getter replaced by its element class adds no entry of its own; only the
				// paths beneath it are listed.
				if(pklist == null){
					if(methodName.startsWith("get"))
							names.add(thisDeep + " -> " + remapArray(returnTypeName));
					else names.add(thisDeep);				
				}
				
				//check and make sure that the end class is even a datamodel class
				if(ret.getName().startsWith(Const.PACKAGE_NAME) ){
					
					//check and make sure that we haven't already recursed on this class (to avoid an infinite cycle)
					for(int j=0; j < classes.size(); j++){
						// A return type already on the path ends this whole call, so getters of
						// the current class after this one are not listed.
						if(ret.equals((Class)classes.get(j))) return names;
					}
					// The path is copied so that the classes added for this branch stay out of
					// sibling getters' checks.
					ArrayList deeperClasses = new ArrayList();
					deeperClasses.addAll(classes);
					deeperClasses.add(ret);
					names.addAll(getMethods(deeperClasses, thisDeep));
				}
				
			}
			
		}//end a method
		
		return names;
	}
	
	/**
	 * Simple class names under the datamodel package. Every entry must load, or getSnames fails.
	 */
	public static String[] getAllObjects(){
		  String[] all = new String[]{
				  "Account",
				  "AccountPrsnlRelationship",
				  "Alert",
				  "Allergy",
				  "AllergyDefinition",
				  "AllergyField",
				  "AllergyFieldDefinition",
				  "AssociatedPersonnel",
				  "Attention",
				  "BillingArea",
				  "BillingBatch",
				  "BillingBatchSchedule",
				  "BillingRouter",
				  "Charge",
				  "ChargeCommonHeader",
				  "ChargeDiagnosis",
				  "ChargeError",
				  "ChargeHeaderDefinition",
				  "ChargeHeaderValue",
				  "ChargeMacro",
				  "ChargeNomenclature",
				  "ChargeNomenclatureCategory",
				  "ChargeTransaction",
				  "ChargeTransactionChild",
				  "ChargeTransactionHeaderValue",
				  "ClinicalEvent",
				  "ClinicalEventFieldDefinition",
				  "ClinicalSummaryBase",
				  "CodeEdit",
				  "CodeEditAux",
				  "CodeEditMessage",
				  "Comment",
				  "Component",
				  "ComponentDefinition",
				  "ComponentToPanelStatus",
				  "CustomComponentDefinition",
				  "CustomPanelDefinition",
				  "DataSeries",
				  "Department",
				  "DiagnosisNomenclature",
				  "DiagnosisNomenclatureCategory",
				  "DynamicProperty",
				  "ErrorEntry",
				  "Event",
				  "EventSet",
				  "FieldDefinition",
				  "FieldInstance",
				  "Filter",
				  "HHEnumeration",
				  "Hpicker",
				  "HpickerCharge",
				  "HpickerProblem",
				  "IO",
				  "IODefinition",
				  "IOSummariesByDef",
				  "IOSummary",
				  "Icd9Node",
				  "Institution",
				  "Location",
				  "LocationSet",
				  "LogEntry",
				  "Login",
				  "MedOrder",
				  "MedOrderDefinition",
				  "MedOrderFieldDefinition",
				  "Medication",
				  "ModifierNomenclature",
				  "Module",
				  "Nomenclature",
				  "NomenclatureCategory",
				  "Note",
				  "NoteDefinition",
				  "NoteFieldDefinition",
				  "NumericClinicalEvent",
				  "Order",
				  "OrderDefinition",
				  "OrderFieldDefinition",
				  "Owner",
				  "PKAdminObjectStock",
				  "PKClinicalEventDefinition",
				  "PKClinicalEventSetDefinition",
				  "PKFlagged",
				  "PKLong",
				  "PKPersonnel",
				  "PKSyncObject",
				  "PKSyncObjectBase",
				  "Panel",
				  "PanelDefinition",
				  "Patient",
				  "PatientCategory",
				  "PatientData",
				  "PatientMap",
				  "Personnel",
				  "PersonnelRelationship",
				  "PersonnelType",
				  "PlDataFilter",
				  "PlProfile",
				  "PlaceHolderPatient",
				  "Position",
				  "Preference",
				  "Problem",
				  "ProblemRelationship",
				  "ProviderGroup",
				  "PtObject",
				  "Reaction",
				  "ReferenceDataSet",
				  "ReferenceDataValue",
				  "Result",
				  "ResultDefinition",
				  "ResultFieldDefinition",
				  "SastClinicalEvent",
				  "SessionSummary",
				  "SetDefinition",
				  "SetInstance",
				  "SetInstanceObject",
				  "Snapshot",
				  "Sortable",
				  "Status",
				  "StockPhrase",
				  "Submission",
				  "SyncMark",
				  "Token",
				  "User",
				  "Vital",
				  "VitalDefinition",
				  "VitalDefinitionInfo",
				  "VitalDefinitionPref",
				  "VitalSummary",
				  "Vocabulary"
		  };
		  return all;
	  }

	  /**
	   * Turns the checked lookup failure into an error, so it can be used inside an expression.
	   */
	  static Class loadClass(final String className){
		  try { return Class.forName(className);
		 }catch(ClassNotFoundException e){ throw new NoClassDefFoundError(e.getMessage()); }
	  }
	}
