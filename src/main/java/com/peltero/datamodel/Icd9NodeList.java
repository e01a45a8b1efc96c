/*
 * A PKSortedArrayList for Icd9Node elements; the element class is loaded by name once and cached
 * in a static field that all instances share.
 */
package com.peltero.datamodel;

public class Icd9NodeList extends PKSortedArrayList {
	
	static Class icd9NodeClass = null;

	public Icd9NodeList() {
		super(icd9NodeClass!=null ? icd9NodeClass
				: (icd9NodeClass=loadClass("com.peltero.datamodel.Icd9Node")));
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// Turns a missing class into NoClassDefFoundError, an unchecked Error, so the
			// constructor needs no throws clause.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	
}
