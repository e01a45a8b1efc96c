/*
 * Supplies the sync mark repository object class as the sole table definition for the base table
 * set.
 */
package com.peltero.repositorytesters;

/**
 * Table creator for local tests of Repository.
 */
public class SyncMarkTableDefs extends TableSet {
	private static Class syncMarkClass = classForName("com.peltero.repositoryobjects.PSyncMark");
	public static Class[] classes = {
		syncMarkClass,
	};

	public SyncMarkTableDefs() {
		super(classes);
	}

	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch(ClassNotFoundException e) {
			// A missing class surfaces as an error while the static fields initialize.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
