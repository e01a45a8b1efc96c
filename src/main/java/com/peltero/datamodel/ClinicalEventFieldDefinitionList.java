/*
 * List of clinical event field definitions with a linear lookup by label. The element class is
 * resolved by name once and then cached.
 */
package com.peltero.datamodel;

import java.util.Iterator;

public class ClinicalEventFieldDefinitionList extends FieldDefinitionList {

	static Class clinicalEventFieldDefinitionClass;

	public ClinicalEventFieldDefinitionList() {
		super((clinicalEventFieldDefinitionClass == null) ? (clinicalEventFieldDefinitionClass = loadClass("com.peltero.datamodel.ClinicalEventFieldDefinition"))
				: clinicalEventFieldDefinitionClass);
	}

	/**
	 * Lets callers build the list around another element class.
	 */
	public ClinicalEventFieldDefinitionList(Class c) {
		super(c);
	}

	/**
	 * Returns the first definition whose label equals the argument, or null. A null argument finds
	 * nothing, but an element with a null label throws NullPointerException.
	 */
	public ClinicalEventFieldDefinition getByLabel(String label) {
    Iterator iter = this.iterator();
    while (iter.hasNext()) {
      ClinicalEventFieldDefinition currFd = (ClinicalEventFieldDefinition)iter.next();
      if (currFd.getLabel().equals(label)) {
        return currFd;
      }
    }
    return null;
  }

	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
