package com.peltero.repositoryobjects;

/*
 * This table represents all the ProviderGroup ids that are in the data filter disallowed list.
 */
public class PPlDataFilterDisallowedProviderGroup extends PKPersistentObject {
	private static Definition definition = new Definition();

	static {
		// Only the table name is set. No columns or links are added here.
		definition.setName("disallowedprovgroups");
	}

	public PPlDataFilterDisallowedProviderGroup() {
		super(definition);
	}
}
