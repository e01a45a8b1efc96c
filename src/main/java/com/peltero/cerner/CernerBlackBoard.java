/*
 * Builds, for each data-model list class, a Chain of tasks together with the other lists those
 * tasks wait on. A static table maps each list class to the name of a public factory method, and
 * createChain looks that name up and calls the method by reflection. Most factories copy the
 * shared genericChain, then remove links or tasks and add precondition links that pair a task
 * class with another list class; some also mark the chain mandatory. Factories build on one
 * another, so a change to a base such as createPatientDependentChain or createReferenceDataChain
 * reaches every factory that starts from it. Class references live in static fields that loadClass
 * fills on first use.
 */
package com.peltero.cerner;

import com.peltero.blackboard.BlackBoard;
import com.peltero.blackboard.Chain;
import com.peltero.blackboard.GenericChain;
import com.peltero.blackboard.Link;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.control.SyncSession;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

public class CernerBlackBoard extends BlackBoard {

  // Maps each list class to the name of the method that builds its chain
  private static HashMap chainMap = new HashMap();

  // Lazily loaded class references
  static Class patientListClass;
  static Class accountListClass;
  static Class placeHolderPatientListClass;
  static Class alertListClass;
  static Class attentionListClass;
  static Class personnelListClass;
  static Class referenceDataSetListClass;
  static Class userListClass;
  static Class patientCategoryListClass;
  static Class stockPhraseListClass;
  static Class filterListClass;
  static Class eventListClass;
  static Class submissionListClass;
  static Class tokenListClass;
  static Class preferenceListClass;
  static Class plProfileListClass;
  static Class procedureTypeListClass;
  static Class procedureListClass;
  static Class hpickerProcedureFieldListClass;
  static Class componentListClass;
  static Class panelListClass;
  static Class panelDefinitionListClass;
  static Class snapshotListClass;
  static Class componentDefinitionListClass;
  static Class customComponentDefinitionListClass;
  static Class customPanelDefinitionListClass;
  static Class ioListClass;
  static Class vitalDefinitionInfoListClass;
  static Class vitalListClass;
  static Class vitalSummaryListClass;
  static Class ioSummaryListClass;
  static Class ioSummariesByDefListClass;
  static Class ioDefinitionListClass;
  static Class vitalDefinitionListClass;
  static Class hpickerChargeListClass;
  static Class hpickerProblemListClass;
  static Class icd9NodeListClass;
  static Class chargeHeaderDefinitionListClass;
  static Class nomenclatureListClass;
  static Class diagnosisNomenclatureListClass;
  static Class modifierNomenclatureListClass;
  static Class chargeNomenclatureListClass;
  static Class codeEditMessageListClass;
  static Class codeEditListClass;
  static Class codeEditAuxListClass;
  static Class chargeTransactionListClass;
  static Class problemListClass;
  static Class nomenclatureCategoryListClass;
  static Class billingAreaListClass;
  static Class serviceSiteListClass;
  static Class medicationListClass;
  static Class medOrderListClass;
  static Class orderListClass;
  static Class allergyListClass;
  static Class noteListClass;
  static Class resultListClass;
  static Class allergyDefinitionListClass;
  static Class medOrderDefinitionListClass;
  static Class noteDefinitionListClass;
  static Class orderDefinitionListClass;
  static Class resultDefinitionListClass;
  static Class allergyFieldDefinitionListClass;
  static Class medOrderFieldDefinitionListClass;
  static Class noteFieldDefinitionListClass;
  static Class orderFieldDefinitionListClass;
  static Class resultFieldDefinitionListClass;
  static Class medOrderStatusListClass;
  static Class patientDataListClass;
  /**
   * Used only as the parameter type when createChain looks up a factory method; it is loaded on
   * the first createChain call.
   */
  static Class javaLangClass;
  /**
   * The static block does not touch the task class fields below, so each stays null until the
   * first factory or convert method that names it calls loadClass.
   */
  static Class submitTaskClass;
  static Class getHuplTaskClass;
  /**
   * The static block does not load this list class field, and no map entry names it.
   * createPatientChain reads it as one of the weak preconditions on its GetHuplTask link.
   */
  static Class setInstanceListClass;
  static Class applyBizLogicTaskClass;
  static Class getIdsTaskClass;
  static Class getDataTaskClass;
  static Class assembleTaskClass;
  static Class submitBizLogicTaskClass;
  static Class convertToHhTaskClass;
  static Class preSubmitTaskClass;
  static Class createIndexTablesTaskClass;

  static {
    // Runs once when the class is initialized, after chainMap's initializer because that
    // declaration comes first; moving the map below this block would make these put calls throw
    // NullPointerException. Every field is still null at this point, so each ternary takes the
    // loadClass branch and fills the field for later factories. If any named class cannot be
    // found, loadClass throws NoClassDefFoundError. That aborts initialization of CernerBlackBoard
    // itself, not just the one entry.
    chainMap.put(patientListClass
        == null ? (patientListClass = loadClass("com.peltero.datamodel.PatientList")) :
        patientListClass, "createPatientChain");
    chainMap.put(accountListClass
        == null ? (accountListClass = loadClass("com.peltero.datamodel.AccountList")) :
        accountListClass, "createAccountChain");
    chainMap.put(
        placeHolderPatientListClass
            == null ? (placeHolderPatientListClass = loadClass("com.peltero.datamodel.PlaceHolderPatientList")) :
            placeHolderPatientListClass, "createPlaceHolderPatientChain");
    chainMap.put(alertListClass
        == null ? (alertListClass = loadClass("com.peltero.datamodel.AlertList")) :
        alertListClass, "createAlertChain");
    // AttentionList shares createAlertChain with AlertList. That factory tests listType by
    // identity and adds an extra GetIDsTask precondition task only for AlertList, so the two
    // chains differ in that one step.
    chainMap.put(attentionListClass
        == null ? (attentionListClass = loadClass("com.peltero.datamodel.AttentionList")) :
        attentionListClass, "createAlertChain");
    chainMap.put(personnelListClass
        == null ? (personnelListClass = loadClass("com.peltero.datamodel.PersonnelList")) :
        personnelListClass,
        "createPersonnelChain");
    chainMap.put(referenceDataSetListClass
        == null ? (referenceDataSetListClass = loadClass("com.peltero.datamodel.ReferenceDataSetList")) :
        referenceDataSetListClass,
        "createReferenceDataSetChain");
    chainMap.put(userListClass == null ? (userListClass = loadClass("com.peltero.datamodel.UserList")) :
        userListClass, "createUserChain");
    // PatientCategoryList gets an unchanged copy of the generic chain marked mandatory, with no
    // links removed and no preconditions added.
    chainMap.put(patientCategoryListClass
        == null ? (patientCategoryListClass = loadClass("com.peltero.datamodel.PatientCategoryList")) :
        patientCategoryListClass,
        "copyMandatoryGenericChain");
    chainMap.put(stockPhraseListClass
        == null ? (stockPhraseListClass = loadClass("com.peltero.datamodel.StockPhraseList")) :
        stockPhraseListClass,
        "createReferenceDataChain");
    chainMap.put(filterListClass
        == null ? (filterListClass = loadClass("com.peltero.datamodel.FilterList")) :
        filterListClass, "createMandatoryReferenceDataChain");
    chainMap.put(eventListClass == null ? (eventListClass = loadClass("com.peltero.datamodel.EventList")) :
        eventListClass, "createEventChain");
    // SubmissionList maps to createSubmitChain, which strips six links from the generic copy.
    // TokenList and EventList build on the same factory through createMandatorySubmitChain and
    // createEventChain.
    chainMap.put(
        submissionListClass
            == null ? (submissionListClass = loadClass("com.peltero.datamodel.SubmissionList")) :
            submissionListClass, "createSubmitChain");
    chainMap.put(tokenListClass == null ? (tokenListClass = loadClass("com.peltero.datamodel.TokenList")) :
        tokenListClass, "createTokenChain");
    chainMap.put(
        preferenceListClass
            == null ? (preferenceListClass = loadClass("com.peltero.datamodel.PreferenceList")) :
            preferenceListClass,
        "createPreferenceChain");
    chainMap.put(plProfileListClass
        == null ? (plProfileListClass = loadClass("com.peltero.datamodel.PlProfileList")) :
        plProfileListClass,
        "createMandatoryReferenceDataChain");
    chainMap.put(procedureTypeListClass
        == null ? (procedureTypeListClass = loadClass("com.peltero.datamodel.ProcedureTypeList")) :
        procedureTypeListClass,
        "createReferenceDataChain");
    chainMap.put(procedureListClass
        == null ? (procedureListClass = loadClass("com.peltero.datamodel.ProcedureList")) :
        procedureListClass,
        "createPatientDependentChain");
    // HpickerProcedureFieldList here and ChargeHeaderDefinitionList further down get a plain copy
    // of the generic chain that is not marked mandatory.
    chainMap.put(hpickerProcedureFieldListClass
        == null ? (hpickerProcedureFieldListClass = loadClass("com.peltero.datamodel.HpickerProcedureFieldList")) :
        hpickerProcedureFieldListClass, "copyGenericChain");
    chainMap.put(componentListClass
        == null ? (componentListClass = loadClass("com.peltero.datamodel.ComponentList")) :
        componentListClass,
        "createComponentChain");
    chainMap.put(panelListClass == null ? (panelListClass = loadClass("com.peltero.datamodel.PanelList")) :
        panelListClass, "createPanelChain");
    chainMap.put(panelDefinitionListClass
        == null ? (panelDefinitionListClass = loadClass("com.peltero.datamodel.PanelDefinitionList")) :
        panelDefinitionListClass,
        "createPanelDefinitionChain");
    chainMap.put(snapshotListClass
        == null ? (snapshotListClass = loadClass("com.peltero.datamodel.SnapshotList")) :
        snapshotListClass,
        "createReferenceDataChain");
    chainMap.put(componentDefinitionListClass
        == null ? (componentDefinitionListClass = loadClass("com.peltero.datamodel.ComponentDefinitionList")) :
        componentDefinitionListClass, "createComponentDefinitionChain");
    chainMap.put(customComponentDefinitionListClass
        == null ? (customComponentDefinitionListClass = loadClass(
        "com.peltero.datamodel.CustomComponentDefinitionList")) : customComponentDefinitionListClass,
        "createReferenceDataChain");
    chainMap.put(customPanelDefinitionListClass
        == null ? (customPanelDefinitionListClass = loadClass("com.peltero.datamodel.CustomPanelDefinitionList")) :
        customPanelDefinitionListClass, "createReferenceDataChain");
    chainMap.put(ioListClass == null ? (ioListClass = loadClass("com.peltero.datamodel.IOList")) :
        ioListClass, "createIOChain");
    chainMap.put(vitalDefinitionInfoListClass
        == null ? (vitalDefinitionInfoListClass = loadClass("com.peltero.datamodel.VitalDefinitionInfoList")) :
        vitalDefinitionInfoListClass,
        "createVitalDefinitionInfoChain");
    chainMap.put(vitalListClass == null ? (vitalListClass = loadClass("com.peltero.datamodel.VitalList")) :
        vitalListClass, "createVitalChain");
    // The three summary lists share one factory. createClinicalSummaryChain picks from listType
    // the list that the ApplyBizLogicTask link waits on: VitalList for this entry, and IOList for
    // the two IO summary entries that follow.
    chainMap.put(vitalSummaryListClass
        == null ? (vitalSummaryListClass = loadClass("com.peltero.datamodel.VitalSummaryList")) :
        vitalSummaryListClass,
        "createClinicalSummaryChain");
    chainMap.put(ioSummaryListClass
        == null ? (ioSummaryListClass = loadClass("com.peltero.datamodel.IOSummaryList")) :
        ioSummaryListClass,
        "createClinicalSummaryChain");
    chainMap.put(ioSummariesByDefListClass
        == null ? (ioSummariesByDefListClass = loadClass("com.peltero.datamodel.IOSummariesByDefList")) :
        ioSummariesByDefListClass, "createClinicalSummaryChain");
    chainMap.put(ioDefinitionListClass
        == null ? (ioDefinitionListClass = loadClass("com.peltero.datamodel.IODefinitionList")) :
        ioDefinitionListClass,
        "createIODefinitionChain");
    chainMap.put(vitalDefinitionListClass
        == null ? (vitalDefinitionListClass = loadClass("com.peltero.datamodel.VitalDefinitionList")) :
        vitalDefinitionListClass,
        "createVitalDefinitionChain");
    chainMap.put(hpickerChargeListClass
        == null ? (hpickerChargeListClass = loadClass("com.peltero.datamodel.HpickerChargeList")) :
        hpickerChargeListClass,
        "createHpickerChargeChain");
    chainMap.put(hpickerProblemListClass
        == null ? (hpickerProblemListClass = loadClass("com.peltero.datamodel.HpickerProblemList")) :
        hpickerProblemListClass,
        "createHpickerProblemChain");
    chainMap.put(icd9NodeListClass
        == null ? (icd9NodeListClass = loadClass("com.peltero.datamodel.Icd9NodeList")) :
        icd9NodeListClass,
        "createIcd9NodeChain");
    chainMap.put(chargeHeaderDefinitionListClass
        == null ? (chargeHeaderDefinitionListClass = loadClass("com.peltero.datamodel.ChargeHeaderDefinitionList")) :
        chargeHeaderDefinitionListClass, "copyGenericChain");
    chainMap.put(nomenclatureListClass
        == null ? (nomenclatureListClass = loadClass("com.peltero.datamodel.NomenclatureList")) :
        nomenclatureListClass,
        "createReferenceDataChain");
    chainMap.put(diagnosisNomenclatureListClass
        == null ? (diagnosisNomenclatureListClass = loadClass("com.peltero.datamodel.DiagnosisNomenclatureList")) :
        diagnosisNomenclatureListClass, "createReferenceDataChain");
    chainMap.put(modifierNomenclatureListClass
        == null ? (modifierNomenclatureListClass = loadClass("com.peltero.datamodel.ModifierNomenclatureList")) :
        modifierNomenclatureListClass, "createReferenceDataChain");
    chainMap.put(chargeNomenclatureListClass
        == null ? (chargeNomenclatureListClass = loadClass("com.peltero.datamodel.ChargeNomenclatureList")) :
        chargeNomenclatureListClass, "createReferenceDataChain");
    chainMap.put(codeEditMessageListClass
        == null ? (codeEditMessageListClass = loadClass("com.peltero.datamodel.CodeEditMessageList")) :
        codeEditMessageListClass, "createReferenceDataChain");
    chainMap.put(codeEditListClass
        == null ? (codeEditListClass = loadClass("com.peltero.datamodel.CodeEditList")) :
        codeEditListClass,
        "createCodeEditChain");
    chainMap.put(codeEditAuxListClass
        == null ? (codeEditAuxListClass = loadClass("com.peltero.datamodel.CodeEditAuxList")) :
        codeEditAuxListClass,
        "createCodeEditAuxChain");
    chainMap.put(chargeTransactionListClass
        == null ? (chargeTransactionListClass = loadClass("com.peltero.datamodel.ChargeTransactionList")) :
        chargeTransactionListClass, "createChargeTransactionChain");
    chainMap.put(
        problemListClass
            == null ? (problemListClass = loadClass("com.peltero.datamodel.ProblemList")) :
            problemListClass, "createProblemChain");
    chainMap.put(nomenclatureCategoryListClass
        == null ? (nomenclatureCategoryListClass = loadClass("com.peltero.datamodel.NomenclatureCategoryList")) :
        nomenclatureCategoryListClass, "createNomenclatureCategoryChain");
    chainMap.put(billingAreaListClass
        == null ? (billingAreaListClass = loadClass("com.peltero.datamodel.BillingAreaList")) :
        billingAreaListClass,
        "createReferenceDataChain");
    chainMap.put(
        serviceSiteListClass
            == null ? (serviceSiteListClass = loadClass("com.peltero.datamodel.ServiceSiteList")) :
            serviceSiteListClass, "createReferenceDataChain");
    chainMap.put(medicationListClass
        == null ? (medicationListClass = loadClass("com.peltero.datamodel.MedicationList")) :
        medicationListClass,
        "createMedicationChain");
    // MedOrderList, OrderList, AllergyList, NoteList and ResultList all reach
    // createSetInstanceChain, which derives two more class names from the list's name. Renaming
    // one of these classes, or its DefinitionList or FieldDefinitionList partner, makes chain
    // creation for that list fail.
    chainMap.put(
        medOrderListClass
            == null ? (medOrderListClass = loadClass("com.peltero.datamodel.MedOrderList")) :
            medOrderListClass,
        "createMedOrderChain");
    chainMap.put(orderListClass == null ? (orderListClass = loadClass("com.peltero.datamodel.OrderList")) :
        orderListClass, "createOrderChain");
    chainMap.put(
        allergyListClass
            == null ? (allergyListClass = loadClass("com.peltero.datamodel.AllergyList")) :
            allergyListClass,
        "createAllergyChain");
    chainMap.put(noteListClass == null ? (noteListClass = loadClass("com.peltero.datamodel.NoteList")) :
        noteListClass, "createNoteChain");
    chainMap.put(
        resultListClass
            == null ? (resultListClass = loadClass("com.peltero.datamodel.ResultList")) :
            resultListClass,
        "createResultChain");
    // The five DefinitionList entries use createSetDefinitionChain, which also derives the
    // matching FieldDefinitionList name as a string. The five FieldDefinitionList entries after
    // them use createPreferenceDependentChain.
    chainMap.put(allergyDefinitionListClass
        == null ? (allergyDefinitionListClass = loadClass("com.peltero.datamodel.AllergyDefinitionList")) :
        allergyDefinitionListClass,
        "createSetDefinitionChain");
    chainMap.put(medOrderDefinitionListClass
        == null ? (medOrderDefinitionListClass = loadClass("com.peltero.datamodel.MedOrderDefinitionList")) :
        medOrderDefinitionListClass,
        "createSetDefinitionChain");
    chainMap.put(noteDefinitionListClass
        == null ? (noteDefinitionListClass = loadClass("com.peltero.datamodel.NoteDefinitionList")) :
        noteDefinitionListClass,
        "createSetDefinitionChain");
    chainMap.put(orderDefinitionListClass
        == null ? (orderDefinitionListClass = loadClass("com.peltero.datamodel.OrderDefinitionList")) :
        orderDefinitionListClass, "createSetDefinitionChain");
    chainMap.put(resultDefinitionListClass
        == null ? (resultDefinitionListClass = loadClass("com.peltero.datamodel.ResultDefinitionList")) :
        resultDefinitionListClass, "createSetDefinitionChain");
    chainMap.put(allergyFieldDefinitionListClass
        == null ? (allergyFieldDefinitionListClass = loadClass("com.peltero.datamodel.AllergyFieldDefinitionList")) :
        allergyFieldDefinitionListClass, "createPreferenceDependentChain");
    chainMap.put(medOrderFieldDefinitionListClass
        == null ? (medOrderFieldDefinitionListClass = loadClass("com.peltero.datamodel.MedOrderFieldDefinitionList")) :
        medOrderFieldDefinitionListClass, "createPreferenceDependentChain");
    chainMap.put(noteFieldDefinitionListClass
        == null ? (noteFieldDefinitionListClass = loadClass("com.peltero.datamodel.NoteFieldDefinitionList")) :
        noteFieldDefinitionListClass, "createPreferenceDependentChain");
    chainMap.put(orderFieldDefinitionListClass
        == null ? (orderFieldDefinitionListClass = loadClass("com.peltero.datamodel.OrderFieldDefinitionList")) :
        orderFieldDefinitionListClass, "createPreferenceDependentChain");
    chainMap.put(resultFieldDefinitionListClass
        == null ? (resultFieldDefinitionListClass = loadClass("com.peltero.datamodel.ResultFieldDefinitionList")) :
        resultFieldDefinitionListClass, "createPreferenceDependentChain");
    chainMap.put(medOrderStatusListClass
        == null ? (medOrderStatusListClass = loadClass("com.peltero.datamodel.MedOrderStatusList")) :
        medOrderStatusListClass,
        "createReferenceDataChain");
    chainMap.put(
        patientDataListClass
            == null ? (patientDataListClass = loadClass("com.peltero.datamodel.PatientDataList")) :
            patientDataListClass,
        "createPatientDataChain");
  }

