/*
 * Declares the hpicker table schema for an admin-owned persistent object. The static block fills
 * one shared definition when the class loads, and every PHpicker instance is built on it. Rows
 * carry a description of up to 1024 characters, several long columns including an indexed
 * PARENTID, and a required integer KIND.
 */
package com.peltero.repositoryobjects;

import com.peltero.repository.PKFieldDefinition;

/** 
 * This object defines the hpicker table.
 */
public class PHpicker extends PKPersistentAdminObject {
	public static final String DESCRIPTION = "DESCRIPTION";
	public static final String TYPE = "TYPE";
	public static final String REFERENCE = "REFERENCE";
	public static final String PARENTID = "PARENTID";
	public static final String ISBRANCH = "ISBRANCH";
	public static final String KIND = "KIND";
	public static final String PICKER = "PICKER";

	public static PKPersistentAdminObject.Definition definition = new PKPersistentAdminObject.Definition();
	static 
	{
		definition.setName("hpicker");
		definition.addStringField(DESCRIPTION, 1024);
	    definition.addLongField(TYPE);
	    definition.addLongField(REFERENCE);
	    PKFieldDefinition parentid = definition.addLongField(PARENTID);
	    parentid.setIndexed(true);
	    definition.addLongField(ISBRANCH);
	    definition.addLongField(PICKER);
	    
	    PKFieldDefinition kind = definition.addIntegerField(KIND);
	    kind.setNotNull(true);
	    definition.initializeUniqueConstraints(kind);
	    
	    // DEPARTMENTID, SYNCUSERID and OWNERTYPE are not added in this block, so these indexes
	    // depend on the admin definition already holding fields with those names.
	    definition.addIndex("dept_kind", new PKFieldDefinition[] {
	    		definition.getField("DEPARTMENTID"), 
	    		definition.getField(KIND)});
	    
	    definition.addIndex("userid_kind_owner", new PKFieldDefinition[] {
	    		definition.getField("SYNCUSERID"),
	    		definition.getField(KIND),
	    		definition.getField("OWNERTYPE")});
	}
    
	public PHpicker() {
		super(definition);
	}
}
