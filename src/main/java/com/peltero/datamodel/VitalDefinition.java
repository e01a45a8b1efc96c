/*
 * Clinical event definition whose only addition is a toString that puts its own label in front of
 * the parent's text.
 */
package com.peltero.datamodel;

public class VitalDefinition extends PKClinicalEventDefinition
{

	public VitalDefinition()
	{
	}

	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		buf.append("VitalDefinition with: ");
		buf.append(super.toString());
		return buf.toString();
	}

}
