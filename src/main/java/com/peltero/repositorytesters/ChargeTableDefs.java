/*
 * Declares the charge and billing TableSet: twenty-three repository object classes, ranging from
 * charges, diagnoses and nomenclatures to billing batches, macros, errors and service sites,
 * handed to the TableSet constructor as one array. Each class is looked up by its fully qualified
 * name the first time the constructor runs and is remembered in a matching static field. Later
 * constructions reuse the same Class objects without another lookup. A class missing from the
 * classpath surfaces as a NoClassDefFoundError thrown from the constructor.
 */
package com.peltero.repositorytesters;

public class ChargeTableDefs extends TableSet {
    /**
     *  Constructor for the ChargeTableDefs object
     */
    public ChargeTableDefs() {
        // Each element reads its static field and calls loadClass only while that field is still
        // null, storing the result in the same expression, so filling the array and updating the
        // cache happen in one pass. The arguments to super must be expressions, which is why the
        // check and load are written inline rather than as separate statements. The array order,
        // PHpicker first and PServiceSite last, is the order TableSet receives.
        super(new Class[]{
            pHpickerClass       != null ? pHpickerClass       : (pHpickerClass       = loadClass("com.peltero.repositoryobjects.PHpicker"))
                , pDiagnosisNomenclatureClass         != null ? pDiagnosisNomenclatureClass         : (pDiagnosisNomenclatureClass         = loadClass("com.peltero.repositoryobjects.PDiagnosisNomenclature"))
                , pModifierNomenclatureClass          != null ? pModifierNomenclatureClass          : (pModifierNomenclatureClass          = loadClass("com.peltero.repositoryobjects.PModifierNomenclature"))
                , pChargeClass                        != null ? pChargeClass                        : (pChargeClass                        = loadClass("com.peltero.repositoryobjects.PCharge"))
                , pChargeDiagnosisClass               != null ? pChargeDiagnosisClass               : (pChargeDiagnosisClass               = loadClass("com.peltero.repositoryobjects.PChargeDiagnosis"))
                , pChargeTransactionClass             != null ? pChargeTransactionClass             : (pChargeTransactionClass             = loadClass("com.peltero.repositoryobjects.PChargeTransaction"))
                , pChargeTransactionHeaderValueClass  != null ? pChargeTransactionHeaderValueClass  : (pChargeTransactionHeaderValueClass  = loadClass("com.peltero.repositoryobjects.PChargeTransactionHeaderValue"))
                , pChargeHeaderDefinitionClass        != null ? pChargeHeaderDefinitionClass        : (pChargeHeaderDefinitionClass        = loadClass("com.peltero.repositoryobjects.PChargeHeaderDefinition"))
                , pChargeNomenclatureClass            != null ? pChargeNomenclatureClass            : (pChargeNomenclatureClass            = loadClass("com.peltero.repositoryobjects.PChargeNomenclature"))
                , pBillingAreaClass                   != null ? pBillingAreaClass                   : (pBillingAreaClass                   = loadClass("com.peltero.repositoryobjects.PBillingArea"))
                , pAccountHistoricClass               != null ? pAccountHistoricClass               : (pAccountHistoricClass               = loadClass("com.peltero.repositoryobjects.PAccountHistoric"))
                , pPatientHistoricClass               != null ? pPatientHistoricClass               : (pPatientHistoricClass               = loadClass("com.peltero.repositoryobjects.PPatientHistoric"))
                , pPersonnelHistoricClass             != null ? pPersonnelHistoricClass             : (pPersonnelHistoricClass             = loadClass("com.peltero.repositoryobjects.PPersonnelHistoric"))
                , pBillingRouterClass                 != null ? pBillingRouterClass                 : (pBillingRouterClass                 = loadClass("com.peltero.repositoryobjects.PBillingRouter"))
                , pBillingBatchClass                  != null ? pBillingBatchClass                  : (pBillingBatchClass                  = loadClass("com.peltero.repositoryobjects.PBillingBatch"))
                , pBillingBatchScheduleClass          != null ? pBillingBatchScheduleClass          : (pBillingBatchScheduleClass          = loadClass("com.peltero.repositoryobjects.PBillingBatchSchedule"))
                , pPatientPropertyHistoricClass       != null ? pPatientPropertyHistoricClass       : (pPatientPropertyHistoricClass       = loadClass("com.peltero.repositoryobjects.PPatientPropertyHistoric"))
                , pAccountPropertyHistoricClass       != null ? pAccountPropertyHistoricClass       : (pAccountPropertyHistoricClass       = loadClass("com.peltero.repositoryobjects.PAccountPropertyHistoric"))
                , pChargeMacroClass                   != null ? pChargeMacroClass                   : (pChargeMacroClass                   = loadClass("com.peltero.repositoryobjects.PChargeMacro"))
                , pChargeMacroItemClass               != null ? pChargeMacroItemClass               : (pChargeMacroItemClass               = loadClass("com.peltero.repositoryobjects.PChargeMacroItem"))
                , pStandardCategoryClass              != null ? pStandardCategoryClass              : (pStandardCategoryClass              = loadClass("com.peltero.repositoryobjects.PStandardCategory"))
                , pChargeErrorClass                   != null ? pChargeErrorClass                   : (pChargeErrorClass                   = loadClass("com.peltero.repositoryobjects.PChargeError"))
                , pServiceSiteClass                   != null ? pServiceSiteClass                   : (pServiceSiteClass                   = loadClass("com.peltero.repositoryobjects.PServiceSite"))
            });
    }

    /**
     * These static cache fields, one per class in the array, are shared by every ChargeTableDefs
     * instance; each stays null until the first construction loads it, and nothing here resets it.
     */
    static Class pHpickerClass;
    static Class pDiagnosisNomenclatureClass;
    static Class pModifierNomenclatureClass;
    static Class pChargeClass;
    static Class pChargeDiagnosisClass;
    static Class pChargeTransactionClass;
    static Class pChargeTransactionHeaderValueClass;
    static Class pChargeHeaderDefinitionClass;
    static Class pChargeNomenclatureClass;
    static Class pBillingAreaClass;
    static Class pAccountHistoricClass;
    static Class pPatientHistoricClass;
    static Class pPersonnelHistoricClass;
    static Class pBillingRouterClass;
    static Class pBillingBatchClass;
    static Class pBillingBatchScheduleClass;
    static Class pPatientPropertyHistoricClass;
    static Class pAccountPropertyHistoricClass;
    static Class pChargeMacroClass;
    static Class pChargeMacroItemClass;
    static Class pStandardCategoryClass;
    static Class pChargeErrorClass;
    static Class pServiceSiteClass;

    /**
     * Converts the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so it
     * can be called inside the super argument list without the constructor declaring a checked
     * exception.
     */
    static Class loadClass(String className) {
        try {
            // Class.forName uses the caller's class loader and runs the target's static
            // initialization on first load.
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            // Only the message is carried over; the ClassNotFoundException is not attached as the
            // cause.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
