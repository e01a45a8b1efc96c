/*
 * Retrieves persistence-model lists for a sync pass, choosing how to fetch each kind of data by
 * the Class a PKList holds. A static map, filled once when the class loads, pairs each data-model
 * class with a RetrieverForClass (or null) that knows how to load that class's IDs and turn an ID
 * list into data. An instance binds one transaction and session, and the retrievers read its
 * private fields to reach the user, the PersistenceHandler and a cached department list.
 * convertPKLists picks the lists whose class is registered and that are absent from an earlier
 * set. retrieveIDs fills a PKLists with full ID lists per class. retrieveData loads data for
 * non-empty changed ID lists into a new PKLists, and both retrieval paths turn a PelteRoException
 * into a PelteRoCriticalException naming the list's class.
 */
package com.peltero.syncengine;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.BillingAreaAccess;
import com.peltero.apps.AllergyKeeper;
import com.peltero.apps.ChargeKeeper;
import com.peltero.apps.DxKeeper;
import com.peltero.apps.NoteKeeper;
import com.peltero.apps.OrderStatus;
import com.peltero.apps.ResultKeeper;
import com.peltero.apps.RxKeeper;
import com.peltero.central.Log;
import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoLogException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.AlertList;
import com.peltero.datamodel.AttentionList;
import com.peltero.datamodel.BillingAreaList;
import com.peltero.datamodel.CustomComponentDefinitionList;
import com.peltero.datamodel.CustomPanelDefinitionList;
import com.peltero.datamodel.DepartmentList;
import com.peltero.datamodel.DiagnosisNomenclatureList;
import com.peltero.datamodel.IODefinitionList;
import com.peltero.datamodel.MedOrderList;
import com.peltero.datamodel.NoteList;
import com.peltero.datamodel.OrderList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKLists;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.PatientCategoryList;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.PersonnelList;
import com.peltero.datamodel.ProblemList;
import com.peltero.datamodel.ResultList;
import com.peltero.datamodel.User;
import com.peltero.datamodel.UserList;
import com.peltero.datamodel.VitalDefinitionInfoList;
import com.peltero.persistencemodel.PCodeEditAuxClient;
import com.peltero.persistencemodel.PCodeEditClient;
import com.peltero.persistencemodel.PCodeEditMessageClient;
import com.peltero.persistencemodel.PComponentClient;
import com.peltero.persistencemodel.PHpickerClient;
import com.peltero.persistencemodel.PPKPersonnelClient;
import com.peltero.persistencemodel.PPanelClient;
import com.peltero.persistencemodel.PersistenceHandler;
import com.peltero.repository.Transaction;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Controller class for retrieval of later persistence model objects.
 */

public class BEXlaterPersist {

    /**
     * Taken from the session in the constructor; its semantic stack times each list's retrieval
     * and it carries the debug output.
     */
    private Log             log;

    /**
     * Built in the constructor from the same transaction and session; most retrievers call it,
     * passing user.
     */
    private PersistenceHandler perHandler;

    /**
     * The session's user at construction time; retrievers pass it to every user-scoped query, and
     * billing areas use it to find departments.
     */
    private User            user;

    private Session         session;

    /**
     * The constructor's transaction, used directly by the Component, Panel and Personnel clients
     * and by the billing-area department lookup; the hpicker and code-edit retrievers instead ask
     * perHandler for a transaction.
     */
    private Transaction     trans;

    /**
     * Cache for getDepartmentList; null until the first successful lookup, and then kept for the
     * life of the instance.
     */
    private DepartmentList  departmentList;

    /**
     * Keys are data-model Class objects and values are RetrieverForClass objects or null; shared
     * by all instances and filled only in the static block below.
     */
    static HashMap          retrievers = new HashMap();

    // Class Data members
    static Class            alertClass;

    static Class            attentionClass;

    static Class            userClass;

    static Class            patientClass;

    static Class            patientCategoryClass;

    static Class            filterClass;

    static Class            componentClass;

    static Class            panelClass;

    static Class            stockPhraseClass;

    static Class            procedureClass;

    static Class            procedureTypeClass;

    static Class            hpickerProcedureFieldClass;

    static Class            snapshotClass;

    static Class            customPanelDefinitionClass;

    static Class            customComponentDefinitionClass;

    static Class            hpickerProblemClass;

    static Class            chargeHeaderDefinitionClass;

    static Class            problemClass;

    static Class            chargeTransactionClass;

    static Class            nomenclatureCategoryClass;

    static Class            allergyFieldDefinitionClass;

    static Class            medOrderFieldDefinitionClass;

    static Class            noteFieldDefinitionClass;

    static Class            orderFieldDefinitionClass;

    static Class            resultFieldDefinitionClass;

    static Class            chargeDiagnosisClass;

    static Class            chargeCommonHeaderClass;

    static Class            chargeClass;

    static Class            codeEditClass;

    static Class            codeEditMessageClass;

    static Class            codeEditAuxClass;

    static Class            hpickerChargeClass;

    static Class            chargeNomenclatureClass;

    static Class            modifierNomenclatureClass;

    static Class            diagnosisNomenclatureClass;

    static Class            icd9NodeClass;

