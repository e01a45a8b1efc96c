/*
 * Lists the repository object classes of the Lab program and hands them to the TableSet
 * constructor. The array is built once, during class initialization: each entry is resolved by its
 * fully qualified name through loadClass and also stored in a static field. A class that cannot be
 * found surfaces as a NoClassDefFoundError while this class is being initialized, before any
 * instance can be created.
 */
package com.peltero.repositorytesters;

/**
 * The TableSet for the Lab program.
 */
public class LabTableDefs extends TableSet {
	/**
	 * Evaluated during static initialization, when every cache field is still null, so each entry
	 * comes from loadClass and the matching field keeps the loaded class afterwards.
	 */
	public static Class[] classes = {
		LabTableDefs.stockPhraseClass == null ? (stockPhraseClass = loadClass("com.peltero.repositoryobjects.PStockPhrase")) : LabTableDefs.stockPhraseClass,
		LabTableDefs.commentClass == null ? (commentClass = loadClass("com.peltero.repositoryobjects.PComment")) : LabTableDefs.commentClass, // comment
		LabTableDefs.jSnapshotCompDefClass == null ? (jSnapshotCompDefClass = loadClass("com.peltero.repositoryobjects.PJSnapshotCompDef")) : LabTableDefs.jSnapshotCompDefClass,
		LabTableDefs.customComponentDefClass == null ? (customComponentDefClass = loadClass("com.peltero.repositoryobjects.PCustomComponentDef")) : LabTableDefs.customComponentDefClass, // componentdef
		LabTableDefs.customPanelDefClass == null ? (customPanelDefClass = loadClass("com.peltero.repositoryobjects.PCustomPanelDef")) : LabTableDefs.customPanelDefClass, // panel def
		LabTableDefs.snapshotDefClass == null ? (snapshotDefClass = loadClass("com.peltero.repositoryobjects.PSnapshotDef")) : LabTableDefs.snapshotDefClass, // snapshot def
		LabTableDefs.componentClass == null ? (componentClass = loadClass("com.peltero.repositoryobjects.PComponent")) : LabTableDefs.componentClass,
		LabTableDefs.panelClass == null ? (panelClass = loadClass("com.peltero.repositoryobjects.PPanel")) : LabTableDefs.panelClass,
		LabTableDefs.componentPanelStatusMapClass == null ? (componentPanelStatusMapClass = loadClass("com.peltero.repositoryobjects.PComponentPanelStatusMap")) : LabTableDefs.componentPanelStatusMapClass,
		LabTableDefs.attentionClass == null ? (attentionClass = loadClass("com.peltero.repositoryobjects.PAttention")) : LabTableDefs.attentionClass
	};

	/**
	 * These cache fields have no initializers, so declaring them after the array does not reset
	 * the values the array's initializer assigned to them.
	 */
	static Class stockPhraseClass;
	static Class commentClass;
	static Class jSnapshotCompDefClass;
	static Class customComponentDefClass;
	static Class customPanelDefClass;
	static Class snapshotDefClass;
	static Class componentClass;
	static Class panelClass;
	static Class componentPanelStatusMapClass;
	static Class attentionClass;
	
	/**
	 * Every instance receives the same shared static array object.
	 */
	public LabTableDefs() {
		super(classes);
	}
	/**
	 * Turns the checked ClassNotFoundException into an Error, which lets it be called from a
	 * static field initializer, where checked exceptions cannot be thrown.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	
}
