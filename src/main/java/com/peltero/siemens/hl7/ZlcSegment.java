/*
 * Segment type fixed to the ZLC segment name, with no fields of its own.
 */
package com.peltero.siemens.hl7;

import com.peltero.central.PelteRoIllegalArgumentException;

public class ZlcSegment extends Segment {
	public static final String ZLC="ZLC";
	
	public ZlcSegment()
	throws PelteRoIllegalArgumentException
	{
		super(ZLC);
	}
}
