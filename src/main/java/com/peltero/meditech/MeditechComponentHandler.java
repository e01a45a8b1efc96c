/*
 * Supplies the component-specific pieces that MeditechClinicalDataHandler needs to fetch
 * components per account: the key and detail transaction names, one shared query definition, a
 * payload that reaches back a number of days taken from the request arguments, and how each
 * translated component is identified and cache-keyed.
 */
package com.peltero.meditech;

import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendArgsDef;
import com.peltero.backenddatahandler.BackendDetailHandler;
import com.peltero.backenddatahandler.BackendIdHandler;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.Component;
import com.peltero.datamodel.PKList;
import com.peltero.utils.PKTimestamp;

import java.util.Calendar;

public class MeditechComponentHandler 
  extends MeditechClinicalDataHandler 
  implements BackendIdHandler, BackendDetailHandler {

  /**
   * Filled by the first constructor call and reused by later ones, so the list class is looked up
   * once.
   */
  static Class componentListClass;
  
  public MeditechComponentHandler()
    throws PelteRoException
  {
    super("Component", 16, componentListClass == null ?
      (componentListClass = loadClass("com.peltero.datamodel.ComponentList")) :
      componentListClass, IteratorType.ACCOUNTS);
  }

  String getIdTransactionName() {
    return TransactionMap.TRANSACTION_COMPONENT_KEY;
  }

  String getPayloadValue(BackendSession bsess, BackendArgs bargs, 
    PKList list) throws PelteRoException {

    BackendArgsDef.ClinicalEventArgs args = 
      (BackendArgsDef.ClinicalEventArgs)bargs;

    PKTimestamp past = PKTimestamp.generateEndOfToday();
    // The cutoff moves back daysData days from the end of today, so a value of 3 gives the end of
    // the day three days ago.
    past.add(Calendar.DAY_OF_MONTH, -args.daysData);
    return createDaysBackArgString(past, list, bsess);
  }

  String getDetailTransactionName() {
    return TransactionMap.TRANSACTION_COMPONENT;
  }

  String getClinicalDataInstanceIdentifier(Object o) {
    Component c = (Component)o;
    return c.getSpecimen();
  }

  String getIdQueryDefinitionName() {
    return "Component.xml";
  }

  String getDetailQueryDefinitionName() {
    // The key and detail phases share "Component.xml".
    return getIdQueryDefinitionName();
  }

  void setClinicalDataInstanceCacheKey(Object o) {
    Component c = (Component)o;
    // Specimen and sync key are joined with no separator, so "S1" and "7" give "S17".
    c.setCacheKey(new StringBuffer().append(c.getSpecimen())
      .append(c.getSyncKey()).toString());
  }

  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      // Rethrown as an Error, so it is not covered by the constructor's PelteRoException clause.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }


}
