/*
 * Defines the "datafilterprovgroup" table, which adds no columns and only links SYNCPARENTID to a
 * PPlDataFilter row's sync id, as the criteria table does.
 */
package com.peltero.repositoryobjects;

import com.peltero.repository.PKFieldDefinition;

public class PPlDataFilterProviderGroup extends PKPersistentObject {
	private static Definition definition = new Definition();

	static {
		definition.setName("datafilterprovgroup");
		PPlDataFilter o = new PPlDataFilter();
		PKFieldDefinition f = o.getField("SYNCPARENTID");
		f.setForeignKey(o, definition, o.getSyncIdField(), true);
	}

	public PPlDataFilterProviderGroup() {
		super(definition);
	}
}
