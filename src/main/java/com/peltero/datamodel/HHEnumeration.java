/*
 * A synced object carrying one string value with a plain getter and setter; the value starts as
 * null.
 */
package com.peltero.datamodel;

public class HHEnumeration extends PKSyncObject {
	
	String value;
	
//	 properties ------------------------------------------------------------------------------------------------------
	public void setValue(String value)
	{
		this.value = value;
	}
	
	public String getValue()
	{
		return value;
	}


}
