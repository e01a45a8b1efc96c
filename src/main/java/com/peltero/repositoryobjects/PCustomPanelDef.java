package com.peltero.repositoryobjects;

import java.sql.Types;

import com.peltero.repository.PKFieldDefinition;

/**
 * Custom panel definition owned by an institution; PCustomComponentDef points its SYNCPARENTID at
 * this type's sync id.
 */
public class PCustomPanelDef extends PKPersistentObject {

	// field names
	public final static String INSTITUTIONID = "INSTITUTIONID"; // the client under which this definition is created.
	public final static String PANELDEFINITIONID = "PANELDEFINITIONID"; // site generated id.
	public final static String PKNAME = "PKNAME"; // PK generated name.
	public final static String PANELDEFINITIONABBREVNAME = "PANELDEFINITIONABBREVNAME"; // User defined abbreviated name.
	public final static String PANELDEFINITIONNAME = "PANELDEFINITIONNAME"; // User defined name.
	
	// repository definition parameters
	private static Definition definition = new Definition();
	
	static {
		definition.setName("custompaneldef"); //$NON-NLS-1$
		PKFieldDefinition field = new PKFieldDefinition(INSTITUTIONID);
		field.setType(Types.INTEGER);
		field.setIdField(true);
		PKFieldDefinition fieldcfi = new PKFieldDefinition(PANELDEFINITIONID);
		fieldcfi.setType(Types.INTEGER);		
		
		PKFieldDefinition pfield = new PKFieldDefinition(PKNAME);
		pfield.setType(Types.VARCHAR);
		pfield.setSize(128);

		PKFieldDefinition dField = new PKFieldDefinition(PANELDEFINITIONNAME);
		dField.setType(Types.VARCHAR);
		dField.setSize(128);

		PKFieldDefinition cFild = new PKFieldDefinition(PANELDEFINITIONABBREVNAME);
		cFild.setType(Types.VARCHAR);
		cFild.setSize(128);
		
		definition.addField(field);
		definition.addField(fieldcfi);
		definition.addField(pfield);
		definition.addField(dField);
		definition.addField(cFild);

		// Establish relationship between this and institution
		PInstitution i = new PInstitution();
		// As in PCustomComponentDef, INSTITUTIONID is an id field that also references the
		// institution's sync id.
		field.setForeignKey(i, definition, i.getSyncIdField(), true);
	}
	
	/** Public constructor. */
	public PCustomPanelDef() {
		// All instances share the static definition, so building one only to reach getSyncIdField
		// adds no new schema.
		super(definition);
	}
}
