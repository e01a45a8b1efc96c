/*
 * Hands TableSet a fixed array of 35 repository object classes from com.peltero.repositoryobjects,
 * resolved by name at run time instead of by class literal. The first time a field is null,
 * loadClass looks up its class, and the static field then caches it, so later constructions reuse
 * the same Class objects. The array order follows the field order, with each field paired with one
 * fully qualified name. A missing class makes construction fail with NoClassDefFoundError, not a
 * checked exception.
 */
package com.peltero.repositorytesters;

public class MPITableDefs extends TableSet {
  /**
   * Cache for one loaded class: it stays null until the constructor first assigns it, and after
   * that the constructor's null test skips loadClass. Every other field here follows the same
   * pattern for its own class name.
   */
  static Class pFilterClass;
  static Class pjFilterRefDataValueClass;
  static Class pTokenClass;
  static Class pPatientClass;
  static Class pManualPatientClass;
  static Class pEventClass;
  static Class pAlertClass;
  static Class pPlaceHolderPatientClass;
  static Class pHHMappableFieldClass;
  static Class pjMPIColumn3FieldClass;
  static Class pMPIColumn3FieldClass;
  static Class pHHDemographicsFieldClass;
  static Class pSerializedListClass;
  static Class pModuleClass;
  static Class pModuleInventoryClass;
  static Class pModuleXMLClass;
  static Class pjModuleInstitutionClass;
  static Class pjModulePKPersonnelClass;
  static Class pUniqueIdClass;
  static Class pIdMapClass;
  static Class pIdSpaceClass;
  static Class pPatientCategoryClass;
  static Class pLocationClass;
  static Class pPlProfileClass;
  static Class pPlDataFilterClass;
  static Class pjPlProfileDataFilterClass;
  static Class pjPlProfileDataPopulatorClass;
  static Class pPlDataFilterCriteriaClass;
  static Class pPlDataFilterDisallowedCriteriaClass;
  static Class pPlDataFilterDisallowedProviderGroupClass;
  static Class pPlDataFilterProviderGroupClass;
  static Class pLocationSetClass;
  static Class pAccountClass;
  static Class pPersonnelOtherClass;
  static Class pHHStateClass;
  
