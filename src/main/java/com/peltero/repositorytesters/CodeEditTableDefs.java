/*
 * Builds the list of three code edit repository classes once, at static initialization, and passes
 * it to every TableSet this class constructs.
 */
package com.peltero.repositorytesters;

public class CodeEditTableDefs extends TableSet
{
	// classes are resolved by name and cached in the static fields below
	public static Class classes[] = {
										CodeEditTableDefs.codeEditClass == null?CodeEditTableDefs.codeEditClass = loadClass("com.peltero.repositoryobjects.PCodeEdit"):CodeEditTableDefs.codeEditClass,
										CodeEditTableDefs.codeEditAuxClass == null?CodeEditTableDefs.codeEditAuxClass = loadClass("com.peltero.repositoryobjects.PCodeEditAux"):CodeEditTableDefs.codeEditAuxClass,
										CodeEditTableDefs.codeEditMessageClass == null?CodeEditTableDefs.codeEditMessageClass = loadClass("com.peltero.repositoryobjects.PCodeEditMessage"):CodeEditTableDefs.codeEditMessageClass
  									};
                                
    /**
     * These fields are filled in by the classes initializer. They are declared later without
     * initializers, so those values persist.
     */
    static Class codeEditClass, codeEditAuxClass, codeEditMessageClass;
                                
    public CodeEditTableDefs()
    {
        super(classes);
    }

	/**
	 * A class that cannot be found becomes a NoClassDefFoundError during static initialization.
	 */
	static Class loadClass(String className)
	{
		try { return Class.forName(className); }
		catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
	}

}
