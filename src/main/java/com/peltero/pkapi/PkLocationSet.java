/*
 * A reference-data set whose locations are read and replaced as a whole through a raw Collection.
 */
package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

import java.util.Collection;

public interface PkLocationSet extends PkReferenceDataSet{
	public Collection getLocationList() throws PelteRoException;
	public void setLocationList(Collection locationList) throws PelteRoException;
}