  /**
   * Only passes the session to BlackBoard. No chain is built here; chains are built on demand
   * through createChain.
   */
  public CernerBlackBoard(SyncSession session)
      throws PelteRoException {
    super(session);
  }

  // Looks up the chain factory method for the list type and invokes it reflectively
  protected Chain createChain(Class listType)
      throws PelteRoException {

    // genericChain is inherited, and it is created here on first use with this board as its
    // argument. Every factory calls genericChain.copy without this check, so a factory called
    // directly while the field is still null throws NullPointerException.
    if (genericChain == null) {
      genericChain = new GenericChain(this);
    }

    // Exact-key lookup. A null listType, an unmapped list class and a subclass of a mapped one all
    // yield null here and end in PelteRoIllegalArgumentException before any reflection runs.
    // Example: AttentionList yields "createAlertChain".
    String chainMethod = (String) chainMap.get(listType);
    if (chainMethod == null) {
      throw new PelteRoIllegalArgumentException("Chain not found for list type: " + listType);
    }

    try {
      // getMethod searches the runtime class and finds only public methods, so a subclass that
      // overrides a factory has its version used. Making a factory non-public, or changing its
      // parameter from Class, turns the lookup into NoSuchMethodException. The Class parameter
      // type comes from javaLangClass, which is loaded here on first use.
      Method method = this.getClass().getMethod(chainMethod,
          new Class[]{javaLangClass == null ? (javaLangClass = loadClass("java.lang.Class")) : javaLangClass});

      Object[] args = {listType};

      // Any exception thrown inside a factory, including PelteRoException or
      // NoClassDefFoundError from loadClass, reaches the caller as InvocationTargetException. It
      // is then wrapped again below. The original cause therefore sits two levels down. The cast
      // relies on every mapped factory returning a Chain.
      return (Chain) method.invoke(this, args);
    } catch (NoSuchMethodException e) {
      // Reached when the map names a method the runtime class does not have as a public
      // single-Class method. The message carries both the method name and the list type.
      throw new PelteRoException("Method: " + chainMethod + " listType: " + listType, e);
    } catch (IllegalAccessException iae) {
      // Wrapped without the method name or list type, unlike the NoSuchMethodException branch
      // above.
      throw new PelteRoException(iae);
    } catch (InvocationTargetException ite) {
      throw new PelteRoException(ite);
    }
  }

  /**
   * Plain copy of the shared generic chain for listType. HpickerProcedureFieldList and
   * ChargeHeaderDefinitionList use it directly, and copyMandatoryGenericChain and
   * createIODefinitionChain call it.
   */
  public Chain copyGenericChain(Class listType)
      throws PelteRoException {
    return genericChain.copy(listType);
  }

  /**
   * Builds on copyGenericChain, so any change to that method also reaches PatientCategoryList's
   * chain.
   */
  public Chain copyMandatoryGenericChain(Class listType)
      throws PelteRoException {
    Chain c = copyGenericChain(listType);
    c.setMandatory(true);

    return c;
  }

