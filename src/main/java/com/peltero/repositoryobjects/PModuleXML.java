/*
 * Stores a module's table schema as XML text, keyed by name, version, module id and client type.
 * The XML constructor parses the text once to fill in the name and version, and it keeps the raw
 * text as the body. Every accessor turns a repository error into an unchecked
 * IllegalArgumentException, so callers need no throws clause.
 */
package com.peltero.repositoryobjects;

import com.peltero.central.PelteRoException;
import com.peltero.handheld.HHTableDefinition;
import com.peltero.repository.PKDefinition;
import com.peltero.repository.PKFieldDefinition;
import com.peltero.repository.PKPersistentObjectBase;
import com.peltero.repository.PKRepositoryException;

import java.sql.Types;

/**
 * XML representation of the module schema.
 */
public class PModuleXML extends PKPersistentObjectBase {
	private static Definition definition = new Definition(true);

	public static final String NAME = "NAME";
	public static final String VERSIONSTRING = "VERSIONSTRING";
	public static final String BODY = "BODY";
	public static final String MODULEID = "MODULEID";
	public static final String CLIENTTYPE = "CLIENTTYPE";

	static {
		definition.setName("modulexml");

		PKFieldDefinition fld;

		fld = new PKFieldDefinition(NAME);
		fld.setType(Types.VARCHAR);
		fld.setSize(255);
		fld.setIdField(true);
		definition.addField(fld);
		
		fld = new PKFieldDefinition(VERSIONSTRING);
		fld.setType(Types.VARCHAR);
		fld.setSize(255);
		fld.setIdField(true);
		definition.addField(fld);

		fld = new PKFieldDefinition(BODY);
		fld.setType(Types.VARCHAR);
		// The body column holds up to 4000 characters of XML.
		fld.setSize(4000);
		definition.addField(fld);

		fld = new PKFieldDefinition(MODULEID);
		fld.setType(Types.INTEGER);
		fld.setIdField(true);
		fld.setIndexed(true);
		definition.addField(fld);
		// Kept because fld is reused below, and the foreign key is attached only after the client
		// type field exists.
		PKFieldDefinition moduleIdFld = fld;

		fld = new PKFieldDefinition(CLIENTTYPE);
		fld.setType(Types.VARCHAR);
		fld.setSize(255);
		fld.setIdField(true);
		definition.addField(fld);
		
		// MODULEID references the module, matched on client type as well.
		PModule m = new PModule();
		PKDefinition.ForeignKey fk = moduleIdFld.setForeignKey(m, definition, m.getSyncIdField(), true);
		// fld still refers to the CLIENTTYPE field built just above, so this line must stay after
		// that block and before fld is reassigned.
		fk.addAdditionalField(m.getDefinition().getField(CLIENTTYPE), fld);
	}

	
	/** 
	 * Default constructor.
	 */
	public PModuleXML() {
		super(definition);
	}

	/**
	 * Useful constructor for populating schema from XML string.
	 * Name and version are taken from the parsed table definition.
	 */
	public PModuleXML(String xml) {
		super(definition);
		try {
			HHTableDefinition tableDef = HHTableDefinition.makeHHTableDefinitionFromXMLString(xml);
			// The name comes from the store id of the parsed table id, and the version comes from
			// the table definition; module id and client type are left unset.
			setName(tableDef.getTableId().getStoreId());
			setVersionString(tableDef.getVersion());
			// The unparsed XML string itself is kept as the body.
			setBody(xml);
		} catch (PelteRoException e) {
			// A parsing failure arrives as a PelteRoException and is rethrown as an
			// IllegalArgumentException that carries the full XML and the error text.
			throw new IllegalArgumentException("Trouble parsing XML: " + xml + "\n " + e);
		}
	}
	
	public String getName() {
		try {
			return (String)getValue(NAME);
		} catch (PKRepositoryException e) {
			throw new IllegalArgumentException(e.toString());
		}
	}

	public void setName(String n) {
		try {		
			setValue(NAME, n);
		} catch (PKRepositoryException e) {
			throw new IllegalArgumentException(e.toString());
		}	
	}
	public long getModuleId() {
		try {
			// The stored value is cast to Long and unboxed to the long return type.
			return (Long)getValue(MODULEID);
		} catch (PKRepositoryException e) {
			throw new IllegalArgumentException(e.toString());
		}
	}

	public void setModuleId(long id) {
		try {		
			setValue(MODULEID, new Long(id));
		} catch (PKRepositoryException e) {
			throw new IllegalArgumentException(e.toString());
		}

	}
	
	public String getVersionString() {
		try {
			return (String)getValue(VERSIONSTRING);
		} catch (PKRepositoryException e) {
			throw new IllegalArgumentException(e.toString());
		}
	}

	public void setVersionString(String n) {
		try {		
			setValue(VERSIONSTRING, n);
		} catch (PKRepositoryException e) {
			throw new IllegalArgumentException(e.toString());
		}
		
	}
	
	public String getBody() {
		try {
			return (String)getValue(BODY);
		} catch (PKRepositoryException e) {
			throw new IllegalArgumentException(e.toString());
		}
	}

	public void setBody(String n) {
		try {		
			setValue(BODY, n);
		} catch (PKRepositoryException e) {
			throw new IllegalArgumentException(e.toString());
		}
	}

	
	public String getClientType() {
		try {
			return (String)getValue(CLIENTTYPE);
		} catch (PKRepositoryException e) {
			throw new IllegalArgumentException(e.toString());
		}
	}

	public void setClientType(String n) {
		try {		
			setValue(CLIENTTYPE, n);
		} catch (PKRepositoryException e) {
			throw new IllegalArgumentException(e.toString());
		}
		
	}
}
