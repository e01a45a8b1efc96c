/*
 * Declares the calls a backend must answer: reads of accounts, patients, personnel, clinical data
 * and reference definitions, and writes for account relationships, problems, nomenclature
 * categories, users and passwords. Most reads come in pairs. The first method returns a list of
 * some type, and the second accepts a list of that same type as its idList or chunked argument, so
 * the first result can be fed straight into the second. Most calls carry the requesting User and a
 * SemanticStack. Only getSession, getMedOrderStatusList and markFilteredAccounts declare no
 * checked exception; every other method may throw PelteRoException.
 */
package com.peltero.backenddatahandler;

import com.peltero.accessmodel.DiagnosisNomenclatureAccess;
import com.peltero.blackboard.BlackBoard;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.control.SyncSession;
import com.peltero.datamodel.Account;
import com.peltero.datamodel.AccountList;
import com.peltero.datamodel.AccountPrsnlRelationship;
import com.peltero.datamodel.AllergyDefinitionList;
import com.peltero.datamodel.AllergyList;
import com.peltero.datamodel.ChargeList;
import com.peltero.datamodel.ChargeTransactionList;
import com.peltero.datamodel.ComponentDefinitionList;
import com.peltero.datamodel.ComponentList;
import com.peltero.datamodel.IODefinitionList;
import com.peltero.datamodel.IOList;
import com.peltero.datamodel.LocationHierarchyList;
import com.peltero.datamodel.MedOrderDefinitionList;
import com.peltero.datamodel.MedOrderList;
import com.peltero.datamodel.MedOrderStatusList;
import com.peltero.datamodel.MedicationList;
import com.peltero.datamodel.Nomenclature;
import com.peltero.datamodel.NomenclatureCategory;
import com.peltero.datamodel.NomenclatureCategoryList;
import com.peltero.datamodel.NomenclatureList;
import com.peltero.datamodel.NoteDefinitionList;
import com.peltero.datamodel.NoteList;
import com.peltero.datamodel.OrderDefinitionList;
import com.peltero.datamodel.OrderList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.PanelDefinitionList;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.Personnel;
import com.peltero.datamodel.PersonnelList;
import com.peltero.datamodel.PositionList;
import com.peltero.datamodel.Problem;
import com.peltero.datamodel.ProblemList;
import com.peltero.datamodel.ProviderGroupList;
import com.peltero.datamodel.ReferenceDataSetList;
import com.peltero.datamodel.ResultDefinitionList;
import com.peltero.datamodel.ResultList;
import com.peltero.datamodel.Status;
import com.peltero.datamodel.User;
import com.peltero.datamodel.UserList;
import com.peltero.datamodel.VitalDefinitionInfoList;
import com.peltero.datamodel.VitalDefinitionList;
import com.peltero.datamodel.VitalList;
import com.peltero.repository.Transaction;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Extending Serializable means every implementation is serializable too, so its instance fields
 * must be serializable themselves or marked transient, or serialization fails at runtime.
 */
public interface Backend extends Serializable {

    /**
     * Interface fields are implicitly public static final, so these two strings are compile-time
     * constants shared by every implementer and caller.
     */
    String MEANING_BACKENDLISTTYPE_GROUP = "Group";
    String MEANING_ALL_MY_GROUPS = "All My Groups";

    /**
     * The only method that receives a Session; the String it returns is left to each
     * implementation.
     */
    String initialize(Session session) throws PelteRoException;

    Session getSession();

    /**
     * The AccountList returned here has the same type as the idList parameter of getAccountList
     * and getAccountListPrepersonalization, so it can be passed to either one.
     */
    AccountList getAccountIdList(User user, SemanticStack environmentStack) throws PelteRoException;

    AccountList getAccountList(User user, AccountList idList, SemanticStack environmentStack) throws PelteRoException;

    /**
     * Same parameters and return type as getAccountList, so a caller can switch between the two
     * without changing the arguments.
     */
    AccountList getAccountListPrepersonalization(User user, AccountList idList, SemanticStack environmentStack) throws PelteRoException;

    /**
     * This method and the next two take a caller-supplied Transaction as their first argument,
     * while the plain lookups take only a User and a SemanticStack.
     */
    void addAccountRelationship(Transaction transaction, Account acc, AccountPrsnlRelationship relationship, SemanticStack ss, User user, Personnel pers) throws PelteRoException;

    /**
     * Carries both the old and the new PKPersonnel, so a single call holds both sides of the
     * reassignment.
     */
    void assignPatient(Transaction transaction, User user, PKPersonnel oldPers, PKPersonnel newPers, Account acc, AccountPrsnlRelationship relationship, SemanticStack semanticStack) throws PelteRoException;

