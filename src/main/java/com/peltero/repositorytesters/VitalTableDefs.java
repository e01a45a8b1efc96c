/*
 * Groups four definition classes into one TableSet, each resolved by name once when the class
 * initializes.
 */
package com.peltero.repositorytesters;

public class VitalTableDefs extends TableSet {
    public VitalTableDefs() {
        super(classes);
    }

    /**
     * This initializer runs before the later field declarations in textual order, but those fields
     * have no initializers, so the values cached here remain; each VitalTableDefs instance adds
     * the same four classes in this order.
     */
    public static Class[] classes =
    {
        VitalTableDefs.pVitalDefinitionClass == null ? (VitalTableDefs.pVitalDefinitionClass = classForName("com.peltero.repositoryobjects.PVitalDefinition")) : VitalTableDefs.pVitalDefinitionClass,
        VitalTableDefs.pVitalDefinitionPrefClass == null ? (VitalTableDefs.pVitalDefinitionPrefClass = classForName("com.peltero.repositoryobjects.PVitalDefinitionPref")) : VitalTableDefs.pVitalDefinitionPrefClass,
        VitalTableDefs.pVitalDefinitionInfoClass == null ? (VitalTableDefs.pVitalDefinitionInfoClass = classForName("com.peltero.repositoryobjects.PVitalDefinitionInfo")) : VitalTableDefs.pVitalDefinitionInfoClass,
        VitalTableDefs.pIODefinitionClass == null ? (VitalTableDefs.pIODefinitionClass = classForName("com.peltero.repositoryobjects.PIODefinition")) : VitalTableDefs.pIODefinitionClass,
    }; 
    static Class pVitalDefinitionClass;
    static Class pVitalDefinitionPrefClass;
    static Class pVitalDefinitionInfoClass;
    static Class pIODefinitionClass;

    /**
     * A missing class becomes NoClassDefFoundError, which is an Error, so it propagates out of
     * static initialization without being wrapped.
     */
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException ex)
        {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
    
}