  /**
   * Starts from a full generic copy. The SubmitTask link waits on AccountList, the GetHuplTask
   * link takes eleven weak preconditions that all name SubmitTask, and the ApplyBizLogicTask link
   * waits on AccountList. Each getLink call reassigns l, so every add goes to the link fetched
   * most recently before it. The chain is marked mandatory at the end.
   */
  public Chain createPatientChain(Class listType)
      throws PelteRoException {
    Chain c = genericChain.copy(listType);
    Link l = null;
    l = c.getLink(
        submitTaskClass
            == null ? (submitTaskClass = loadClass("com.peltero.submit.SubmitTask")) :
            submitTaskClass);
    // Pairs SubmitTask with AccountList. createAccountChain in turn pairs its own tasks with
    // PatientList, so the patient and account chains each name the other.
    l.addPreconditionLink(submitTaskClass
        == null ? (submitTaskClass = loadClass("com.peltero.submit.SubmitTask")) : submitTaskClass,
        accountListClass
            == null ? (accountListClass = loadClass("com.peltero.datamodel.AccountList")) :
            accountListClass);
    // From here on, l is the GetHuplTask link. Every weak precondition added to it names
    // SubmitTask as the task, each with a different list: token, event, preference, place-holder
    // patient, attention, component, vital, IO, problem, medication and set-instance.
    l =
        c.getLink(getHuplTaskClass
            == null ? (getHuplTaskClass = loadClass("com.peltero.syncengine.GetHuplTask")) :
            getHuplTaskClass);
    l.addWeakPreconditionLink(submitTaskClass
        == null ? (submitTaskClass = loadClass("com.peltero.submit.SubmitTask")) : submitTaskClass,
        tokenListClass
            == null ? (tokenListClass = loadClass("com.peltero.datamodel.TokenList")) :
            tokenListClass);
    l.addWeakPreconditionLink(submitTaskClass
        == null ? (submitTaskClass = loadClass("com.peltero.submit.SubmitTask")) : submitTaskClass,
        eventListClass
            == null ? (eventListClass = loadClass("com.peltero.datamodel.EventList")) :
            eventListClass);
    l.addWeakPreconditionLink(submitTaskClass
        == null ? (submitTaskClass = loadClass("com.peltero.submit.SubmitTask")) : submitTaskClass,
        preferenceListClass
            == null ? (preferenceListClass = loadClass("com.peltero.datamodel.PreferenceList")) :
            preferenceListClass);
    l.addWeakPreconditionLink(submitTaskClass
        == null ? (submitTaskClass = loadClass("com.peltero.submit.SubmitTask")) : submitTaskClass,
        placeHolderPatientListClass
            == null ? (placeHolderPatientListClass = loadClass("com.peltero.datamodel.PlaceHolderPatientList")) :
            placeHolderPatientListClass);
    l.addWeakPreconditionLink(submitTaskClass
        == null ? (submitTaskClass = loadClass("com.peltero.submit.SubmitTask")) : submitTaskClass,
        attentionListClass
            == null ? (attentionListClass = loadClass("com.peltero.datamodel.AttentionList")) :
            attentionListClass);
    l.addWeakPreconditionLink(submitTaskClass
        == null ? (submitTaskClass = loadClass("com.peltero.submit.SubmitTask")) : submitTaskClass,
        componentListClass
            == null ? (componentListClass = loadClass("com.peltero.datamodel.ComponentList")) :
            componentListClass);
    l.addWeakPreconditionLink(submitTaskClass
        == null ? (submitTaskClass = loadClass("com.peltero.submit.SubmitTask")) : submitTaskClass,
        vitalListClass
            == null ? (vitalListClass = loadClass("com.peltero.datamodel.VitalList")) :
            vitalListClass);
    l.addWeakPreconditionLink(submitTaskClass
        == null ? (submitTaskClass = loadClass("com.peltero.submit.SubmitTask")) : submitTaskClass,
        ioListClass
            == null ? (ioListClass = loadClass("com.peltero.datamodel.IOList")) :
            ioListClass);
    l.addWeakPreconditionLink(submitTaskClass
        == null ? (submitTaskClass = loadClass("com.peltero.submit.SubmitTask")) : submitTaskClass,
        problemListClass
            == null ? (problemListClass = loadClass("com.peltero.datamodel.ProblemList")) :
            problemListClass);
    l.addWeakPreconditionLink(submitTaskClass
        == null ? (submitTaskClass = loadClass("com.peltero.submit.SubmitTask")) : submitTaskClass,
        medicationListClass
            == null ? (medicationListClass = loadClass("com.peltero.datamodel.MedicationList")) :
            medicationListClass);
    // setInstanceListClass is loaded lazily here, because the static block never fills it.
    l.addWeakPreconditionLink(submitTaskClass
        == null ? (submitTaskClass = loadClass("com.peltero.submit.SubmitTask")) : submitTaskClass,
        setInstanceListClass
            == null ? (setInstanceListClass = loadClass("com.peltero.datamodel.SetInstanceList")) :
            setInstanceListClass);
    // The ApplyBizLogicTask link also waits on AccountList, and this time the pair names
    // ApplyBizLogicTask itself as the task.
    l =
        c.getLink(applyBizLogicTaskClass
            == null ? (applyBizLogicTaskClass = loadClass("com.peltero.syncengine.ApplyBizLogicTask")) :
            applyBizLogicTaskClass);
    l.addPreconditionLink(applyBizLogicTaskClass
        == null ? (applyBizLogicTaskClass = loadClass("com.peltero.syncengine.ApplyBizLogicTask")) :
        applyBizLogicTaskClass,
        accountListClass
            == null ? (accountListClass = loadClass("com.peltero.datamodel.AccountList")) :
            accountListClass);
    c.setMandatory(true);

    return c;
  }

  /**
   * Removes six links from a generic copy: GetIDsTask, GetDataTask, AssembleTask,
   * ApplyBizLogicTask, SubmitBizLogicTask and ConvertToHHTask. The SubmitTask link, which
   * createTokenChain and createEventChain fetch from this result, is left in place. The chain is
   * not marked mandatory here; createMandatorySubmitChain adds that.
   */
  public Chain createSubmitChain(Class listType)
      throws PelteRoException {
    Chain c = genericChain.copy(listType);

    c.removeLink(getIdsTaskClass
        == null ? (getIdsTaskClass = loadClass("com.peltero.syncengine.GetIDsTask")) :
        getIdsTaskClass);
    c.removeLink(getDataTaskClass
        == null ? (getDataTaskClass = loadClass("com.peltero.syncengine.GetDataTask")) :
        getDataTaskClass);
    c.removeLink(assembleTaskClass
        == null ? (assembleTaskClass = loadClass("com.peltero.syncengine.AssembleTask")) :
        assembleTaskClass);
    c.removeLink(applyBizLogicTaskClass
        == null ? (applyBizLogicTaskClass = loadClass("com.peltero.syncengine.ApplyBizLogicTask")) :
        applyBizLogicTaskClass);
    c.removeLink(submitBizLogicTaskClass
        == null ? (submitBizLogicTaskClass = loadClass("com.peltero.syncengine.SubmitBizLogicTask")) :
        submitBizLogicTaskClass);
    c.removeLink(
        convertToHhTaskClass
            == null ? (convertToHhTaskClass = loadClass("com.peltero.syncengine.ConvertToHHTask")) :
            convertToHhTaskClass);

    return c;
  }

  /**
   * Same chain as createSubmitChain with the mandatory flag set; createTokenChain starts from it.
   */
  public Chain createMandatorySubmitChain(Class listType)
      throws PelteRoException {
    Chain c = createSubmitChain(listType);
    c.setMandatory(true);

    return c;
  }

  /**
   * The mandatory submit chain, whose SubmitTask link gets a full precondition on AccountList
   * rather than a weak one.
   */
  public Chain createTokenChain(Class listType)
      throws PelteRoException {
    Chain c = createMandatorySubmitChain(listType);
    Link l = c.getLink(
        submitTaskClass
            == null ? (submitTaskClass = loadClass("com.peltero.submit.SubmitTask")) :
            submitTaskClass);
    l.addPreconditionLink(submitTaskClass
        == null ? (submitTaskClass = loadClass("com.peltero.submit.SubmitTask")) : submitTaskClass,
        accountListClass
            == null ? (accountListClass = loadClass("com.peltero.datamodel.AccountList")) : accountListClass);

    return c;
  }

  /**
   * Account chain from a full generic copy. The task named in a precondition need not be the task
   * of the link it is added to. The ApplyBizLogicTask link gets an AssembleTask-on-PatientList
   * pair, and the ConvertToHHTask link gets a SubmitBizLogicTask-on-PatientList pair. The
   * GetIDsTask and GetDataTask links name their own tasks, with PatientList and PersonnelList.
   * Marked mandatory.
   */
  public Chain createAccountChain(Class listType)
      throws PelteRoException {
    Link l = null;
    Chain c = genericChain.copy(listType);
    l = c.getLink(getIdsTaskClass
        == null ? (getIdsTaskClass = loadClass("com.peltero.syncengine.GetIDsTask")) :
        getIdsTaskClass);
    l.addPreconditionLink(getIdsTaskClass
        == null ? (getIdsTaskClass = loadClass("com.peltero.syncengine.GetIDsTask")) : getIdsTaskClass,
        patientListClass
            == null ? (patientListClass = loadClass("com.peltero.datamodel.PatientList")) : patientListClass);
    // GetDataTask waits on PersonnelList, and PersonnelList's own chain weakly names AccountList
    // on its ApplyBizLogicTask link.
    l = c.getLink(getDataTaskClass
        == null ? (getDataTaskClass = loadClass("com.peltero.syncengine.GetDataTask")) :
        getDataTaskClass);
    l.addPreconditionLink(getDataTaskClass
        == null ? (getDataTaskClass = loadClass("com.peltero.syncengine.GetDataTask")) : getDataTaskClass,
        personnelListClass
            == null ? (personnelListClass = loadClass("com.peltero.datamodel.PersonnelList")) :
            personnelListClass);
    l = c.getLink(applyBizLogicTaskClass
        == null ? (applyBizLogicTaskClass = loadClass("com.peltero.syncengine.ApplyBizLogicTask")) :
        applyBizLogicTaskClass);
    l.addPreconditionLink(assembleTaskClass
        == null ? (assembleTaskClass = loadClass("com.peltero.syncengine.AssembleTask")) : assembleTaskClass,
        patientListClass
            == null ? (patientListClass = loadClass("com.peltero.datamodel.PatientList")) :
            patientListClass);
    l =
        c.getLink(convertToHhTaskClass
            == null ? (convertToHhTaskClass = loadClass("com.peltero.syncengine.ConvertToHHTask")) :
            convertToHhTaskClass);
    // createPlaceHolderPatientChain puts this same SubmitBizLogicTask-on-PatientList pair on its
    // ConvertToHHTask link.
    l.addPreconditionLink(submitBizLogicTaskClass
        == null ? (submitBizLogicTaskClass = loadClass("com.peltero.syncengine.SubmitBizLogicTask")) :
        submitBizLogicTaskClass,
        patientListClass
            == null ? (patientListClass = loadClass("com.peltero.datamodel.PatientList")) :
            patientListClass);
    c.setMandatory(true);

    return c;
  }

  /**
   * Starts from reference data, so it has no SubmitTask link. Its ApplyBizLogicTask link gets
   * three weak AssembleTask preconditions, on AccountList, ProblemList and ChargeTransactionList,
   * and the chain is marked mandatory.
   */
  public Chain createPersonnelChain(Class listType)
      throws PelteRoException {
    Chain chain = createReferenceDataChain(listType);
    Link link =
        chain.getLink(applyBizLogicTaskClass
            == null ? (applyBizLogicTaskClass = loadClass("com.peltero.syncengine.ApplyBizLogicTask")) :
            applyBizLogicTaskClass);
    link.addWeakPreconditionLink(assembleTaskClass
        == null ? (assembleTaskClass = loadClass("com.peltero.syncengine.AssembleTask")) :
        assembleTaskClass,
        accountListClass
            == null ? (accountListClass = loadClass("com.peltero.datamodel.AccountList")) :
            accountListClass);
    link.addWeakPreconditionLink(assembleTaskClass
        == null ? (assembleTaskClass = loadClass("com.peltero.syncengine.AssembleTask")) :
        assembleTaskClass,
        problemListClass
            == null ? (problemListClass = loadClass("com.peltero.datamodel.ProblemList")) :
            problemListClass);
    link.addWeakPreconditionLink(assembleTaskClass
        == null ? (assembleTaskClass = loadClass("com.peltero.syncengine.AssembleTask")) :
        assembleTaskClass,
        chargeTransactionListClass
            == null ? (chargeTransactionListClass = loadClass("com.peltero.datamodel.ChargeTransactionList")) :
            chargeTransactionListClass);
    chain.setMandatory(true);

    return chain;
  }

  /**
   * The non-mandatory submit chain, plus weak SubmitTask preconditions on AccountList and
   * PatientList. The token chain, built on the same base, has a full AccountList precondition and
   * the mandatory flag instead.
   */
  public Chain createEventChain(Class listType)
      throws PelteRoException {
    Chain chain = createSubmitChain(listType);

    Link link = chain.getLink(
        submitTaskClass
            == null ? (submitTaskClass = loadClass("com.peltero.submit.SubmitTask")) :
            submitTaskClass);
    link.addWeakPreconditionLink(submitTaskClass
        == null ? (submitTaskClass = loadClass("com.peltero.submit.SubmitTask")) : submitTaskClass,
        accountListClass
            == null ? (accountListClass = loadClass("com.peltero.datamodel.AccountList")) :
            accountListClass);
    link.addWeakPreconditionLink(submitTaskClass
        == null ? (submitTaskClass = loadClass("com.peltero.submit.SubmitTask")) : submitTaskClass,
        patientListClass
            == null ? (patientListClass = loadClass("com.peltero.datamodel.PatientList")) :
            patientListClass);

    return chain;
  }