    void removeAccountRelationship(Transaction transaction, User user, Account acc, AccountPrsnlRelationship relationship, SemanticStack ss) throws PelteRoException;

    Status getAuthenticationStatus(User user, SemanticStack environmentStack) throws PelteRoException;

    ComponentDefinitionList getComponentDefinitionIdList(User user, SemanticStack environmentStack) throws PelteRoException;

    ComponentDefinitionList getComponentDefinitionList(User user, ComponentDefinitionList idList, SemanticStack environmentStack) throws PelteRoException;

    /**
     * The id query takes a ComponentList template, and the detail query below takes a second
     * ComponentList, otherComponents, next to the idList.
     */
    ComponentList getComponentIdList(User user, PatientList patients, ComponentList templateList, SemanticStack environmentStack) throws PelteRoException;

    ComponentList getComponentList(User user, PatientList patients, ComponentList otherComponents, ComponentList idList, SemanticStack environmentStack) throws PelteRoException;

    NomenclatureCategoryList getNomenclatureCategoryIdList(User user, SemanticStack environmentStack) throws PelteRoException;

    NomenclatureCategoryList getNomenclaturePersonalCategoryIdList(User user, SemanticStack environmentStack) throws PelteRoException;

    NomenclatureCategoryList getNomenclatureCategoryList(User user, NomenclatureCategoryList idList, SemanticStack environmentStack) throws PelteRoException;

    /**
     * Takes a single filter string; getNomenclatureByFilters further down takes separate arrays of
     * filter names and values instead.
     */
    NomenclatureList getNomenclaturesByFilters(User user, String filter, SemanticStack environmentStack) throws PelteRoException;

    /**
     * The add and delete calls each take a whole NomenclatureList for one category, and all three
     * category writes return nothing.
     */
    void addNomenclatureToCategory(User user, NomenclatureCategory category, NomenclatureList nomenclatures, SemanticStack environmentStack) throws PelteRoException;

    void deleteNomenclatureFromCategory(User user, NomenclatureCategory category, NomenclatureList nomenclatures, SemanticStack environmentStack) throws PelteRoException;

    void addPersonalNomenclatureCategory(User user, NomenclatureCategory category, SemanticStack environmentStack) throws PelteRoException;

    PanelDefinitionList getPanelDefinitionIdList(User user, SemanticStack environmentStack) throws PelteRoException;

    PanelDefinitionList getPanelDefinitionList(User user, PanelDefinitionList idList, SemanticStack environmentStack) throws PelteRoException;

    PatientList getPatientIdList(User user, SemanticStack environmentStack) throws PelteRoException;

    PatientList getPatientList(User user, PatientList idList, SemanticStack environmentStack) throws PelteRoException;

    /**
     * getHupl and getHuplAccounts take identical arguments, two AccountLists and the stack, but
     * one returns patients and the other accounts.
     */
    PatientList getHupl(User user, AccountList importantIds, AccountList removedIds, SemanticStack environmentStack) throws PelteRoException;

    AccountList getHuplAccounts(User user, AccountList importantIds, AccountList removedIds, SemanticStack environmentStack) throws PelteRoException;

    PersonnelList getPersonnelIdList(User user, SemanticStack environmentStack) throws PelteRoException;

    PersonnelList getPersonnelList(User user, PersonnelList idList, SemanticStack environmentStack) throws PelteRoException;

    /**
     * The order is reversed from the other pairs here: the detail call comes before the id call.
     */
    PositionList getPositionList(User user, PositionList idList, SemanticStack environmentStack) throws PelteRoException;

    PositionList getPositionIdList(User user, SemanticStack environmentStack) throws PelteRoException;

    ProblemList getProblemIdList(User user, PatientList patientList, SemanticStack environmentStack) throws PelteRoException;

    ProblemList getProblemList(User user, ProblemList idList, SemanticStack environmentStack) throws PelteRoException;

    /**
     * Returns a Problem, unlike modifyProblem and removeProblemRelationship, which are void.
     */
    Problem addProblem(User user, Problem problem, SemanticStack environmentStack) throws PelteRoException;

    void modifyProblem(User user, Problem problem, SemanticStack environmentStack) throws PelteRoException;

    void removeProblemRelationship(User user, Problem problem, SemanticStack environmentStack) throws PelteRoException;

    ReferenceDataSetList getReferenceDataSetIdList(User user, SemanticStack environmentStack) throws PelteRoException;

