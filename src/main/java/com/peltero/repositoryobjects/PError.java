/*
 * Defines the error record: a link to a log entry, the user name, severity, label, a description
 * and two stack texts of up to 4000 characters each, and the site it came from. A static block
 * builds the shared Definition once. It places the table in the general-activity tablespace, links
 * LOGID to the log record, and swaps the inherited unique constraints for one over the sync fields
 * together with SITE. Three getters read severity, label and description back from an instance.
 */
package com.peltero.repositoryobjects;

import java.sql.Types;

import com.peltero.repository.PKDefinition;
import com.peltero.repository.PKFieldDefinition;
import com.peltero.repository.PKRepositoryException;
import com.peltero.utils.Configuration;

public class PError extends PKPersistentObject {

	// field names
	public static final String LOGID = "LOGID";
	public static final String STACK = "STACK";
	public static final String SSTACK = "SSTACK";
	public static final String DESCRIPTION = "DESCRIPTION";
	public static final String LABEL = "LABEL";
	public static final String SEVERITY = "SEVERITY";
	public static final String USERNAME = "USERNAME";
	public static final String SITE = "SITE";

	// repository definition parameters
	private static Definition definition = new Definition();

	static {

		definition.setName("error"); //$NON-NLS-1$

		definition.setTableSpace(PKDefinition.GeneralActivity);

		PKFieldDefinition logidfield = new PKFieldDefinition(LOGID);
		logidfield.setType(Types.INTEGER);
		logidfield.setIndexed(true);
		logidfield.setIdField(true);

		PKFieldDefinition user = new PKFieldDefinition(USERNAME);
		user.setType(Types.VARCHAR);
		user.setSize(255);
		user.setIdField(true);

		PKFieldDefinition sevField = new PKFieldDefinition(SEVERITY);
		sevField.setType(Types.VARCHAR);
		sevField.setSize(30);
		sevField.setIdField(true);

		PKFieldDefinition labelField = new PKFieldDefinition(LABEL);
		labelField.setType(Types.VARCHAR);
		labelField.setSize(255);
		labelField.setIdField(true);

		PKFieldDefinition descField = new PKFieldDefinition(DESCRIPTION);
		descField.setType(Types.VARCHAR);
		descField.setSize(4000);

		PKFieldDefinition stackField = new PKFieldDefinition(STACK);
		stackField.setType(Types.VARCHAR);
		stackField.setSize(4000);

		PKFieldDefinition smallStackField = new PKFieldDefinition(SSTACK);
		smallStackField.setType(Types.VARCHAR);
		smallStackField.setSize(4000);

        PKFieldDefinition site = new PKFieldDefinition(SITE);
        site.setType(Types.VARCHAR);
        site.setSize(255);
        site.setIndexed(true);
        // Whether SITE can be written comes from Configuration.DatabasePopulateSite, which is read
        // once when the class is initialised; a later change to that setting does not reach this
        // definition.
        site.setWriteable(Configuration.DatabasePopulateSite.getValue());

		definition.addField(logidfield);
		definition.addField(user);
		definition.addField(labelField);
		definition.addField(sevField);
		definition.addField(descField);
		definition.addField(stackField);
		definition.addField(smallStackField);
        definition.addField(site);

		// LOGID points at PLog's own LOGID field rather than at the sync id field that
		// getSyncIdField would give.
		PLog l = new PLog();
		logidfield.setForeignKey(l, definition, l.getDefinition().getField(
				LOGID), true);

		// unique over all sync fields plus the site
		definition.clearUniqueConstraints();
		// Clearing first removes any unique constraints the definition already holds, so only this
		// one remains: it spans SYNCID, SYNCROOTID, SYNCPARENTID, SYNCDELETED and SITE. The same
		// sync values may therefore appear again under a different site.
		definition.addUniqueConstraint(definition.getField(SYNCID),
				definition.getField(SYNCROOTID), definition
						.getField(SYNCPARENTID), definition
						.getField(SYNCDELETED), definition.getField(SITE));
		// SYNCCREATEDTIME is an inherited field; the only change made to it here is to mark it
		// indexed.
		definition.getField(SYNCCREATEDTIME).setIndexed(true);
	}

	/** Public constructor. */
	public PError() {
		super(definition);
	}

	/**
	 * Each getter turns a PKRepositoryException into an unchecked IllegalArgumentException whose
	 * message names only the field. A stored value that is not a String fails the cast with a
	 * ClassCastException.
	 */
	public String getSeverity() {
		try {
			return (String) getValue(SEVERITY);
		} catch (PKRepositoryException e) {
			throw new IllegalArgumentException("Trouble retrieving SEVERITY");
		}
	}

	public String getLabel() {
		try {
			return (String) getValue(LABEL);
		} catch (PKRepositoryException e) {
			throw new IllegalArgumentException("Trouble retrieving LABEL");
		}
	}

	public String getDescription() {
		try {
			return (String) getValue(DESCRIPTION);
		} catch (PKRepositoryException e) {
			throw new IllegalArgumentException("Trouble retrieving DESCRIPTION");
		}
	}
}
