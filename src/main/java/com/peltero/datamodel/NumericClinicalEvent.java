package com.peltero.datamodel;

/**
 * Concrete ClinicalEvent that has some convenience methods for handling
 * values that will be doubles (Measurements and VitalSigns will commonly have 
 * numeric values).  getNumericValue doesn't do any numeric type checking, just converts the
 * stored string value to a double.
 */
public class NumericClinicalEvent extends ClinicalEvent{
	
	
	public double getNumericValue(){
		//can only convert if there is a value string
		if ((super.getValue() == null) || (super.getValue().length() == 0)) value = "0.0";
		// A null or empty value is overwritten with "0.0" before parsing, so it reads as 0.0;
		// non-numeric text throws NumberFormatException.
		return Double.parseDouble(super.getValue());
	}
}
