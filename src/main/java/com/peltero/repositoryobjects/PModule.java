/*
 * Defines the module table, which holds a module's executable as a blob along with its name,
 * version, type, flags, description, client type and site. All setup happens once in the static
 * block. Rows are unique by their sync fields, client type and site. The row's sync id is tied by
 * a foreign key to the module inventory.
 */
package com.peltero.repositoryobjects;

import com.peltero.repository.PKFieldDefinition;

import java.sql.Types;

/**
 * Persistent Mobilizer Module object.
 */

public class PModule extends PKPersistentObject {

	private static Definition definition = new Definition();

	public static final String NAME = "NAME";
	public static final String VERSION = "VERSION";
	public static final String EXECUTABLE = "EXECUTABLE";
	public static final String CANBEINACTIVATED = "CANBEINACTIVATED";
	public static final String TYPE = "TYPE";
	public static final String DESCRIPTION = "DESCRIPTION";
	public static final String CLIENTTYPE = "CLIENTTYPE";
	public static final String MODULEID = "MODULEID";
	public static final String FLAGS = "FLAGS";
    public static final String SITE = "SITE";

	static {
		definition.setName("module");

		PKFieldDefinition fld;


		fld = new PKFieldDefinition(NAME);
		fld.setType(Types.VARCHAR);
		fld.setSize(255);
		fld.setIdField(true);
		definition.addField(fld);

		fld = new PKFieldDefinition(VERSION);
		fld.setType(Types.VARCHAR);
		fld.setSize(255);
		fld.setIdField(true);
		definition.addField(fld);

		fld = new PKFieldDefinition(CANBEINACTIVATED);
		fld.setType(Types.BIT);
		fld.setIdField(true);
		definition.addField(fld);


		fld = new PKFieldDefinition(TYPE);
		fld.setType(Types.SMALLINT);
		fld.setIdField(true);
		definition.addField(fld);
		
		fld = new PKFieldDefinition(FLAGS);
		fld.setType(Types.SMALLINT);
		fld.setIdField(true);
		definition.addField(fld);

		// Executable and site are the only fields in this block not flagged as id fields.
		fld = new PKFieldDefinition(EXECUTABLE);
		fld.setType(Types.BLOB);
		definition.addField(fld);

		fld = new PKFieldDefinition(DESCRIPTION);
		fld.setType(Types.VARCHAR);
		fld.setSize(255);		
		fld.setIdField(true);
		definition.addField(fld);

		fld = new PKFieldDefinition(CLIENTTYPE);
		fld.setType(Types.VARCHAR);
		fld.setSize(255);
		fld.setIdField(true);
		definition.addField(fld);

        // Site is indexed here but, unlike in the config table, it is not marked optional.
        fld = new PKFieldDefinition(SITE);
        fld.setType(Types.VARCHAR);
        fld.setSize(255);
        fld.setIndexed(true);
        definition.addField(fld);

        definition.clearUniqueConstraints();

        // The SYNC fields are looked up by name rather than added here, so they must already exist
        // in the definition when this runs.
        definition.addUniqueConstraint(
            definition.getField("SYNCID"),
            definition.getField("SYNCROOTID"),
            definition.getField("SYNCPARENTID"),
            definition.getField("SYNCDELETED"),
            definition.getField(CLIENTTYPE),
            definition.getField(SITE));

		// Constructing the inventory object first runs that class's own static setup, so its sync
		// id field is ready to serve as the target of this key.
		PModuleInventory mi = new PModuleInventory();
		definition.getField("SYNCID").setForeignKey(mi, definition, mi.getSyncIdField(), false);
	}

	/**
	 * Default constructor.
	 */
	public PModule() {
		super(definition);
	}
}