	/**
	 * Builds the class array inside the super call itself, so everything it touches must be
	 * static, because instance fields and methods cannot be used before super returns.
	 */
	public MPITableDefs () {
		// Each element is a conditional: when the cache is null, the assignment both stores and
		// yields the loaded Class, and otherwise the cached value is used. For example, the first
		// construction calls loadClass 35 times, and a later one whose caches are all filled calls
		// it zero times. Elements are evaluated left to right, so if one fails, the classes before
		// it stay cached and the later ones are not tried.
		super (
        new Class[] { 
        		(pFilterClass == null ? pFilterClass = loadClass("com.peltero.repositoryobjects.PFilter") : pFilterClass),
        		(pjFilterRefDataValueClass == null ? pjFilterRefDataValueClass = loadClass("com.peltero.repositoryobjects.PJFilterRefDataValue") : pjFilterRefDataValueClass),
            (pTokenClass == null ? pTokenClass = loadClass("com.peltero.repositoryobjects.PToken") : pTokenClass),
            (pPatientClass == null ? pPatientClass = loadClass ("com.peltero.repositoryobjects.PPatient") : pPatientClass),
            (pManualPatientClass == null ? pManualPatientClass = loadClass("com.peltero.repositoryobjects.PManualPatient") : pManualPatientClass),
            (pEventClass == null ? pEventClass = loadClass("com.peltero.repositoryobjects.PEvent") : pEventClass),
            (pAlertClass == null ? pAlertClass = loadClass("com.peltero.repositoryobjects.PAlert") : pAlertClass),
            (pPlaceHolderPatientClass == null ? pPlaceHolderPatientClass = loadClass("com.peltero.repositoryobjects.PPlaceHolderPatient") : pPlaceHolderPatientClass),
            (pHHMappableFieldClass == null ? pHHMappableFieldClass = loadClass("com.peltero.repositoryobjects.PHHMappableField") : pHHMappableFieldClass),
            (pjMPIColumn3FieldClass == null ? pjMPIColumn3FieldClass = loadClass("com.peltero.repositoryobjects.PJMPIColumn3Field") : pjMPIColumn3FieldClass),
            (pMPIColumn3FieldClass == null ? pMPIColumn3FieldClass = loadClass("com.peltero.repositoryobjects.PMPIColumn3Field") : pMPIColumn3FieldClass),
            (pHHDemographicsFieldClass == null ? pHHDemographicsFieldClass = loadClass("com.peltero.repositoryobjects.PHHDemographicsField") : pHHDemographicsFieldClass),
            (pSerializedListClass == null ? pSerializedListClass = loadClass("com.peltero.repositoryobjects.PSerializedList") : pSerializedListClass),
            (pModuleClass == null ? pModuleClass = loadClass("com.peltero.repositoryobjects.PModule") : pModuleClass),
            (pModuleInventoryClass == null ? pModuleInventoryClass = loadClass("com.peltero.repositoryobjects.PModuleInventory") : pModuleInventoryClass),
            (pModuleXMLClass == null ? pModuleXMLClass = loadClass("com.peltero.repositoryobjects.PModuleXML") : pModuleXMLClass),
            (pjModuleInstitutionClass == null ? pjModuleInstitutionClass = loadClass("com.peltero.repositoryobjects.PJModuleInstitution") : pjModuleInstitutionClass),
            (pjModulePKPersonnelClass == null ? pjModulePKPersonnelClass = loadClass("com.peltero.repositoryobjects.PJModulePKPersonnel") : pjModulePKPersonnelClass),
            (pUniqueIdClass == null ? pUniqueIdClass = loadClass("com.peltero.repositoryobjects.PUniqueId") : pUniqueIdClass),
            (pIdMapClass == null ? pIdMapClass = loadClass("com.peltero.repositoryobjects.PIdMap") : pIdMapClass),
            (pIdSpaceClass == null ? pIdSpaceClass = loadClass("com.peltero.repositoryobjects.PIdSpace") : pIdSpaceClass),
            (pPatientCategoryClass == null ? pPatientCategoryClass = loadClass("com.peltero.repositoryobjects.PPatientCategory") : pPatientCategoryClass),
            (pLocationClass == null ? pLocationClass = loadClass("com.peltero.repositoryobjects.PLocation") : pLocationClass),
            (pPlProfileClass == null ? pPlProfileClass = loadClass("com.peltero.repositoryobjects.PPlProfile") : pPlProfileClass),
            (pPlDataFilterClass == null ? pPlDataFilterClass = loadClass("com.peltero.repositoryobjects.PPlDataFilter") : pPlDataFilterClass),
            (pjPlProfileDataFilterClass == null ? pjPlProfileDataFilterClass = loadClass("com.peltero.repositoryobjects.PJPlProfileDataFilter") : pjPlProfileDataFilterClass),
            (pjPlProfileDataPopulatorClass == null ? pjPlProfileDataPopulatorClass = loadClass("com.peltero.repositoryobjects.PJPlProfileDataPopulator") : pjPlProfileDataPopulatorClass),
            (pPlDataFilterCriteriaClass == null ? pPlDataFilterCriteriaClass = loadClass("com.peltero.repositoryobjects.PPlDataFilterCriteria") : pPlDataFilterCriteriaClass),
            (pPlDataFilterDisallowedCriteriaClass == null ? pPlDataFilterDisallowedCriteriaClass = loadClass("com.peltero.repositoryobjects.PPlDataFilterDisallowedCriteria") : pPlDataFilterDisallowedCriteriaClass),
            (pPlDataFilterDisallowedProviderGroupClass == null ? pPlDataFilterDisallowedProviderGroupClass = loadClass("com.peltero.repositoryobjects.PPlDataFilterDisallowedProviderGroup") : pPlDataFilterDisallowedProviderGroupClass),
            (pPlDataFilterProviderGroupClass == null ? pPlDataFilterProviderGroupClass = loadClass("com.peltero.repositoryobjects.PPlDataFilterProviderGroup") : pPlDataFilterProviderGroupClass),
            (pLocationSetClass == null ? pLocationSetClass = loadClass("com.peltero.repositoryobjects.PLocationSet") : pLocationSetClass),
            (pAccountClass == null ? pAccountClass = loadClass("com.peltero.repositoryobjects.PAccount") : pAccountClass),
            (pPersonnelOtherClass == null ? pPersonnelOtherClass = loadClass("com.peltero.repositoryobjects.PPersonnelOther") : pPersonnelOtherClass),
            (pHHStateClass == null ? pHHStateClass = loadClass("com.peltero.repositoryobjects.PHHState") : pHHStateClass)
        }
		);
	}
  /**
   * Resolves a fully qualified name with Class.forName, which uses the caller's class loader and
   * runs the class's static initialization if it has not run yet.
   */
  static Class loadClass (String className)  {
    Class theClass = null;
    try {
      // A name that cannot be found on the class path, such as a misspelt package, ends up here as
      // ClassNotFoundException.
      theClass = Class.forName(className);
    } catch (ClassNotFoundException cnfe) {
      // Rethrows as an unchecked Error carrying the original message, which lets the constructor's
      // argument expressions call this method without declaring or catching
      // ClassNotFoundException.
      throw new NoClassDefFoundError(cnfe.getMessage());
    }
    // Reached only when forName succeeded, and forName never returns null, so the result is always
    // a loaded class.
    return theClass;
  }
}
