/*
 * Describes the mobilizerconfig table of name/value settings and gives typed access to its rows. A
 * static block builds one Definition that every instance shares. The accessors read and write
 * columns through the inherited getValue and setValue. Two static methods report the declared
 * column sizes, so callers can check a length before storing it.
 */
package com.peltero.repositoryobjects;

import com.peltero.central.PelteRoException;
import com.peltero.repository.PKFieldDefinition;

import java.sql.Types;

/**
 * Configuration for access to Mobilizer.
 */
public class PMobilizerConfig extends PKPersistentObject {
	/**
	 * Shared by all instances and read by the static block below, so this declaration must stay
	 * above that block.
	 */
	private static Definition definition = new Definition();

	public static final String KEY = "NAME";
	public static final String VALUE = "VALUE";
	public static final String MOBILIZERID = "MOBILIZERID";
    public static final String SITE = "SITE";

	static {
		definition.setName("mobilizerconfig");

		definition.addStringField(KEY, 256).setNotNull(true);
		definition.addStringField(VALUE, 1024);
		definition.addStringField(MOBILIZERID, 64);
        PKFieldDefinition fld = new PKFieldDefinition(SITE);
        fld.setType(Types.VARCHAR);
        fld.setSize(255);
        fld.setIndexed(true);
        fld.setOptional(true);
        definition.addField(fld);
        // Existing constraints are cleared before the two below are added. A row must then be
        // unique by key per mobilizer id, and separately by its sync fields together with site.
        definition.clearUniqueConstraints();
        definition.addUniqueConstraint(
                definition.getField(KEY), definition.getField(MOBILIZERID));
        definition.addUniqueConstraint(
                definition.getField("SYNCID"),
                definition.getField("SYNCROOTID"),
                definition.getField("SYNCPARENTID"),
                definition.getField("SYNCDELETED"),
                definition.getField(SITE));
	}

	public PMobilizerConfig() {
		super(definition);
	}

	public String getKey() throws PelteRoException {
		return (String) getValue(KEY);
	}
	
	// Max length of key values.
	public static int getMaxKeyLength() throws PelteRoException {
		// Reads the size declared in the static block, so this returns 256; getMaxValueLength
		// returns 1024 the same way.
		return definition.getField(KEY).getSize();
	}

	public void setKey(String key) throws PelteRoException {
		setValue(KEY, key);
	}

	public String getValue() throws PelteRoException {
		return (String) getValue(VALUE);
	}

	public void setValue(String value) throws PelteRoException {
		setValue(VALUE, value);
	}
	
	// Max length of value.
	public static int getMaxValueLength() throws PelteRoException {
		return definition.getField(VALUE).getSize();
	}

	/**
	 * The host is kept in the MOBILIZERID column.
	 */
	public String getHost() throws PelteRoException {
		return (String) getValue(MOBILIZERID);
	}

	public void setHost(String host) throws PelteRoException {
		setValue(MOBILIZERID, host);
	}
}