    /**
     * An overload that also takes an existing ReferenceDataSetList; it is the only pair in this
     * interface that differs by an added trailing argument.
     */
    ReferenceDataSetList getReferenceDataSetIdList(User user, SemanticStack environmentStack, ReferenceDataSetList refSetIdList) throws PelteRoException;

    ReferenceDataSetList getReferenceDataSetList(User user, ReferenceDataSetList referenceDataSetList, SemanticStack environmentStack) throws PelteRoException;

    /**
     * The ids come as a raw ArrayList, so nothing at compile time checks what type its elements
     * are. The call carries no User.
     */
    Status getSubmissionStatus(@SuppressWarnings("rawtypes") ArrayList ids, SemanticStack environmentStack) throws PelteRoException;

    User getUserInfo(User user, SemanticStack environmentStack) throws PelteRoException;

    /**
     * Charges and charge transactions follow the same id-then-detail pairing as the other lists.
     */
    ChargeTransactionList getChargeTransactionIdList(User user, SemanticStack environmentStack) throws PelteRoException;

    ChargeTransactionList getChargeTransactionList(User user, ChargeTransactionList idList, SemanticStack environmentStack) throws PelteRoException;

    ChargeList getChargeIdList(User user, SemanticStack environmentStack) throws PelteRoException;

    ChargeList getChargeList(User user, ChargeList chargeList, SemanticStack environmentStack) throws PelteRoException;

    NomenclatureList getNomenclatureByFilters(User user, String[] filterNameList, String[] filterValueList, SemanticStack environmentStack) throws PelteRoException;

    /**
     * Returns a primitive long, so there is no null result. This takes a long nomenId while
     * getNomenclatureById takes a String.
     */
    long getExternalIdForNomenclature(Transaction transaction, long nomenId, SemanticStack semanticStack, DiagnosisNomenclatureAccess dna) throws PelteRoException;

    /**
     * Takes a User and returns a Nomenclature object, unlike getExternalIdForNomenclature, which
     * works from a Transaction.
     */
    Nomenclature getNomenclatureById(User user, String nomenId, SemanticStack semanticStack) throws PelteRoException;

    ResultDefinitionList getResultDefinitionIdList(User user, SemanticStack environmentStack) throws PelteRoException;

    ResultDefinitionList getResultDefinitionList(User user, ResultDefinitionList idList, SemanticStack environmentStack) throws PelteRoException;

    /**
     * vitalDefInfoList is a VitalDefinitionInfoList, not the VitalDefinitionList used by the
     * definition calls.
     */
    VitalList getVitalIdList(User user, PatientList patients, VitalDefinitionInfoList vitalDefInfoList, SemanticStack environmentStack) throws PelteRoException;

    /**
     * Here vitalDefInfoList is a VitalDefinitionInfoList; the vitals themselves arrive in
     * chunkedVitals.
     */
    VitalList getVitalList(User user, PatientList patients, VitalList chunkedVitals, VitalDefinitionInfoList vitalDefInfoList, SemanticStack environmentStack) throws PelteRoException;

    /**
     * Takes plain username and password Strings, not a User.
     */
    void setBackendPassword(String username, String curPassword, String newPassword, SemanticStack environmentStack) throws PelteRoException;

    VitalDefinitionList getVitalDefinitionIdList(User user, SemanticStack environmentStack) throws PelteRoException;

    VitalDefinitionList getVitalDefinitionList(User user, VitalDefinitionList idList, SemanticStack environmentStack) throws PelteRoException;

    /**
     * For clinical data, the detail call takes the patients again plus a chunked list of the type
     * the id call returns.
     */
    IOList getIOIdList(User user, PatientList patients, SemanticStack environmentStack) throws PelteRoException;

    IOList getIOList(User user, PatientList patients, IOList chunkedIO, SemanticStack environmentStack) throws PelteRoException;

    IODefinitionList getIODefinitionIdList(User user, SemanticStack environmentStack) throws PelteRoException;

    IODefinitionList getIODefinitionList(User user, IODefinitionList idList, SemanticStack environmentStack) throws PelteRoException;

    MedOrderList getMedOrderIdList(User user, PatientList patients, SemanticStack environmentStack) throws PelteRoException;

    MedOrderList getMedOrderList(User user, PatientList patients, MedOrderList chunkedMedOrders, SemanticStack environmentStack) throws PelteRoException;

    MedOrderDefinitionList getMedOrderDefinitionIdList(User user, SemanticStack environmentStack) throws PelteRoException;

    MedOrderDefinitionList getMedOrderDefinitionList(User user, MedOrderDefinitionList idList, SemanticStack environmentStack) throws PelteRoException;

    OrderDefinitionList getOrderDefinitionIdList(User user, SemanticStack environmentStack) throws PelteRoException;