    static Class            preferenceClass;

    static Class            vitalDefinitionInfoClass;

    static Class            ioDefinitionClass;

    static Class            noteClass;

    static Class            resultClass;

    static Class            orderClass;

    static Class            medOrderClass;

    static Class            plProfileClass;

    static Class            billingAreaClass;

    static Class            serviceSiteClass;

    static Class            personnelClass;

    static {
      // The Accessors singleton is fetched once while the class initializes and captured by the
      // nomenclature retrievers, which ask it for an access object per call using that call's
      // session.
      Accessors acc = Accessors.getInstance(); 
      // Each registration resolves the Class by name (the field is still null here, so
      // classForName runs once) and maps it to an anonymous retriever, so adding a kind of data
      // means one more put with both operations.
      retrievers.put(alertClass == null ? alertClass = classForName("com.peltero.datamodel.Alert") : alertClass, new RetrieverForClass() {
        public PKList retrieveData(BEXlaterPersist xps, PKList list) throws PelteRoException { 
          // The list must really be an AlertList, or the cast throws ClassCastException. That is
          // not a PelteRoException, so the callers do not wrap it. The same holds for every
          // retrieveData that casts.
          return xps.perHandler.getAlertList(xps.user, (AlertList)list); 
        }
        // Ignores any list contents and asks perHandler for every alert ID visible to the
        // instance's user.
        public PKList retrieveIDs (BEXlaterPersist xps) throws PelteRoException {
          return xps.perHandler.getAlertIDList(xps.user);
        }
      });
      retrievers.put(attentionClass == null ? attentionClass = classForName("com.peltero.datamodel.Attention") : attentionClass, new RetrieverForClass() {
        public PKList retrieveData(BEXlaterPersist xps, PKList list) throws PelteRoException { 
          return xps.perHandler.getAttentionList(xps.user, (AttentionList)list); 
        }
        public PKList retrieveIDs (BEXlaterPersist xps) throws PelteRoException {
          return xps.perHandler.getAttentionIDList(xps.user);
        }
      });
      retrievers.put(userClass == null ? userClass = classForName("com.peltero.datamodel.User") : userClass, new RetrieverForClass() {
        public PKList retrieveData(BEXlaterPersist xps, PKList list) throws PelteRoException { 
          return xps.perHandler.getUserList(xps.user, (UserList)list); 
        }
        public PKList retrieveIDs (BEXlaterPersist xps) throws PelteRoException {
          return xps.perHandler.getUserIDList(xps.user);
        }
      });
      retrievers.put(patientClass == null ? patientClass = classForName("com.peltero.datamodel.Patient") : patientClass, new RetrieverForClass() {
        public PKList retrieveData(BEXlaterPersist xps, PKList list) throws PelteRoException { 
          return xps.perHandler.getPatientList(xps.user, (PatientList)list); 
        }
        public PKList retrieveIDs (BEXlaterPersist xps) throws PelteRoException {
          return xps.perHandler.getPatientIDList(xps.user);
        }
      });
      retrievers.put(patientCategoryClass == null ? patientCategoryClass = classForName("com.peltero.datamodel.PatientCategory") : patientCategoryClass, new RetrieverForClass() {
        public PKList retrieveData(BEXlaterPersist xps, PKList list) throws PelteRoException { 
          return xps.perHandler.getPatientCategoryList(xps.user, (PatientCategoryList)list); 
        }
        public PKList retrieveIDs (BEXlaterPersist xps) throws PelteRoException {
          return xps.perHandler.getPatientCategoryIDList(xps.user);
        }
      });
      retrievers.put(filterClass == null ? filterClass = classForName("com.peltero.datamodel.Filter") : filterClass, new RetrieverForClass() {
        public PKList retrieveData(BEXlaterPersist xps, PKList list) throws PelteRoException { 
          // Returning the given list unchanged means the ID list itself stands as the data for
          // this class, as it does for every retriever below whose retrieveData just returns list.
          return list; 
        }
        public PKList retrieveIDs (BEXlaterPersist xps) throws PelteRoException {
          return xps.perHandler.getFilterIDList(xps.user);
        }
      });
      retrievers.put(componentClass == null ? componentClass = classForName("com.peltero.datamodel.Component") : componentClass, new RetrieverForClass() {
        public PKList retrieveData(BEXlaterPersist xps, PKList list) throws PelteRoException { 
          return list; 
        }
        public PKList retrieveIDs (BEXlaterPersist xps) throws PelteRoException {
          // A new client is made per call and given the instance's own transaction and user, not
          // perHandler.
          PComponentClient client = new PComponentClient();
          return client.getList(xps.trans, xps.user);
        }
      });
      retrievers.put(panelClass == null ? panelClass = classForName("com.peltero.datamodel.Panel") : panelClass, new RetrieverForClass() {
        public PKList retrieveData(BEXlaterPersist xps, PKList list) throws PelteRoException { 
          return list; 
        }
        public PKList retrieveIDs (BEXlaterPersist xps) throws PelteRoException {
          PPanelClient client = new PPanelClient();
          return client.getList(xps.trans, xps.user);
        }
      });
      retrievers.put(stockPhraseClass == null ? stockPhraseClass = classForName("com.peltero.datamodel.StockPhrase") : stockPhraseClass, new RetrieverForClass() {
        public PKList retrieveData(BEXlaterPersist xps, PKList list) throws PelteRoException { 
          return list; 
        }
        public PKList retrieveIDs (BEXlaterPersist xps) throws PelteRoException {
          return xps.perHandler.getStockPhraseIDList(xps.user);
        }
      });
      retrievers.put(procedureClass == null ? procedureClass = classForName("com.peltero.datamodel.Procedure") : procedureClass, new RetrieverForClass() {
        public PKList retrieveData(BEXlaterPersist xps, PKList list) { 
          return list; 
        }
        public PKList retrieveIDs (BEXlaterPersist xps) throws PelteRoException {
          // The procedure list from perHandler serves as the ID list, and retrieveData returns it
          // as it is.
          return xps.perHandler.getProcedureList(xps.user);
        }
      });
      retrievers.put(procedureTypeClass == null ? procedureTypeClass = classForName("com.peltero.datamodel.ProcedureType") : procedureTypeClass, new RetrieverForClass() {
        public PKList retrieveData(BEXlaterPersist xps, PKList list) { 
          return list; 
        }
        public PKList retrieveIDs (BEXlaterPersist xps) throws PelteRoException {
          return xps.perHandler.getProcedureTypeList(xps.user);
        }
      });
      retrievers.put(hpickerProcedureFieldClass == null ? hpickerProcedureFieldClass = classForName("com.peltero.datamodel.HpickerProcedureField") : hpickerProcedureFieldClass, new RetrieverForClass() {
        // This static field belongs to the anonymous class and hides the outer field of the same
        // name, so retrieveIDs resolves the class again through this class's own classForName on
        // its first call.
        static Class hpickerProcedureFieldClass;
        public PKList retrieveData(BEXlaterPersist xps, PKList list) { 
          return list; 
        }
        public PKList retrieveIDs (BEXlaterPersist xps) throws PelteRoException {
          // The transaction comes from perHandler rather than from the instance's trans field.
          Transaction trans = xps.perHandler.getTransaction();
          // Loads every hpicker procedure field with no user or department filter, unlike the
          // hpicker problem and charge retrievers, which merge by department.
          return new PHpickerClient(hpickerProcedureFieldClass == null ? hpickerProcedureFieldClass = classForName("com.peltero.datamodel.HpickerProcedureField") : hpickerProcedureFieldClass).getAll(trans);
        }
        static Class classForName(String className) {
          try{
            return Class.forName(className);
          }catch (ClassNotFoundException e){
            throw new NoClassDefFoundError(e.getMessage());
          }
        }
      });
      retrievers.put(snapshotClass == null ? snapshotClass = classForName("com.peltero.datamodel.Snapshot") : snapshotClass, new RetrieverForClass() {
        public PKList retrieveData(BEXlaterPersist xps, PKList list) throws PelteRoException { 
          return list; 
        }
        public PKList retrieveIDs (BEXlaterPersist xps) throws PelteRoException {
          return xps.perHandler.getSnapshotIDList(xps.user);
        }
      });
      retrievers.put(customPanelDefinitionClass == null ? customPanelDefinitionClass = classForName("com.peltero.datamodel.CustomPanelDefinition") : customPanelDefinitionClass, new RetrieverForClass() {
        public PKList retrieveData(BEXlaterPersist xps, PKList list) throws PelteRoException { 
          return xps.perHandler.getCustomPanelDefinitionList(xps.user, (CustomPanelDefinitionList)list); 
        }
        public PKList retrieveIDs (BEXlaterPersist xps) throws PelteRoException {
          return xps.perHandler.getCustomPanelDefinitionIDList(xps.user);
        }
      });
      retrievers.put(customComponentDefinitionClass == null ? customComponentDefinitionClass = classForName("com.peltero.datamodel.CustomComponentDefinition") : customComponentDefinitionClass, new RetrieverForClass() {
        public PKList retrieveData(BEXlaterPersist xps, PKList list) throws PelteRoException { 
          return xps.perHandler.getCustomComponentDefinitionList(xps.user, (CustomComponentDefinitionList)list); 
        }
        public PKList retrieveIDs (BEXlaterPersist xps) throws PelteRoException {
          return xps.perHandler.getCustomComponentDefinitionIDList(xps.user);
        }
      });
      retrievers.put(hpickerProblemClass == null ? hpickerProblemClass = classForName("com.peltero.datamodel.HpickerProblem") : hpickerProblemClass, new RetrieverForClass() {
        // As with the procedure-field retriever, this static field hides the outer one and is
        // filled on the first retrieveIDs call.
        static Class hpickerProblemClass;
        public PKList retrieveData(BEXlaterPersist xps, PKList list) throws PelteRoException { 
          return list; 
        }
        public PKList retrieveIDs (BEXlaterPersist xps) throws PelteRoException {
          Transaction trans = xps.perHandler.getTransaction();
          // The merged list depends on the user's departments, which come from the per-instance
          // cache, so later department-based retrievers on this instance reuse the same query
          // result.
          return new PHpickerClient(hpickerProblemClass == null ? hpickerProblemClass = classForName("com.peltero.datamodel.HpickerProblem") : hpickerProblemClass).getMergedList(trans, xps.user, xps.getDepartmentList(trans, xps.user));
        }
        static Class classForName(String className) {
          try{
            return Class.forName(className);
          }catch (ClassNotFoundException e){
            throw new NoClassDefFoundError(e.getMessage());
          }
        }
      });
      retrievers.put(chargeHeaderDefinitionClass == null ? chargeHeaderDefinitionClass = classForName("com.peltero.datamodel.ChargeHeaderDefinition") : chargeHeaderDefinitionClass, new RetrieverForClass() {
        public PKList retrieveData(BEXlaterPersist xps, PKList list) throws PelteRoException { 
          return list; 
        }
        public PKList retrieveIDs (BEXlaterPersist xps) throws PelteRoException {
          return xps.perHandler.getChargeHeaderDefinitionIDList(xps.user);
        }
      });
      retrievers.put(problemClass == null ? problemClass = classForName("com.peltero.datamodel.Problem") : problemClass, new RetrieverForClass() {
        public PKList retrieveData(BEXlaterPersist xps, PKList list) throws PelteRoException { 
          return xps.perHandler.getProblemList(xps.user, (ProblemList)list); 
        }
        public PKList retrieveIDs (BEXlaterPersist xps) throws PelteRoException {
          return xps.perHandler.getProblemIDList(xps.user);
        }
      });
      // A null value keeps the class a key, so containsKey in convertPKLists passes such lists on,
      // but both retrieval paths find no retriever and only log "Couldn't find"; retrieveData then
      // leaves a non-empty list of this class out of its result.
      retrievers.put(chargeTransactionClass == null ? chargeTransactionClass = classForName("com.peltero.datamodel.ChargeTransaction") : chargeTransactionClass, null);
      retrievers.put(nomenclatureCategoryClass == null ? nomenclatureCategoryClass = classForName("com.peltero.datamodel.NomenclatureCategory") : nomenclatureCategoryClass, new RetrieverForClass() {
        public PKList retrieveData(BEXlaterPersist xps, PKList list) throws PelteRoException { 
          return list; 
        }
        public PKList retrieveIDs (BEXlaterPersist xps) throws PelteRoException {
          // Category IDs come from the nomenclature-category access built for the instance's
          // session, not from perHandler.
          return acc.getNomenclatureCategoryAccess(xps.session).findNomenclatureCategoriesAll();
        }
      });
      retrievers.put(allergyFieldDefinitionClass == null ? allergyFieldDefinitionClass = classForName("com.peltero.datamodel.AllergyFieldDefinition") : allergyFieldDefinitionClass, new RetrieverForClass() {
        public PKList retrieveData(BEXlaterPersist xps, PKList list) { 
          return list; 
        }
        public PKList retrieveIDs (BEXlaterPersist xps) {
          // Field definitions come from a keeper singleton and need neither user, session nor
          // transaction, so this retriever declares no exceptions.
          return AllergyKeeper.getInstance().getFieldDefinitionList();
        }
      });
      retrievers.put(medOrderFieldDefinitionClass == null ? medOrderFieldDefinitionClass = classForName("com.peltero.datamodel.MedOrderFieldDefinition") : medOrderFieldDefinitionClass, new RetrieverForClass() {
        public PKList retrieveData(BEXlaterPersist xps, PKList list) { 
          return list; 
        }
        public PKList retrieveIDs (BEXlaterPersist xps) {
          return RxKeeper.getInstance().getFieldDefinitionList();
        }
      });
      retrievers.put(noteFieldDefinitionClass == null ? noteFieldDefinitionClass = classForName("com.peltero.datamodel.NoteFieldDefinition") : noteFieldDefinitionClass, new RetrieverForClass() {
        public PKList retrieveData(BEXlaterPersist xps, PKList list) { 
          return list; 
        }
        public PKList retrieveIDs (BEXlaterPersist xps) {
          return NoteKeeper.getInstance().getFieldDefinitionList();
        }
      });
      retrievers.put(orderFieldDefinitionClass == null ? orderFieldDefinitionClass = classForName("com.peltero.datamodel.OrderFieldDefinition") : orderFieldDefinitionClass, new RetrieverForClass() {
        public PKList retrieveData(BEXlaterPersist xps, PKList list) { 
          return list; 
        }
        public PKList retrieveIDs (BEXlaterPersist xps) {
          return OrderStatus.getInstance().getFieldDefinitionList();
        }
      });
      retrievers.put(resultFieldDefinitionClass == null ? resultFieldDefinitionClass = classForName("com.peltero.datamodel.ResultFieldDefinition") : resultFieldDefinitionClass, new RetrieverForClass() {
        public PKList retrieveData(BEXlaterPersist xps, PKList list) { 
          return list; 
        }
        public PKList retrieveIDs (BEXlaterPersist xps) {
          return ResultKeeper.getInstance().getFieldDefinitionList();
        }
      });
      // Same as ChargeTransaction: a registered key with a null retriever, so lists of this class
      // are kept by convertPKLists but never retrieved.
      retrievers.put(chargeDiagnosisClass == null ? chargeDiagnosisClass = classForName("com.peltero.datamodel.ChargeDiagnosis") : chargeDiagnosisClass, null);
      retrievers.put(chargeCommonHeaderClass == null ? chargeCommonHeaderClass = classForName("com.peltero.datamodel.ChargeCommonHeader") : chargeCommonHeaderClass, null);
      retrievers.put(chargeClass == null ? chargeClass = classForName("com.peltero.datamodel.Charge") : chargeClass, null);
      retrievers.put(codeEditClass == null ? codeEditClass = classForName("com.peltero.datamodel.CodeEdit") : codeEditClass, new RetrieverForClass() {
        public PKList retrieveData(BEXlaterPersist xps, PKList list) throws PelteRoException { 
          return list; 
        }
        public PKList retrieveIDs (BEXlaterPersist xps) throws PelteRoException {
          // A new client per call reads code-edit IDs through perHandler's transaction; the
          // message and aux retrievers below work the same way.
          return new PCodeEditClient().getIDList(xps.perHandler.getTransaction());
        }
      });
      retrievers.put(codeEditMessageClass == null ? codeEditMessageClass = classForName("com.peltero.datamodel.CodeEditMessage") : codeEditMessageClass, new RetrieverForClass() {
        public PKList retrieveData(BEXlaterPersist xps, PKList list) throws PelteRoException { 
          return list; 
        }
        public PKList retrieveIDs (BEXlaterPersist xps) throws PelteRoException {
          return new PCodeEditMessageClient().getIDList(xps.perHandler.getTransaction());
        }
      });
      retrievers.put(codeEditAuxClass == null ? codeEditAuxClass = classForName("com.peltero.datamodel.CodeEditAux") : codeEditAuxClass, new RetrieverForClass() {
        public PKList retrieveData(BEXlaterPersist xps, PKList list) throws PelteRoException { 
          return list; 
        }
        public PKList retrieveIDs (BEXlaterPersist xps) throws PelteRoException {
          return new PCodeEditAuxClient().getIDList(xps.perHandler.getTransaction());
        }
      });
      retrievers.put(hpickerChargeClass == null ? hpickerChargeClass = classForName("com.peltero.datamodel.HpickerCharge") : hpickerChargeClass, new RetrieverForClass() {
        // Another anonymous-class static field hiding the outer one, resolved lazily on the first
        // retrieveIDs call.
        static Class hpickerChargeClass;
        public PKList retrieveData(BEXlaterPersist xps, PKList list) throws PelteRoException { 
          return list; 
        }
        public PKList retrieveIDs (BEXlaterPersist xps) throws PelteRoException {
          Transaction trans = xps.perHandler.getTransaction();
          // Like the hpicker problem retriever, merges by the user's cached departments.
          return new PHpickerClient(hpickerChargeClass == null ? hpickerChargeClass = classForName("com.peltero.datamodel.HpickerCharge") : hpickerChargeClass).getMergedList(trans, xps.user, xps.getDepartmentList(trans, xps.user));
        }
        static Class classForName(String className) {
          try{
            return Class.forName(className);
          }catch (ClassNotFoundException e){
            throw new NoClassDefFoundError(e.getMessage());
          }
        }
      });
      retrievers.put(chargeNomenclatureClass == null ? chargeNomenclatureClass = classForName("com.peltero.datamodel.ChargeNomenclature") : chargeNomenclatureClass, new RetrieverForClass() {
        public PKList retrieveData(BEXlaterPersist xps, PKList list) throws PelteRoException { 
          return list; 
        }
        public PKList retrieveIDs (BEXlaterPersist xps) throws PelteRoException {
          // Only active charge nomenclature is returned; the modifier and diagnosis retrievers
          // below likewise ask for all active entries.
          return acc.getChargeNomenclatureAccess(xps.session).findNomenclatureAllActive();
        }
      });
      retrievers.put(modifierNomenclatureClass == null ? modifierNomenclatureClass = classForName("com.peltero.datamodel.ModifierNomenclature") : modifierNomenclatureClass, new RetrieverForClass() {
        public PKList retrieveData(BEXlaterPersist xps, PKList list) throws PelteRoException { 
          return list; 
        }
        public PKList retrieveIDs (BEXlaterPersist xps) throws PelteRoException {
          return acc.getModifierNomenclatureAccess(xps.session).findNomenclatureAllActive();
        }
      });
      retrievers.put(diagnosisNomenclatureClass == null ? diagnosisNomenclatureClass = classForName("com.peltero.datamodel.DiagnosisNomenclature") : diagnosisNomenclatureClass, new RetrieverForClass() {
        public PKList retrieveData(BEXlaterPersist xps, PKList list) throws PelteRoException { 
          return list; 
        }
        public PKList retrieveIDs (BEXlaterPersist xps) throws PelteRoException {
          return acc.getDiagnosisNomenclatureAccess(xps.session).findNomenclatureAllActive();
        }
      });
      retrievers.put(icd9NodeClass == null ? icd9NodeClass = classForName("com.peltero.datamodel.Icd9Node") : icd9NodeClass, new RetrieverForClass() {
        public PKList retrieveData(BEXlaterPersist xps, PKList list) throws PelteRoException { 
          return list; 
        }
        public PKList retrieveIDs (BEXlaterPersist xps) throws PelteRoException {
          // Fetches active diagnosis nomenclature again, casts it to DiagnosisNomenclatureList and
          // builds the specificity tree from it, so each call repeats the diagnosis query instead
          // of reusing the DiagnosisNomenclature retriever's result.
          return DxKeeper.getInstance().computeSpecificityTree((DiagnosisNomenclatureList)acc.getDiagnosisNomenclatureAccess(xps.session).findNomenclatureAllActive());
        }
      });
      retrievers.put(preferenceClass == null ? preferenceClass = classForName("com.peltero.datamodel.Preference") : preferenceClass, new RetrieverForClass() {
        public PKList retrieveData(BEXlaterPersist xps, PKList list) throws PelteRoException { 
          return list;
        }
        public PKList retrieveIDs (BEXlaterPersist xps) throws PelteRoException {
          // Preference IDs come from perHandler for the user, and retrieveData returns the ID list
          // as its data.
          return xps.perHandler.getPreferenceIDList(xps.user);
        }
      });
      retrievers.put(vitalDefinitionInfoClass == null ? vitalDefinitionInfoClass = classForName("com.peltero.datamodel.VitalDefinitionInfo") : vitalDefinitionInfoClass, new RetrieverForClass() {
        public PKList retrieveData(BEXlaterPersist xps, PKList list) throws PelteRoException { 
          // Unlike pass-through retrievers, this one asks perHandler for the full vital
          // definitions matching the given ID list.
          return xps.perHandler.getVitalDefinitionInfoList(xps.user, (VitalDefinitionInfoList)list); 
        }
        public PKList retrieveIDs (BEXlaterPersist xps) throws PelteRoException {
          return xps.perHandler.getVitalDefinitionInfoIDList(xps.user);
        }
      });
      retrievers.put(ioDefinitionClass == null ? ioDefinitionClass = classForName("com.peltero.datamodel.IODefinition") : ioDefinitionClass, new RetrieverForClass() {
        public PKList retrieveData(BEXlaterPersist xps, PKList list) throws PelteRoException { 
          return xps.perHandler.getIODefinitionList(xps.user, (IODefinitionList)list); 
        }
        public PKList retrieveIDs (BEXlaterPersist xps) throws PelteRoException {
          return xps.perHandler.getIODefinitionIDList(xps.user);
        }
      });
      retrievers.put(noteClass == null ? noteClass = classForName("com.peltero.datamodel.Note") : noteClass, new RetrieverForClass() {
	      public PKList retrieveData(BEXlaterPersist xps, PKList list) throws PelteRoException { 
	        // Note data is loaded from the given ID list; the result, order and medication-order
	        // retrievers below follow the same shape.
	        return xps.perHandler.getNoteList(xps.user, (NoteList)list); 
	      }
        public PKList retrieveIDs (BEXlaterPersist xps) throws PelteRoException {
          return xps.perHandler.getNoteIDList(xps.user);
        }
	    });
	    retrievers.put(resultClass == null ? resultClass = classForName("com.peltero.datamodel.Result") : resultClass, new RetrieverForClass() {
	      public PKList retrieveData(BEXlaterPersist xps, PKList list) throws PelteRoException { 
	        return xps.perHandler.getResultList(xps.user, (ResultList)list); 
	      }
        public PKList retrieveIDs (BEXlaterPersist xps) throws PelteRoException {
          return xps.perHandler.getResultIDList(xps.user);
        }
	    });
	    retrievers.put(orderClass == null ? orderClass = classForName("com.peltero.datamodel.Order") : orderClass, new RetrieverForClass() {
	      public PKList retrieveData(BEXlaterPersist xps, PKList list) throws PelteRoException { 
	        return xps.perHandler.getOrderList(xps.user, (OrderList)list); 
	      }
        public PKList retrieveIDs (BEXlaterPersist xps) throws PelteRoException {
          return xps.perHandler.getOrderIDList(xps.user);
		    }
	    });
	    retrievers.put(medOrderClass == null ? medOrderClass = classForName("com.peltero.datamodel.MedOrder") : medOrderClass, new RetrieverForClass() {
	      public PKList retrieveData(BEXlaterPersist xps, PKList list) throws PelteRoException { 
	        return xps.perHandler.getMedOrderList(xps.user, (MedOrderList)list); 
	      }
        public PKList retrieveIDs (BEXlaterPersist xps) throws PelteRoException {
          return xps.perHandler.getMedOrderIDList(xps.user);
        }
	    });
	    retrievers.put(plProfileClass == null ? plProfileClass = classForName("com.peltero.datamodel.PlProfile") : plProfileClass, new RetrieverForClass() {
	      public PKList retrieveData(BEXlaterPersist xps, PKList list) throws PelteRoException { 
          return list;
	      }
	      public PKList retrieveIDs (BEXlaterPersist xps) throws PelteRoException {
          // Profile IDs for the user; the ID list doubles as data.
          return xps.perHandler.getPlProfileIDList(xps.user);
	      }
	    });
      retrievers.put(billingAreaClass == null ? billingAreaClass = classForName("com.peltero.datamodel.BillingArea") : billingAreaClass, new RetrieverForClass() {
        public PKList retrieveData(BEXlaterPersist xps, PKList list) throws PelteRoException { 
          return list;
        }
        public PKList retrieveIDs (BEXlaterPersist xps) throws PelteRoException {
          Session session = xps.session;
          PKPersonnel user = xps.user;
          // Areas are found through the user's departments, using the cached list when one exists.
          DepartmentList departments = xps.getDepartmentList(xps.trans, user);
          BillingAreaAccess areaAccess = Accessors.getInstance().getBillingAreaAccess(session);
          BillingAreaList list = areaAccess.findBillingAreaByDepartmentList(departments);
          // Inactive areas are removed from the found list before it is returned, so only active
          // areas reach the caller.
          list.removeInactive();
          return list;
        }
      });
      retrievers.put(serviceSiteClass == null ? serviceSiteClass = classForName("com.peltero.datamodel.ServiceSite") : serviceSiteClass, new RetrieverForClass() {
        public PKList retrieveData(BEXlaterPersist xps, PKList list) throws PelteRoException { 
          return list;
        }
        public PKList retrieveIDs (BEXlaterPersist xps) throws PelteRoException {
          // Service sites come from the charge keeper for the instance's session.
          return ChargeKeeper.getInstance().getServiceSiteList(xps.session);
        }
      });
      retrievers.put(personnelClass == null ? personnelClass = classForName("com.peltero.datamodel.Personnel") : personnelClass, new RetrieverForClass() {
        public PKList retrieveData(BEXlaterPersist xps, PKList list) throws PelteRoException { 
          return list;
        }
        public PKList retrieveIDs (BEXlaterPersist xps) throws PelteRoException {
          // Personnel rows are read unpopulated through the instance's transaction.
          PKList list = new PPKPersonnelClient().getAllUnpopulated(xps.trans);
          PersonnelList personnelList = new PersonnelList();
          // The rows are copied into a new PersonnelList, and that list, not the one from the
          // client, is what the caller receives.
          personnelList.addAll(list);
          return personnelList;
        }
      });
    }

