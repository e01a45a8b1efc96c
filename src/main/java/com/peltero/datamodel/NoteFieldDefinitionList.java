/*
 * List of NoteFieldDefinition elements; the class is loaded by name on first construction, and a
 * missing class surfaces as NoClassDefFoundError.
 */
package com.peltero.datamodel;

public class NoteFieldDefinitionList extends ClinicalEventFieldDefinitionList {

	public NoteFieldDefinitionList() {
		super(
			noteFieldDefinitionClass == null
			? noteFieldDefinitionClass =
				loadClass("com.peltero.datamodel.NoteFieldDefinition")
			: noteFieldDefinitionClass
		);
	}
	/**
	 * Null until the first construction assigns it, then shared by later ones.
	 */
	static Class noteFieldDefinitionClass;

	static Class loadClass (String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

}
