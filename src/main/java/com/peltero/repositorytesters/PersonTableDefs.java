/*
 * Supplies TableSet with seven repository object classes using the same lookup-and-cache pattern.
 * Each static field is filled by loadClass the first time it is null and reused after that. A
 * class missing from the class path surfaces as NoClassDefFoundError when the constructor runs.
 */
package com.peltero.repositorytesters;

public class PersonTableDefs extends TableSet
{
  static Class pPositionClass;
  static Class pInstitutionClass;
  static Class pPKPersonnelClass;
  static Class pPreferenceClass;
  static Class pDepartmentClass;
  static Class pjDepartmentPKPersonnelClass;
  static Class pjBackOfficeAdminClass;

  public PersonTableDefs()
  {
    // Evaluated left to right, so if one class fails to load, those before it stay cached and
    // those after it are not tried.
    super(new Class[] {
      (pPositionClass == null ? pPositionClass = loadClass("com.peltero.repositoryobjects.PPosition") : pPositionClass),
      (pInstitutionClass == null ? pInstitutionClass = loadClass ("com.peltero.repositoryobjects.PInstitution") : pInstitutionClass),
      (pPKPersonnelClass == null ? pPKPersonnelClass = loadClass("com.peltero.repositoryobjects.PPKPersonnel") : pPKPersonnelClass),
      (pPreferenceClass == null ? pPreferenceClass = loadClass("com.peltero.repositoryobjects.PPreference") : pPreferenceClass),
      (pDepartmentClass == null ? pDepartmentClass = loadClass("com.peltero.repositoryobjects.PDepartment") : pDepartmentClass),
      (pjDepartmentPKPersonnelClass == null ? pjDepartmentPKPersonnelClass = loadClass("com.peltero.repositoryobjects.PJDepartmentPKPersonnel") : pjDepartmentPKPersonnelClass),
      (pjBackOfficeAdminClass == null ? pjBackOfficeAdminClass = loadClass("com.peltero.repositoryobjects.PJBackOfficeAdmin") : pjBackOfficeAdminClass)
    });
  }

  static Class loadClass (String className)
  {
    Class theClass = null;

    try {
      theClass = Class.forName(className);
    }
    catch (ClassNotFoundException cnfe) {
      throw new NoClassDefFoundError(cnfe.getMessage());
    }
    return theClass;
  }
}