  /**
   * The SubmitTask link first gets full preconditions on AccountList, PatientList and EventList.
   * Then the GetIDsTask, GetDataTask and AssembleTask links are removed. Unlike createSubmitChain,
   * this keeps the ApplyBizLogicTask and ConvertToHHTask links and gives each a PatientList
   * precondition. The chain is marked mandatory.
   */
  public Chain createPlaceHolderPatientChain(Class listType)
      throws PelteRoException {
    Chain c = genericChain.copy(listType);
    Link link =
        c.getLink(submitTaskClass
            == null ? (submitTaskClass = loadClass("com.peltero.submit.SubmitTask")) : submitTaskClass);
    link.addPreconditionLink(submitTaskClass
        == null ? (submitTaskClass = loadClass("com.peltero.submit.SubmitTask")) : submitTaskClass,
        accountListClass
            == null ? (accountListClass = loadClass("com.peltero.datamodel.AccountList")) :
            accountListClass);
    link.addPreconditionLink(submitTaskClass
        == null ? (submitTaskClass = loadClass("com.peltero.submit.SubmitTask")) : submitTaskClass,
        patientListClass
            == null ? (patientListClass = loadClass("com.peltero.datamodel.PatientList")) :
            patientListClass);
    link.addPreconditionLink(submitTaskClass
        == null ? (submitTaskClass = loadClass("com.peltero.submit.SubmitTask")) : submitTaskClass,
        eventListClass
            == null ? (eventListClass = loadClass("com.peltero.datamodel.EventList")) :
            eventListClass);

    c.removeLink(getIdsTaskClass
        == null ? (getIdsTaskClass = loadClass("com.peltero.syncengine.GetIDsTask")) :
        getIdsTaskClass);
    c.removeLink(getDataTaskClass
        == null ? (getDataTaskClass = loadClass("com.peltero.syncengine.GetDataTask")) :
        getDataTaskClass);
    c.removeLink(assembleTaskClass
        == null ? (assembleTaskClass = loadClass("com.peltero.syncengine.AssembleTask")) :
        assembleTaskClass);

    link = c.getLink(applyBizLogicTaskClass
        == null ? (applyBizLogicTaskClass = loadClass("com.peltero.syncengine.ApplyBizLogicTask")) :
        applyBizLogicTaskClass);
    link.addPreconditionLink(applyBizLogicTaskClass
        == null ? (applyBizLogicTaskClass = loadClass("com.peltero.syncengine.ApplyBizLogicTask")) :
        applyBizLogicTaskClass,
        patientListClass
            == null ? (patientListClass = loadClass("com.peltero.datamodel.PatientList")) :
            patientListClass);

    link = c.getLink(convertToHhTaskClass
        == null ? (convertToHhTaskClass = loadClass("com.peltero.syncengine.ConvertToHHTask")) :
        convertToHhTaskClass);
    link.addPreconditionLink(submitBizLogicTaskClass
        == null ? (submitBizLogicTaskClass = loadClass("com.peltero.syncengine.SubmitBizLogicTask")) :
        submitBizLogicTaskClass,
        patientListClass
            == null ? (patientListClass = loadClass("com.peltero.datamodel.PatientList")) :
            patientListClass);

    c.setMandatory(true);

    return c;
  }

  /**
   * Base for the procedure, component, IO, vital, charge transaction, problem, medication and
   * set-instance factories, and for createReferencePatientDependentChain. It adds only full
   * preconditions: SubmitTask on PatientList and on AccountList, GetHuplTask-on-PatientList on the
   * GetIDsTask link, and AssembleTask-on-PatientList on the AssembleTask link. The chain is not
   * marked mandatory.
   */
  public Chain createPatientDependentChain(Class listType)
      throws PelteRoException {
    Link l = null;
    Chain c = genericChain.copy(listType);
    l = c.getLink(
        submitTaskClass
            == null ? (submitTaskClass = loadClass("com.peltero.submit.SubmitTask")) :
            submitTaskClass);
    l.addPreconditionLink(submitTaskClass
        == null ? (submitTaskClass = loadClass("com.peltero.submit.SubmitTask")) : submitTaskClass,
        patientListClass
            == null ? (patientListClass = loadClass("com.peltero.datamodel.PatientList")) : patientListClass);
    // Fetches the SubmitTask link a second time; both SubmitTask preconditions go to whatever
    // getLink returns for SubmitTask.
    l = c.getLink(
        submitTaskClass
            == null ? (submitTaskClass = loadClass("com.peltero.submit.SubmitTask")) :
            submitTaskClass);
    l.addPreconditionLink(submitTaskClass
        == null ? (submitTaskClass = loadClass("com.peltero.submit.SubmitTask")) : submitTaskClass,
        accountListClass
            == null ? (accountListClass = loadClass("com.peltero.datamodel.AccountList")) : accountListClass);
    l = c.getLink(getIdsTaskClass
        == null ? (getIdsTaskClass = loadClass("com.peltero.syncengine.GetIDsTask")) :
        getIdsTaskClass);
    l.addPreconditionLink(getHuplTaskClass
        == null ? (getHuplTaskClass = loadClass("com.peltero.syncengine.GetHuplTask")) : getHuplTaskClass,
        patientListClass
            == null ? (patientListClass = loadClass("com.peltero.datamodel.PatientList")) : patientListClass);
    l = c.getLink(assembleTaskClass
        == null ? (assembleTaskClass = loadClass("com.peltero.syncengine.AssembleTask")) : assembleTaskClass);
    l.addPreconditionLink(assembleTaskClass
        == null ? (assembleTaskClass = loadClass("com.peltero.syncengine.AssembleTask")) : assembleTaskClass,
        patientListClass
            == null ? (patientListClass = loadClass("com.peltero.datamodel.PatientList")) : patientListClass);

    return c;
  }

  /**
   * Same steps as createPatientDependentChain, with every precondition weak instead of full;
   * createAlertChain starts from it. A change to one of the two methods is not carried over to the
   * other.
   */
  public Chain createWeakPatientDependentChain(Class listType)
      throws PelteRoException {
    Link l = null;
    Chain c = genericChain.copy(listType);
    l = c.getLink(
        submitTaskClass
            == null ? (submitTaskClass = loadClass("com.peltero.submit.SubmitTask")) :
            submitTaskClass);
    l.addWeakPreconditionLink(submitTaskClass
        == null ? (submitTaskClass = loadClass("com.peltero.submit.SubmitTask")) : submitTaskClass,
        patientListClass
            == null ? (patientListClass = loadClass("com.peltero.datamodel.PatientList")) : patientListClass);
    l = c.getLink(
        submitTaskClass
            == null ? (submitTaskClass = loadClass("com.peltero.submit.SubmitTask")) :
            submitTaskClass);
    l.addWeakPreconditionLink(submitTaskClass
        == null ? (submitTaskClass = loadClass("com.peltero.submit.SubmitTask")) : submitTaskClass,
        accountListClass
            == null ? (accountListClass = loadClass("com.peltero.datamodel.AccountList")) : accountListClass);
    l = c.getLink(getIdsTaskClass
        == null ? (getIdsTaskClass = loadClass("com.peltero.syncengine.GetIDsTask")) :
        getIdsTaskClass);
    l.addWeakPreconditionLink(getHuplTaskClass
        == null ? (getHuplTaskClass = loadClass("com.peltero.syncengine.GetHuplTask")) : getHuplTaskClass,
        patientListClass
            == null ? (patientListClass = loadClass("com.peltero.datamodel.PatientList")) : patientListClass);
    l = c.getLink(assembleTaskClass
        == null ? (assembleTaskClass = loadClass("com.peltero.syncengine.AssembleTask")) : assembleTaskClass);
    l.addWeakPreconditionLink(assembleTaskClass
        == null ? (assembleTaskClass = loadClass("com.peltero.syncengine.AssembleTask")) : assembleTaskClass,
        patientListClass
            == null ? (patientListClass = loadClass("com.peltero.datamodel.PatientList")) : patientListClass);

    return c;
  }

  /**
   * Used for both AlertList and AttentionList. It adds three weak preconditions to the
   * ApplyBizLogicTask link: ApplyBizLogicTask on PanelList, AssembleTask on PreferenceList and
   * AssembleTask on PatientList. Both list types end up mandatory.
   */
  public Chain createAlertChain(Class listType)
      throws PelteRoException {
    Link l = null;
    Chain c = createWeakPatientDependentChain(listType);

    l = c.getLink(applyBizLogicTaskClass
        == null ? (applyBizLogicTaskClass = loadClass("com.peltero.syncengine.ApplyBizLogicTask")) :
        applyBizLogicTaskClass);
    l.addWeakPreconditionLink(applyBizLogicTaskClass
        == null ? (applyBizLogicTaskClass = loadClass("com.peltero.syncengine.ApplyBizLogicTask")) :
        applyBizLogicTaskClass,
        panelListClass
            == null ? (panelListClass = loadClass("com.peltero.datamodel.PanelList")) : panelListClass);
    l.addWeakPreconditionLink(assembleTaskClass
        == null ? (assembleTaskClass = loadClass("com.peltero.syncengine.AssembleTask")) : assembleTaskClass,
        preferenceListClass
            == null ? (preferenceListClass = loadClass("com.peltero.datamodel.PreferenceList")) :
            preferenceListClass);
    l.addWeakPreconditionLink(assembleTaskClass
        == null ? (assembleTaskClass = loadClass("com.peltero.syncengine.AssembleTask")) : assembleTaskClass,
        patientListClass
            == null ? (patientListClass = loadClass("com.peltero.datamodel.PatientList")) : patientListClass);

    // Identity comparison works because alertListClass and the map key were both obtained through
    // Class.forName with the same loader, and so are the same Class object. Example: for
    // AttentionList the test is false, and the GetIDsTask link gets no ApplyBizLogicTask
    // precondition task.
    if (listType == (alertListClass
        == null ? (alertListClass = loadClass("com.peltero.datamodel.AlertList")) : alertListClass)) {
      l = c.getLink(getIdsTaskClass
          == null ? (getIdsTaskClass = loadClass("com.peltero.syncengine.GetIDsTask")) :
          getIdsTaskClass);
      // addPreconditionTask takes a task class alone with no list, unlike addPreconditionLink.
      l.addPreconditionTask(applyBizLogicTaskClass
          == null ? (applyBizLogicTaskClass = loadClass("com.peltero.syncengine.ApplyBizLogicTask")) :
          applyBizLogicTaskClass);
    }

    c.setMandatory(true);

    return c;
  }

  /**
   * createPatientDependentChain first attaches the PatientList and AccountList preconditions to
   * the SubmitTask link, and then that whole link is removed here. createPanelChain builds on
   * this.
   */
  public Chain createReferencePatientDependentChain(Class listType)
      throws PelteRoException {
    Chain c = createPatientDependentChain(listType);
    c.removeLink(submitTaskClass
        == null ? (submitTaskClass = loadClass("com.peltero.submit.SubmitTask")) : submitTaskClass);

    return c;
  }

  /**
   * Starts from the reference patient-dependent base. The AssembleTask link gets preconditions on
   * ComponentList, PanelDefinitionList and ComponentDefinitionList. The ApplyBizLogicTask link
   * gets AssembleTask preconditions on PanelDefinitionList and PatientList. PanelDefinitionList's
   * chain names PanelList in turn, so the two chains refer to each other.
   */
  public Chain createPanelChain(Class listType)
      throws PelteRoException {
    Link l = null;
    Chain c = createReferencePatientDependentChain(listType);
    l = c.getLink(assembleTaskClass
        == null ? (assembleTaskClass = loadClass("com.peltero.syncengine.AssembleTask")) : assembleTaskClass);
    l.addPreconditionLink(assembleTaskClass
        == null ? (assembleTaskClass = loadClass("com.peltero.syncengine.AssembleTask")) : assembleTaskClass,
        componentListClass
            == null ? (componentListClass = loadClass("com.peltero.datamodel.ComponentList")) :
            componentListClass);
    l = c.getLink(assembleTaskClass
        == null ? (assembleTaskClass = loadClass("com.peltero.syncengine.AssembleTask")) : assembleTaskClass);
    l.addPreconditionLink(assembleTaskClass
        == null ? (assembleTaskClass = loadClass("com.peltero.syncengine.AssembleTask")) : assembleTaskClass,
        panelDefinitionListClass
            == null ? (panelDefinitionListClass = loadClass("com.peltero.datamodel.PanelDefinitionList")) :
            panelDefinitionListClass);
    l =
        c.getLink(applyBizLogicTaskClass
            == null ? (applyBizLogicTaskClass = loadClass("com.peltero.syncengine.ApplyBizLogicTask")) :
            applyBizLogicTaskClass);
    l.addPreconditionLink(assembleTaskClass
        == null ? (assembleTaskClass = loadClass("com.peltero.syncengine.AssembleTask")) : assembleTaskClass,
        panelDefinitionListClass
            == null ? (panelDefinitionListClass = loadClass("com.peltero.datamodel.PanelDefinitionList")) :
            panelDefinitionListClass);
    l = c.getLink(assembleTaskClass
        == null ? (assembleTaskClass = loadClass("com.peltero.syncengine.AssembleTask")) : assembleTaskClass);
    l.addPreconditionLink(assembleTaskClass
        == null ? (assembleTaskClass = loadClass("com.peltero.syncengine.AssembleTask")) : assembleTaskClass,
        componentDefinitionListClass
            == null ? (componentDefinitionListClass = loadClass("com.peltero.datamodel.ComponentDefinitionList")) :
            componentDefinitionListClass);
    l =
        c.getLink(applyBizLogicTaskClass
            == null ? (applyBizLogicTaskClass = loadClass("com.peltero.syncengine.ApplyBizLogicTask")) :
            applyBizLogicTaskClass);
    // This AssembleTask-on-PatientList pair goes on the ApplyBizLogicTask link; the base already
    // put the same pair on the AssembleTask link.
    l.addPreconditionLink(assembleTaskClass
        == null ? (assembleTaskClass = loadClass("com.peltero.syncengine.AssembleTask")) : assembleTaskClass,
        patientListClass
            == null ? (patientListClass = loadClass("com.peltero.datamodel.PatientList")) : patientListClass);

    return c;
  }

