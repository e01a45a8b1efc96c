/*
 * A persistent object that links two records by their long ids; its Definition adds the two id
 * columns, both not-null and indexed, and the accessors read and write them by the LHSID and RHSID
 * names.
 */
package com.peltero.repository;

import com.peltero.central.PelteRoException;

public class PKJoinObjectBase extends PKPersistentObjectBase {

	public static class Definition extends PKPersistentObjectBase.Definition {
		public Definition(boolean deleteable) {
			super(deleteable);

			// Each call returns the new field definition, so the not-null and indexed flags can be
			// chained onto it.
			addLongField(LHSID).setNotNull(true).setIndexed(true);
			addLongField(RHSID).setNotNull(true).setIndexed(true);
		}
	}

	public final static String LHSID = "LHSID";
	public final static String RHSID = "RHSID";

	public PKJoinObjectBase(Definition definition) {
		super(definition);
	}

	public void setLhsId(long id) throws PelteRoException {
		setValue(LHSID, id);
	}

	public void setRhsId(long id) throws PelteRoException {
		setValue(RHSID, id);
	}

	public long getLhsId() throws PelteRoException {
		// The stored value is cast to Long and unboxed, so a null value fails here with a
		// NullPointerException.
		return (Long) getValue(LHSID);
	}

	public long getRhsId() throws PelteRoException {
		return (Long) getValue(RHSID);
	}

	/**
	 * Not implemented; does nothing.
	 * @param lhs
	 * @param rhs
	 */
	public static void relate(PKPersistentObjectBase lhs, PKPersistentObjectBase rhs) {
	}
	/** 
	 * Not implemented; does nothing.
	 * @param lhs
	 * @param rhs
	 */
	public static void unrelate(PKPersistentObjectBase lhs, PKPersistentObjectBase rhs) {
	}
}
