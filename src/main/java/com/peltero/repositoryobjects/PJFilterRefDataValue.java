package com.peltero.repositoryobjects;

import com.peltero.repository.PKFieldDefinition;

/**
 * This join object describes the relationship between a filter and the reference data
 * values that are banned from viewing certain result data.  
 */
public class PJFilterRefDataValue extends PKPersistentObject {

	private static PKPersistentObject.Definition definition = new PKPersistentObject.Definition();

	static
	{
		definition.setName("filterrefdatavalue");
		
		// A PFilter is built only to get its sync id field for the foreign key.
		PFilter f = new PFilter();
		PKFieldDefinition parent = definition.getField(SYNCPARENTID);
		// SYNCPARENTID refers to the filter row's sync id.
		parent.setForeignKey(f,definition,f.getSyncIdField(),true);
	}

	public PJFilterRefDataValue() {
		super(definition);
	}
}