  /**
   * Starts from reference data. GetIDsTask, GetDataTask and AssembleTask each wait on
   * ComponentDefinitionList under their own task. ApplyBizLogicTask waits on PanelList and
   * ComponentDefinitionList. Not marked mandatory.
   */
  public Chain createPanelDefinitionChain(Class listType)
      throws PelteRoException {
    Link l = null;
    Chain c = createReferenceDataChain(listType);
    l = c.getLink(getIdsTaskClass
        == null ? (getIdsTaskClass = loadClass("com.peltero.syncengine.GetIDsTask")) :
        getIdsTaskClass);
    l.addPreconditionLink(getIdsTaskClass
        == null ? (getIdsTaskClass = loadClass("com.peltero.syncengine.GetIDsTask")) : getIdsTaskClass,
        componentDefinitionListClass
            == null ? (componentDefinitionListClass = loadClass("com.peltero.datamodel.ComponentDefinitionList")) :
            componentDefinitionListClass);
    l = c.getLink(getDataTaskClass
        == null ? (getDataTaskClass = loadClass("com.peltero.syncengine.GetDataTask")) :
        getDataTaskClass);
    l.addPreconditionLink(getDataTaskClass
        == null ? (getDataTaskClass = loadClass("com.peltero.syncengine.GetDataTask")) : getDataTaskClass,
        componentDefinitionListClass
            == null ? (componentDefinitionListClass = loadClass("com.peltero.datamodel.ComponentDefinitionList")) :
            componentDefinitionListClass);
    l = c.getLink(assembleTaskClass
        == null ? (assembleTaskClass = loadClass("com.peltero.syncengine.AssembleTask")) : assembleTaskClass);
    l.addPreconditionLink(assembleTaskClass
        == null ? (assembleTaskClass = loadClass("com.peltero.syncengine.AssembleTask")) : assembleTaskClass,
        componentDefinitionListClass
            == null ? (componentDefinitionListClass = loadClass("com.peltero.datamodel.ComponentDefinitionList")) :
            componentDefinitionListClass);
    l =
        c.getLink(applyBizLogicTaskClass
            == null ? (applyBizLogicTaskClass = loadClass("com.peltero.syncengine.ApplyBizLogicTask")) :
            applyBizLogicTaskClass);
    l.addPreconditionLink(applyBizLogicTaskClass
        == null ? (applyBizLogicTaskClass = loadClass("com.peltero.syncengine.ApplyBizLogicTask")) :
        applyBizLogicTaskClass,
        panelListClass
            == null ? (panelListClass = loadClass("com.peltero.datamodel.PanelList")) : panelListClass);
    l.addPreconditionLink(applyBizLogicTaskClass
        == null ? (applyBizLogicTaskClass = loadClass("com.peltero.syncengine.ApplyBizLogicTask")) :
        applyBizLogicTaskClass,
        componentDefinitionListClass
            == null ? (componentDefinitionListClass = loadClass("com.peltero.datamodel.ComponentDefinitionList")) :
            componentDefinitionListClass);

    return c;
  }

  /**
   * Starts from the patient-dependent base. The GetDataTask link gains GetHuplTask-on-PatientList
   * and SubmitTask-on-PreferenceList, the AssembleTask link gains ComponentDefinitionList and
   * PatientList, and the SubmitBizLogicTask link waits on PanelList.
   */
  public Chain createComponentChain(Class listType)
      throws PelteRoException {
    Link l = null;
    Chain c = createPatientDependentChain(listType);
    l = c.getLink(getDataTaskClass
        == null ? (getDataTaskClass = loadClass("com.peltero.syncengine.GetDataTask")) :
        getDataTaskClass);
    l.addPreconditionLink(getHuplTaskClass
        == null ? (getHuplTaskClass = loadClass("com.peltero.syncengine.GetHuplTask")) : getHuplTaskClass,
        patientListClass
            == null ? (patientListClass = loadClass("com.peltero.datamodel.PatientList")) : patientListClass);
    l.addPreconditionLink(submitTaskClass
        == null ? (submitTaskClass = loadClass("com.peltero.submit.SubmitTask")) : submitTaskClass,
        preferenceListClass
            == null ? (preferenceListClass = loadClass("com.peltero.datamodel.PreferenceList")) :
            preferenceListClass);
    l = c.getLink(assembleTaskClass
        == null ? (assembleTaskClass = loadClass("com.peltero.syncengine.AssembleTask")) : assembleTaskClass);
    l.addPreconditionLink(assembleTaskClass
        == null ? (assembleTaskClass = loadClass("com.peltero.syncengine.AssembleTask")) : assembleTaskClass,
        componentDefinitionListClass
            == null ? (componentDefinitionListClass = loadClass("com.peltero.datamodel.ComponentDefinitionList")) :
            componentDefinitionListClass);
    // The base already added this AssembleTask-on-PatientList pair to the same link, so it is
    // added a second time here.
    l.addPreconditionLink(assembleTaskClass
        == null ? (assembleTaskClass = loadClass("com.peltero.syncengine.AssembleTask")) : assembleTaskClass,
        patientListClass
            == null ? (patientListClass = loadClass("com.peltero.datamodel.PatientList")) : patientListClass);
    l = c.getLink(submitBizLogicTaskClass
        == null ? (submitBizLogicTaskClass = loadClass("com.peltero.syncengine.SubmitBizLogicTask")) :
        submitBizLogicTaskClass);
    l.addPreconditionLink(submitBizLogicTaskClass
        == null ? (submitBizLogicTaskClass = loadClass("com.peltero.syncengine.SubmitBizLogicTask")) :
        submitBizLogicTaskClass,
        panelListClass
            == null ? (panelListClass = loadClass("com.peltero.datamodel.PanelList")) : panelListClass);

    return c;
  }

  /**
   * The patient-dependent base plus three additions: SubmitTask-on-PreferenceList on GetIDsTask,
   * GetHuplTask-on-PatientList on GetDataTask, and AssembleTask-on-IODefinitionList on both the
   * AssembleTask and ApplyBizLogicTask links. IODefinitionList itself gets a plain generic copy
   * through createIODefinitionChain.
   */
  public Chain createIOChain(Class listType)
      throws PelteRoException {
    Link link = null;
    Chain chain = createPatientDependentChain(listType);

    link = chain.getLink(getIdsTaskClass
        == null ? (getIdsTaskClass = loadClass("com.peltero.syncengine.GetIDsTask")) :
        getIdsTaskClass);
    link.addPreconditionLink(submitTaskClass
        == null ? (submitTaskClass = loadClass("com.peltero.submit.SubmitTask")) : submitTaskClass,
        preferenceListClass
            == null ? (preferenceListClass = loadClass("com.peltero.datamodel.PreferenceList")) :
            preferenceListClass);
    link = chain.getLink(getDataTaskClass
        == null ? (getDataTaskClass = loadClass("com.peltero.syncengine.GetDataTask")) :
        getDataTaskClass);
    link.addPreconditionLink(getHuplTaskClass
        == null ? (getHuplTaskClass = loadClass("com.peltero.syncengine.GetHuplTask")) : getHuplTaskClass,
        patientListClass
            == null ? (patientListClass = loadClass("com.peltero.datamodel.PatientList")) : patientListClass);
    link = chain.getLink(assembleTaskClass
        == null ? (assembleTaskClass = loadClass("com.peltero.syncengine.AssembleTask")) : assembleTaskClass);
    link.addPreconditionLink(assembleTaskClass
        == null ? (assembleTaskClass = loadClass("com.peltero.syncengine.AssembleTask")) : assembleTaskClass,
        ioDefinitionListClass
            == null ? (ioDefinitionListClass = loadClass("com.peltero.datamodel.IODefinitionList")) :
            ioDefinitionListClass);
    link =
        chain.getLink(applyBizLogicTaskClass
            == null ? (applyBizLogicTaskClass = loadClass("com.peltero.syncengine.ApplyBizLogicTask")) :
            applyBizLogicTaskClass);
    link.addPreconditionLink(assembleTaskClass
        == null ? (assembleTaskClass = loadClass("com.peltero.syncengine.AssembleTask")) : assembleTaskClass,
        ioDefinitionListClass
            == null ? (ioDefinitionListClass = loadClass("com.peltero.datamodel.IODefinitionList")) :
            ioDefinitionListClass);

    return chain;
  }

  /**
   * A generic copy with only the SubmitTask link removed. The personnel, panel definition,
   * Icd9Node, code edit, code edit aux and nomenclature category factories start here, and the map
   * also uses this factory directly for many lookup lists. Not marked mandatory.
   */
  public Chain createReferenceDataChain(Class listType)
      throws PelteRoException {
    Chain c = genericChain.copy(listType);
    c.removeLink(submitTaskClass
        == null ? (submitTaskClass = loadClass("com.peltero.submit.SubmitTask")) : submitTaskClass);

    return c;
  }

  /**
   * Adds only the mandatory flag. FilterList and PlProfileList use it through the map, and
   * createUserChain calls it.
   */
  public Chain createMandatoryReferenceDataChain(Class listType)
      throws PelteRoException {
    Chain c = createReferenceDataChain(listType);
    c.setMandatory(true);

    return c;
  }

  /**
   * Reference data with a weak AssembleTask precondition on ChargeHeaderDefinitionList, marked
   * mandatory.
   */
  public Chain createReferenceDataSetChain(Class listType)
      throws PelteRoException {
    Chain c = createReferenceDataChain(listType);
    Link link = c.getLink(assembleTaskClass
        == null ? (assembleTaskClass = loadClass("com.peltero.syncengine.AssembleTask")) : assembleTaskClass);
    link.addWeakPreconditionLink(assembleTaskClass
        == null ? (assembleTaskClass = loadClass("com.peltero.syncengine.AssembleTask")) : assembleTaskClass,
        chargeHeaderDefinitionListClass
            == null ? (chargeHeaderDefinitionListClass = loadClass("com.peltero.datamodel.ChargeHeaderDefinitionList")) :
            chargeHeaderDefinitionListClass);
    c.setMandatory(true);

    return c;
  }

  /**
   * Starts from a full generic copy, so unlike the vital definition chain it keeps its SubmitTask
   * link. Its AssembleTask link waits on VitalDefinitionList.
   */
  public Chain createVitalDefinitionInfoChain(Class listType)
      throws PelteRoException {
    Chain chain = genericChain.copy(listType);

    Link link =
        chain.getLink(assembleTaskClass
            == null ? (assembleTaskClass = loadClass("com.peltero.syncengine.AssembleTask")) : assembleTaskClass);
    link.addPreconditionLink(assembleTaskClass
        == null ? (assembleTaskClass = loadClass("com.peltero.syncengine.AssembleTask")) : assembleTaskClass,
        vitalDefinitionListClass
            == null ? (vitalDefinitionListClass = loadClass("com.peltero.datamodel.VitalDefinitionList")) :
            vitalDefinitionListClass);

    return chain;
  }

