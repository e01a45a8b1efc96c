/*
 * Describes a stored pairing of a component status with a panel status, each held both as an
 * integer id and as a name of up to 128 characters, plus an integer MAPID. A static block builds
 * the field layout once on a shared Definition, and the constructor hands that same Definition to
 * every instance.
 */
package com.peltero.repositoryobjects;

import java.sql.Types;

import com.peltero.repository.PKFieldDefinition;

public class PComponentPanelStatusMap extends PKPersistentObject {

	// field names
	public final static String COMPONENTSTATUSID = "COMPONENTSTATUSID";
	public final static String PANELSTATUSID = "PANELSTATUSID";
	public final static String COMPONENTSTATUSNAME = "COMPONENTSTATUSNAME";
	public final static String PANELSTATUSNAME = "PANELSTATUSNAME";
	public final static String MAPID = "MAPID";
		
	// repository definition parameters
	private static Definition definition = new Definition();
	
	static {
		definition.setName("componentpanelstatusmap"); //$NON-NLS-1$

		PKFieldDefinition field = new PKFieldDefinition(COMPONENTSTATUSID);
		field.setType(Types.INTEGER);
		PKFieldDefinition pfield = new PKFieldDefinition(PANELSTATUSID);
		pfield.setType(Types.INTEGER);
		PKFieldDefinition cfield = new PKFieldDefinition(COMPONENTSTATUSNAME);
		cfield.setType(Types.VARCHAR);
		cfield.setSize(128);
		PKFieldDefinition sfield = new PKFieldDefinition(PANELSTATUSNAME);
		sfield.setType(Types.VARCHAR);
		sfield.setSize(128);
		
		PKFieldDefinition mapField = new PKFieldDefinition(MAPID);
		mapField.setType(Types.INTEGER);
		// MAPID is the only one of the five fields given setOnlyRepository(true); the other four
		// keep that setting at whatever default PKFieldDefinition has.
		mapField.setOnlyRepository(true);

		// A PKFieldDefinition built above has no effect until it is added here, so a new field
		// needs both its setup and an addField call.
		definition.addField(field);
		definition.addField(pfield);
		definition.addField(cfield);
		definition.addField(sfield);
		definition.addField(mapField);
	}
	
	/** Public constructor. */
	public PComponentPanelStatusMap() {
		super(definition);
	}

}