    /**
     * Constructor.
     */

    public BEXlaterPersist(Transaction trans, Session session) throws PelteRoException {
        // The session must be non-null, since the log and user are read from it here.
        this.session = session;
        this.log = session.getLog();
        this.user = session.getUser();
        this.trans = trans;

        // The handler is built last, after all fields are set, and shares the transaction and
        // session given to this constructor.
        perHandler = new PersistenceHandler(trans, session);
    }

    /**
     * Collects the lists whose class has a registered retriever and that are
     * not already contained in soFar.
     * 
     * @return PKLists objects.
     */

    public PKLists convertPKLists(PKLists pkLists, String source, PKLists soFar)
    throws PelteRoLogException, PelteRoCriticalException {
        // Instantiate the return PKLists object.

        PKLists persistenceLists = new PKLists(source);

        // Then go through the provided PKLists and keep the lists this class
        // knows how to retrieve.

        Iterator i = pkLists.iterator();

        // pkLists is only read; selected lists go into the new persistenceLists.
        while (i.hasNext()) {
            PKList list = (PKList) i.next();
            // The list's allowed class is the lookup key, so lists are matched by the exact Class
            // registered in the static block.
            Class thisClass = list.getAllowedClass();
            // containsKey is true for classes mapped to null too, so those lists are selected even
            // though no retriever exists for them.
            if (retrievers.containsKey(thisClass)) {
                log.debugln(Log.SYNCENGINE, 2,"BEXlaterPersist.convertPKLists: " + list);
                // Lists already present in soFar are dropped here; for example, if soFar already
                // holds the Alert list, the Alert list in pkLists is skipped.
                insertIfNeeded(list, persistenceLists, soFar);
            }
        }

        // Holds only lists of registered classes that soFar lacked, under the given source; an
        // empty pkLists gives an empty result.
        return persistenceLists;
    }

