/*
 * Describes the idspace table, which holds a NAME of up to 900 characters marked unique, a long
 * NEXTID and a boolean ISNEVEREXPIRED; every instance is built on the one static definition.
 */
package com.peltero.repositoryobjects;

import com.peltero.repository.PKFieldDefinition;
import com.peltero.repository.PKPersistentObjectBase;

public class PIdSpace extends PKPersistentObjectBase {
	private static PKPersistentObjectBase.Definition definition = new PKPersistentObjectBase.Definition(false);

	public static final String NAME = "NAME";
	public static final String NEXTID = "NEXTID";
	public static final String ISNEVEREXPIRED = "ISNEVEREXPIRED";
	
	static {
		definition.setName("idspace");

		PKFieldDefinition fielddef = definition.addStringField(NAME, 900);
		fielddef.setUnique(true);

		definition.addLongField(NEXTID);
		
		definition.addBooleanField(ISNEVEREXPIRED);
	}

	public PIdSpace() {
		super(definition);
	}
}
