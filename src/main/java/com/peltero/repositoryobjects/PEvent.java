/*
 * Defines the event record. It holds patient, type, user, module and log ids, a description,
 * label, user name and full name of up to 255 characters each, a message of up to 2000, a
 * timestamp, and the site. The static block builds the shared Definition once. It links USERID and
 * MODULEID to the sync ids of personnel and module inventory records and LOGID to the log record's
 * LOGID field. It then replaces the inherited unique constraints with one over the sync fields
 * plus SITE.
 */
package com.peltero.repositoryobjects;

import java.sql.Types;

import com.peltero.repository.PKFieldDefinition;
import com.peltero.utils.Configuration;

public class PEvent extends PKPersistentPersonalObject {

	// field names
	public static final String TIME = "TIME";
	public static final String PATIENTID = "PATIENTID";
	public static final String DESCRIPTION = "DESCRIPTION";
	public static final String LABEL = "LABEL";
	public static final String USERID = "USERID";
	public static final String MODULEID = "MODULEID";
	public static final String LOGID = "LOGID";
	public static final String USERNAME = "USERNAME";
	public static final String TYPEID = "TYPEID";
	public static final String MESSAGE = "MESSAGE";
	public static final String USERFULLNAME = "USERFULLNAME";
	public static final String SITE = "SITE";

	// repository definition parameters
	private static Definition definition = new Definition();

	static {

		definition.setName("event"); //$NON-NLS-1$

		PKFieldDefinition patid = new PKFieldDefinition(PATIENTID);
		patid.setType(Types.INTEGER);
		patid.setIdField(true);

		PKFieldDefinition typeid = new PKFieldDefinition(TYPEID);
		// TYPEID is an integer like the other ids, but it is not flagged with setIdField and gets
		// no foreign key.
		typeid.setType(Types.INTEGER);

		PKFieldDefinition userid = new PKFieldDefinition(USERID);
		userid.setType(Types.INTEGER);
		userid.setIdField(true);

		PKFieldDefinition modid = new PKFieldDefinition(MODULEID);
		modid.setType(Types.INTEGER);
		modid.setIdField(true);

		PKFieldDefinition logid = new PKFieldDefinition(LOGID);
		logid.setType(Types.INTEGER);
		logid.setIndexed(true);
		logid.setIdField(true);

		PKFieldDefinition desc = new PKFieldDefinition(DESCRIPTION);
		desc.setType(Types.VARCHAR);
		desc.setSize(255);

		PKFieldDefinition label = new PKFieldDefinition(LABEL);
		label.setType(Types.VARCHAR);
		label.setSize(255);

		PKFieldDefinition usern = new PKFieldDefinition(USERNAME);
		usern.setType(Types.VARCHAR);
		usern.setSize(255);

		PKFieldDefinition msg = new PKFieldDefinition(MESSAGE);
		msg.setType(Types.VARCHAR);
		msg.setSize(2000);

		PKFieldDefinition userfullname = new PKFieldDefinition(USERFULLNAME);
		userfullname.setType(Types.VARCHAR);
		userfullname.setSize(255);

		PKFieldDefinition timeField = new PKFieldDefinition(TIME);
		timeField.setType(Types.TIMESTAMP);

		PKFieldDefinition site = new PKFieldDefinition(SITE);
		site.setType(Types.VARCHAR);
		site.setSize(255);
		site.setIndexed(true);
		// The SITE field's writability is read from Configuration.DatabasePopulateSite once, at
		// class initialisation, as in the error record.
		site.setWriteable(Configuration.DatabasePopulateSite.getValue());

		definition.addField(patid);
		definition.addField(typeid);
		definition.addField(userid);
		definition.addField(modid);
		definition.addField(logid);
		definition.addField(desc);
		definition.addField(label);
		definition.addField(usern);
		definition.addField(msg);
		definition.addField(userfullname);
		definition.addField(timeField);
		definition.addField(site);

		PPKPersonnel p = new PPKPersonnel();
		userid.setForeignKey(p, definition, p.getSyncIdField(), true);

		PModuleInventory m = new PModuleInventory();
		// The module link passes false as the last argument, while the user and log links pass
		// true.
		modid.setForeignKey(m, definition, m.getSyncIdField(), false);

		PLog l = new PLog();
		// LOGID points at PLog's own LOGID field, not at its sync id field.
		logid.setForeignKey(l, definition, l.getDefinition()
				.getField(LOGID), true);
		// unique over all sync fields plus the site
		definition.clearUniqueConstraints();
		// Clearing first leaves this as the only unique constraint, so sync values may repeat only
		// across different sites.
		definition.addUniqueConstraint(definition.getField(SYNCID), definition
				.getField(SYNCROOTID),
				definition.getField(SYNCPARENTID), definition
						.getField(SYNCDELETED), definition.getField(SITE));
	}

	/** Public constructor. */
	public PEvent() {
		super(definition);
	}

}
