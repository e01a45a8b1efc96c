/*
 * Sorted PKSortedArrayList of CustomPanelDefinition elements; the element class is resolved by
 * name on first construction, cached in the static field, and index lookups are cast to that type.
 */
package com.peltero.datamodel;

public class CustomPanelDefinitionList extends PKSortedArrayList {
	static Class customPanelDefinitionClass;

	public CustomPanelDefinitionList() {
		super((customPanelDefinitionClass == null) ? (customPanelDefinitionClass = loadClass("com.peltero.datamodel.CustomPanelDefinition")) : customPanelDefinitionClass);
	}

	public CustomPanelDefinition getCustomPanelDefinitionByIndex(int i) {
		return (CustomPanelDefinition) getObjectByIndex(i);
	}

	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			// A missing class becomes an unchecked Error, so the constructor declares no checked
			// exception.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
