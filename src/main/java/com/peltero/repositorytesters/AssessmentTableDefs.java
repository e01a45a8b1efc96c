/*
 * Defines a TableSet of four procedure-related repository classes, each looked up by name on first
 * construction and cached in a static field.
 */
package com.peltero.repositorytesters;

public class AssessmentTableDefs extends TableSet {

    public AssessmentTableDefs() {
        // Each element returns the cached Class when it is set, or loads it and stores it through
        // the assignment expression; the array order is the order handed to TableSet.
        super(new Class[] {
            pProcedureTypeClass        != null ? pProcedureTypeClass       : (pProcedureTypeClass       = loadClass("com.peltero.repositoryobjects.PProcedureType"))
            , pProcedureTypeFieldClass != null ? pProcedureTypeFieldClass  : (pProcedureTypeFieldClass  = loadClass("com.peltero.repositoryobjects.PProcedureTypeField"))
            , pProcedureClass          != null ? pProcedureClass           : (pProcedureClass           = loadClass("com.peltero.repositoryobjects.PProcedure"))
            , pProcedureFieldClass     != null ? pProcedureFieldClass      : (pProcedureFieldClass      = loadClass("com.peltero.repositoryobjects.PProcedureField"))
        });
    }

    static Class pProcedureTypeClass;
    static Class pProcedureTypeFieldClass;
    static Class pProcedureClass;
    static Class pProcedureFieldClass;

    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError, carrying over only its message.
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
