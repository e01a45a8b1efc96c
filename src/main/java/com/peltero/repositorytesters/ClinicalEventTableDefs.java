/*
 * Lists six repository object classes, each resolved by name once during static initialization,
 * and hands that list to the TableSet constructor so every instance covers the same group of
 * tables.
 */
package com.peltero.repositorytesters;

public class ClinicalEventTableDefs extends TableSet
{
	// classes are resolved by name and cached in the static fields below
	public static Class classes[] = {
									ClinicalEventTableDefs.resultClass == null?ClinicalEventTableDefs.resultClass = loadClass("com.peltero.repositoryobjects.PResult"):ClinicalEventTableDefs.resultClass,
									ClinicalEventTableDefs.noteClass == null?ClinicalEventTableDefs.noteClass = loadClass("com.peltero.repositoryobjects.PNote"):ClinicalEventTableDefs.noteClass,
									ClinicalEventTableDefs.orderClass == null?ClinicalEventTableDefs.orderClass = loadClass("com.peltero.repositoryobjects.POrder"):ClinicalEventTableDefs.orderClass,
									ClinicalEventTableDefs.medOrderClass == null?ClinicalEventTableDefs.medOrderClass = loadClass("com.peltero.repositoryobjects.PMedOrder"):ClinicalEventTableDefs.medOrderClass,
									ClinicalEventTableDefs.allergyClass == null?ClinicalEventTableDefs.allergyClass = loadClass("com.peltero.repositoryobjects.PAllergy"):ClinicalEventTableDefs.allergyClass,
									ClinicalEventTableDefs.nameMapClass == null?ClinicalEventTableDefs.nameMapClass = loadClass("com.peltero.repositoryobjects.PNameMap"):ClinicalEventTableDefs.nameMapClass
								  };
                                
    /**
     * Declared after classes but given no initializer, so the values stored by the array
     * initializer above stay in place.
     */
    static Class resultClass, noteClass, orderClass, medOrderClass, allergyClass, nameMapClass;                                
                                
    public ClinicalEventTableDefs()
    {
        super(classes);
    }

	/**
	 * Wraps the checked ClassNotFoundException in an Error, so a missing class fails static
	 * initialization with that error instead of leaving a null entry in classes.
	 */
	static Class loadClass(String className)
	{
		try { return Class.forName(className); }
		catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
	}

}
