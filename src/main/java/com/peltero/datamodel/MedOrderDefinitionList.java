/*
 * Definition list for med orders: it hands the superclass the MedOrderDefinition and
 * MedOrderFieldDefinition classes, each loaded by name on first construction and cached in a
 * static field.
 */
package com.peltero.datamodel;

public class MedOrderDefinitionList extends SetDefinitionList {

	static Class medOrderDefinitionClass;
	static Class medOrderFieldDefinitionClass;

	public MedOrderDefinitionList() {
		super(medOrderDefinitionClass==null?(medOrderDefinitionClass=loadClass("com.peltero.datamodel.MedOrderDefinition")):medOrderDefinitionClass, 
				medOrderFieldDefinitionClass==null?(medOrderFieldDefinitionClass=loadClass("com.peltero.datamodel.MedOrderFieldDefinition")):medOrderFieldDefinitionClass);
	}

	/**
	 * Turns a missing class into the unchecked NoClassDefFoundError, so it can be called inside
	 * the constructor's super arguments.
	 */
	static Class loadClass(String className){
		try{
			return Class.forName(className);
		}catch(ClassNotFoundException e){
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
