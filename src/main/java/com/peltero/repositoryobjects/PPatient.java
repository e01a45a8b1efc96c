/*
 * Defines the patient table, adding an account id, a hidden flag, a category id and a placeholder
 * flag to what the definition already holds. It also adds an index on SYNCUSERID and SYNCDELETED.
 */
package com.peltero.repositoryobjects;

import com.peltero.repository.PKFieldDefinition;

import java.sql.Types;

public class PPatient extends PKPersistentPersonalObject {
	private static Definition definition = new Definition();

	public static final String CURRENTACCOUNTID = "CURRENTACCOUNTID";
	public static final String HIDDEN = "HIDDEN";
	public static final String CATEGORYID = "CATEGORYID";
	public static final String PLACEHOLDER = "PLACEHOLDER";
	
	static {
		definition.setName("patient");

		PKFieldDefinition fld;


		
		fld = new PKFieldDefinition(CURRENTACCOUNTID);
		fld.setType(Types.INTEGER);
		definition.addField(fld);

		fld = new PKFieldDefinition(HIDDEN);
		fld.setType(Types.BIT);
		definition.addField(fld);

		definition.addLongField(CATEGORYID);
		definition.addBooleanField(PLACEHOLDER);
		// The index covers SYNCUSERID followed by SYNCDELETED; both are looked up by name rather
		// than added here.
		definition.addIndex("userid_del",
						    new PKFieldDefinition[] {	definition.getField("SYNCUSERID"),
								definition.getField("SYNCDELETED")});
	}

	public PPatient() {
		super(definition);
	}
}