    /**
     * A null from soFar.getList means the list is absent there, and only then is it added; a match
     * leaves insertInto unchanged.
     */
    private void insertIfNeeded(PKList toInsert, PKLists insertInto, PKLists soFar) {
        // If the soFar set doesn't already have this thing included, insert it.
        if (soFar.getList(toInsert) == null)
            insertInto.insertList(toInsert);
    }

    /**
     * Builds a fresh PKLists whose source is copied from changedData; changedData adds nothing
     * else to the result.
     */
    public PKLists retrieveData(PKLists changedIDs, PKLists changedData) throws PelteRoException {
        // Setup new PKLists.
        PKLists newChangedData = new PKLists(changedData.getSource());

        // Set to "none" before the loop so that an error raised before any list is read still gets
        // a name in the message.
        String listName = null;
        // Start the semantic stack indent for this class
        SemanticStack ss = log.getStack();
        try {
            listName = "none";                                                  // Set to 'none' for error reporting
            Iterator iter = changedIDs.iterator();
            while (iter.hasNext()) {
                PKList list = (PKList) iter.next();
                PKList pk = null;
                // Updated before each retrieval so that a failure reports the class whose data was
                // being loaded.
                listName = list.getAllowedClassName();

                // Create a pointer and Start the semantic stack for this object
                SemanticStack ssPointer = ss.start("Retrieving Persist Data " + listName);
                
                // Only non-empty ID lists are sent to a retriever; empty ones skip the lookup
                // entirely.
                if (list.size() > 0) {
                    // A class with no entry and a class mapped to null both give null here.
                    RetrieverForClass retriever = (RetrieverForClass)retrievers.get(list.getAllowedClass());
                    if (retriever != null)
                      pk = retriever.retrieveData(this, list);
                    // pk is null when no retriever exists or a retriever returned null, and then
                    // the list is left out of the result. For example, a 3-ID Alert list becomes
                    // the alert data from getAlertList, while a non-empty Charge list is dropped.
                    if (pk != null) {
                        newChangedData.insertList(pk);
                        
                        // End the trace
                        log.debugln(Log.TIMING, 2, ssPointer.end("[" + pk.size() + "]"));
                    } else {
                        // Ends the timing entry for a list that produced no data, so every started
                        // stack entry is closed.
                        log.debugln(Log.TIMING, 2, ssPointer.end("Couldn't find "));
                    }
                } else {
                    // Nothing to retrieve; add the empty list as is.
                    newChangedData.insertList(list);
                    
                    // End the trace
                    log.debugln(Log.TIMING, 2, ssPointer.end("Not required to retrieve "));
                }
            }
            // The result holds retrieved data for non-empty lists and the original empty lists for
            // the rest.
            return newChangedData;
        } catch (PelteRoException e) {
            // Only PelteRoException is wrapped. Runtime exceptions, such as a failed cast in
            // a retriever, pass through unwrapped.
            String s = "BEXlaterPersist.retrieveData : " + "Couldn't get data List for " + listName;
            // The cause is kept, and the message names the current listName, or "none" if no list
            // was reached.
            throw new PelteRoCriticalException(s, e);
        }
    }

