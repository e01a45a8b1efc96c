/*
 * A sorted list of CustomComponentDefinition objects, serving as the component list of a
 * CustomPanelDefinition; its element class is loaded by name once and cached.
 */
package com.peltero.datamodel;

import com.peltero.central.PelteRoIllegalArgumentException;

public class CustomComponentDefinitionList extends PKSortedArrayList {
	static Class customComponentDefinitionClass;

	public CustomComponentDefinitionList() {
		super((customComponentDefinitionClass == null) ? (customComponentDefinitionClass = loadClass("com.peltero.datamodel.CustomComponentDefinition")) : customComponentDefinitionClass);
	}

	/**
	 * Adds the definition, replacing one already held with the same id.
	 */
	public void add(PKSyncObject obj) throws PelteRoIllegalArgumentException {
		addReplaceExisting(obj);
	}

	public CustomComponentDefinition getCustomComponentDefinitionByIndex(int i) {
		// Typed view of getObjectByIndex, cast to CustomComponentDefinition.
		return (CustomComponentDefinition) getObjectByIndex(i);
	}

	static Class loadClass(String name) {
		try {
			// A missing class becomes NoClassDefFoundError, which is unchecked, so the constructor
			// needs no throws clause.
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