  /**
   * Starts from the patient-dependent base. Every added precondition except the first names
   * AssembleTask, even on the GetIDsTask and ApplyBizLogicTask links. VitalDefinitionInfoList is
   * required on three links and VitalDefinitionList on two.
   */
  public Chain createVitalChain(Class listType)
      throws PelteRoException {
    Chain chain = createPatientDependentChain(listType);

    // link0 to link3 are separate variables, so each block below adds only to the link fetched
    // just before it.
    Link link0 = chain.getLink(getDataTaskClass
        == null ? (getDataTaskClass = loadClass("com.peltero.syncengine.GetDataTask")) :
        getDataTaskClass);
    link0.addPreconditionLink(getHuplTaskClass
        == null ? (getHuplTaskClass = loadClass("com.peltero.syncengine.GetHuplTask")) : getHuplTaskClass,
        patientListClass
            == null ? (patientListClass = loadClass("com.peltero.datamodel.PatientList")) : patientListClass);
    Link link1 = chain.getLink(getIdsTaskClass
        == null ? (getIdsTaskClass = loadClass("com.peltero.syncengine.GetIDsTask")) :
        getIdsTaskClass);
    // The GetIDsTask link gets an AssembleTask pair on VitalDefinitionInfoList rather than a pair
    // naming GetIDsTask.
    link1.addPreconditionLink(assembleTaskClass
        == null ? (assembleTaskClass = loadClass("com.peltero.syncengine.AssembleTask")) : assembleTaskClass,
        vitalDefinitionInfoListClass
            == null ? (vitalDefinitionInfoListClass = loadClass("com.peltero.datamodel.VitalDefinitionInfoList")) :
            vitalDefinitionInfoListClass);
    Link link2 = chain.getLink(assembleTaskClass
        == null ? (assembleTaskClass = loadClass("com.peltero.syncengine.AssembleTask")) : assembleTaskClass);
    link2.addPreconditionLink(assembleTaskClass
        == null ? (assembleTaskClass = loadClass("com.peltero.syncengine.AssembleTask")) : assembleTaskClass,
        vitalDefinitionListClass
            == null ? (vitalDefinitionListClass = loadClass("com.peltero.datamodel.VitalDefinitionList")) :
            vitalDefinitionListClass);
    link2.addPreconditionLink(assembleTaskClass
        == null ? (assembleTaskClass = loadClass("com.peltero.syncengine.AssembleTask")) : assembleTaskClass,
        vitalDefinitionInfoListClass
            == null ? (vitalDefinitionInfoListClass = loadClass("com.peltero.datamodel.VitalDefinitionInfoList")) :
            vitalDefinitionInfoListClass);
    Link link3 =
        chain.getLink(applyBizLogicTaskClass
            == null ? (applyBizLogicTaskClass = loadClass("com.peltero.syncengine.ApplyBizLogicTask")) :
            applyBizLogicTaskClass);
    link3.addPreconditionLink(assembleTaskClass
        == null ? (assembleTaskClass = loadClass("com.peltero.syncengine.AssembleTask")) : assembleTaskClass,
        patientListClass
            == null ? (patientListClass = loadClass("com.peltero.datamodel.PatientList")) : patientListClass);
    link3.addPreconditionLink(assembleTaskClass
        == null ? (assembleTaskClass = loadClass("com.peltero.syncengine.AssembleTask")) : assembleTaskClass,
        vitalDefinitionListClass
            == null ? (vitalDefinitionListClass = loadClass("com.peltero.datamodel.VitalDefinitionList")) :
            vitalDefinitionListClass);
    link3.addPreconditionLink(assembleTaskClass
        == null ? (assembleTaskClass = loadClass("com.peltero.syncengine.AssembleTask")) : assembleTaskClass,
        vitalDefinitionInfoListClass
            == null ? (vitalDefinitionInfoListClass = loadClass("com.peltero.datamodel.VitalDefinitionInfoList")) :
            vitalDefinitionInfoListClass);

    return chain;
  }

  /**
   * Four links are removed from a generic copy (SubmitTask, GetIDsTask, GetDataTask and
   * AssembleTask), which leaves ApplyBizLogicTask to wait on the source list. Example:
   * VitalSummaryList takes the first branch and waits on VitalList, while IOSummaryList and
   * IOSummariesByDefList both wait on IOList. Any other list type mapped here would get no
   * precondition.
   */
  public Chain createClinicalSummaryChain(Class listType)
      throws PelteRoException {
    Chain chain = genericChain.copy(listType);

    chain.removeLink(submitTaskClass
        == null ? (submitTaskClass = loadClass("com.peltero.submit.SubmitTask")) : submitTaskClass);
    chain.removeLink(getIdsTaskClass
        == null ? (getIdsTaskClass = loadClass("com.peltero.syncengine.GetIDsTask")) :
        getIdsTaskClass);
    chain.removeLink(getDataTaskClass
        == null ? (getDataTaskClass = loadClass("com.peltero.syncengine.GetDataTask")) :
        getDataTaskClass);
    chain.removeLink(assembleTaskClass
        == null ? (assembleTaskClass = loadClass("com.peltero.syncengine.AssembleTask")) :
        assembleTaskClass);

    Link link = chain.getLink(applyBizLogicTaskClass
        == null ? (applyBizLogicTaskClass = loadClass("com.peltero.syncengine.ApplyBizLogicTask")) :
        applyBizLogicTaskClass);

    // Each else-if condition is evaluated only when the earlier tests fail. The static block has
    // already filled these fields, so the loadClass branches here run only if a field has been set
    // back to null.
    if (listType == (vitalSummaryListClass
        == null ? (vitalSummaryListClass = loadClass("com.peltero.datamodel.VitalSummaryList")) :
        vitalSummaryListClass)) {
      link.addPreconditionLink(applyBizLogicTaskClass
          == null ? (applyBizLogicTaskClass = loadClass("com.peltero.syncengine.ApplyBizLogicTask")) :
          applyBizLogicTaskClass,
          vitalListClass
              == null ? (vitalListClass = loadClass("com.peltero.datamodel.VitalList")) :
              vitalListClass);
    } else if (listType == (ioSummaryListClass
        == null ? (ioSummaryListClass = loadClass("com.peltero.datamodel.IOSummaryList")) :
        ioSummaryListClass)) {
      link.addPreconditionLink(applyBizLogicTaskClass
          == null ? (applyBizLogicTaskClass = loadClass("com.peltero.syncengine.ApplyBizLogicTask")) :
          applyBizLogicTaskClass,
          ioListClass
              == null ? (ioListClass = loadClass("com.peltero.datamodel.IOList")) :
              ioListClass);
    } else if (listType == (ioSummariesByDefListClass
        == null ? (ioSummariesByDefListClass = loadClass("com.peltero.datamodel.IOSummariesByDefList")) :
        ioSummariesByDefListClass)) {
      link.addPreconditionLink(applyBizLogicTaskClass
          == null ? (applyBizLogicTaskClass = loadClass("com.peltero.syncengine.ApplyBizLogicTask")) :
          applyBizLogicTaskClass,
          ioListClass
              == null ? (ioListClass = loadClass("com.peltero.datamodel.IOList")) :
              ioListClass);
    }

    // Set on every path, after the precondition. The patient data chain, which strips the same
    // four links, does not make this call.
    chain.setCanStartWithNullPreviousOutput(false);

    return chain;
  }

  /**
   * A full generic copy that keeps its SubmitTask link; its AssembleTask link waits on
   * ChargeNomenclatureList.
   */
  public Chain createHpickerChargeChain(Class listType)
      throws PelteRoException {
    Chain chain = genericChain.copy(listType);
    Link l =
        chain.getLink(assembleTaskClass
            == null ? (assembleTaskClass = loadClass("com.peltero.syncengine.AssembleTask")) : assembleTaskClass);
    l.addPreconditionLink(assembleTaskClass
        == null ? (assembleTaskClass = loadClass("com.peltero.syncengine.AssembleTask")) : assembleTaskClass,
        chargeNomenclatureListClass
            == null ? (chargeNomenclatureListClass = loadClass("com.peltero.datamodel.ChargeNomenclatureList")) :
            chargeNomenclatureListClass);

    return chain;
  }

  /**
   * Same steps as the Hpicker charge chain, but waiting on DiagnosisNomenclatureList.
   * createIcd9NodeChain adds the same precondition to a reference data chain, which has no
   * SubmitTask link.
   */
  public Chain createHpickerProblemChain(Class listType)
      throws PelteRoException {
    Chain chain = genericChain.copy(listType);
    Link l =
        chain.getLink(assembleTaskClass
            == null ? (assembleTaskClass = loadClass("com.peltero.syncengine.AssembleTask")) : assembleTaskClass);
    l.addPreconditionLink(assembleTaskClass
        == null ? (assembleTaskClass = loadClass("com.peltero.syncengine.AssembleTask")) : assembleTaskClass,
        diagnosisNomenclatureListClass
            == null ? (diagnosisNomenclatureListClass = loadClass("com.peltero.datamodel.DiagnosisNomenclatureList")) :
            diagnosisNomenclatureListClass);

    return chain;
  }

  public Chain createIcd9NodeChain(Class listType)
      throws PelteRoException {
    Chain chain = createReferenceDataChain(listType);
    Link l =
        chain.getLink(assembleTaskClass
            == null ? (assembleTaskClass = loadClass("com.peltero.syncengine.AssembleTask")) : assembleTaskClass);
    l.addPreconditionLink(assembleTaskClass
        == null ? (assembleTaskClass = loadClass("com.peltero.syncengine.AssembleTask")) : assembleTaskClass,
        diagnosisNomenclatureListClass
            == null ? (diagnosisNomenclatureListClass = loadClass("com.peltero.datamodel.DiagnosisNomenclatureList")) :
            diagnosisNomenclatureListClass);

    return chain;
  }

  /**
   * Reference data whose AssembleTask link waits on five lists: CodeEditAuxList, the charge,
   * diagnosis and modifier nomenclatures, and CodeEditMessageList. CodeEditAuxList's own chain
   * waits on the other four, so the two chains share those inputs.
   */
  public Chain createCodeEditChain(Class listType)
      throws PelteRoException {
    Chain chain = createReferenceDataChain(listType);
    Link l =
        chain.getLink(assembleTaskClass
            == null ? (assembleTaskClass = loadClass("com.peltero.syncengine.AssembleTask")) : assembleTaskClass);
    l.addPreconditionLink(assembleTaskClass
        == null ? (assembleTaskClass = loadClass("com.peltero.syncengine.AssembleTask")) : assembleTaskClass,
        codeEditAuxListClass
            == null ? (codeEditAuxListClass = loadClass("com.peltero.datamodel.CodeEditAuxList")) :
            codeEditAuxListClass);
    l.addPreconditionLink(assembleTaskClass
        == null ? (assembleTaskClass = loadClass("com.peltero.syncengine.AssembleTask")) : assembleTaskClass,
        chargeNomenclatureListClass
            == null ? (chargeNomenclatureListClass = loadClass("com.peltero.datamodel.ChargeNomenclatureList")) :
            chargeNomenclatureListClass);
    l.addPreconditionLink(assembleTaskClass
        == null ? (assembleTaskClass = loadClass("com.peltero.syncengine.AssembleTask")) : assembleTaskClass,
        diagnosisNomenclatureListClass
            == null ? (diagnosisNomenclatureListClass = loadClass("com.peltero.datamodel.DiagnosisNomenclatureList")) :
            diagnosisNomenclatureListClass);
    l.addPreconditionLink(assembleTaskClass
        == null ? (assembleTaskClass = loadClass("com.peltero.syncengine.AssembleTask")) : assembleTaskClass,
        modifierNomenclatureListClass
            == null ? (modifierNomenclatureListClass = loadClass("com.peltero.datamodel.ModifierNomenclatureList")) :
            modifierNomenclatureListClass);
    l.addPreconditionLink(assembleTaskClass
        == null ? (assembleTaskClass = loadClass("com.peltero.syncengine.AssembleTask")) : assembleTaskClass,
        codeEditMessageListClass
            == null ? (codeEditMessageListClass = loadClass("com.peltero.datamodel.CodeEditMessageList")) :
            codeEditMessageListClass);

    return chain;
  }

  /**
   * Reference data whose AssembleTask link waits on CodeEditMessageList and on the charge,
   * diagnosis and modifier nomenclature lists.
   */
  public Chain createCodeEditAuxChain(Class listType)
      throws PelteRoException {
    Chain chain = createReferenceDataChain(listType);

    Link l =
        chain.getLink(assembleTaskClass
            == null ? (assembleTaskClass = loadClass("com.peltero.syncengine.AssembleTask")) : assembleTaskClass);
    l.addPreconditionLink(assembleTaskClass
        == null ? (assembleTaskClass = loadClass("com.peltero.syncengine.AssembleTask")) : assembleTaskClass,
        codeEditMessageListClass
            == null ? (codeEditMessageListClass = loadClass("com.peltero.datamodel.CodeEditMessageList")) :
            codeEditMessageListClass);
    l.addPreconditionLink(assembleTaskClass
        == null ? (assembleTaskClass = loadClass("com.peltero.syncengine.AssembleTask")) : assembleTaskClass,
        chargeNomenclatureListClass
            == null ? (chargeNomenclatureListClass = loadClass("com.peltero.datamodel.ChargeNomenclatureList")) :
            chargeNomenclatureListClass);
    l.addPreconditionLink(assembleTaskClass
        == null ? (assembleTaskClass = loadClass("com.peltero.syncengine.AssembleTask")) : assembleTaskClass,
        diagnosisNomenclatureListClass
            == null ? (diagnosisNomenclatureListClass = loadClass("com.peltero.datamodel.DiagnosisNomenclatureList")) :
            diagnosisNomenclatureListClass);
    l.addPreconditionLink(assembleTaskClass
        == null ? (assembleTaskClass = loadClass("com.peltero.syncengine.AssembleTask")) : assembleTaskClass,
        modifierNomenclatureListClass
            == null ? (modifierNomenclatureListClass = loadClass("com.peltero.datamodel.ModifierNomenclatureList")) :
            modifierNomenclatureListClass);

    return chain;
  }

