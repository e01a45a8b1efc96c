/*
 * Declares the deptpkpersonnel join table with no added columns; its definition field is public,
 * so other code can reach the shared setup.
 */
package com.peltero.repositoryobjects;

public class PJDepartmentPKPersonnel extends PKPersistentJoinObject  {

	public static PKPersistentJoinObject.Definition definition = 
			new PKPersistentJoinObject.Definition();

	static {
		definition.setName("deptpkpersonnel");
	}

	public PJDepartmentPKPersonnel() {
		super(definition);
	}
}
