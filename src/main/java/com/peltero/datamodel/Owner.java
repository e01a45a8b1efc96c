/*
 * Integer codes for the kinds of owner, plus the two accessors every owner exposes. TYPE_PERSONNEL
 * and TYPE_USER share the value 3, so code cannot tell them apart.
 */
package com.peltero.datamodel;

import com.peltero.central.PelteRoInvalidIdException;

/**
 * Interface that defines all the Methods for Owner.
 */
public interface Owner
{
	public final static int TYPE_POSITION = 2;
	public final static int TYPE_POSITION_JOIN = 5;
	public final static int TYPE_PERSONNEL = 3;
	public final static int TYPE_USER = 3; 
	public final static int TYPE_ALL_OWNER_TYPES = 4;
	public final static int TYPE_INSTITUTION = 1;
	public final static int TYPE_INSTITUTION_JOIN = 6;
	public final static int TYPE_DEPARTMENT = 7;
	public final static int TYPE_DEPARTMENT_JOIN = 8;

	int getOwnerType();
	long getId() throws PelteRoInvalidIdException;
}
