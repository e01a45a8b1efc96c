/*
 * Names the backofficeadmin join table and adds no columns, so each row has only the fields the
 * join-object definition supplies.
 */
package com.peltero.repositoryobjects;

public class PJBackOfficeAdmin extends PKPersistentJoinObject {
	private static PKPersistentJoinObject.Definition definition = new PKPersistentJoinObject.Definition();
	
	static {
		definition.setName("backofficeadmin");
	}
	
	public PJBackOfficeAdmin() {
		super(definition);
	}
}