  /**
   * Starts from the patient-dependent base. The SubmitTask link gains a weak EventList
   * precondition and a GetHuplTask precondition task. The AssembleTask link gains the modifier,
   * diagnosis and charge nomenclature lists, plus an ApplyBizLogicTask-on-AccountList pair.
   */
  public Chain createChargeTransactionChain(Class listType)
      throws PelteRoException {
    Chain chain = createPatientDependentChain(listType);
    Link l =
        chain.getLink(submitTaskClass
            == null ? (submitTaskClass = loadClass("com.peltero.submit.SubmitTask")) : submitTaskClass);
    l.addWeakPreconditionLink(submitTaskClass
        == null ? (submitTaskClass = loadClass("com.peltero.submit.SubmitTask")) : submitTaskClass,
        eventListClass
            == null ? (eventListClass = loadClass("com.peltero.datamodel.EventList")) :
            eventListClass);
    // Adds GetHuplTask by itself, with no list; createAlertChain makes the other
    // addPreconditionTask call in this class.
    l.addPreconditionTask(getHuplTaskClass
        == null ? (getHuplTaskClass = loadClass("com.peltero.syncengine.GetHuplTask")) :
        getHuplTaskClass);
    l =
        chain.getLink(assembleTaskClass
            == null ? (assembleTaskClass = loadClass("com.peltero.syncengine.AssembleTask")) : assembleTaskClass);
    l.addPreconditionLink(assembleTaskClass
        == null ? (assembleTaskClass = loadClass("com.peltero.syncengine.AssembleTask")) : assembleTaskClass,
        modifierNomenclatureListClass
            == null ? (modifierNomenclatureListClass = loadClass("com.peltero.datamodel.ModifierNomenclatureList")) :
            modifierNomenclatureListClass);
    l.addPreconditionLink(assembleTaskClass
        == null ? (assembleTaskClass = loadClass("com.peltero.syncengine.AssembleTask")) : assembleTaskClass,
        diagnosisNomenclatureListClass
            == null ? (diagnosisNomenclatureListClass = loadClass("com.peltero.datamodel.DiagnosisNomenclatureList")) :
            diagnosisNomenclatureListClass);
    l.addPreconditionLink(assembleTaskClass
        == null ? (assembleTaskClass = loadClass("com.peltero.syncengine.AssembleTask")) : assembleTaskClass,
        chargeNomenclatureListClass
            == null ? (chargeNomenclatureListClass = loadClass("com.peltero.datamodel.ChargeNomenclatureList")) :
            chargeNomenclatureListClass);
    // This pair names ApplyBizLogicTask, but it is added to the AssembleTask link fetched above.
    l.addPreconditionLink(applyBizLogicTaskClass
        == null ? (applyBizLogicTaskClass = loadClass("com.peltero.syncengine.ApplyBizLogicTask")) :
        applyBizLogicTaskClass,
        accountListClass
            == null ? (accountListClass = loadClass("com.peltero.datamodel.AccountList")) :
            accountListClass);

    return chain;
  }

  /**
   * The patient-dependent base, plus a weak SubmitTask-on-EventList precondition and an
   * AssembleTask wait on DiagnosisNomenclatureList.
   */
  public Chain createProblemChain(Class listType)
      throws PelteRoException {
    Chain chain = createPatientDependentChain(listType);
    Link l =
        chain.getLink(submitTaskClass
            == null ? (submitTaskClass = loadClass("com.peltero.submit.SubmitTask")) : submitTaskClass);
    l.addWeakPreconditionLink(submitTaskClass
        == null ? (submitTaskClass = loadClass("com.peltero.submit.SubmitTask")) : submitTaskClass,
        eventListClass
            == null ? (eventListClass = loadClass("com.peltero.datamodel.EventList")) :
            eventListClass);
    l = chain.getLink(assembleTaskClass
        == null ? (assembleTaskClass = loadClass("com.peltero.syncengine.AssembleTask")) : assembleTaskClass);
    l.addPreconditionLink(assembleTaskClass
        == null ? (assembleTaskClass = loadClass("com.peltero.syncengine.AssembleTask")) : assembleTaskClass,
        diagnosisNomenclatureListClass
            == null ? (diagnosisNomenclatureListClass = loadClass("com.peltero.datamodel.DiagnosisNomenclatureList")) :
            diagnosisNomenclatureListClass);

    return chain;
  }

  /**
   * Reference data whose AssembleTask link waits on the charge and diagnosis nomenclature lists.
   */
  public Chain createNomenclatureCategoryChain(Class listType)
      throws PelteRoException {
    Chain chain = createReferenceDataChain(listType);
    Link l =
        chain.getLink(assembleTaskClass
            == null ? (assembleTaskClass = loadClass("com.peltero.syncengine.AssembleTask")) : assembleTaskClass);
    l.addPreconditionLink(assembleTaskClass
        == null ? (assembleTaskClass = loadClass("com.peltero.syncengine.AssembleTask")) : assembleTaskClass,
        chargeNomenclatureListClass
            == null ? (chargeNomenclatureListClass = loadClass("com.peltero.datamodel.ChargeNomenclatureList")) :
            chargeNomenclatureListClass);
    l.addPreconditionLink(assembleTaskClass
        == null ? (assembleTaskClass = loadClass("com.peltero.syncengine.AssembleTask")) : assembleTaskClass,
        diagnosisNomenclatureListClass
            == null ? (diagnosisNomenclatureListClass = loadClass("com.peltero.datamodel.DiagnosisNomenclatureList")) :
            diagnosisNomenclatureListClass);

    return chain;
  }

  // Strips the given suffix from the fully qualified class name
  String sastBase(Class classList, String suffix) {
    String name = classList.getName();
    int i = name.lastIndexOf(suffix);
    // lastIndexOf does not check that the suffix is at the end of the name. If the suffix is
    // absent, i is -1 and substring throws StringIndexOutOfBoundsException rather than a
    // PelteRoException. Example: "com.peltero.datamodel.MedOrderList" with "List"
    // gives "com.peltero.datamodel.MedOrder".
    return name.substring(0, i);
  }

  /**
   * Unlike loadClass, this reports any Exception from Class.forName as a checked
   * PelteRoException. Errors raised while the named class initializes are not Exceptions and
   * pass through unwrapped.
   */
  Class sastClass(String className)
      throws PelteRoException{
    try {
      // Class.forName with one argument uses this class's own loader and initializes the class, so
      // the result is the same Class object that loadClass returns for the same name.
      return Class.forName(className);
    } catch (Exception ex) {
      throw new PelteRoException(ex);
    }
  }

  /**
   * The allergy, note and result chains are plain set-instance chains; the med order and order
   * factories below add more preconditions to the same base.
   */
  public Chain createAllergyChain(Class listType)
      throws PelteRoException {
    return createSetInstanceChain(listType);
  }

  public Chain createNoteChain(Class listType)
      throws PelteRoException {
    return createSetInstanceChain(listType);
  }

  public Chain createResultChain(Class listType)
      throws PelteRoException {
    return createSetInstanceChain(listType);
  }

  /**
   * The set-instance chain plus three preconditions: ApplyBizLogicTask-on-MedicationList on the
   * AssembleTask link, GetIDsTask-on-AccountList on the GetIDsTask link, and
   * GetHuplTask-on-PatientList on the GetDataTask link. MedicationList's chain waits on
   * MedOrderList in turn.
   */
  public Chain createMedOrderChain(Class listType)
      throws PelteRoException {
    Chain c = createSetInstanceChain(listType);

    Link l =
        c.getLink(assembleTaskClass
            == null ? (assembleTaskClass = loadClass("com.peltero.syncengine.AssembleTask")) : assembleTaskClass);
    l.addPreconditionLink(applyBizLogicTaskClass
        == null ? (applyBizLogicTaskClass = loadClass("com.peltero.syncengine.ApplyBizLogicTask")) :
        applyBizLogicTaskClass,
        medicationListClass
            == null ? (medicationListClass = loadClass("com.peltero.datamodel.MedicationList")) :
            medicationListClass);
    l = c.getLink(getIdsTaskClass
        == null ? (getIdsTaskClass = loadClass("com.peltero.syncengine.GetIDsTask")) :
        getIdsTaskClass);
    // No other set-instance factory in this class adds an AccountList precondition.
    l.addPreconditionLink(getIdsTaskClass
        == null ? (getIdsTaskClass = loadClass("com.peltero.syncengine.GetIDsTask")) : getIdsTaskClass,
        accountListClass
            == null ? (accountListClass = loadClass("com.peltero.datamodel.AccountList")) :
            accountListClass);
    l = c.getLink(getDataTaskClass
        == null ? (getDataTaskClass = loadClass("com.peltero.syncengine.GetDataTask")) :
        getDataTaskClass);
    l.addPreconditionLink(getHuplTaskClass
        == null ? (getHuplTaskClass = loadClass("com.peltero.syncengine.GetHuplTask")) : getHuplTaskClass,
        patientListClass
            == null ? (patientListClass = loadClass("com.peltero.datamodel.PatientList")) :
            patientListClass);

    return c;
  }

  /**
   * The set-instance chain plus GetHuplTask-on-PatientList on the GetDataTask link and
   * ApplyBizLogicTask-on-PersonnelList on the ApplyBizLogicTask link.
   */
  public Chain createOrderChain(Class listType)
      throws PelteRoException {
    Chain c = createSetInstanceChain(listType);

    Link l = c.getLink(getDataTaskClass
        == null ? (getDataTaskClass = loadClass("com.peltero.syncengine.GetDataTask")) :
        getDataTaskClass);
    l.addPreconditionLink(getHuplTaskClass
        == null ? (getHuplTaskClass = loadClass("com.peltero.syncengine.GetHuplTask")) : getHuplTaskClass,
        patientListClass
            == null ? (patientListClass = loadClass("com.peltero.datamodel.PatientList")) :
            patientListClass);
    l =
        c.getLink(applyBizLogicTaskClass
            == null ? (applyBizLogicTaskClass = loadClass("com.peltero.syncengine.ApplyBizLogicTask")) :
            applyBizLogicTaskClass);
    l.addPreconditionLink(applyBizLogicTaskClass
        == null ? (applyBizLogicTaskClass = loadClass("com.peltero.syncengine.ApplyBizLogicTask")) :
        applyBizLogicTaskClass,
        personnelListClass
            == null ? (personnelListClass = loadClass("com.peltero.datamodel.PersonnelList")) :
            personnelListClass);

    return c;
  }

  /**
   * Starts from the patient-dependent base. Its GetDataTask link waits on MedOrderList under
   * GetDataTask and on PatientList under GetHuplTask.
   */
  public Chain createMedicationChain(Class listType)
      throws PelteRoException {
    Chain c = createPatientDependentChain(listType);

    Link l = c.getLink(getDataTaskClass
        == null ? (getDataTaskClass = loadClass("com.peltero.syncengine.GetDataTask")) :
        getDataTaskClass);
    l.addPreconditionLink(getDataTaskClass
        == null ? (getDataTaskClass = loadClass("com.peltero.syncengine.GetDataTask")) : getDataTaskClass,
        medOrderListClass
            == null ? (medOrderListClass = loadClass("com.peltero.datamodel.MedOrderList")) :
            medOrderListClass);
    l.addPreconditionLink(getHuplTaskClass
        == null ? (getHuplTaskClass = loadClass("com.peltero.syncengine.GetHuplTask")) : getHuplTaskClass,
        patientListClass
            == null ? (patientListClass = loadClass("com.peltero.datamodel.PatientList")) :
            patientListClass);

    return c;
  }

  /**
   * Starts from the patient-dependent base and uses two classes derived from listType's name
   * instead of static fields. The GetIDsTask link waits on PreferenceList and on the definition
   * list under AssembleTask. The ApplyBizLogicTask link waits on the definition list, the field
   * definition list and PreferenceList under ApplyBizLogicTask.
   */
  public Chain createSetInstanceChain(Class listType)
      throws PelteRoException {
    // Derive the matching definition list classes from the list class name
    String base = sastBase(listType, "List");
    // Both derived names must exist as classes, or sastClass throws before any chain is built.
    // Example: for AllergyList this needs com.peltero.datamodel.AllergyDefinitionList and
    // com.peltero.datamodel.AllergyFieldDefinitionList.
    Class definitionListClass = sastClass(base + "DefinitionList");
    // Both classes are resolved before the chain is copied, so a missing class ends in
    // PelteRoException before any chain is built.
    Class fieldDefinitionListClass = sastClass(base + "FieldDefinitionList");

    Link l = null;
    Chain c = createPatientDependentChain(listType);

    l = c.getLink(getIdsTaskClass
        == null ? (getIdsTaskClass = loadClass("com.peltero.syncengine.GetIDsTask")) :
        getIdsTaskClass);
    l.addPreconditionLink(assembleTaskClass
        == null ? (assembleTaskClass = loadClass("com.peltero.syncengine.AssembleTask")) : assembleTaskClass,
        preferenceListClass
            == null ? (preferenceListClass = loadClass("com.peltero.datamodel.PreferenceList")) :
            preferenceListClass);
    // definitionListClass is the class derived from the list's name; for MedOrderList it is
    // MedOrderDefinitionList.
    l.addPreconditionLink(assembleTaskClass
        == null ? (assembleTaskClass = loadClass("com.peltero.syncengine.AssembleTask")) :
        assembleTaskClass,
        definitionListClass);

    l =
        c.getLink(applyBizLogicTaskClass
            == null ? (applyBizLogicTaskClass = loadClass("com.peltero.syncengine.ApplyBizLogicTask")) :
            applyBizLogicTaskClass);
    l.addPreconditionLink(applyBizLogicTaskClass
        == null ? (applyBizLogicTaskClass = loadClass("com.peltero.syncengine.ApplyBizLogicTask")) :
        applyBizLogicTaskClass,
        definitionListClass);
    l.addPreconditionLink(applyBizLogicTaskClass
        == null ? (applyBizLogicTaskClass = loadClass("com.peltero.syncengine.ApplyBizLogicTask")) :
        applyBizLogicTaskClass,
        fieldDefinitionListClass);
    l.addPreconditionLink(applyBizLogicTaskClass
        == null ? (applyBizLogicTaskClass = loadClass("com.peltero.syncengine.ApplyBizLogicTask")) :
        applyBizLogicTaskClass,
        preferenceListClass
            == null ? (preferenceListClass = loadClass("com.peltero.datamodel.PreferenceList")) :
            preferenceListClass);

    return c;
  }

