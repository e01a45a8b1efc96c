/*
 * Holds only a module id; it does not extend Application.
 */
package com.peltero.apps;

public class PatientInfo {
	public static final long MODULE_ID = 1886078029L;
}
