/*
 * Supplies TableSet with five repository object classes, each looked up by name through loadClass
 * the first time its static field is null and cached there for later constructions. A class that
 * cannot be found aborts construction with NoClassDefFoundError.
 */
package com.peltero.repositorytesters;

public class ProblemTableDefs extends TableSet
{
  static Class pProblemClass;
  static Class pPrivateProblemClass;
  static Class pProblemRelationshipClass;
  static Class pHHDxKeeperFieldClass;
  static Class pDxKeeperMappableFieldClass;

  public ProblemTableDefs()
  {
    super(new Class[] {
      (pProblemClass == null ? pProblemClass = loadClass("com.peltero.repositoryobjects.PProblem") : pProblemClass),
      (pPrivateProblemClass == null ? pPrivateProblemClass = loadClass("com.peltero.repositoryobjects.PPrivateProblem") : pPrivateProblemClass),
      (pProblemRelationshipClass == null ? pProblemRelationshipClass = loadClass ("com.peltero.repositoryobjects.PProblemRelationship") : pProblemRelationshipClass),
      (pHHDxKeeperFieldClass == null ? pHHDxKeeperFieldClass = loadClass("com.peltero.repositoryobjects.PHHDxKeeperField") : pHHDxKeeperFieldClass),
      (pDxKeeperMappableFieldClass == null ? pDxKeeperMappableFieldClass = loadClass("com.peltero.repositoryobjects.PDxKeeperMappableField") : pDxKeeperMappableFieldClass)
    });
  }

  /**
   * Static because the super call's arguments use it. Class.forName never returns null, so any
   * value returned here is a loaded class.
   */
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