  /**
   * Used for the five DefinitionList entries. It makes a generic copy, removes SubmitTask through
   * removeTask rather than removeLink, and adds to the ApplyBizLogicTask link an AssembleTask
   * precondition on the derived field definition list.
   */
  public Chain createSetDefinitionChain(Class listType)
      throws PelteRoException {
    // Example: "com.peltero.datamodel.NoteDefinitionList" with "DefinitionList" gives
    // "com.peltero.datamodel.Note". The next line then needs NoteFieldDefinitionList to
    // exist.
    String base = sastBase(listType, "DefinitionList");
    Class fieldDefinitionListClass = sastClass(base + "FieldDefinitionList");

    Link l = null;

    Chain c = genericChain.copy(listType);
    c.removeTask(submitTaskClass
        == null ? (submitTaskClass = loadClass("com.peltero.submit.SubmitTask")) : submitTaskClass);
    l = c.getLink(applyBizLogicTaskClass
        == null ? (applyBizLogicTaskClass = loadClass("com.peltero.syncengine.ApplyBizLogicTask")) :
        applyBizLogicTaskClass);
    // The pair names AssembleTask although it sits on the ApplyBizLogicTask link; the list it
    // names is the field definition class resolved above.
    l.addPreconditionLink(assembleTaskClass
        == null ? (assembleTaskClass = loadClass("com.peltero.syncengine.AssembleTask")) :
        assembleTaskClass,
        fieldDefinitionListClass);

    return c;
  }

  /**
   * A full generic copy whose AssembleTask link weakly waits on the order, med order, note and
   * result definition lists, marked mandatory. AllergyDefinitionList is not among the four.
   */
  public Chain createPreferenceChain(Class listType)
      throws PelteRoException {
    Chain c = genericChain.copy(listType);
    Link l = null;

    // dependencies
    l = c.getLink(assembleTaskClass
        == null ? (assembleTaskClass = loadClass("com.peltero.syncengine.AssembleTask")) : assembleTaskClass);
    l.addWeakPreconditionLink(assembleTaskClass
        == null ? (assembleTaskClass = loadClass("com.peltero.syncengine.AssembleTask")) : assembleTaskClass,
        orderDefinitionListClass
            == null ? (orderDefinitionListClass = loadClass("com.peltero.datamodel.OrderDefinitionList")) :
            orderDefinitionListClass);
    l.addWeakPreconditionLink(assembleTaskClass
        == null ? (assembleTaskClass = loadClass("com.peltero.syncengine.AssembleTask")) : assembleTaskClass,
        medOrderDefinitionListClass
            == null ? (medOrderDefinitionListClass = loadClass("com.peltero.datamodel.MedOrderDefinitionList")) :
            medOrderDefinitionListClass);
    l.addWeakPreconditionLink(assembleTaskClass
        == null ? (assembleTaskClass = loadClass("com.peltero.syncengine.AssembleTask")) : assembleTaskClass,
        noteDefinitionListClass
            == null ? (noteDefinitionListClass = loadClass("com.peltero.datamodel.NoteDefinitionList")) :
            noteDefinitionListClass);
    l.addWeakPreconditionLink(assembleTaskClass
        == null ? (assembleTaskClass = loadClass("com.peltero.syncengine.AssembleTask")) : assembleTaskClass,
        resultDefinitionListClass
            == null ? (resultDefinitionListClass = loadClass("com.peltero.datamodel.ResultDefinitionList")) :
            resultDefinitionListClass);

    c.setMandatory(true);

    return c;
  }

  /**
   * Used for the five FieldDefinitionList entries. PreSubmitTask and SubmitTask are removed as
   * tasks. Then the GetIDsTask link gets a SubmitTask-on-PreferenceList pair, the same pair
   * createIOChain puts on its GetIDsTask link.
   */
  public Chain createPreferenceDependentChain(Class listType)
      throws PelteRoException {
    Chain c = genericChain.copy(listType);
    Link l = null;
    c.removeTask(preSubmitTaskClass
        == null ? (preSubmitTaskClass = loadClass("com.peltero.submit.PreSubmitTask")) :
        preSubmitTaskClass);
    c.removeTask(submitTaskClass
        == null ? (submitTaskClass = loadClass("com.peltero.submit.SubmitTask")) : submitTaskClass);

    l = c.getLink(getIdsTaskClass
        == null ? (getIdsTaskClass = loadClass("com.peltero.syncengine.GetIDsTask")) :
        getIdsTaskClass);
    l.addPreconditionLink(submitTaskClass
        == null ? (submitTaskClass = loadClass("com.peltero.submit.SubmitTask")) : submitTaskClass,
        preferenceListClass
            == null ? (preferenceListClass = loadClass("com.peltero.datamodel.PreferenceList")) :
            preferenceListClass);

    return c;
  }

  /**
   * Strips the same four links as createClinicalSummaryChain. It then makes the ApplyBizLogicTask
   * link wait on PanelList twice, once under AssembleTask and once under ApplyBizLogicTask. It
   * does not change the null-previous-output setting.
   */
  public Chain createPatientDataChain(Class listType)
      throws PelteRoException {
    Chain chain = genericChain.copy(listType);

    chain.removeLink(submitTaskClass
        == null ? (submitTaskClass = loadClass("com.peltero.submit.SubmitTask")) : submitTaskClass);
    chain.removeLink(getIdsTaskClass
        == null ? (getIdsTaskClass = loadClass("com.peltero.syncengine.GetIDsTask")) :
        getIdsTaskClass);
    chain.removeLink(getDataTaskClass
        == null ? (getDataTaskClass = loadClass("com.peltero.syncengine.GetDataTask")) :
        getDataTaskClass);
    chain.removeLink(assembleTaskClass
        == null ? (assembleTaskClass = loadClass("com.peltero.syncengine.AssembleTask")) :
        assembleTaskClass);

    Link link = chain.getLink(applyBizLogicTaskClass
        == null ? (applyBizLogicTaskClass = loadClass("com.peltero.syncengine.ApplyBizLogicTask")) :
        applyBizLogicTaskClass);

    link.addPreconditionLink(assembleTaskClass
        == null ? (assembleTaskClass = loadClass("com.peltero.syncengine.AssembleTask")) : assembleTaskClass,
        panelListClass
            == null ? (panelListClass = loadClass("com.peltero.datamodel.PanelList")) : panelListClass);
    link.addPreconditionLink(applyBizLogicTaskClass
        == null ? (applyBizLogicTaskClass = loadClass("com.peltero.syncengine.ApplyBizLogicTask")) :
        applyBizLogicTaskClass,
        panelListClass
            == null ? (panelListClass = loadClass("com.peltero.datamodel.PanelList")) : panelListClass);

    return chain;
  }

  /**
   * Edits the given chain in place by removing eight tasks: GetHuplTask, GetIDsTask, GetDataTask,
   * AssembleTask, ApplyBizLogicTask, SubmitBizLogicTask, ConvertToHHTask and
   * CreateIndexTablesTask. Of the task classes this file names, only PreSubmitTask and SubmitTask
   * are left alone. Nothing is returned, and the caller keeps using the same Chain object.
   */
  public void convertToSubmit(Chain chain)
      throws PelteRoException {
    chain.removeTask(getHuplTaskClass
        == null ? (getHuplTaskClass = loadClass("com.peltero.syncengine.GetHuplTask")) : getHuplTaskClass);
    chain.removeTask(getIdsTaskClass
        == null ? (getIdsTaskClass = loadClass("com.peltero.syncengine.GetIDsTask")) :
        getIdsTaskClass);
    chain.removeTask(getDataTaskClass
        == null ? (getDataTaskClass = loadClass("com.peltero.syncengine.GetDataTask")) :
        getDataTaskClass);
    chain.removeTask(assembleTaskClass
        == null ? (assembleTaskClass = loadClass("com.peltero.syncengine.AssembleTask")) :
        assembleTaskClass);
    chain.removeTask(applyBizLogicTaskClass
        == null ? (applyBizLogicTaskClass = loadClass("com.peltero.syncengine.ApplyBizLogicTask")) :
        applyBizLogicTaskClass);
    chain.removeTask(submitBizLogicTaskClass
        == null ? (submitBizLogicTaskClass = loadClass("com.peltero.syncengine.SubmitBizLogicTask")) :
        submitBizLogicTaskClass);
    chain.removeTask(
        convertToHhTaskClass
            == null ? (convertToHhTaskClass = loadClass("com.peltero.syncengine.ConvertToHHTask")) :
            convertToHhTaskClass);
    // In this class, CreateIndexTablesTask is named only by the convert methods and never by a
    // factory.
    chain.removeTask(
        createIndexTablesTaskClass
            == null ? (createIndexTablesTaskClass = loadClass("com.peltero.syncengine.CreateIndexTablesTask")) :
            createIndexTablesTaskClass);
  }

  /**
   * Removes from the given chain, in place, the two tasks that convertToSubmit keeps,
   * PreSubmitTask and SubmitTask. GetIDsTask, GetDataTask, AssembleTask and the other named tasks
   * stay.
   */
  public void convertToUpdate(Chain chain)
      throws PelteRoException {
    chain.removeTask(preSubmitTaskClass
        == null ? (preSubmitTaskClass = loadClass("com.peltero.submit.PreSubmitTask")) :
        preSubmitTaskClass);
    chain.removeTask(
        submitTaskClass
            == null ? (submitTaskClass = loadClass("com.peltero.submit.SubmitTask")) :
            submitTaskClass);
  }

  /**
   * Like convertToUpdate, but it also removes ConvertToHHTask and CreateIndexTablesTask. That
   * leaves GetHuplTask, GetIDsTask, GetDataTask, AssembleTask, ApplyBizLogicTask and
   * SubmitBizLogicTask as the named tasks still present.
   */
  public void convertToSyncLists(Chain chain)
      throws PelteRoException {
    chain.removeTask(preSubmitTaskClass
        == null ? (preSubmitTaskClass = loadClass("com.peltero.submit.PreSubmitTask")) :
        preSubmitTaskClass);
    chain.removeTask(
        submitTaskClass
            == null ? (submitTaskClass = loadClass("com.peltero.submit.SubmitTask")) :
            submitTaskClass);
    chain.removeTask(convertToHhTaskClass
        == null ? (convertToHhTaskClass = loadClass("com.peltero.syncengine.ConvertToHHTask")) : convertToHhTaskClass);
    chain.removeTask(createIndexTablesTaskClass
        == null ? (createIndexTablesTaskClass = loadClass("com.peltero.syncengine.CreateIndexTablesTask")) : createIndexTablesTaskClass);
  }

  /**
   * The component and vital definition chains are plain reference data chains without the
   * SubmitTask link.
   */
  public Chain createComponentDefinitionChain(Class listType)
      throws PelteRoException {
    return createReferenceDataChain(listType);
  }

  public Chain createVitalDefinitionChain(Class listType)
      throws PelteRoException {
    return createReferenceDataChain(listType);
  }

  /**
   * Unlike the other definition factories here, this keeps the SubmitTask link by returning the
   * generic copy unchanged.
   */
  public Chain createIODefinitionChain(Class listType)
      throws PelteRoException {
    return copyGenericChain(listType);
  }

  /**
   * Mandatory reference data, the same chain that FilterList and PlProfileList get directly from
   * the map.
   */
  public Chain createUserChain(Class listType)
      throws PelteRoException {
    return createMandatoryReferenceDataChain(listType);
  }

  /**
   * Static so that the static block and the field expressions can use it. It turns the checked
   * ClassNotFoundException into the unchecked NoClassDefFoundError, so no caller needs a throws
   * clause for it. Only the message is carried over; the original exception is not attached as the
   * cause. Errors from initializing the named class are not caught and pass through.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
