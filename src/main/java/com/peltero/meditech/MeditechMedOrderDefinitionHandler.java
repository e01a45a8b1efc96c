/*
 * Builds med order definitions through the code-set handling of
 * MeditechCodeSetAsSetDefinitionHandler, supplying only the list class, a fixed code set id and
 * its own key transaction name.
 */
package com.peltero.meditech;

import com.peltero.central.PelteRoException;

/**
 * Reads (translates) MedOrder definition XML
 */
public class MeditechMedOrderDefinitionHandler
  extends MeditechCodeSetAsSetDefinitionHandler {

  /**
   * Passed to the superclass constructor together with the list class.
   */
  private static int MEDORDER_CATEGORY_CODESET_ID = 264;

  static Class medOrderDefinitionListClass;
  
  public MeditechMedOrderDefinitionHandler()
    throws PelteRoException {

    super("MedOrderDefinition", 
      medOrderDefinitionListClass == null ?
        (medOrderDefinitionListClass = loadClass("com.peltero.datamodel.MedOrderDefinitionList")) :
        medOrderDefinitionListClass, MEDORDER_CATEGORY_CODESET_ID);
  }


  String getIdTransactionName() {
    return TransactionMap.TRANSACTION_MEDORDERDEFINITION;
  }

  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }


}
