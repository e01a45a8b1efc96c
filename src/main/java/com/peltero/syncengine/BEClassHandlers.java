/*
 * Maps data-model classes to the handler objects that process them and records how each one takes
 * part in automatic assembly. The private constructor runs once, when the class is initialized,
 * and registers every data-model class. For each one it resolves the Class object, pairs it with a
 * handler and an ordering mode in a HandlerItem, and stores that item under the class's binary
 * name. Classes registered as ordered are also appended to a list, and their registration order is
 * the sequence that getOrderedClassesForAssembly hands out. getInstance returns the single shared
 * object but throws on every call if construction saw a duplicate class. getHandlerByClassName can
 * hide any entry that is not marked as unordered.
 */
package com.peltero.syncengine;

import com.peltero.apps.AllergyKeeper;
import com.peltero.apps.NoteKeeper;
import com.peltero.apps.OrderStatus;
import com.peltero.apps.ResultKeeper;
import com.peltero.apps.RxKeeper;
import com.peltero.central.PelteRoCriticalException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BEClassHandlers
{
  /**
   * Built eagerly during class initialization, so the constructor runs before getInstance is first
   * reached. If loadClass throws NoClassDefFoundError here, that error escapes the first use of
   * BEClassHandlers and leaves the class in an erroneous state, so later uses fail as well.
   */
  private static BEClassHandlers instance = new BEClassHandlers();

  /**
   * Holds the message for the most recent duplicate registration; while it is non-null,
   * getInstance refuses to return the instance.
   */
  private String errorString = null;  // set only during construction

  /**
   * Keyed by Class.getName(), so lookups must use binary names such as
   * "com.peltero.datamodel.Patient", with '$' for nested classes.
   */
  private Map classnameToHandler = new HashMap();

  /**
   * Holds Class objects, not HandlerItems, in the order addHandler saw them, and only for entries
   * marked AUTO_ASSEMBLE_ORDERED.
   */
  private List orderedItems = new ArrayList();

  /**
   * The check repeats on every call, so a duplicate found during construction makes every call
   * throw, not only the first one.
   */
  public static BEClassHandlers getInstance() throws PelteRoCriticalException
  {
    if (instance.errorString != null)
    {
      throw (new PelteRoCriticalException(instance.errorString));
    }

    return instance;
  }

  // This is called only during construction.
  private void addHandler(Class c, BEClassHandler handler,
                          int ordering)
  {
    HandlerItem item = new HandlerItem();
    item.handler = handler;
    item.ordering = ordering;

    String className = c.getName();
    // A duplicate only records a message and does not stop registration, so the put below replaces
    // the earlier item for that name.
    if (classnameToHandler.get(className) != null)
    {
      errorString="BEClassHandlers: handler for class \""+className+"\" added twice"; 
    }

    classnameToHandler.put(c.getName(), item);
  
    // Entries marked AUTO_ASSEMBLE_UNORDERED or NO_AUTO_ASSEMBLE are stored only in the map and
    // never appear in the ordered iteration.
    if (ordering == AUTO_ASSEMBLE_ORDERED)
    {
      orderedItems.add(c);
    }
  }
  
  /**
   * The relative order of the AUTO_ASSEMBLE_ORDERED calls below is the assembly order:
   * ReferenceDataSet first, then PlaceHolderPatient, Patient and so on, with MedOrder last. Moving
   * one of those lines changes the sequence callers receive. Unordered and NO_AUTO_ASSEMBLE lines
   * can sit anywhere without effect. Each ternary loads its Class only while the cached static
   * field is still null and stores the result there. On this first and only construction every
   * field starts null, so every line calls loadClass.
   */
  private BEClassHandlers()
  {
    addHandler(referenceDataSetClass == null ? (referenceDataSetClass = loadClass("com.peltero.datamodel.ReferenceDataSet")) : referenceDataSetClass, new BEReferenceDataSetHandler(), AUTO_ASSEMBLE_ORDERED);
    addHandler(placeHolderPatientClass == null ? (placeHolderPatientClass = loadClass("com.peltero.datamodel.PlaceHolderPatient")) : placeHolderPatientClass, new BEPlaceHolderPatientHandler(), AUTO_ASSEMBLE_ORDERED);
    addHandler(patientClass == null ? (patientClass = loadClass("com.peltero.datamodel.Patient")) : patientClass, new BEPatientHandler(), AUTO_ASSEMBLE_ORDERED);
    addHandler(componentDefinitionClass == null ? (componentDefinitionClass = loadClass("com.peltero.datamodel.ComponentDefinition")) : componentDefinitionClass, new BEComponentDefinitionHandler(), AUTO_ASSEMBLE_ORDERED);
    addHandler(panelDefinitionClass == null ? (panelDefinitionClass = loadClass("com.peltero.datamodel.PanelDefinition")) : panelDefinitionClass, new BEPanelDefinitionHandler(), AUTO_ASSEMBLE_ORDERED);
    addHandler(componentClass == null ? (componentClass = loadClass("com.peltero.datamodel.Component")) : componentClass, new BEComponentHandler(), AUTO_ASSEMBLE_ORDERED);
    addHandler(panelClass == null ? (panelClass = loadClass("com.peltero.datamodel.Panel")) : panelClass, new BEPanelHandler(), AUTO_ASSEMBLE_ORDERED);
    addHandler(vitalDefinitionClass == null ? (vitalDefinitionClass = loadClass("com.peltero.datamodel.VitalDefinition")) : vitalDefinitionClass, new BEVitalDefinitionHandler(), AUTO_ASSEMBLE_ORDERED);
    addHandler(vitalDefinitionInfoClass == null ? (vitalDefinitionInfoClass = loadClass("com.peltero.datamodel.VitalDefinitionInfo")) : vitalDefinitionInfoClass, new BEVitalDefinitionInfoHandler(), AUTO_ASSEMBLE_ORDERED);
    addHandler(ioDefinitionClass == null ? (ioDefinitionClass = loadClass("com.peltero.datamodel.IODefinition")) : ioDefinitionClass, new BEIODefinitionHandler(), AUTO_ASSEMBLE_ORDERED);
    // IO and Vital are registered between ordered entries, but as unordered entries they are left
    // out of orderedItems, so their position here does not matter.
    addHandler(ioClass == null ? (ioClass = loadClass("com.peltero.datamodel.IO")) : ioClass, new BEIOHandler(), AUTO_ASSEMBLE_UNORDERED);
    addHandler(vitalClass == null ? (vitalClass = loadClass("com.peltero.datamodel.Vital")) : vitalClass, new BEVitalHandler(), AUTO_ASSEMBLE_UNORDERED);
    addHandler(nomenclatureCategoryClass == null ? (nomenclatureCategoryClass = loadClass("com.peltero.datamodel.NomenclatureCategory")) : nomenclatureCategoryClass, new BENomenclatureCategoryHandler(), AUTO_ASSEMBLE_ORDERED);
    addHandler(diagnosisNomenclatureClass == null ? (diagnosisNomenclatureClass = loadClass("com.peltero.datamodel.DiagnosisNomenclature")) : diagnosisNomenclatureClass, new BEDiagnosisNomenclatureHandler(), AUTO_ASSEMBLE_ORDERED);
    addHandler(diagnosisNomenclatureCategoryClass == null ? (diagnosisNomenclatureCategoryClass = loadClass("com.peltero.datamodel.DiagnosisNomenclatureCategory")) : diagnosisNomenclatureCategoryClass, new BEDiagnosisNomenclatureCategoryHandler(), AUTO_ASSEMBLE_ORDERED);
    addHandler(chargeNomenclatureClass == null ? (chargeNomenclatureClass = loadClass("com.peltero.datamodel.ChargeNomenclature")) : chargeNomenclatureClass, new BEChargeNomenclatureHandler(), AUTO_ASSEMBLE_ORDERED);
    addHandler(chargeNomenclatureCategoryClass == null ? (chargeNomenclatureCategoryClass = loadClass("com.peltero.datamodel.ChargeNomenclatureCategory")) : chargeNomenclatureCategoryClass, new BEChargeNomenclatureCategoryHandler(), AUTO_ASSEMBLE_ORDERED);
    addHandler(modifierNomenclatureClass == null ? (modifierNomenclatureClass = loadClass("com.peltero.datamodel.ModifierNomenclature")) : modifierNomenclatureClass, new BEModifierNomenclatureHandler(), AUTO_ASSEMBLE_ORDERED);
    addHandler(chargeTransactionClass == null ? (chargeTransactionClass = loadClass("com.peltero.datamodel.ChargeTransaction")) : chargeTransactionClass, new BEChargeTransactionHandler(), AUTO_ASSEMBLE_ORDERED);
    addHandler(chargeClass == null ? (chargeClass = loadClass("com.peltero.datamodel.Charge")) : chargeClass, new BEChargeHandler(), AUTO_ASSEMBLE_ORDERED);
    addHandler(chargeDiagnosisClass == null ? (chargeDiagnosisClass = loadClass("com.peltero.datamodel.ChargeDiagnosis")) : chargeDiagnosisClass, new BEChargeDiagnosisHandler(), AUTO_ASSEMBLE_ORDERED);
    addHandler(chargeCommonHeaderClass == null ? (chargeCommonHeaderClass = loadClass("com.peltero.datamodel.ChargeCommonHeader")) : chargeCommonHeaderClass, new BEChargeCommonHeaderHandler(), AUTO_ASSEMBLE_ORDERED);
    addHandler(codeEditMessageClass == null ? (codeEditMessageClass = loadClass("com.peltero.datamodel.CodeEditMessage")) : codeEditMessageClass, new BECodeEditMessageHandler(), AUTO_ASSEMBLE_ORDERED);
    addHandler(codeEditAuxClass == null ? (codeEditAuxClass = loadClass("com.peltero.datamodel.CodeEditAux")) : codeEditAuxClass, new BECodeEditAuxHandler(), AUTO_ASSEMBLE_ORDERED);
    addHandler(codeEditClass == null ? (codeEditClass = loadClass("com.peltero.datamodel.CodeEdit")) : codeEditClass, new BECodeEditHandler(), AUTO_ASSEMBLE_ORDERED);
    addHandler(chargeHeaderDefinitionClass == null ? (chargeHeaderDefinitionClass = loadClass("com.peltero.datamodel.ChargeHeaderDefinition")) : chargeHeaderDefinitionClass, new BEChargeHeaderDefinitionHandler(), AUTO_ASSEMBLE_UNORDERED);
    addHandler(accountClass == null ? (accountClass = loadClass("com.peltero.datamodel.Account")) : accountClass, new BEAccountHandler(), AUTO_ASSEMBLE_UNORDERED);
    addHandler(alertClass == null ? (alertClass = loadClass("com.peltero.datamodel.Alert")) : alertClass, new BEAlertHandler(), AUTO_ASSEMBLE_UNORDERED);
    addHandler(attentionClass == null ? (attentionClass = loadClass("com.peltero.datamodel.Attention")) : attentionClass, new BEAttentionHandler(), AUTO_ASSEMBLE_UNORDERED);
    addHandler(customComponentDefinitionClass == null ? (customComponentDefinitionClass = loadClass("com.peltero.datamodel.CustomComponentDefinition")) : customComponentDefinitionClass, new BECustomComponentDefinitionHandler(), AUTO_ASSEMBLE_UNORDERED);
    addHandler(customPanelDefinitionClass == null ? (customPanelDefinitionClass = loadClass("com.peltero.datamodel.CustomPanelDefinition")) : customPanelDefinitionClass, new BECustomPanelDefinitionHandler(), AUTO_ASSEMBLE_UNORDERED);
    addHandler(filterClass == null ? (filterClass = loadClass("com.peltero.datamodel.Filter")) : filterClass, new BEFilterHandler(), AUTO_ASSEMBLE_UNORDERED);
    addHandler(patientCategoryClass == null ? (patientCategoryClass = loadClass("com.peltero.datamodel.PatientCategory")) : patientCategoryClass, new BEPatientCategoryHandler(), AUTO_ASSEMBLE_UNORDERED);
    addHandler(nomenclatureClass == null ? (nomenclatureClass = loadClass("com.peltero.datamodel.Nomenclature")) : nomenclatureClass, new BENomenclatureHandler(), AUTO_ASSEMBLE_UNORDERED);
    addHandler(problemClass == null ? (problemClass = loadClass("com.peltero.datamodel.Problem")) : problemClass, new BEProblemHandler(), AUTO_ASSEMBLE_UNORDERED);
    addHandler(personnelClass == null ? (personnelClass = loadClass("com.peltero.datamodel.Personnel")) : personnelClass, new BEPersonnelHandler(), AUTO_ASSEMBLE_UNORDERED);
    addHandler(stockPhraseClass == null ? (stockPhraseClass = loadClass("com.peltero.datamodel.StockPhrase")) : stockPhraseClass, new BEStockPhraseHandler(), AUTO_ASSEMBLE_UNORDERED);
    addHandler(snapshotClass == null ? (snapshotClass = loadClass("com.peltero.datamodel.Snapshot")) : snapshotClass, new BESnapshotHandler(), AUTO_ASSEMBLE_UNORDERED);
    addHandler(userClass == null ? (userClass = loadClass("com.peltero.datamodel.User")) : userClass, new BEUserHandler(), AUTO_ASSEMBLE_UNORDERED);
    // Each of these classes receives its own new BEDefaultAssembler instance rather than a shared
    // one.
    addHandler(hpickerChargeClass == null ? (hpickerChargeClass = loadClass("com.peltero.datamodel.HpickerCharge")) : hpickerChargeClass, new BEDefaultAssembler(), AUTO_ASSEMBLE_UNORDERED);
    addHandler(hpickerProblemClass == null ? (hpickerProblemClass = loadClass("com.peltero.datamodel.HpickerProblem")) : hpickerProblemClass, new BEDefaultAssembler(), AUTO_ASSEMBLE_UNORDERED);
    addHandler(icd9NodeClass == null ? (icd9NodeClass = loadClass("com.peltero.datamodel.Icd9Node")) : icd9NodeClass, new BEDefaultAssembler(), AUTO_ASSEMBLE_UNORDERED);
    // Institution and Position are registered but excluded from both automatic groups.
    // getHandlerByClassName returns their handlers only when onlyUnordered is false.
    addHandler(institutionClass == null ? (institutionClass = loadClass("com.peltero.datamodel.Institution")) : institutionClass, new BEInstitutionHandler(), NO_AUTO_ASSEMBLE);
    addHandler(positionClass == null ? (positionClass = loadClass("com.peltero.datamodel.Position")) : positionClass, new BEPositionHandler(), NO_AUTO_ASSEMBLE);
    addHandler(medicationClass == null ? (medicationClass = loadClass("com.peltero.datamodel.Medication")) : medicationClass, new BEDefaultAssembler(), AUTO_ASSEMBLE_UNORDERED);
    // Each definition class gets a separate BESastSetDefinitionHandler, built with the MODULE_ID
    // of the matching keeper class. MedOrderDefinition uses RxKeeper, OrderDefinition uses
    // OrderStatus, ResultDefinition uses ResultKeeper, NoteDefinition uses NoteKeeper and
    // AllergyDefinition uses AllergyKeeper.
    addHandler(medOrderDefinitionClass == null ? (medOrderDefinitionClass = loadClass("com.peltero.datamodel.MedOrderDefinition")) : medOrderDefinitionClass, new BESastSetDefinitionHandler(RxKeeper.MODULE_ID), AUTO_ASSEMBLE_UNORDERED);
    // MedOrder is the only ordered entry placed among the unordered registrations, so it ends up
    // last in orderedItems, after CodeEdit.
    addHandler(medOrderClass == null ? (medOrderClass = loadClass("com.peltero.datamodel.MedOrder")) : medOrderClass, new BEMedOrderHandler(), AUTO_ASSEMBLE_ORDERED);
    addHandler(medOrderStatusClass == null ? (medOrderStatusClass = loadClass("com.peltero.datamodel.MedOrderStatus")) : medOrderStatusClass, new BEDefaultAssembler(), AUTO_ASSEMBLE_UNORDERED);
    addHandler(medOrderFieldDefinitionClass == null ? (medOrderFieldDefinitionClass = loadClass("com.peltero.datamodel.MedOrderFieldDefinition")) : medOrderFieldDefinitionClass, new BEDefaultAssembler(), AUTO_ASSEMBLE_UNORDERED);
    addHandler(orderDefinitionClass == null ? (orderDefinitionClass = loadClass("com.peltero.datamodel.OrderDefinition")) : orderDefinitionClass, new BESastSetDefinitionHandler(OrderStatus.MODULE_ID), AUTO_ASSEMBLE_UNORDERED);
    addHandler(orderClass == null ? (orderClass = loadClass("com.peltero.datamodel.Order")) : orderClass, new BEOrderHandler(), AUTO_ASSEMBLE_UNORDERED);
    addHandler(orderFieldDefinitionClass == null ? (orderFieldDefinitionClass = loadClass("com.peltero.datamodel.OrderFieldDefinition")) : orderFieldDefinitionClass, new BEDefaultAssembler(), AUTO_ASSEMBLE_UNORDERED);
    addHandler(resultClass == null ? (resultClass = loadClass("com.peltero.datamodel.Result")) : resultClass, new BEResultHandler(), AUTO_ASSEMBLE_UNORDERED);
    addHandler(resultDefinitionClass == null ? (resultDefinitionClass = loadClass("com.peltero.datamodel.ResultDefinition")) : resultDefinitionClass, new BESastSetDefinitionHandler(ResultKeeper.MODULE_ID), AUTO_ASSEMBLE_UNORDERED);
    addHandler(resultFieldDefinitionClass == null ? (resultFieldDefinitionClass = loadClass("com.peltero.datamodel.ResultFieldDefinition")) : resultFieldDefinitionClass, new BEDefaultAssembler(), AUTO_ASSEMBLE_UNORDERED);
    addHandler(noteClass == null ? (noteClass = loadClass("com.peltero.datamodel.Note")) : noteClass, new BENoteHandler(), AUTO_ASSEMBLE_UNORDERED);
    addHandler(noteDefinitionClass == null ? (noteDefinitionClass = loadClass("com.peltero.datamodel.NoteDefinition")) : noteDefinitionClass, new BESastSetDefinitionHandler(NoteKeeper.MODULE_ID), AUTO_ASSEMBLE_UNORDERED);
    addHandler(noteFieldDefinitionClass == null ? (noteFieldDefinitionClass = loadClass("com.peltero.datamodel.NoteFieldDefinition")) : noteFieldDefinitionClass, new BEDefaultAssembler(), AUTO_ASSEMBLE_UNORDERED);
    addHandler(allergyClass == null ? (allergyClass = loadClass("com.peltero.datamodel.Allergy")) : allergyClass, new BEDefaultAssembler(), AUTO_ASSEMBLE_UNORDERED);
    addHandler(allergyDefinitionClass == null ? (allergyDefinitionClass = loadClass("com.peltero.datamodel.AllergyDefinition")) : allergyDefinitionClass, new BESastSetDefinitionHandler(AllergyKeeper.MODULE_ID), AUTO_ASSEMBLE_UNORDERED);
    addHandler(allergyFieldDefinitionClass == null ? (allergyFieldDefinitionClass = loadClass("com.peltero.datamodel.AllergyFieldDefinition")) : allergyFieldDefinitionClass, new BEDefaultAssembler(), AUTO_ASSEMBLE_UNORDERED);
    addHandler(preferenceClass == null ? (preferenceClass = loadClass("com.peltero.datamodel.Preference")) : preferenceClass, new BEPreferenceHandler(), AUTO_ASSEMBLE_UNORDERED);
    addHandler(plProfileClass == null ? (plProfileClass = loadClass("com.peltero.datamodel.PlProfile")) : plProfileClass, new BEPlProfileHandler(), AUTO_ASSEMBLE_UNORDERED);
    addHandler(billingAreaClass == null ? (billingAreaClass = loadClass("com.peltero.datamodel.BillingArea")) : billingAreaClass, new BEDefaultAssembler(), AUTO_ASSEMBLE_UNORDERED);
    addHandler(serviceSiteClass == null ? (serviceSiteClass = loadClass("com.peltero.datamodel.ServiceSite")) : serviceSiteClass, new BEDefaultAssembler(), AUTO_ASSEMBLE_UNORDERED);
    addHandler(procedureClass == null ? (procedureClass = loadClass("com.peltero.datamodel.Procedure")) : procedureClass, new BEDefaultAssembler(), AUTO_ASSEMBLE_UNORDERED);
    addHandler(procedureTypeClass == null ? (procedureTypeClass = loadClass("com.peltero.datamodel.ProcedureType")) : procedureTypeClass, new BEDefaultAssembler(), AUTO_ASSEMBLE_UNORDERED);
    addHandler(hpickerProcedureFieldClass == null ? (hpickerProcedureFieldClass = loadClass("com.peltero.datamodel.HpickerProcedureField")) : hpickerProcedureFieldClass, new BEDefaultAssembler(), AUTO_ASSEMBLE_UNORDERED);
  }

  /**
   * Looks up the item by exact binary class name and returns null for names that were never
   * registered. When onlyUnordered is true, ordered and NO_AUTO_ASSEMBLE entries are also reported
   * as null. For example, "com.peltero.datamodel.Patient" gives BEPatientHandler when
   * onlyUnordered is false and null when it is true. "com.peltero.datamodel.Vital" gives
   * BEVitalHandler in both cases.
   */
  public BEClassHandler getHandlerByClassName(String className, boolean onlyUnordered)
  {
    HandlerItem item = (HandlerItem) classnameToHandler.get(className);

    if (item == null)
    {
      return null;
    }

    // Only mode 2 passes this filter, so mode 1 and mode 3 entries are treated as absent when
    // onlyUnordered is set.
    if (onlyUnordered && item.ordering != AUTO_ASSEMBLE_UNORDERED)
    {
      return null;
    }

    return item.handler;
  }

  /**
   * The iterator runs over the internal list itself, so calling remove on it changes the registry.
   * Each element is a Class, and its getName() is the key for getHandlerByClassName.
   */
  public Iterator getOrderedClassesForAssembly()
  {
    return orderedItems.iterator();
  }

  /**
   * Pairs a handler with its ordering mode, which is one of the three constants below.
   */
  private static class HandlerItem
  {
    BEClassHandler handler;
    int ordering;
  }

  /**
   * These are compile-time constants, so their values are already in place when the constructor
   * reads them during static initialization, even though they are declared after instance.
   */
  private static final int AUTO_ASSEMBLE_ORDERED = 1;
  private static final int AUTO_ASSEMBLE_UNORDERED= 2;
  private static final int NO_AUTO_ASSEMBLE = 3;

  /**
   * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError that carries
   * the same message. This lets the call sit inside the constructor's ternary expressions with no
   * throws clause.
   */
  static Class loadClass(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  // Lazily loaded Class objects for the registered data model classes.
  static Class referenceDataSetClass;
  /**
   * These fields have no initializers, so the values the constructor stores in them while instance
   * is being built are not reset when static initialization later reaches these declarations.
   */
  static Class placeHolderPatientClass;
  static Class patientClass;
  static Class componentDefinitionClass;
  static Class panelDefinitionClass;
  static Class componentClass;
  static Class panelClass;
  static Class vitalDefinitionClass;
  static Class vitalDefinitionInfoClass;
  static Class ioDefinitionClass;
  static Class ioClass;
  static Class vitalClass;
  static Class nomenclatureCategoryClass;
  static Class diagnosisNomenclatureClass;
  static Class diagnosisNomenclatureCategoryClass;
  static Class chargeNomenclatureClass;
  static Class chargeNomenclatureCategoryClass;
  static Class modifierNomenclatureClass;
  static Class chargeTransactionClass;
  static Class chargeClass;
  static Class chargeDiagnosisClass;
  static Class chargeCommonHeaderClass;
  static Class codeEditMessageClass;
  static Class codeEditAuxClass;
  static Class codeEditClass;
  static Class chargeHeaderDefinitionClass;
  static Class accountClass;
  static Class alertClass;
  static Class attentionClass;
  static Class customComponentDefinitionClass;
  static Class customPanelDefinitionClass;
  static Class filterClass;
  static Class patientCategoryClass;
  static Class nomenclatureClass;
  static Class problemClass;
  static Class personnelClass;
  static Class stockPhraseClass;
  static Class snapshotClass;
  static Class userClass;
  static Class hpickerChargeClass;
  static Class hpickerProblemClass;
  static Class icd9NodeClass;
  static Class institutionClass;
  static Class positionClass;
  static Class medicationClass;
  static Class medOrderDefinitionClass;
  static Class medOrderClass;
  static Class medOrderStatusClass;
  static Class medOrderFieldDefinitionClass;
  static Class orderDefinitionClass;
  static Class orderClass;
  static Class orderFieldDefinitionClass;
  static Class resultClass;
  static Class resultDefinitionClass;
  static Class resultFieldDefinitionClass;
  static Class noteClass;
  static Class noteDefinitionClass;
  static Class noteFieldDefinitionClass;
  static Class allergyClass;
  static Class allergyDefinitionClass;
  static Class allergyFieldDefinitionClass;
  static Class preferenceClass;
  static Class plProfileClass;
  static Class billingAreaClass;
  static Class serviceSiteClass;
  static Class procedureClass;
  static Class procedureTypeClass;
  static Class hpickerProcedureFieldClass;
}