    /**
     * Every list in allLists is processed whatever its size; only its class matters, since
     * retrieveIDs gets no list contents.
     */
    public PKLists retrieveIDs(PKLists allLists, PKLists soFar) throws PelteRoLogException,
    PelteRoCriticalException {  // soFar is not used here.
        String listName = null;
        SemanticStack ss = log.getStack();
        try {
            // Set to "none" so a failure before the first list still yields a readable message.
            listName = "none";                                                  // Set to 'none' for error reporting
            Iterator iter = allLists.iterator();
            while (iter.hasNext()) {
                PKList list = (PKList) iter.next();
                PKList pk = null;
                listName = list.getAllowedClassName();

                // Start the semantic stack pointer for this list.
                SemanticStack ssPointer = ss.start("Retrieving Persist IDs " + listName);

                // As in retrieveData, a missing entry and a null entry both give no retriever, and
                // the list is only logged.
                RetrieverForClass retriever = (RetrieverForClass)retrievers.get(list.getAllowedClass());
                if (retriever != null) {
                  // The retriever loads every ID for its class from the instance's context; the
                  // list it replaces is not passed in.
                  pk = retriever.retrieveIDs(this);
                }
                if (pk != null) {
                    // The fetched list goes back into allLists itself, the same PKLists being
                    // iterated.
                    allLists.insertList(pk);

                    // End the trace.
                    log.debugln(Log.TIMING, 2, ssPointer.end("[" + pk.size() + "]"));
                } else {
                    log.debugln(Log.TIMING, 2, ssPointer.end("Couldn't find "));
                }
            }
            // Returns the caller's allLists, now holding the fetched ID lists, rather than a new
            // object.
            return allLists;
        } catch (PelteRoException e) {
            // As in retrieveData, only PelteRoException becomes a
            // PelteRoCriticalException.
            String s = "BEXlaterPersist.retrieveIDs : " + "Couldn't get ID List for " + listName;
            throw new PelteRoCriticalException(s, e);
        }
    }

    /**
     * Queries departments only while the cache is null; once a list is stored, later calls return
     * it whatever user is passed, so all department-based retrievers on one instance see the first
     * user's departments.
     */
    DepartmentList getDepartmentList(Transaction trans, PKPersonnel user) throws PelteRoException {
        if (departmentList == null) {
            departmentList = Accessors.getInstance().getDepartmentAccess(session).findDepartmentsByPKPersonnel(user);
        }
        return departmentList;
    }
    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, an Error; thrown from
     * the static block it makes class initialization fail, so one wrong name makes the whole class
     * unusable.
     */
    static Class classForName(String className) {
      try{
        return Class.forName(className);
      } catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
      }
    }
    
    /**
     * Each registered class has one implementation; both methods receive the BEXlaterPersist
     * instance so the anonymous classes can read its private fields. retrieveIDs returns the
     * complete ID list for the class, and retrieveData turns a given ID list into data, returning
     * either a new list or the same one.
     */
    public static interface RetrieverForClass {
      public PKList retrieveData(BEXlaterPersist xps, PKList list) throws PelteRoException;
      public PKList retrieveIDs (BEXlaterPersist xps) throws PelteRoException;
    }
}