    OrderDefinitionList getOrderDefinitionList(User user, OrderDefinitionList idList, SemanticStack environmentStack) throws PelteRoException;

    OrderList getOrderIdList(User user, PatientList patients, SemanticStack environmentStack) throws PelteRoException;

    OrderList getOrderList(User user, PatientList patients, OrderList chunkedOrders, SemanticStack environmentStack) throws PelteRoException;

    /**
     * getResultList, getNoteList and getAllergyList take no PatientList, unlike the vital, IO, med
     * order, order and medication detail calls.
     */
    ResultList getResultIdList(User user, PatientList patients, SemanticStack environmentStack) throws PelteRoException;

    ResultList getResultList(User user, ResultList chunkedResults, SemanticStack environmentStack) throws PelteRoException;

    NoteList getNoteIdList(User user, PatientList patients, SemanticStack environmentStack) throws PelteRoException;

    NoteList getNoteList(User user, NoteList chunkedNotes, SemanticStack environmentStack) throws PelteRoException;

    NoteDefinitionList getNoteDefinitionIdList(User user, SemanticStack environmentStack) throws PelteRoException;

    NoteDefinitionList getNoteDefinitionList(User user, NoteDefinitionList idList, SemanticStack environmentStack) throws PelteRoException;

    AllergyList getAllergyIdList(User user, PatientList patients, SemanticStack environmentStack) throws PelteRoException;

    AllergyList getAllergyList(User user, AllergyList chunkedAllergies, SemanticStack environmentStack) throws PelteRoException;

    AllergyDefinitionList getAllergyDefinitionIdList(User user, SemanticStack environmentStack) throws PelteRoException;

    AllergyDefinitionList getAllergyDefinitionList(User user, AllergyDefinitionList idList, SemanticStack environmentStack) throws PelteRoException;

    MedicationList getMedicationIdList(User user, PatientList patients, SemanticStack environmentStack) throws PelteRoException;

    /**
     * The only detail call with an int argument, daysWithData.
     */
    MedicationList getMedicationList(User user, PatientList patients, MedicationList chunkedMedications, int daysWithData, SemanticStack environmentStack) throws PelteRoException;

    /**
     * Overloaded: this form takes no idList, and the form below takes a LocationHierarchyList of
     * the same type it returns.
     */
    LocationHierarchyList getLocationHierarchyList(User user, SemanticStack environmentStack) throws PelteRoException;

    LocationHierarchyList getLocationHierarchyList(User user, LocationHierarchyList idList, SemanticStack environmentStack) throws PelteRoException;

    /**
     * Returns a ReferenceDataSetList, not a type of its own.
     */
    ReferenceDataSetList getLocationGroupList(User user, SemanticStack environmentStack) throws PelteRoException;

    ProviderGroupList getProviderGroupList(User user, SemanticStack environmentStack) throws PelteRoException;

    /**
     * The same result type as getProviderGroupList, narrowed by a PKPersonnel argument.
     */
    ProviderGroupList getProviderGroupListForPKPersonnel(User user, PKPersonnel person, SemanticStack environmentStack) throws PelteRoException;

    /**
     * The role travels as its own argument, next to the users being added.
     */
    void addUser(User conUser, UserList newUsers, String role, SemanticStack environmentStack) throws PelteRoException;

    /**
     * oldUsername is passed apart from updatedUser, so the caller supplies the username as it was
     * before the change.
     */
    void modifyUser(User conUser, User updatedUser, String oldUsername, SemanticStack environmentStack) throws PelteRoException;

    /**
     * Takes only a SyncSession, with no User or SemanticStack, unlike the data calls.
     */
    BlackBoard createBlackBoard(SyncSession syncSession) throws PelteRoException;

	MedOrderStatusList getMedOrderStatusIdList(User user, SemanticStack environmentStack) throws PelteRoException;

    /**
     * No throws clause, so implementations cannot throw the checked PelteRoException here
     * and must handle failures or wrap them unchecked.
     */
    MedOrderStatusList getMedOrderStatusList(User user, MedOrderStatusList medOrderStatusList, SemanticStack environmentStack);

    /**
     * Has no return value and no throws clause, so any marking can show only through the passed
     * list or through the implementer's own state.
     */
    void markFilteredAccounts(AccountList accounts);

    /**
     * submitViewedRecords and queryViewedRecords share one signature: a PKList of ids, an object
     * type string and the stack.
     */
    void submitViewedRecords(PKList xmlIDs, String objType, SemanticStack env) throws PelteRoException;

    void queryViewedRecords(PKList xmlIDs, String objType, SemanticStack env) throws PelteRoException;
}
