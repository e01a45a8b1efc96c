package com.peltero.datamodel;

/*
 *
 * This class defines an intake/output object
 *
 */
		
public class IO extends NumericClinicalEvent
{

	/**
	 * Adds nothing to NumericClinicalEvent. The class alone marks the event as intake/output.
	 */
	public IO() {
		super();
	}
}
