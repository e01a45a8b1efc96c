/*
 * Empty class: its one constructor only calls the superclass constructor.
 */
package com.peltero.repositorytesters;

public class PatientTester {

	public PatientTester() {
		super();
	}

}
