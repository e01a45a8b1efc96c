package com.peltero.repository;

/**
 * Throw this exception when there is an error operating on the Sync Version field.
 * 
*/
public class PKSyncVersionRepositoryException extends PKRepositoryException {

	/**
	 * Same constructors as the parent; this type only lets callers tell sync version errors apart.
	 */
	public PKSyncVersionRepositoryException(String s) {
		super(s);
	}

	public PKSyncVersionRepositoryException(String s, Exception e) {
		super(s, e);
	}

}
