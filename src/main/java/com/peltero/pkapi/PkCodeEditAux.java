/*
 * Declares an auxiliary list of long items with an int kind. Items can be read as an array, an
 * Iterator or a size, and written as an array or as a string through setItems, which has no string
 * getter.
 */
package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

import java.util.Iterator;

/**
 * Represents an auxiliary item list used by code edits
 *
 */

public interface PkCodeEditAux extends PkObject
{
	public int getEditKind() throws PelteRoException;

	public long [] getItemsArray() throws PelteRoException;
	public Iterator getItemsIterator() throws PelteRoException;
	public int getItemsSize() throws PelteRoException;

	public void setEditKind(int value) throws PelteRoException;

	public void setItemsArray(long [] value) throws PelteRoException;
	public void setItems(String value) throws PelteRoException;
}
