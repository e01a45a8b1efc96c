/*
 * Gathers the eleven table-definition sets, plus one more set holding the import-state and
 * cache-entry repository classes, into a single TableSet, adding each in constructor order.
 */
package com.peltero.repositorytesters;

public class AllTables extends TableSet {
    /**
     *  Constructor for the AllTables object
     */
    public AllTables() {
        addTableSet(new LoggingTableDefs());
        addTableSet(new ChargeTableDefs());
        addTableSet(new MPITableDefs());
        addTableSet(new LabTableDefs());
        addTableSet(new ProblemTableDefs());
        addTableSet(new PersonTableDefs());
        addTableSet(new CodeEditTableDefs());
        addTableSet(new SyncMarkTableDefs());
        addTableSet(new VitalTableDefs());
        addTableSet(new ClinicalEventTableDefs());
        addTableSet(new AssessmentTableDefs());

        // The last set is built inline; its two classes are looked up by name once and kept in the
        // static fields below for later constructions.
        addTableSet(new TableSet( new Class[] {
            pImportStateClass       != null ? pImportStateClass       : (pImportStateClass       = loadClass("com.peltero.repositoryobjects.PImportState"))
            ,pCacheEngineEntryClass != null ? pCacheEngineEntryClass : (pCacheEngineEntryClass = loadClass("com.peltero.repositoryobjects.PCacheEngineEntry"))
        }));
    }

    static Class pImportStateClass;
    static Class pCacheEngineEntryClass;
    
    /**
     * Turns the checked ClassNotFoundException into an unchecked error, so the constructor can
     * call it inside an expression without a throws clause.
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
