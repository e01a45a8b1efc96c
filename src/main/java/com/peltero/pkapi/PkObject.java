/*
 * The base for many types in this package: a settable long id plus read-only changed and deleted
 * flags, while also extending PkPrintable.
 */
package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

public interface PkObject extends PkPrintable {
	public boolean getChanged() throws PelteRoException;
	public boolean getDeleted() throws PelteRoException;
	public long getId() throws PelteRoException;
	public void setId(long id) throws PelteRoException;
}
