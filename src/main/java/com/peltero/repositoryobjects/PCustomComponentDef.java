package com.peltero.repositoryobjects;

import java.sql.Types;

import com.peltero.repository.PKFieldDefinition;

/**
 * Custom component definition owned by an institution, whose sync parent is a custom panel
 * definition.
 */
public class PCustomComponentDef extends PKPersistentObject {

	// field names
	public final static String INSTITUTIONID = "INSTITUTIONID"; // the client under which this definition is created.
	public final static String COMPONENTDEFINITIONID = "COMPONENTDEFINITIONID"; // site generated id.
	public final static String PKNAME = "PKNAME"; // PK generated name.
	public final static String PKORDER = "PKORDER"; // the order of the field in the panel
	public final static String COMPONENTDEFINITIONNAME = "COMPONENTDEFINITIONNAME"; // User defined name.
	public final static String COMPONENTDEFINITIONABBREVNAME = "COMPONENTDEFINITIONABBREVNAME"; // User defined abbreviated name.
	
	// repository definition parameters
	private static Definition definition = new Definition();
	
	static {
		definition.setName("customcompdef"); //$NON-NLS-1$
		PKFieldDefinition field = new PKFieldDefinition(INSTITUTIONID);
		field.setType(Types.INTEGER);
		field.setIdField(true);
		PKFieldDefinition fieldcfi = new PKFieldDefinition(COMPONENTDEFINITIONID);
		fieldcfi.setType(Types.INTEGER);		
		
		PKFieldDefinition pfield = new PKFieldDefinition(PKNAME);
		pfield.setType(Types.VARCHAR);
		pfield.setSize(128);

		PKFieldDefinition dField = new PKFieldDefinition(COMPONENTDEFINITIONABBREVNAME);
		dField.setType(Types.VARCHAR);
		dField.setSize(128);

		PKFieldDefinition cfield = new PKFieldDefinition(COMPONENTDEFINITIONNAME);
		cfield.setType(Types.VARCHAR);
		cfield.setSize(128);

		PKFieldDefinition positionField = new PKFieldDefinition(PKORDER);
		// SMALLINT, so the order value must stay within -32768 to 32767.
		positionField.setType(java.sql.Types.SMALLINT);		

		definition.addField(field);
		definition.addField(fieldcfi);
		definition.addField(pfield);
		definition.addField(positionField);
		definition.addField(dField);
		definition.addField(cfield);
		
		// Creating a PCustomPanelDef here makes its class initialise first, so its definition is
		// complete before its sync id field is used as the target.
		PCustomPanelDef cpd = new PCustomPanelDef();
		// SYNCPARENTID is not added in this block, so it must already be in the definition when
		// this runs.
		PKFieldDefinition spField = definition.getField(SYNCPARENTID);
		spField.setForeignKey(cpd, definition, cpd.getSyncIdField(), true);
		
		// Establish relationship between this and institution
		PInstitution i = new PInstitution();
		// INSTITUTIONID is both an id field and a foreign key to the institution's sync id.
		field.setForeignKey(i, definition, i.getSyncIdField(), true);
			
	}
	
	/** Public constructor. */
	public PCustomComponentDef() {
		super(definition);
	}

}
