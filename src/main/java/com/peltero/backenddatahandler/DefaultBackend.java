/*
 * Routes most data queries for this backend through handlers held in three static maps keyed by
 * HandlerKey: id handlers return lists of ids, detail handlers fill those lists in, and action
 * handlers make changes. Registration through registerHandler, handler, disableHandler,
 * emptyHandler and cachingHandlers has to happen before the getters run. Each getter looks up the
 * handler for its key, builds an args object with createArgs and passes it to the inherited
 * getIdsUsingHandler, getDetailsUsingHandler or performActionUsingHandler. When caching is
 * switched on, patient and account ids and panel or component definitions are kept on the backend
 * token and rebuilt under a lock per token. refreshAccountPatientIds builds the HUPL and HPL lists
 * by fetching ids, filtering them by the user's profile, removing discharged manual patients and
 * running the profile's populators.
 */
package com.peltero.backenddatahandler;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.AccountAccess;
import com.peltero.accessmodel.AlertAccess;
import com.peltero.accessmodel.DiagnosisNomenclatureAccess;
import com.peltero.apps.MPI;
import com.peltero.central.Log;
import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.central.ThreadPool;
import com.peltero.central.ThreadWaiter;
import com.peltero.central.Threadable;
import com.peltero.cerner.CernerBackend;
import com.peltero.cerner.CernerPatientHandler;
import com.peltero.datamodel.Account;
import com.peltero.datamodel.AccountList;
import com.peltero.datamodel.AccountPrsnlRelationship;
import com.peltero.datamodel.AccountPrsnlRelationshipList;
import com.peltero.datamodel.Alert;
import com.peltero.datamodel.AllergyDefinitionList;
import com.peltero.datamodel.AllergyList;
import com.peltero.datamodel.ChargeList;
import com.peltero.datamodel.ChargeTransactionList;
import com.peltero.datamodel.ComponentDefinitionList;
import com.peltero.datamodel.ComponentList;
import com.peltero.datamodel.DiagnosisNomenclature;
import com.peltero.datamodel.IODefinitionList;
import com.peltero.datamodel.IOList;
import com.peltero.datamodel.LocationHierarchyList;
import com.peltero.datamodel.MedOrderDefinitionList;
import com.peltero.datamodel.MedOrderList;
import com.peltero.datamodel.MedOrderStatus;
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
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.Personnel;
import com.peltero.datamodel.PersonnelList;
import com.peltero.datamodel.PlDataFilter;
import com.peltero.datamodel.PlDataFilterList;
import com.peltero.datamodel.PlProfile;
import com.peltero.datamodel.PositionList;
import com.peltero.datamodel.Problem;
import com.peltero.datamodel.ProblemList;
import com.peltero.datamodel.ProviderGroup;
import com.peltero.datamodel.ProviderGroupList;
import com.peltero.datamodel.ReferenceDataSet;
import com.peltero.datamodel.ReferenceDataSetList;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.datamodel.ReferenceDataValueList;
import com.peltero.datamodel.ResultDefinitionList;
import com.peltero.datamodel.ResultList;
import com.peltero.datamodel.Status;
import com.peltero.datamodel.User;
import com.peltero.datamodel.UserList;
import com.peltero.datamodel.VitalDefinitionInfoList;
import com.peltero.datamodel.VitalDefinitionList;
import com.peltero.datamodel.VitalList;
import com.peltero.repository.PKPersistentObjectBase;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;
import com.peltero.repositoryobjects.PKPersistentObject;
import com.peltero.repositoryobjects.PManualPatient;
import com.peltero.storage.DefAccountAccess;
import com.peltero.utils.Configuration;
import com.peltero.utils.Logic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * A bridge class between the interface Backend and concrete implementations of it. Includes
 * support for id, detail and action handlers, caching of patient/account and panel/component
 * definition ids at backend level, and support for iterator creators.
 */

public abstract class DefaultBackend extends AbstractBackend {
    public static final String PASSWORD = "Password"; //$NON-NLS-1$
    
    /**
     * Registry of id handlers keyed by HandlerKey. It is static, so every DefaultBackend instance
     * and subclass shares one set of registrations. HandlerKey does not override equals or
     * hashCode, so a lookup matches only the same key object, in practice one of the constants
     * below.
     */
    private static HashMap idHandlers = new HashMap();
    /**
     * Detail handlers keyed the same way. registerHandler may store the id handler here when it
     * also implements BackendDetailHandler, and it can also store null.
     */
    private static HashMap detailHandlers = new HashMap();
    /**
     * Filled only by handler() when bit 4 of its mask is set; getActionHandler and the
     * relationship and problem actions read from it.
     */
    private static HashMap actionHandlers = new HashMap();

    /**
     * Set by cachingHandlers for PATIENT/ACCOUNT. When true, the patient and account id lists and
     * the HUPL come from the backend token through refreshAccountPatientIds instead of a handler
     * query on each call; getHupl and getHuplAccounts throw without it.
     */
    private static boolean cachePatientAccountId = false;
    /**
     * Set when cachingHandlers gets bit 1 for PANEL_DEFINITION. The panel and component definition
     * id getters then read the ComponentPanelDefinitionCacheToken instead of querying.
     */
    protected static boolean cachePanelComponentDefId = false;
    /**
     * Set by bit 2 for PANEL_DEFINITION. The definition detail getters then return the token's
     * whole cached list for any non-empty request.
     */
    protected static boolean cachePanelComponentDefDetail = false;

    /** Args classes, resolved by name on first use */
    static Class accountArgsClass;
	/**
	 * Each args Class field is filled either while a HandlerKey constant below is initialised or
	 * lazily by a getter through classForName, and is reused after that.
	 */
	static Class allergyArgsClass;
	static Class allergyDefinitionArgsClass;
    static Class chargeArgsClass;
    static Class chargeTransactionArgsClass;
	static Class componentArgsClass;
	static Class componentDefinitionArgsClass;
    static Class ioArgsClass;
    static Class ioDefinitionArgsClass;
	static Class locationArgsClass;
	static Class locationGroupArgsClass;
	static Class medicationArgsClass;
	static Class medOrderArgsClass;
	static Class medOrderStatusArgsClass;
	static Class nomenclatureCategoryArgsClass;
	static Class nomenclaturePersonalCategoryArgsClass;
	static Class nomenclatureArgsClass;
    static Class nomenclatureManipulatorArgsClass;
    static Class noteArgsClass;
    static Class noteDefinitionArgsClass;
    static Class orderArgsClass;
    static Class orderDefinitionArgsClass;
	static Class panelArgsClass;
	static Class panelDefinitionArgsClass;
	static Class patientArgsClass;
	static Class personnelArgsClass;
	static Class positionArgsClass;
	static Class problemArgsClass;
	static Class providerGroupArgsClass;
	static Class referenceDataArgsClass;
	static Class resultArgsClass;
	static Class resultDefinitionArgsClass;
	static Class setPasswordArgsClass;
	static Class statusArgsClass;
	static Class submissionStatusArgsClass;
	static Class userArgsClass;
	static Class vitalArgsClass;
	static Class vitalDefinitionArgsClass;
    /**
     * Used only by the NOTE detail query in getNoteList; no HandlerKey constant initialises it.
     */
    static Class clinicalEventArgsClass;
    /**
     * Holds DefaultBackendArgs itself rather than a BackendArgsDef inner class; the
     * MedOrderDefinition getters use it.
     */
    static Class defaultBackendArgsClass;

    /** Account-related handler and arguments */
    public static final HandlerKey ACCOUNT = new HandlerKey("Account", //$NON-NLS-1$
            (accountArgsClass == null) ? (accountArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$AccountArgs")) : accountArgsClass); //$NON-NLS-1$

    /** Allergy-related handler and arguments */
    public static final HandlerKey ALLERGY = new HandlerKey("Allergy", //$NON-NLS-1$
            (allergyArgsClass == null) ? (allergyArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$AllergyArgs")) : allergyArgsClass); //$NON-NLS-1$

    /** Allergy-related handler and arguments */
    public static final HandlerKey ALLERGY_DEFINITION = new HandlerKey("AllergyDefinition", //$NON-NLS-1$
            (allergyDefinitionArgsClass == null) ?
                    (allergyDefinitionArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$AllergyDefinitionArgs")) : //$NON-NLS-1$
                    allergyDefinitionArgsClass); 

    /** Charge-related handler and arguments */
    public static final HandlerKey CHARGE = new HandlerKey("Charge", //$NON-NLS-1$
            (chargeArgsClass == null) ? (chargeArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$ChargeArgs")) : chargeArgsClass); //$NON-NLS-1$
    
    /** Charge-transaction-related handler and arguments */
    public static final HandlerKey CHARGE_TRANSACTION = new HandlerKey("ChargeTransaction", //$NON-NLS-1$
            (chargeTransactionArgsClass == null) ? 
                    (chargeTransactionArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$ChargeTransactionArgs")) : chargeTransactionArgsClass); //$NON-NLS-1$

    /** Component-related handler and arguments */
    public static final HandlerKey COMPONENT = new HandlerKey("Component", //$NON-NLS-1$
            (componentArgsClass == null) ? (componentArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$ComponentArgs")) : componentArgsClass); //$NON-NLS-1$

    /** Component-related handler and arguments */
    public static final HandlerKey COMPONENT_DEFINITION = new HandlerKey("ComponentDefinition", //$NON-NLS-1$
            (componentDefinitionArgsClass == null) ?
                    (componentDefinitionArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$ComponentDefinitionArgs")) : //$NON-NLS-1$
                    componentDefinitionArgsClass); 

    /** IO-related handler and arguments */
    public static final HandlerKey IO = new HandlerKey("IO", //$NON-NLS-1$
            (ioArgsClass == null) ? (ioArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$IOArgs")) : ioArgsClass); //$NON-NLS-1$

    /** IO-related handler and arguments */
    public static final HandlerKey IO_DEFINITION = new HandlerKey("IODefinition", //$NON-NLS-1$
            (ioDefinitionArgsClass == null) ? (ioDefinitionArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$IODefinitionArgs")) : ioDefinitionArgsClass); //$NON-NLS-1$

    /** Location-related handler and arguments */
    public static final HandlerKey LOCATION = new HandlerKey("Location", //$NON-NLS-1$
            (locationArgsClass == null) ? (locationArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$LocationArgs")) : locationArgsClass); //$NON-NLS-1$

    /** LocationGroup-related handler and arguments */
    public static final HandlerKey LOCATIONGROUP = new HandlerKey("LocationGroup", //$NON-NLS-1$
            (locationGroupArgsClass == null) ? (locationGroupArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$LocationGroupArgs")) : locationGroupArgsClass); //$NON-NLS-1$

    /** Medication-related handler and arguments */
    public static final HandlerKey MEDICATION = new HandlerKey("Medication", //$NON-NLS-1$
            (medicationArgsClass == null) ? (medicationArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$MedicationArgs")) : medicationArgsClass); //$NON-NLS-1$

    /** MedOrder-related handler and arguments */
    public static final HandlerKey MED_ORDER_DEFINITION = new HandlerKey("MedOrderDefinition", //$NON-NLS-1$
            (medOrderArgsClass == null) ? (medOrderArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$MedOrderArgs")) : medOrderArgsClass); //$NON-NLS-1$

    /** MedOrder-related handler and arguments */
    public static final HandlerKey MED_ORDER = new HandlerKey("MedOrder", //$NON-NLS-1$
            (medOrderArgsClass == null) ? (medOrderArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$MedOrderArgs")) : medOrderArgsClass); //$NON-NLS-1$

    /** MedOrderStatus-related handler and arguments */
    public static final HandlerKey MED_ORDER_STATUS = new HandlerKey("MedOrderStatus", //$NON-NLS-1$
            (medOrderStatusArgsClass == null) ? (medOrderStatusArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$MedOrderStatusArgs")) : medOrderStatusArgsClass); //$NON-NLS-1$

    /** NomenclatureCategory-related handler and arguments */
    public static final HandlerKey NOMENCLATURE_CATEGORY = new HandlerKey("NomenclatureCategory", //$NON-NLS-1$
            (nomenclatureCategoryArgsClass == null) ? (nomenclatureCategoryArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$NomenclatureCategoryArgs")) : nomenclatureCategoryArgsClass); //$NON-NLS-1$

    /** NomenclatureCategory-related handler and arguments */
    public static final HandlerKey NOMENCLATURE_PERSONAL_CATEGORY = new HandlerKey("NomenclaturePersonalCategory", //$NON-NLS-1$
            (nomenclaturePersonalCategoryArgsClass == null) ? 
                    (nomenclaturePersonalCategoryArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$NomenclaturePersonalCategoryArgs")) : //$NON-NLS-1$
                    nomenclaturePersonalCategoryArgsClass); 

    /** Nomenclature-related handler and arguments */
    public static final HandlerKey NOMENCLATURE = new HandlerKey("Nomenclature", //$NON-NLS-1$
            (nomenclatureArgsClass == null) ? (nomenclatureArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$NomenclatureArgs")) : nomenclatureArgsClass); //$NON-NLS-1$

    /** NomenclatureManipulator-related handler and arguments */
    public static final HandlerKey NOMENCLATURE_MANIPULATOR = new HandlerKey("NomenclatureManipulator", //$NON-NLS-1$
            (nomenclatureManipulatorArgsClass == null) ? 
                    (nomenclatureManipulatorArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$NomenclatureManipulatorArgs")) : //$NON-NLS-1$
                    nomenclatureManipulatorArgsClass); 

    /** Note-related handler and arguments */
    public static final HandlerKey NOTE = new HandlerKey("Note", //$NON-NLS-1$
            (noteArgsClass == null) ? (noteArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$NoteArgs")) : noteArgsClass); //$NON-NLS-1$

    /** Note-related handler and arguments */
    public static final HandlerKey NOTE_DEFINITION = new HandlerKey("NoteDefinition", //$NON-NLS-1$
            (noteDefinitionArgsClass == null) ? (noteDefinitionArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$NoteDefinitionArgs")) : noteDefinitionArgsClass); //$NON-NLS-1$

    /** Order-related handler and arguments */
    public static final HandlerKey ORDER = new HandlerKey("Order", //$NON-NLS-1$
            (orderArgsClass == null) ? (orderArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$OrderArgs")) : orderArgsClass); //$NON-NLS-1$

    /** Order-related handler and arguments */
    public static final HandlerKey ORDER_CATALOG = new HandlerKey("OrderCatalog", //$NON-NLS-1$
            (orderDefinitionArgsClass == null) ?
                    (orderDefinitionArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$OrderDefinitionArgs")) :  //$NON-NLS-1$
                    orderDefinitionArgsClass); 

    /** Panel-related handler and arguments */
    public static final HandlerKey PANEL = new HandlerKey("Panel", //$NON-NLS-1$
            (panelArgsClass == null) ? (panelArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$PanelArgs")) : panelArgsClass); //$NON-NLS-1$

    /** Panel-related handler and arguments */
    public static final HandlerKey PANEL_DEFINITION = new HandlerKey("PanelDefinition", //$NON-NLS-1$
            (panelDefinitionArgsClass == null) ? (panelDefinitionArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$PanelDefinitionArgs")) : panelDefinitionArgsClass); //$NON-NLS-1$

    /** Patient-related handler and arguments */
    public static final HandlerKey PATIENT = new HandlerKey("Patient", //$NON-NLS-1$
            (patientArgsClass == null) ? (patientArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$PatientArgs")) : patientArgsClass); //$NON-NLS-1$

    /** Personnel-related handler and arguments */
    public static final HandlerKey PERSONNEL = new HandlerKey("Personnel", //$NON-NLS-1$
            (personnelArgsClass == null) ? (personnelArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$PersonnelArgs")) : personnelArgsClass); //$NON-NLS-1$

    /** Position-related handler and arguments */
    public static final HandlerKey POSITION = new HandlerKey("Position", //$NON-NLS-1$
            (positionArgsClass == null) ? (positionArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$PositionArgs")) : positionArgsClass); //$NON-NLS-1$

    /** Problem-related handler and arguments */
    public static final HandlerKey PROBLEM = new HandlerKey("Problem", //$NON-NLS-1$
            (problemArgsClass == null) ? (problemArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$ProblemArgs")) : problemArgsClass); //$NON-NLS-1$

    /** Provider Group-related handler and arguments */
    public static final HandlerKey PROVIDER_GROUP = new HandlerKey("ProviderGroup", //$NON-NLS-1$
            (providerGroupArgsClass == null) ? (providerGroupArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$ProviderGroupArgs")) : providerGroupArgsClass); //$NON-NLS-1$

    /** ReferenceDataSet-related handler and arguments */
    public static final HandlerKey REFERENCE_DATA_SET = new HandlerKey("ReferenceDataSet", //$NON-NLS-1$
            (referenceDataArgsClass == null) ? (referenceDataArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$ReferenceDataArgs")) : referenceDataArgsClass); //$NON-NLS-1$

    /** Result-related handler and arguments */
    public static final HandlerKey RESULT = new HandlerKey("Result", //$NON-NLS-1$
            (resultArgsClass == null) ? (resultArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$ResultArgs")) : resultArgsClass); //$NON-NLS-1$

    /** Result Definition-related handler and arguments */
    public static final HandlerKey RESULT_DEFINITION = new HandlerKey("ResultDefinition", //$NON-NLS-1$
            (resultDefinitionArgsClass == null) ? (resultDefinitionArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$ResultDefinitionArgs")) : resultDefinitionArgsClass); //$NON-NLS-1$

    /** SetPassword handler and arguments */
    public static final HandlerKey SETPASSWORD = new HandlerKey("SetPassword", //$NON-NLS-1$
            (setPasswordArgsClass == null) ? (setPasswordArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$SetPasswordArgs")) : setPasswordArgsClass); //$NON-NLS-1$

    /** Status-related handler and arguments */
    public static final HandlerKey STATUS = new HandlerKey("Status", //$NON-NLS-1$
            (statusArgsClass == null) ? (statusArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$StatusArgs")) : statusArgsClass); //$NON-NLS-1$

    /** Submission Status related handler and arguments */
    public static final HandlerKey SUBMISSION_STATUS = new HandlerKey("SubmissionStatus", //$NON-NLS-1$
            (submissionStatusArgsClass == null) ? (submissionStatusArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$SubmissionStatusArgs")) : submissionStatusArgsClass); //$NON-NLS-1$

    /** User-related handler and arguments */
    public static final HandlerKey USER = new HandlerKey("User", //$NON-NLS-1$
            (userArgsClass == null) ? (userArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$UserArgs")) : userArgsClass); //$NON-NLS-1$

    /** Vital-related handler and arguments */
    public static final HandlerKey VITAL = new HandlerKey("Vital", //$NON-NLS-1$
            (vitalArgsClass == null) ? (vitalArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$VitalArgs")) : vitalArgsClass); //$NON-NLS-1$

    /** VitalDefinition-related handler and arguments */
    public static final HandlerKey VITAL_DEFINITION = new HandlerKey("VitalDefinition", //$NON-NLS-1$
            (vitalDefinitionArgsClass == null) ? (vitalDefinitionArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$VitalDefinitionArgs")) : vitalDefinitionArgsClass); //$NON-NLS-1$


    /**
     * Abstract, so each concrete subclass must return this relationship-type value or throw
     * PelteRoException.
     */
    public abstract ReferenceDataValue getPelteRoRelationshipType(Log log) throws PelteRoException;

    /** Sets up the id and detail iterator creators of handlers that implement them */
    protected static void setupIteratorCreator (BackendHandler handler)
    {
        // Only AbstractBackendHandler subclasses have iterator-creator slots, so null and other
        // handler types are left untouched.
        if (handler == null || !(handler instanceof AbstractBackendHandler))
        {
        	return;
        }
        AbstractBackendHandler ahandler = (AbstractBackendHandler)handler;
        // A handler that implements IdIteratorCreator is installed as its own creator. The two
        // checks are independent, so a handler implementing both interfaces gets both slots set.
        if (ahandler instanceof AbstractBackendHandler.IdIteratorCreator)
        {
        	ahandler.setIdIteratorCreator((AbstractBackendHandler.IdIteratorCreator)ahandler);
        }
        if (ahandler instanceof AbstractBackendHandler.DetailIteratorCreator)
        {
        	ahandler.setDetailIteratorCreator((AbstractBackendHandler.DetailIteratorCreator)ahandler);
        }
    }

    /**
     * Register this handler for later enquiry
     *
     * @param key Name plus associated arguments class
     * @param idHandler Id handler
     * @param detailHandler Detail handler, or null if the id handler also does detail
     */
    public static void registerHandler (HandlerKey key, BackendIdHandler idHandler, BackendDetailHandler detailHandler)
    {
        // When no separate detail handler is given, an id handler that also implements
        // BackendDetailHandler serves both roles. Otherwise null is stored under the key, and
        // getDetailHandler later reports it as not found.
        if (detailHandler == null && idHandler instanceof BackendDetailHandler)
        {
        	detailHandler = (BackendDetailHandler)idHandler;
        }
        // Iterator creators are set before each handler is stored; setupIteratorCreator returns
        // quietly for a null detailHandler.
        setupIteratorCreator (idHandler);
        // put replaces any handler registered earlier under the same key object, so the last
        // registration wins.
        idHandlers.put (key, idHandler);
        setupIteratorCreator (detailHandler);
        detailHandlers.put (key, detailHandler);
    }

    /**
     * Register this handler for later enquiry
     *
     * @param key The name of the handler and the arguments class
     * @param idOrDetailorAction If 1, this handler is to be used as an ID handler. If 2, as a detail
     * handler. If 3, both. If 4, as an action handler
     * @param handler The handler, which must be of the right type(s)
     */
    public static void handler (HandlerKey key, long idOrDetailorAction, BackendHandler handler) throws PelteRoException

    {
        // The value is a bit mask: 1 for id, 2 for detail, 4 for action. For example, 3 registers
        // the handler in both the id and detail maps. Zero would register nothing and is rejected;
        // bits above 4 are ignored.
        if (idOrDetailorAction == 0)
        {
            throw new PelteRoIllegalArgumentException ("DefaultBackend.handler: idOrDetail cannot be 0");  //$NON-NLS-1$
        }
        // Each role's type is checked just before that role is stored. With mask 3 and a handler
        // that is only an id handler, the id registration is already made when the detail check
        // throws.
        if ((idOrDetailorAction & 0x1L) != 0)
        {
            if (!(handler instanceof BackendIdHandler))
            {
                throw new PelteRoIllegalArgumentException ("DefaultBackend.handler: needs BackendIdHandler"); //$NON-NLS-1$
            }
            setupIteratorCreator(handler);
            idHandlers.put (key, handler);
        }
        if ((idOrDetailorAction & 0x2L) != 0)
        {
            if (!(handler instanceof BackendDetailHandler))
            {
                throw new PelteRoIllegalArgumentException ("DefaultBackend.handler: needs BackendDetailHandler"); //$NON-NLS-1$
            }
            // Iterator creators are set again for the detail role; for a handler registered with
            // mask 3 this repeats the same assignments and has no further effect.
            setupIteratorCreator(handler);
            detailHandlers.put (key, handler);
        }
        if ((idOrDetailorAction & 0x4L) != 0)
        {
            if (!(handler instanceof BackendActionHandler))
            {
                throw new PelteRoIllegalArgumentException ("DefaultBackend.handler: needs BackendActionHandler"); //$NON-NLS-1$
            }
            // Action handlers get no iterator-creator setup, unlike the id and detail roles.
            actionHandlers.put (key, handler);
        }
		// Runs after all requested roles are stored and records on the handler the args class that
		// its key carries.
		handler.setRequiredArgsClass(key.argsClass);
    }

    /** Get the names of the handlers */
    public String getHandlerNames()
    {
        // Builds a readable dump with one line per registration, in the form "ID Handler <key>:
        // <handler>". Keys print through HandlerKey.toString as the name plus the args class name.
        StringBuffer ret = new StringBuffer();
        // HashMap iteration order is unspecified, so lines within a section come in no fixed
        // order; the sections themselves are always id, then detail, then action.
        Iterator idIter = idHandlers.keySet().iterator();
        while (idIter.hasNext())
        {
            Object key = idIter.next();
            Object val = idHandlers.get(key);
            ret.append ("ID Handler " + key + ": " + val + "\n");  //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$ //$NON-NLS-5$
        }
        Iterator detailIter = detailHandlers.keySet().iterator();
        while (detailIter.hasNext())
        {
            Object key = detailIter.next();
            // A null detail entry left by registerHandler prints as null.
            Object val = detailHandlers.get (key);
            ret.append ("Detail Handler " + key + ": " + val + "\n"); //$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$ //$NON-NLS-4$//$NON-NLS-5$
        }
        Iterator actionIter = actionHandlers.keySet().iterator();
        while (actionIter.hasNext())
        {
            Object key = actionIter.next();
            Object val = actionHandlers.get(key);
            ret.append ("Action Handler " + key + ": " + val + "\n"); //$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$ //$NON-NLS-4$//$NON-NLS-5$
        }
        return ret.toString();
    }

    /** Use a dummy handler to replace a previously specified one */
    public static void disableHandler (HandlerKey key, long idOrDetail, String name)
            throws PelteRoException
    {
        // Replaces whatever is registered for the roles in the mask with a DisabledHandler of the
        // given name. The mask rules and type checks of handler() apply unchanged.
        handler (key, idOrDetail, new DisabledHandler (name));
    }

    /**
     * Use a different way of querying desired IDs and details
     *
     * @param keyForMaster Handler key for master object
     * @param idOrDetail 1, 2 or 3 depending on whether to cache ids, details, or both
     * @param keysForSlaves List of lists used (which may be the same as the current)
     */
    public static void cachingHandlers (HandlerKey keyForMaster, long idOrDetail, HandlerKey [] keysForSlaves)
            throws PelteRoException
    {
        // Only two master/slave combinations are accepted and anything else throws. Nothing in
        // this class clears the static flags set here, so caching, once on, stays on for every
        // instance.
        if (idOrDetail == 0)
        {
            throw new PelteRoIllegalArgumentException ("DefaultBackend.cachingHandlers: idOrDetail cannot be 0");  //$NON-NLS-1$
        }
        // Keys are compared by identity, so only the PATIENT and PANEL_DEFINITION constants
        // themselves select a branch.
        if (keyForMaster == PATIENT)
        {
            // Patient caching needs exactly one slave, ACCOUNT, and mask 1 for ids only. A mask of
            // 3 is rejected here.
            if (keysForSlaves.length != 1 || keysForSlaves[0] != ACCOUNT || idOrDetail != 1L)
            {
                throw new PelteRoException ("DefaultBackend.cachingHandlers: limited implementation for PATIENT/ACCOUNT"); //$NON-NLS-1$
            }
            cachePatientAccountId = true;
        }
        else if (keyForMaster == PANEL_DEFINITION)
        {
            if (keysForSlaves.length != 1 || keysForSlaves[0] != COMPONENT_DEFINITION)
            {
                throw new PelteRoException ("DefaultBackend.cachingHandlers: limited implementation for PANEL_DEFINITION/COMPONENT_DEFINITION"); //$NON-NLS-1$
            }
            // For panel definitions the mask bits act separately: 1 turns on id caching, 2 detail
            // caching, 3 both. A non-zero mask with neither bit, such as 4, passes and changes
            // nothing.
            if ((idOrDetail & 1L) != 0)
            {
                cachePanelComponentDefId = true;
            }
            if ((idOrDetail & 2L) != 0)
            {
                cachePanelComponentDefDetail = true;
            }
        }
        else
        {
            throw new PelteRoException ("DefaultBackend.cachingHandlers: limited implementation for certain types only"); //$NON-NLS-1$
        }
    }

    /** Return an appropriate handler that always returns "empty" */
    public static void emptyHandler (HandlerKey key, long idOrDetail, String name, Class listClass)
            throws PelteRoException
    {
        // Registers an EmptyIdHandler and/or an EmptyDetailHandler built from the name and list
        // class, with one handler() call per bit, so each role gets its own object. Bit 4 and
        // higher are ignored.
        if (idOrDetail == 0)
        {
            throw new PelteRoIllegalArgumentException ("DefaultBackend.emptyhandler: idOrDetail cannot be 0"); //$NON-NLS-1$
        }
        if ((idOrDetail & 1L) != 0)
        {
            handler (key, 1L, new EmptyIdHandler (name, listClass));
        }
        if ((idOrDetail & 2L) != 0)
        {
            handler (key, 2L, new EmptyDetailHandler (name, listClass));
        }
    }

    /**
     * Has no body here, so calling it changes nothing.
     */
    public static void endHandlerSetup()
    {
    }

    /**
     * Looks the key up by identity. A missing or null entry throws PelteRoException naming the
     * key, so callers never receive null.
     */
    public static BackendIdHandler getIdHandler (HandlerKey key) throws PelteRoException
    {
        BackendIdHandler ret = (BackendIdHandler)idHandlers.get (key);
        if (ret == null)
        {
            throw new PelteRoException ("Cannot find id handler " + key); //$NON-NLS-1$
        }
        return ret;
    }

    /**
     * Same lookup for detail handlers; a null stored by registerHandler is reported as not found.
     */
    public static BackendDetailHandler getDetailHandler (HandlerKey key) throws PelteRoException
    {
        BackendDetailHandler ret = (BackendDetailHandler)detailHandlers.get(key);
        if (ret == null)
        {
            throw new PelteRoException ("Cannot find detail handler " + key); //$NON-NLS-1$
        }
        return ret;
    }

    /**
     * Same lookup for action handlers. It is protected, so only this class and its subclasses use
     * it.
     */
    protected static BackendActionHandler getActionHandler (HandlerKey key) throws PelteRoException
    {
        BackendActionHandler ret = (BackendActionHandler)actionHandlers.get(key);
        if (ret == null)
        {
            throw new PelteRoException ("Cannot find handler " + key);  //$NON-NLS-1$
        }
        return ret;
    }

    /**
     * Shared path for the simple id getters: find the id handler, build args for it with no input
     * list, attach the patient list if given, and hand off to the inherited getIdsUsingHandler.
     */
    protected PKList getIds (User user, HandlerKey key, Class argsClass, PatientList patients, SemanticStack ss) throws PelteRoException
    {
    	BackendIdHandler handler = getIdHandler(key);
    	if (handler == null)
    	{
    		throw new PelteRoException("Backend has unregistered ID handler for " + key); //$NON-NLS-1$
    	}
        BackendArgs args = createArgs(handler, argsClass, user, null);
		// A null patients argument leaves the args without a patient list, which is how the
		// getters that are not patient-specific call this method.
		if (patients != null)
		{
			args.setPatientList(patients);
		}
    	return getIdsUsingHandler (user, args, handler, ss);
    }

    /**
     * Unlike getIds, the id list is passed both to createArgs and to getDetailsUsingHandler.
     */
    protected PKList getDetails (User user, HandlerKey key, Class argsClass, PKList idlist, SemanticStack ss) throws PelteRoException
    {
    	BackendDetailHandler handler = getDetailHandler (key);
    	if (handler == null)
    	{
    		throw new PelteRoException("Backend has unregistered Detail handler for " + key); //$NON-NLS-1$
    	}
        BackendArgs args = createArgs(handler, argsClass, user, idlist);
    	return getDetailsUsingHandler (user, args, idlist, handler, ss);
    }

    /**
     * Action counterpart: the data list goes to createArgs and to performActionUsingHandler, and
     * nothing is returned.
     */
    protected void performAction (User user, HandlerKey key, Class argsClass, PKList datalist, SemanticStack ss) throws PelteRoException
    {
    	BackendActionHandler handler = getActionHandler (key);
    	if (handler == null)
    	{
    		throw new PelteRoException("Backend has unregistered Action handler for " + key); //$NON-NLS-1$
    	}
        BackendArgs args = createArgs(handler, argsClass, user, datalist);
    	performActionUsingHandler (user, args, datalist, handler, ss);
    }

    /**
     * With patient/account caching on, the list comes from the token after
     * refreshAccountPatientIds fills it for an HPL request; otherwise the ACCOUNT id handler is
     * queried on every call. The cast requires the backend token to be an AccountPatientCacheToken
     * whenever caching is enabled.
     */
    public AccountList getAccountIdList(User user, SemanticStack ss) throws PelteRoException
    {
        if (cachePatientAccountId)
        {
            AccountPatientCacheToken token = (AccountPatientCacheToken) getBackendToken();
            refreshAccountPatientIds (user, token, Patient.HPL, ss);
            return token.getAccountIdList();
        }
        else
        {
	        // The ternary reuses the cached Class or resolves it once by name. Every getter below
	        // repeats this pattern for its own args class.
	        return (AccountList)getIds (user, ACCOUNT, accountArgsClass == null ?
	                (accountArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$AccountArgs")) : accountArgsClass, null, ss); //$NON-NLS-1$
        }
    }

    public AccountList getAccountList(User user, AccountList accountIdList, SemanticStack ss) throws PelteRoException
    {
    	return (AccountList)getDetails (user, ACCOUNT, accountArgsClass == null ? (accountArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$AccountArgs")) : accountArgsClass, accountIdList, ss); //$NON-NLS-1$
    }

	/**
	 * Delegates straight to getAccountList. populateHupl calls the method of the same name on the
	 * session's BEData to re-read an account after declaring a relationship.
	 */
	public AccountList getAccountListPrepersonalization(User user, AccountList accountIdList, SemanticStack ss) throws PelteRoException
	{
		return this.getAccountList(user, accountIdList, ss);
	}
    	
    /**
     * Wraps the account in a one-element list and runs the ACCOUNT action handler with
     * ACCOUNT_ACTION_ADD_RELATIONSHIP. Only that list and the args reach the handler, so the
     * relationship has to travel on the account itself; populateHupl attaches it before calling.
     */
    public void addAccountRelationship(Transaction trans, Account account, AccountPrsnlRelationship rel,   
            SemanticStack ss, User receiver, Personnel sender) throws PelteRoException
    {
    	BackendActionHandler handler = getActionHandler (ACCOUNT);
        // Args are built for the receiver with no input list; the account list is supplied at
        // performActionUsingHandler instead.
        BackendArgsDef.AccountArgs args = (BackendArgsDef.AccountArgs)createArgs(handler, accountArgsClass == null ? (accountArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$AccountArgs")) : accountArgsClass, receiver, null); //$NON-NLS-1$
        args.action = ACCOUNT_ACTION_ADD_RELATIONSHIP;
        AccountList accountList = new AccountList();
        accountList.add(account);
        performActionUsingHandler (receiver, args, accountList, handler, ss);
    }
    
    /**
     * Stores a PManualPatient record that links the account, its patient and the receiving
     * personnel, unless an identical record already exists, in which case it only logs a warning.
     * It throws if the account cannot be found in the cache.
     */
    public void addManualPatient (Account account, Personnel receiver, Transaction trans) throws PelteRoException
    {
		AccountList tmpList = new AccountList();
		tmpList.add(account);
		// findAccountsUsingCache takes a list, so the single account is wrapped in tmpList and the
		// result is searched by id to get the populated copy with its patient id.
		AccountList list = (new DefAccountAccess(session)).findAccountsUsingCache(tmpList, session.getLog().getStack());
		Account populatedAccount = list.getAccountById(account.getId());
        if (populatedAccount != null) {
            PManualPatient p = new PManualPatient();
            p.setCurrentAccountId(account.getId());
            p.setSyncId(populatedAccount.getPatientId());
			p.setSyncUserId(receiver.getId());
            // The partly filled PManualPatient acts as a query template; a stored record with the
            // same account, patient and user counts as a duplicate.
            Vector matches = PKPersistentObject.getMatchingPersistentObjects(trans, p);
            if (matches.size() > 0) {
                 log.warning(null,"Already found identical manually added patient to " + account);
            } else {
                p.persist(trans);
            }
        } else {
            throw new PelteRoException("Count not find account " + account.getId() + " to add -- perhaps they are discharged?");
        }
    }
    
    /**
     * Reads the user's PManualPatient records in a short transaction, then turns each into a
     * Patient and an Account that carry only ids. These are appended to the caller's lists, so
     * both lists grow by one entry per record.
     */
    public void getManualPatients (User user, PatientList pats, AccountList accts) throws PelteRoException
    {
        Transaction trans = null;
        Vector v = null;
        try {
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();
            v = getManualPatients(trans, user);
            // trans is set to null only after end succeeds, so the finally block aborts only when
            // start, the query or end threw.
            trans.end();
            trans = null;
        } finally {
            if (null != trans)
                trans.abort();
        }
        // If the query threw, the exception has already left the method, so v is always assigned
        // by the time this line runs.
        Iterator		iterator = v.iterator();
        while ( iterator.hasNext() ) {
            PManualPatient pmp = (PManualPatient)iterator.next();
            Patient p = new Patient();
            p.setId(pmp.getSyncId());
            p.setCurrentAccountId(pmp.getCurrentAccountId());
            pats.add(p);
            Account a = new Account();
            a.setId(pmp.getCurrentAccountId());
            a.setPatientId(pmp.getSyncId());
            accts.add(a);
        }
    }

    /**
     * Matches on user id alone, so every manual patient of this user is returned, whatever the
     * account.
     */
    public Vector getManualPatients (Transaction trans, User user) throws PelteRoException
    {
        PManualPatient p = new PManualPatient();
        p.setSyncUserId(user.getId());
        return (PKPersistentObject.getMatchingPersistentObjects(trans, p));
    }
    
    /**
     * Finds the records for this account and user and removes them in one batch inside the
     * caller's transaction. When nothing matches, nothing happens.
     */
    public void removeManualPatient (Account account, User user, Transaction trans) throws PelteRoException {
        PManualPatient p = new PManualPatient();
        p.setCurrentAccountId(account.getId());
        p.setSyncUserId(user.getId());
        Vector matches = PKPersistentObject.getMatchingPersistentObjects(trans, p);
        if (matches != null && matches.size() > 0) {
            matches = PKPersistentObjectBase.removeBatchBySyncRepositoryId(trans, matches);
        }
    }

    /**
     * Mirror of addAccountRelationship using ACCOUNT_ACTION_REMOVE_RELATIONSHIP; as there, only
     * the one-account list and the args reach the handler.
     */
    public void removeAccountRelationship(Transaction trans, User user, Account account,  
            AccountPrsnlRelationship rel, SemanticStack ss) throws PelteRoException
    {
        BackendActionHandler handler = getActionHandler (ACCOUNT);
    	BackendArgsDef.AccountArgs args = (BackendArgsDef.AccountArgs)createArgs(handler, accountArgsClass == null ? (accountArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$AccountArgs")) : accountArgsClass, user, null);	
        args.action = ACCOUNT_ACTION_REMOVE_RELATIONSHIP;
        AccountList accountList = new AccountList();
        accountList.add(account);
        performActionUsingHandler (user, args, accountList, handler, ss);
    }

    /**
     * An empty patient list returns a new empty AllergyList without calling any handler. A null
     * list throws NullPointerException at isEmpty.
     */
    public AllergyList getAllergyIdList(User user, PatientList patientList, SemanticStack ss) throws PelteRoException
    {
    	if (patientList.isEmpty()) {
    		// Nothing to look up for an empty patient list
    		return new AllergyList();
    	}
        return (AllergyList)getIds (user, ALLERGY, allergyArgsClass == null ? (allergyArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$AllergyArgs")) : allergyArgsClass, patientList, ss); //$NON-NLS-1$
    }

    public AllergyList getAllergyList(User user, AllergyList allergyIdList, SemanticStack ss) throws PelteRoException
    {
    	return (AllergyList)getDetails (user, ALLERGY, allergyArgsClass == null ? (allergyArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$AllergyArgs")) : allergyArgsClass, allergyIdList, ss); //$NON-NLS-1$
    }

    /**
     * Allergy definitions are not tied to patients, so no patient list is passed.
     */
    public AllergyDefinitionList getAllergyDefinitionIdList (User user, SemanticStack ss) throws PelteRoException
    {
        return (AllergyDefinitionList)getIds (user, ALLERGY_DEFINITION, allergyDefinitionArgsClass == null ?
                (allergyDefinitionArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$AllergyDefinitionArgs")) : allergyDefinitionArgsClass, null, ss); //$NON-NLS-1$
    }

    public AllergyDefinitionList getAllergyDefinitionList (User user, AllergyDefinitionList idList, SemanticStack ss) throws PelteRoException
    {
        return (AllergyDefinitionList)getDetails (user, ALLERGY_DEFINITION, allergyDefinitionArgsClass == null ?
                (allergyDefinitionArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$AllergyDefinitionArgs")) : allergyDefinitionArgsClass, idList, ss); //$NON-NLS-1$
    }

    /**
     * Charges are fetched with no patient list, so the CHARGE id handler decides the scope from
     * the user alone.
     */
    public ChargeList getChargeIdList(User user, SemanticStack ss) throws PelteRoException
    {
    	return (ChargeList)getIds (user, CHARGE, chargeArgsClass == null ? (chargeArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$ChargeArgs")) : chargeArgsClass, null, ss); //$NON-NLS-1$
    }

    public ChargeList getChargeList(User user, ChargeList chargeIdList, SemanticStack ss) throws PelteRoException
    {
    	return (ChargeList)getDetails (user, CHARGE, chargeArgsClass == null ? (chargeArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$ChargeArgs")) : chargeArgsClass, chargeIdList, ss); //$NON-NLS-1$
    }

    /**
     * Same id pattern for charge transactions; the detail counterpart below takes the id list this
     * returns.
     */
    public ChargeTransactionList getChargeTransactionIdList(User user, SemanticStack ss) throws PelteRoException
    {
    	return (ChargeTransactionList) getIds (user, CHARGE_TRANSACTION, 
                chargeTransactionArgsClass == null ? (chargeTransactionArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$ChargeTransactionArgs")) : chargeTransactionArgsClass, 
                null, ss); //$NON-NLS-1$
    }

    public ChargeTransactionList getChargeTransactionList(User user, ChargeTransactionList idList, SemanticStack ss)
            throws PelteRoException
    {
    	return (ChargeTransactionList) getDetails (user, CHARGE_TRANSACTION, chargeTransactionArgsClass == null ? (chargeTransactionArgsClass =
                classForName("com.peltero.backenddatahandler.BackendArgsDef$ChargeTransactionArgs")) : chargeTransactionArgsClass, idList, ss); //$NON-NLS-1$
    }

    /**
     * Note definitions are fetched without a patient list through the NOTE_DEFINITION key.
     */
    public NoteDefinitionList getNoteDefinitionIdList(User user, SemanticStack ss) throws PelteRoException
    {
    	return (NoteDefinitionList)getIds (user, NOTE_DEFINITION, noteDefinitionArgsClass == null ?
                (noteDefinitionArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$NoteDefinitionArgs")) : noteDefinitionArgsClass, null, ss); //$NON-NLS-1$
    }

    public NoteDefinitionList getNoteDefinitionList(User user, NoteDefinitionList idList, SemanticStack ss) throws PelteRoException
    {
        NoteDefinitionList list = (NoteDefinitionList) getDetails (user, NOTE_DEFINITION, noteArgsClass == null ?
                (noteArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$NoteArgs")) : noteArgsClass, idList, ss); //$NON-NLS-1$
        return list;
    }

    /**
     * Builds NoteArgs directly instead of going through getIds, so it can set daysData from the
     * institution preference "NkDaysData" as well as the patient list.
     */
    public NoteList getNoteIdList(User user, PatientList patientList, SemanticStack ss) throws PelteRoException
    {
        BackendIdHandler handler = getIdHandler (NOTE);
    	BackendArgsDef.NoteArgs args = (BackendArgsDef.NoteArgs)createArgs(handler, noteArgsClass == null ?
                (noteArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$NoteArgs")) : noteArgsClass, user, null); //$NON-NLS-1$
    	args.setPatientList(patientList);
    	args.daysData = user.getInstitution().getPreferenceList().getIntPreference("NkDaysData"); //$NON-NLS-1$
        return (NoteList)getIdsUsingHandler (user, args, handler, ss);
    }

    /**
     * The NOTE detail query is given the clinical-event args class rather than NoteArgs.
     */
    public NoteList getNoteList(User user, NoteList noteIdList, SemanticStack ss) throws PelteRoException
    {
        return (NoteList)getDetails (user, NOTE, clinicalEventArgsClass == null ?
                (clinicalEventArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$ClinicalEventArgs")) : clinicalEventArgsClass, noteIdList, ss); //$NON-NLS-1$
    }

    /**
     * Like allergies, an empty patient list returns a new empty ProblemList with no handler call.
     */
    public ProblemList getProblemIdList (User user, PatientList patientList, SemanticStack ss) throws PelteRoException
    {
    	if (patientList.isEmpty()) {
    		// Nothing to look up for an empty patient list
    		return new ProblemList();
    	}
        return (ProblemList)getIds (user, PROBLEM, problemArgsClass == null ? (problemArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$ProblemArgs")) : problemArgsClass, patientList, ss); //$NON-NLS-1$
    }

    public ProblemList getProblemList (User user, ProblemList problemIdList, SemanticStack ss) throws PelteRoException
    {
        return (ProblemList)getDetails (user, PROBLEM, problemArgsClass == null ? (problemArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$ProblemArgs")) : problemArgsClass, problemIdList, ss); //$NON-NLS-1$
    }

    /**
     * Runs the PROBLEM action with PROBLEM_ACTION_ADD on a one-item list and reads the handler's
     * reply from args.actionReplyList. The added problem is returned only when exactly one item
     * came back; zero or two replies give null.
     */
    public Problem addProblem (User user, Problem prob, SemanticStack ss) throws PelteRoException
    {
        BackendActionHandler handler = getActionHandler(PROBLEM);
        BackendArgsDef.ProblemArgs args = (BackendArgsDef.ProblemArgs)createArgs(handler, problemArgsClass == null ?
                (problemArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$ProblemArgs")) : problemArgsClass, user, null); //$NON-NLS-1$
        args.action = PROBLEM_ACTION_ADD;
        ProblemList probList = new ProblemList();
        probList.add (prob);
        performActionUsingHandler (user, args, probList, handler, ss);
        ProblemList probRetList = args.actionReplyList;
        if (probRetList.size () == 1)
        {
        	return (Problem)probRetList.getObjectByIndex(0);
        }
        return null;
    }

    /**
     * Same action pattern with PROBLEM_ACTION_MODIFY; no reply is read.
     */
    public void modifyProblem (User user, Problem problem, SemanticStack ss) throws PelteRoException
    {
        BackendActionHandler handler = getActionHandler(PROBLEM);
        BackendArgsDef.ProblemArgs args = (BackendArgsDef.ProblemArgs)createArgs(handler, problemArgsClass == null ?
                (problemArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$ProblemArgs")) : problemArgsClass, user, null); //$NON-NLS-1$
        args.action = PROBLEM_ACTION_MODIFY;
        ProblemList probList = new ProblemList();
        probList.add (problem);
        performActionUsingHandler (user, args, probList, handler, ss);
    }

    /**
     * Same pattern with PROBLEM_ACTION_REMOVE_RELATIONSHIP; the relationship to drop is carried by
     * the problem object.
     */
    public void removeProblemRelationship (User user, Problem problem, SemanticStack ss) throws PelteRoException
    {
        BackendActionHandler handler = getActionHandler(PROBLEM);
        BackendArgsDef.ProblemArgs args = (BackendArgsDef.ProblemArgs)createArgs(handler, problemArgsClass == null ?
                (problemArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$ProblemArgs")) : problemArgsClass, user, null); //$NON-NLS-1$
        args.action = PROBLEM_ACTION_REMOVE_RELATIONSHIP;
        ProblemList probList = new ProblemList();
        probList.add (problem);
        performActionUsingHandler (user, args, probList, handler, ss);
    }

    /**
     * Personnel ids are fetched without a patient list; getPersonnelList then fills them in
     * through the detail handler.
     */
    public PersonnelList getPersonnelIdList (User user, SemanticStack ss) throws PelteRoException
    {
    	return (PersonnelList)getIds (user, PERSONNEL, personnelArgsClass == null ? (personnelArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$PersonnelArgs")) : personnelArgsClass, null, ss); //$NON-NLS-1$
    }

    public PersonnelList getPersonnelList (User user, PersonnelList personnelIdList, SemanticStack ss) throws PelteRoException
    {
        return (PersonnelList)getDetails (user, PERSONNEL, personnelArgsClass == null ? (personnelArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$PersonnelArgs")) : personnelArgsClass, personnelIdList, ss); //$NON-NLS-1$
    }

    /**
     * Asks ReferenceDataSetManager which code sets to fetch. Each entry is a numeric string parsed
     * with Long.parseLong, so a non-numeric entry throws NumberFormatException. The seeded list
     * then goes to the three-argument overload.
     */
    public ReferenceDataSetList getReferenceDataSetIdList (User user, SemanticStack ss) throws PelteRoException
    {
    	ReferenceDataSetList idList = new ReferenceDataSetList();
		ReferenceDataSetManager rdsm = ReferenceDataSetManager.getInstance();
		ArrayList codeSetNumbers = rdsm.getReferenceDataSetsToRetrieve();
		Iterator iter = codeSetNumbers.iterator();
		while (iter.hasNext()) {
			String codeSetNumber = (String)iter.next();
			ReferenceDataSet codeSet = new ReferenceDataSet(Long.parseLong(codeSetNumber));
			idList.add(codeSet);
		}
		return getReferenceDataSetIdList(user, ss, idList);
    }

    /**
     * The id handler receives the requested sets through args.idList, not through a patient list
     * or the createArgs input list.
     */
    public ReferenceDataSetList getReferenceDataSetIdList(User user, SemanticStack ss, ReferenceDataSetList idList) throws PelteRoException
    {
        BackendIdHandler idHandler = getIdHandler(REFERENCE_DATA_SET);
        BackendArgsDef.ReferenceDataArgs args = (BackendArgsDef.ReferenceDataArgs)createArgs(idHandler, referenceDataArgsClass == null ?
                (referenceDataArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$ReferenceDataArgs")) : referenceDataArgsClass, user, null); //$NON-NLS-1$
        args.idList = idList;
        return (ReferenceDataSetList)getIdsUsingHandler(user, args, idHandler, ss);
    }

    /**
     * Detail lookup for the sets returned by either id overload; getMedOrderStatusIdList chains
     * the two calls for a single set.
     */
    public ReferenceDataSetList getReferenceDataSetList(User user, ReferenceDataSetList referenceDataSetIdList, SemanticStack ss) throws PelteRoException
    {
		return (ReferenceDataSetList)getDetails(user, REFERENCE_DATA_SET, referenceDataArgsClass == null ?
                (referenceDataArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$ReferenceDataArgs")) : referenceDataArgsClass,
                referenceDataSetIdList, ss);
    }

    /**
     * Position ids use the plain getIds path with no patient list.
     */
    public PositionList getPositionIdList (User user, SemanticStack ss) throws PelteRoException
    {
    	return (PositionList)getIds (user, POSITION, positionArgsClass == null ? (positionArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$PositionArgs")) : positionArgsClass, null, ss); //$NON-NLS-1$
    }

    public PositionList getPositionList (User user, PositionList positionIdList, SemanticStack ss) throws PelteRoException
    {
        return (PositionList)getDetails (user, POSITION, positionArgsClass == null ? (positionArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$PositionArgs")) : positionArgsClass, positionIdList, ss); //$NON-NLS-1$
    }

    /**
     * Nomenclature category ids are not patient-specific, so no patient list is passed.
     */
    public NomenclatureCategoryList getNomenclatureCategoryIdList (User user, SemanticStack ss) throws PelteRoException
    {
    	return (NomenclatureCategoryList)getIds (user, NOMENCLATURE_CATEGORY, nomenclatureCategoryArgsClass == null ?
                (nomenclatureCategoryArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$NomenclatureCategoryArgs")) : nomenclatureCategoryArgsClass, null, ss); //$NON-NLS-1$
    }

    public NomenclatureCategoryList getNomenclatureCategoryList (User user, NomenclatureCategoryList nomenCategoryIdList, SemanticStack ss) throws PelteRoException
    {
    	return (NomenclatureCategoryList)getDetails (user, NOMENCLATURE_CATEGORY, nomenclatureCategoryArgsClass == null ?
                (nomenclatureCategoryArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$NomenclatureCategoryArgs")) : nomenclatureCategoryArgsClass,
                nomenCategoryIdList, ss); //$NON-NLS-1$
    }

	/**
	 * Personal categories use their own key and args class but the same id path; the detail step
	 * is not in this class.
	 */
	public NomenclatureCategoryList getNomenclaturePersonalCategoryIdList(User user, SemanticStack ss) throws PelteRoException
	{
		return (NomenclatureCategoryList)getIds (user, NOMENCLATURE_PERSONAL_CATEGORY, nomenclaturePersonalCategoryArgsClass == null ?
			(nomenclaturePersonalCategoryArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$NomenclaturePersonalCategoryArgs")) : nomenclaturePersonalCategoryArgsClass, null, ss); //$NON-NLS-1$
	}

	/**
	 * The NOMENCLATURE id handler doubles as a search, and args.command selects the kind of query;
	 * here it is a single free-text filter.
	 */
	public NomenclatureList getNomenclaturesByFilters(User user, String filter,	SemanticStack ss) throws PelteRoException
	{
        BackendIdHandler handler = getIdHandler(NOMENCLATURE);
        BackendArgsDef.NomenclatureArgs nargs = (BackendArgsDef.NomenclatureArgs)createArgs(handler, nomenclatureArgsClass == null ? (nomenclatureArgsClass =
            classForName("com.peltero.backenddatahandler.BackendArgsDef$NomenclatureArgs")) : nomenclatureArgsClass, user, null); //$NON-NLS-1$
        nargs.command = NOMEN_CMD_SINGLE_FILTER;
        nargs.filter = filter;
        return (NomenclatureList)getIdsUsingHandler(user, nargs, handler, ss);
	}

	/**
	 * Names and values are paired by index; lookupBackendIcd9ByCode passes two pairs.
	 */
	public NomenclatureList getNomenclatureByFilters(User user, 	String[] filterNames, String[] filterValues, SemanticStack ss) throws PelteRoException
	{
        BackendIdHandler handler = getIdHandler(NOMENCLATURE);
        BackendArgsDef.NomenclatureArgs nargs = (BackendArgsDef.NomenclatureArgs)createArgs(handler, nomenclatureArgsClass == null ? (nomenclatureArgsClass =
            classForName("com.peltero.backenddatahandler.BackendArgsDef$NomenclatureArgs")) : nomenclatureArgsClass, user, null); //$NON-NLS-1$
        nargs.command = NOMEN_CMD_MULTIPLE_FILTERS;
        nargs.filterNames = filterNames;
        nargs.filterValues = filterValues;
        return (NomenclatureList)getIdsUsingHandler(user, nargs, handler, ss);
	}

	/**
	 * Returns the first item of the result, or null when the handler returns null or an empty
	 * list.
	 */
	public Nomenclature getNomenclatureById(User user, String externalNomenId, SemanticStack ss) throws PelteRoException
	{
        BackendIdHandler handler = getIdHandler(NOMENCLATURE);
        BackendArgsDef.NomenclatureArgs nargs = (BackendArgsDef.NomenclatureArgs)createArgs(handler, nomenclatureArgsClass == null ? (nomenclatureArgsClass =
            classForName("com.peltero.backenddatahandler.BackendArgsDef$NomenclatureArgs")) : nomenclatureArgsClass, user, null); //$NON-NLS-1$
        nargs.command = NOMEN_CMD_BY_ID;
        nargs.id = externalNomenId;
        NomenclatureList list = (NomenclatureList)getIdsUsingHandler(user, nargs, handler, ss);
        if (list == null || list.size() == 0) {
        	return null;
        }
        return (Nomenclature)list.iterator().next();
	}

	/**
	 * Category changes go through the id handler of NOMENCLATURE_MANIPULATOR, with the command in
	 * args; the returned list is discarded.
	 */
	public void addNomenclatureToCategory(User user, NomenclatureCategory nomenclatureCategory,	NomenclatureList nomenclatureList, SemanticStack ss) throws PelteRoException
	{
        BackendIdHandler handler = getIdHandler(NOMENCLATURE_MANIPULATOR);
        BackendArgsDef.NomenclatureManipulatorArgs nargs = (BackendArgsDef.NomenclatureManipulatorArgs)createArgs(handler, nomenclatureManipulatorArgsClass == null ? (nomenclatureManipulatorArgsClass =
            classForName("com.peltero.backenddatahandler.BackendArgsDef$NomenclatureManipulatorArgs")) : nomenclatureManipulatorArgsClass, user, null); //$NON-NLS-1$
        nargs.command = NOMEN_MANIP_CMD_ADD_TO_CATEGORY;
        nargs.category = nomenclatureCategory;
        nargs.list = nomenclatureList;
        getIdsUsingHandler(user, nargs, handler, ss);
	}

	/**
	 * Same manipulator call with the delete command; category and list are passed exactly as for
	 * adding.
	 */
	public void deleteNomenclatureFromCategory(User user, NomenclatureCategory nomenclatureCategory, NomenclatureList nomenclatureList, SemanticStack ss) throws PelteRoException
	{
        BackendIdHandler handler = getIdHandler(NOMENCLATURE_MANIPULATOR);
        BackendArgsDef.NomenclatureManipulatorArgs nargs = (BackendArgsDef.NomenclatureManipulatorArgs)createArgs(handler, nomenclatureManipulatorArgsClass == null ? (nomenclatureManipulatorArgsClass =
            classForName("com.peltero.backenddatahandler.BackendArgsDef$NomenclatureManipulatorArgs")) : nomenclatureManipulatorArgsClass, user, null); //$NON-NLS-1$
        nargs.command = NOMEN_MANIP_CMD_DELETE_FROM_CATEGORY;
        nargs.category = nomenclatureCategory;
        nargs.list = nomenclatureList;
        getIdsUsingHandler(user, nargs, handler, ss);
	}

	/**
	 * Creates a personal category through the same manipulator handler; no nomenclature list is
	 * set.
	 */
	public void addPersonalNomenclatureCategory(User user, NomenclatureCategory nomenclatureCategory, SemanticStack ss) throws PelteRoException
	{
        BackendIdHandler handler = getIdHandler(NOMENCLATURE_MANIPULATOR);
        BackendArgsDef.NomenclatureManipulatorArgs nargs = (BackendArgsDef.NomenclatureManipulatorArgs)createArgs(handler, nomenclatureManipulatorArgsClass == null ? (nomenclatureManipulatorArgsClass =
            classForName("com.peltero.backenddatahandler.BackendArgsDef$NomenclatureManipulatorArgs")) : nomenclatureManipulatorArgsClass, user, null); //$NON-NLS-1$
        nargs.command = NOMEN_MANIP_CMD_ADD_PERSONAL_CATEGORY;
        nargs.category = nomenclatureCategory;
        getIdsUsingHandler(user, nargs, handler, ss);
	}

    /** Return an external ID given a diagnosis nomenclature id.  If 0 is
     * returned, there is no valid code.
     */
    public long getExternalIdForNomenclature (Transaction trans, long nomenId, SemanticStack ss,
            DiagnosisNomenclatureAccess dna) throws PelteRoException
    {
        // Resolves lazily: only a found record whose external id is still 0 triggers a backend
        // search by its code. A match has its external id copied and saved, so later calls return
        // it without searching. A failed save is only printed, and the new id is still returned. A
        // missing record gives 0.
        DiagnosisNomenclature dn = dna.findDiagnosisNomenclatureById (nomenId);
        if (dn != null && dn.getExternalId () == 0)
        {
            ss.message("Resolving code: " + dn.getCode()); //$NON-NLS-1$
            // The lookup uses the session's user and BEData and this backend's log, not values
            // from the arguments.
            Nomenclature cerner = lookupBackendIcd9ByCode (log, session.getUser(),
                    ss, session.getBEData(), dn.getCode());
            if (cerner != null)
            {
                dn.setExternalId (cerner.getExternalId());

                try
                {
                    dna.saveNomenclature(dn);
                }
                catch (PelteRoException ex)
                {
                    ex.printStackTrace();
                }
            }
        }
        return dn != null ? dn.getExternalId () : 0L;
    }

    /**
     * Vocabulary id cached as a string, filled once by getIcd9Vocab and shared by all instances.
     */
    private static String icd9Vocab = null;

    /**
     * Static and synchronized, so concurrent first calls fetch only once. It requests reference
     * data set 400, finds the value with abbreviation "ICD9" and caches that value's id; a missing
     * set or value fails the Logic.assertTrue checks.
     */
    private static synchronized String getIcd9Vocab (Log log, User user, SemanticStack ss, BEData beData)
		throws PelteRoException
	{
		if (icd9Vocab == null)
		{
			ReferenceDataSetList list = new ReferenceDataSetList ();
			list.add (new ReferenceDataSet (400L));
			list = beData.getReferenceDataSetList (user, list, ss);
			ReferenceDataSet rds = (ReferenceDataSet) list.getObjectById (400L);
			Logic.assertTrue (rds != null, "Unable to locate codeset 400"); //$NON-NLS-1$
			ReferenceDataValue value = rds.getReferenceDataValueList ().getReferenceDataValueByAbbrevName ("ICD9"); //$NON-NLS-1$
			Logic.assertTrue (value != null, "Unable to locate code value with meaning=ICD9 in codeset 400"); //$NON-NLS-1$
			icd9Vocab = String.valueOf (value.getId ());
		}
		return icd9Vocab;
	}

	private static Nomenclature lookupBackendIcd9ByCode (Log log, User user, SemanticStack ss,
	        BEData beData, String code)
		throws PelteRoException
	{
		// Filter paths are paired by index with the values: source identifier against the code,
		// and source vocabulary against the cached vocabulary id.
		String [] filters = new String[] {"SourceIdentifier", "SourceVocabularies/SourceVocabulary/Value" }; //$NON-NLS-1$ //$NON-NLS-2$
		String [] values = new String[] {code, getIcd9Vocab (log, user, ss, beData)};
        log.debugln (Log.BACKEND, 4, "Looking up code: " + code); //$NON-NLS-1$
		PKList list = (PKList)beData.getNomenclatureByFilters(user, filters, values, ss);
		// Only an item whose code equals the requested code exactly is accepted, so looser matches
		// from the search are skipped. The first exact match wins; none gives null.
		for (java.util.Iterator jj = list.iterator(); jj.hasNext(); )
		{
			Nomenclature cerner = (Nomenclature) jj.next();
			if (code.equals (cerner.getCode ()))
			{
				return (cerner);
			}
		}
		return (null);
	}


    /**
     * Result args take their look-back from the institution preference "RkDaysData", with
     * maxInstances -1 and no important ids.
     */
    public ResultList getResultIdList(User user, PatientList patientList, SemanticStack ss) throws PelteRoException
    {
		BackendIdHandler handler = getIdHandler(RESULT); 
        BackendArgsDef.ResultArgs cargs = (BackendArgsDef.ResultArgs)createArgs(handler, resultArgsClass == null ?
                (resultArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$ResultArgs")) : resultArgsClass, user, null); //$NON-NLS-1$

		// The user is set on the args explicitly in addition to being passed to createArgs.
		cargs.setUser(user);
        cargs.setPatientList(patientList);
        cargs.daysData = user.getInstitution().getPreferenceList().getIntPreference("RkDaysData"); //$NON-NLS-1$
        cargs.maxInstances = -1;
        cargs.importantIds = null;
		return (ResultList)getIdsUsingHandler (user, cargs, handler, ss);
    }

    /**
     * Detail counterpart that repeats the same daysData, maxInstances and importantIds settings,
     * with the id list passed to createArgs.
     */
    public ResultList getResultList(User user, ResultList resultIdList, SemanticStack ss) throws PelteRoException
    {
    	BackendDetailHandler handler = getDetailHandler (RESULT);
		BackendArgsDef.ResultArgs cargs = (BackendArgsDef.ResultArgs)createArgs(handler, resultArgsClass == null ?
                (resultArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$ResultArgs")) : resultArgsClass, user, resultIdList); //$NON-NLS-1$

        cargs.daysData = user.getInstitution().getPreferenceList().getIntPreference("RkDaysData"); //$NON-NLS-1$
        cargs.maxInstances = -1;
        cargs.importantIds = null;
		return (ResultList)getDetailsUsingHandler (user, cargs, resultIdList, handler, ss);
    }

    /**
     * Result definitions use the plain getIds path with no patient list.
     */
    public ResultDefinitionList getResultDefinitionIdList(User user, SemanticStack ss) throws PelteRoException
    {
		return (ResultDefinitionList)getIds(user, RESULT_DEFINITION, resultDefinitionArgsClass == null ?
                (resultDefinitionArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$ResultDefinitionArgs")) : resultDefinitionArgsClass, //$NON-NLS-1$
				null, ss);
    }

    public ResultDefinitionList getResultDefinitionList(User user, ResultDefinitionList idList, SemanticStack ss) throws PelteRoException
    {
        return (ResultDefinitionList)getDetails (user, RESULT_DEFINITION, resultDefinitionArgsClass == null ?
                (resultDefinitionArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$ResultDefinitionArgs")) : resultDefinitionArgsClass, //$NON-NLS-1$
                idList, ss);
    }

    /**
     * Runs the USER id handler and then the USER detail handler on the same args object, so the
     * detail step sees whatever the id step left there. The result is read back from
     * args.getUser() rather than from either returned list.
     */
    public User getUserInfo(User user, SemanticStack ss) throws PelteRoException
    {
    	BackendIdHandler handler = getIdHandler (USER);
    	BackendArgsDef.UserArgs uargs = (BackendArgsDef.UserArgs)createArgs(handler, userArgsClass == null ? (userArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$UserArgs")) : userArgsClass, user, null); //$NON-NLS-1$
    	PKList ids = getIdsUsingHandler (user, uargs, handler, ss);
    	getDetailsUsingHandler (user, uargs, ids, getDetailHandler(USER), ss);
    	return uargs.getUser();
    }

    /**
     * The STATUS id handler is expected to update the user held in the args; that user's status
     * code and description are wrapped in a Status with 0 as its third argument.
     */
    public Status getAuthenticationStatus (User user, SemanticStack ss) throws PelteRoException
    {
    	BackendIdHandler handler = getIdHandler (STATUS);
        BackendArgsDef.StatusArgs sargs = (BackendArgsDef.StatusArgs)createArgs(handler, statusArgsClass == null ?
                (statusArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$StatusArgs")) : statusArgsClass, user, null); //$NON-NLS-1$
    	sargs.setUser(user);
    	// Attaches the user to the backend log only when none is set yet, so an earlier user is
    	// kept.
    	if (log.getUser() == null)
    	{
    		log.setUser(user);
    	}
    	getIdsUsingHandler (user, sargs, handler, ss);
        User returnedUser = sargs.getUser();
        return new Status(returnedUser.getStatus(), returnedUser.getStatusDescription(), 0L);
    }

    /**
     * Returns an empty list without querying; medications are fetched only through
     * getMedicationList.
     */
    public MedicationList getMedicationIdList(User user, PatientList hupl, SemanticStack ss) throws PelteRoException
    {
    	return new MedicationList();
    }

//  Detail handler for Medications
    public MedicationList getMedicationList(User user, PatientList hupl, MedicationList idList, int daysData, SemanticStack ss) throws PelteRoException
    {
        // Check if Medications MAR functionality should be ignored.
        boolean ignoreMAR = Configuration.AppRxKeeperIgnoreMAR.getValue();
        
        // The MEDICATION detail handler runs only when daysData is positive and the
        // AppRxKeeperIgnoreMAR flag is off. Otherwise an empty list is returned; for example,
        // daysData 0 always gives an empty list.
        if (daysData > 0 && (!ignoreMAR)){
    		BackendDetailHandler handler = getDetailHandler (MEDICATION);
            BackendArgsDef.MedicationArgs args = (BackendArgsDef.MedicationArgs)createArgs(handler, medicationArgsClass == null ?
                    (medicationArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$MedicationArgs")) : medicationArgsClass, user, idList);//$NON-NLS-1$
    		args.setPatientList(hupl);
    		args.daysData = daysData;
    		args.maxInstances = -1;
    		return (MedicationList)getDetailsUsingHandler (user, args, idList, handler, ss);
        }
        else
        	return new MedicationList();
    }

    /**
     * @param user The user whose personnel_id is to be used as the proxy
     * @param importantIds If not null, a list of account ids to include regardless of the status
     * @param removedIds if not null, list of ids to be added to remove from the short list.
     * @param ss
     * @return The Hupl (Short patient list)
     */
    public PatientList getHupl(User user, AccountList importantIds, AccountList removedIds, SemanticStack ss) throws PelteRoException {
        // Needs patient/account caching. The important and removed ids are stored on the token
        // before the refresh so filterHupl and populateHupl can read them. They affect the result
        // only when the refresh actually rebuilds the HUPL, which happens only while the token's
        // HUPL is null.
        if (cachePatientAccountId) {
            AccountPatientCacheToken token = (AccountPatientCacheToken) getBackendToken();
            token.setImportantIds(importantIds);
            token.setRemovedIds(removedIds);
            refreshAccountPatientIds(user, token, Patient.HUPL, ss);
            return token.getHupl();
        } else {
            // not implemented, only cachePatientAccountId is supported
            throw new PelteRoException ("Unsupported- getHupl");  //$NON-NLS-1$
        }
    }
    
    /**
     * @param user The user whose personnel_id is to be used as the proxy
     * @param importantIds If not null, a list of account ids to include regardless of the status
     * @param removedIds if not null, list of ids to be added to remove from the short list.
     * @param ss
     * @return The Hupl accounts (Short patient list account ids)
     */
    public AccountList getHuplAccounts(User user, AccountList importantIds, AccountList removedIds, SemanticStack ss) throws PelteRoException {
        // Same as getHupl but returns the token's HUPL accounts instead of the patients.
        if (cachePatientAccountId) {
            AccountPatientCacheToken token = (AccountPatientCacheToken) getBackendToken();
            token.setImportantIds(importantIds);
            token.setRemovedIds(removedIds);
            refreshAccountPatientIds(user, token, Patient.HUPL, ss);
            return token.getHuplAccounts();
        } else {
            // not implemented, only cachePatientAccountId is supported
            throw new PelteRoException ("Unsupported- getHupl");  //$NON-NLS-1$
        }
    }

    /**
     * With caching on, the refresh runs as an HPL request, which also builds the full patient and
     * account id lists on the token.
     */
    public PatientList getPatientIdList (User user, SemanticStack ss) throws PelteRoException
    {
        if (cachePatientAccountId)
        {
            AccountPatientCacheToken token = (AccountPatientCacheToken) getBackendToken();
            refreshAccountPatientIds(user, token, Patient.HPL, ss);
            return token.getPatientIdList();
        }
        else
        {
            return (PatientList)getIds (user, PATIENT, patientArgsClass == null ?
                    (patientArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$PatientArgs")) : patientArgsClass, null, ss);  //$NON-NLS-1$
        }
    }

    /**
     * Details for patients always come from the PATIENT detail handler; only the id lists are
     * cached.
     */
    public PatientList getPatientList(User user, PatientList patientIdList, SemanticStack ss) throws PelteRoException
    {
        return (PatientList)getDetails (user, PATIENT, patientArgsClass == null ? (patientArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$PatientArgs")) : patientArgsClass, patientIdList, ss); //$NON-NLS-1$
    }

//  Id Handler for Component
    public ComponentList getComponentIdList(User user, PatientList HUPL, ComponentList importantIds, SemanticStack ss) throws PelteRoException
    {
    	// Builds ClinicalEventArgs with new rather than createArgs, setting only the patient list,
    	// the limits from the merged preferences "LabDaysData" and "LabMaxInstance", and the
    	// important ids.
    	BackendArgsDef.ClinicalEventArgs args = new BackendArgsDef.ClinicalEventArgs();
        args.setPatientList(HUPL);
        args.daysData = user.getMergedPreferenceList().getIntPreference("LabDaysData"); //$NON-NLS-1$
        args.maxInstances = user.getMergedPreferenceList().getIntPreference("LabMaxInstance"); //$NON-NLS-1$
        args.importantIds = importantIds;
    	BackendIdHandler handler = getIdHandler(COMPONENT);
        return (ComponentList)getIdsUsingHandler (user, args, handler, ss);
    }

//  Detail Handler for Component
    public ComponentList getComponentList (User user, PatientList hupl, ComponentList idList, ComponentList importantIds, SemanticStack ss) throws PelteRoException
    {
    	// Detail counterpart built through createArgs with the same preference limits and
    	// important ids.
    	BackendDetailHandler handler = getDetailHandler (COMPONENT);
        BackendArgsDef.ComponentArgs args = (BackendArgsDef.ComponentArgs)createArgs(handler, componentArgsClass == null ?
                (componentArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$ComponentArgs")) : componentArgsClass, user, idList); //$NON-NLS-1$

    	// Pick up the limits from the user's preferences
    	args.setPatientList(hupl);
    	args.daysData = user.getMergedPreferenceList().getIntPreference("LabDaysData"); //$NON-NLS-1$
    	args.maxInstances = user.getMergedPreferenceList().getIntPreference("LabMaxInstance"); //$NON-NLS-1$
        args.importantIds = importantIds;
        return (ComponentList)getDetailsUsingHandler (user, args, idList, handler, ss);
    }

//  Id Handler for ComponentDefinition
    public ComponentDefinitionList getComponentDefinitionIdList(User user, SemanticStack ss) throws PelteRoException
    {
        // With panel id caching on, both definition id lists come from one refresh of the token;
        // see refreshComponentPanelDefinitionIds.
        if (cachePanelComponentDefId)
        {
            ComponentPanelDefinitionCacheToken token = (ComponentPanelDefinitionCacheToken) getBackendToken();
            refreshComponentPanelDefinitionIds (user, token, ss);
            return token.getComponentDefinitionIdList();
        }
        else
        {
	        return (ComponentDefinitionList)getIds (user, COMPONENT_DEFINITION, componentDefinitionArgsClass == null ?
	                (componentDefinitionArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$ComponentDefinitionArgs")) : componentDefinitionArgsClass, null, ss); //$NON-NLS-1$
        }
    }

//  Detail Handler for ComponentDefinition
    public ComponentDefinitionList getComponentDefinitionList (User user, ComponentDefinitionList cdIds, SemanticStack ss) throws PelteRoException
    {
    	ComponentDefinitionList cdList;
    	// A null or empty id list returns an empty list before the cache is considered, so no
    	// refresh happens. With detail caching on, the token's whole list is returned, not just
    	// the requested ids.
    	if (cdIds == null || cdIds.size() == 0)
    	{
    		cdList = new ComponentDefinitionList();
    	}
        else if (cachePanelComponentDefDetail)
        {
            ComponentPanelDefinitionCacheToken token = (ComponentPanelDefinitionCacheToken) getBackendToken();
            refreshComponentPanelDefinitions (user, token, ss);
            return token.getComponentDefinitionList();
        }
    	else
    	{
        	cdList = (ComponentDefinitionList)getDetails (user, COMPONENT_DEFINITION, componentDefinitionArgsClass == null ?
                (componentDefinitionArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$ComponentDefinitionArgs")) : componentDefinitionArgsClass,
                cdIds, ss); //$NON-NLS-1$
    	}
        return cdList;
    }

//  Id Handler for PanelDefinition
    public PanelDefinitionList getPanelDefinitionIdList(User user, SemanticStack ss) throws PelteRoException
    {
        // Shares the token refresh with getComponentDefinitionIdList, so whichever runs first
        // fills both id lists.
        if (cachePanelComponentDefId)
        {
            ComponentPanelDefinitionCacheToken token = (ComponentPanelDefinitionCacheToken) getBackendToken();
            refreshComponentPanelDefinitionIds (user, token, ss);
            return token.getPanelDefinitionIdList();
        }
        else
        {
	        return (PanelDefinitionList)getIds (user, PANEL_DEFINITION, panelDefinitionArgsClass == null ?
                (panelDefinitionArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$PanelDefinitionArgs")) : panelDefinitionArgsClass, null, ss); //$NON-NLS-1$
        }
    }

//  Detail Handler for PanelDefinition
    public PanelDefinitionList getPanelDefinitionList (User user, PanelDefinitionList cdIds, SemanticStack ss) throws PelteRoException
    {
    	PanelDefinitionList cdList;
    	// Same empty check and cache rule as the component definition details.
    	if (cdIds == null || cdIds.size() == 0)
    	{
    		cdList = new PanelDefinitionList();
    	}
        else if (cachePanelComponentDefDetail)
        {
            ComponentPanelDefinitionCacheToken token = (ComponentPanelDefinitionCacheToken) getBackendToken();
            refreshComponentPanelDefinitions (user, token, ss);
            return token.getPanelDefinitionList();
        }
    	else
    	{
        	cdList = (PanelDefinitionList)getDetails (user, PANEL_DEFINITION, panelDefinitionArgsClass == null ?
                (panelDefinitionArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$PanelDefinitionArgs")) : panelDefinitionArgsClass,
                cdIds, ss); //$NON-NLS-1$
    	}
        return cdList;
    }

    public Status getSubmissionStatus(ArrayList dataForSubmission, SemanticStack ss) throws PelteRoException
    {
    	// Reads a positional list: index 0 is the account id, 1 the relationship type, 3 the
    	// transaction id and 4 the action, each a Long, and index 2 is the User. Wrong types or
    	// fewer than five entries throw ClassCastException or IndexOutOfBoundsException. The
    	// handler writes its answer into sargs.status.
    	User user = (User) dataForSubmission.get(2);
    	BackendIdHandler handler = getIdHandler(SUBMISSION_STATUS);
        BackendArgsDef.SubmissionStatusArgs sargs = (BackendArgsDef.SubmissionStatusArgs)createArgs(handler, submissionStatusArgsClass == null ?
                (submissionStatusArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$SubmissionStatusArgs")) : submissionStatusArgsClass, user, null); //$NON-NLS-1$
    	sargs.accountId = ((Long)dataForSubmission.get(0)).longValue();
    	sargs.relType   = ((Long)dataForSubmission.get(1)).longValue();
    	sargs.transId   = ((Long)dataForSubmission.get(3)).longValue();
    	sargs.action    = ((Long)dataForSubmission.get(4)).longValue();
    	getIdsUsingHandler (user, sargs, handler, ss);
    	return (sargs.status);
    }
//  Id Handler for Vitals
    public VitalList getVitalIdList(User user, PatientList hupl, VitalDefinitionInfoList vitalDefInfoList, SemanticStack ss) throws PelteRoException
    {
    	BackendIdHandler handler = getIdHandler (VITAL);
        BackendArgsDef.VitalArgs args = (BackendArgsDef.VitalArgs)createArgs(handler, vitalArgsClass == null ?
                (vitalArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$VitalArgs")) : vitalArgsClass, user, null); //$NON-NLS-1$
    	// The null checks run after the handler lookup, so a missing VITAL handler is reported
    	// before a bad argument.
    	if (hupl == null)
    	{
    		throw new PelteRoIllegalArgumentException ("DefaultBackend.getVitalIdList : hupl is null");  //$NON-NLS-1$
    	}
    	if (vitalDefInfoList == null)
    	{
    		throw new PelteRoIllegalArgumentException ("DefaultBackend.getVitalIdList : vitaldefinfoList is null"); //$NON-NLS-1$
    	}
		// The look-back is the largest daysData across the vital definition infos.
		args.daysData = vitalDefInfoList.findMaxDaysData();
		args.setPatientList(hupl);
		args.maxInstances = -1;
		args.importantIds = null;
    	return (VitalList)getIdsUsingHandler(user, args, handler, ss);
    }

//  Detail Handler for Vitals
    public VitalList getVitalList(User user, PatientList hupl, VitalList idList, VitalDefinitionInfoList vitalDefInfoList, SemanticStack ss) throws PelteRoException
    {
    	BackendDetailHandler handler = getDetailHandler(VITAL);
        BackendArgsDef.VitalArgs args = (BackendArgsDef.VitalArgs)createArgs(handler, vitalArgsClass == null ?
                (vitalArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$VitalArgs")) : vitalArgsClass, user, idList); //$NON-NLS-1$
    	// This method has no null check, so a null vitalDefInfoList throws NullPointerException
    	// here.
    	args.daysData = vitalDefInfoList.findMaxDaysData();
    	args.setPatientList(hupl);
    	args.maxInstances = -1;
    	args.importantIds = null;
    	return (VitalList)getDetailsUsingHandler (user, args, idList, handler, ss);
    }


//  Id Handler for IODefinitions
    public IODefinitionList getIODefinitionIdList(User user, SemanticStack ss) throws PelteRoException
    {
    	// IO definitions use the plain id path with no patient list.
    	return (IODefinitionList)getIds (user, IO_DEFINITION, ioDefinitionArgsClass == null ?
                (ioDefinitionArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$IODefinitionArgs")) : ioDefinitionArgsClass, null, ss); //$NON-NLS-1$
    }

//  Detail Handler for IODefinitions
    public IODefinitionList getIODefinitionList(User user, IODefinitionList idList, SemanticStack ss) throws PelteRoException
    {
    	return (IODefinitionList)getDetails (user, IO_DEFINITION, ioDefinitionArgsClass == null ?
                (ioDefinitionArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$IODefinitionArgs")) : ioDefinitionArgsClass, idList, ss); //$NON-NLS-1$
    }

//  Id Handler for Vital Definitions
    public VitalDefinitionList getVitalDefinitionIdList(User user, SemanticStack ss)
    throws PelteRoException {
    	return (VitalDefinitionList)getIds (user, VITAL_DEFINITION, vitalDefinitionArgsClass == null ?
                (vitalDefinitionArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$VitalDefinitionArgs")) : vitalDefinitionArgsClass, null, ss); //$NON-NLS-1$
    }

//  Detail Handler for Vital Definitions
    public VitalDefinitionList getVitalDefinitionList(User user, VitalDefinitionList idList, SemanticStack ss) throws PelteRoException
    {
    	return (VitalDefinitionList)getDetails (user, VITAL_DEFINITION, vitalDefinitionArgsClass == null ?
                (vitalDefinitionArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$VitalDefinitionArgs")) : vitalDefinitionArgsClass, idList, ss); //$NON-NLS-1$
    }

    /**
     * Med order ids are scoped by the patient list passed to getIds.
     */
    public MedOrderList getMedOrderIdList(User user, PatientList patientList, SemanticStack ss) throws PelteRoException
    {
    	return (MedOrderList)getIds (user, MED_ORDER, medOrderArgsClass == null ?
                (medOrderArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$MedOrderArgs")) : medOrderArgsClass, patientList, ss); //$NON-NLS-1$
    }

	public MedOrderStatusList getMedOrderStatusIdList(User user, SemanticStack ss) throws PelteRoException
	{
		// Builds statuses from the reference data set named "OrderStatus". It looks up that set's
		// id, fetches the id and detail lists for that one set, and wraps each of its values in a
		// MedOrderStatus.
		ReferenceDataSetList idList = new ReferenceDataSetList();
		long orderStatusId = ReferenceDataSetManager.getInstance().lookupId("OrderStatus");//$NON-NLS-1$
		ReferenceDataSet rds = new ReferenceDataSet(orderStatusId);
		idList.add(rds);
		
		ReferenceDataSetList codeSetIds = getReferenceDataSetIdList(user, ss, idList);
		
		ReferenceDataSetList codeSets = getReferenceDataSetList(user, codeSetIds, ss);
		// If the set is absent from the returned list, codeSet is null and the next line throws
		// NullPointerException.
		ReferenceDataSet codeSet = codeSets.getReferenceDataSetById(orderStatusId);
	
		MedOrderStatusList results = new MedOrderStatusList();
		
		ReferenceDataValueList codes = codeSet.getReferenceDataValueList();
		// A null or empty value list gives an empty status list.
		if (null == codes || codes.isEmpty())
		{
			return results;
		}
		else
		{
			Iterator i = codes.iterator();
			while(i.hasNext())
			{
				ReferenceDataValue rdv = (ReferenceDataValue)i.next();
				MedOrderStatus stat = new MedOrderStatus(rdv);
				results.add(stat);
			}
			return results;
		}
	}

	/**
	 * Returns the given list unchanged, because getMedOrderStatusIdList already built complete
	 * entries from the reference values.
	 */
	public MedOrderStatusList getMedOrderStatusList(User user, MedOrderStatusList idList, SemanticStack ss)
	{
		return idList;
	}

    /**
     * The patient list is passed along with the ids so the detail handler can scope its query.
     */
    public MedOrderList getMedOrderList(User user, PatientList hupl, MedOrderList idList, SemanticStack ss) throws PelteRoException
    {
    	BackendDetailHandler handler = getDetailHandler (MED_ORDER);
        BackendArgsDef.MedOrderArgs args = (BackendArgsDef.MedOrderArgs)createArgs(handler, medOrderArgsClass == null ?
                (medOrderArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$MedOrderArgs")) : medOrderArgsClass, user, idList); //$NON-NLS-1$
    	args.setPatientList(hupl);
         return (MedOrderList)getDetailsUsingHandler (user, args, idList, handler, ss);
    }


//  Id Handler for MedOrderDefinitions
    public MedOrderDefinitionList getMedOrderDefinitionIdList(User user, SemanticStack ss) throws PelteRoException
    {
    	// MedOrderDefinition queries use the DefaultBackendArgs class for both ids and details.
    	return (MedOrderDefinitionList)getIds (user, MED_ORDER_DEFINITION, defaultBackendArgsClass == null ?
                (defaultBackendArgsClass = classForName("com.peltero.backenddatahandler.DefaultBackendArgs")) : defaultBackendArgsClass, null, ss); //$NON-NLS-1$
    }

//  Detail Handler for MedOrderDefinitions
    public MedOrderDefinitionList getMedOrderDefinitionList(User user, MedOrderDefinitionList idList, SemanticStack ss) throws PelteRoException
    {
    	return (MedOrderDefinitionList)getDetails (user, MED_ORDER_DEFINITION, defaultBackendArgsClass == null ?
                (defaultBackendArgsClass = classForName("com.peltero.backenddatahandler.DefaultBackendArgs")) : defaultBackendArgsClass, idList, ss); //$NON-NLS-1$
    }


//  Id Handler for Orders
    public OrderList getOrderIdList(User user, PatientList patients, SemanticStack ss) throws PelteRoException
    {
    	// Order ids are scoped by the given patient list, passed to getIds.
    	return (OrderList)getIds (user, ORDER, orderArgsClass == null ?
                (orderArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$OrderArgs")) : orderArgsClass, patients, ss); //$NON-NLS-1$
    }

//  Detail Handler for Orders
    public OrderList getOrderList(User user, PatientList patientList, OrderList idList, SemanticStack ss) throws PelteRoException
    {
    	// Order details also receive the patient list on the args.
    	BackendDetailHandler handler = getDetailHandler (ORDER);
        BackendArgsDef.OrderArgs args = (BackendArgsDef.OrderArgs)createArgs(handler, orderArgsClass == null ?
                (orderArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$OrderArgs")) : orderArgsClass, user, idList); //$NON-NLS-1$
    	args.setPatientList(patientList);
    	return (OrderList)getDetailsUsingHandler (user, args, idList, handler, ss);
    }

//  Id Handler for OrderDefinitions
    public OrderDefinitionList getOrderDefinitionIdList(User user, SemanticStack ss) throws PelteRoException
    {
    	// The ORDER_CATALOG key serves order definitions, with its own args class.
    	return (OrderDefinitionList)getIds (user, ORDER_CATALOG, orderDefinitionArgsClass == null ?
                (orderDefinitionArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$OrderDefinitionArgs")) : orderDefinitionArgsClass, null, ss); //$NON-NLS-1$
    }

//  Detail Handler for OrderDefinitions
    public OrderDefinitionList getOrderDefinitionList(User user, OrderDefinitionList idList, SemanticStack ss) throws PelteRoException
    {
    	return (OrderDefinitionList)getDetails (user, ORDER_CATALOG, orderDefinitionArgsClass == null ?
                (orderDefinitionArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$OrderDefinitionArgs")) : orderDefinitionArgsClass, idList, ss); //$NON-NLS-1$
    }

    //  Id Handler for IOs
    public IOList getIOIdList(User user, PatientList hupl, SemanticStack ss) throws PelteRoException
    {
    	// IO args take their look-back from the merged preference "IODaysData", with maxInstances
    	// -1 and no important ids.
    	BackendIdHandler handler = getIdHandler (IO);
        BackendArgsDef.IOArgs args = (BackendArgsDef.IOArgs)createArgs(handler, ioArgsClass == null ?
                (ioArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$IOArgs")) : ioArgsClass, user, null); //$NON-NLS-1$
    	args.daysData = user.getMergedPreferenceList().getIntPreference("IODaysData"); //$NON-NLS-1$
		args.setPatientList(hupl);
		args.maxInstances = -1;
		args.importantIds = null;
    	return (IOList)getIdsUsingHandler (user, args, handler, ss);
    }

//  Detail Handler for IO
    public IOList getIOList(User user, PatientList hupl, IOList idList, SemanticStack ss) throws PelteRoException
    {
    	// Detail counterpart with the same settings and the id list given to createArgs.
    	BackendDetailHandler handler = getDetailHandler (IO);
        BackendArgsDef.IOArgs args = (BackendArgsDef.IOArgs)createArgs(handler, ioArgsClass == null ?
                (ioArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$IOArgs")) : ioArgsClass, user, idList); //$NON-NLS-1$
    	args.daysData = user.getMergedPreferenceList().getIntPreference("IODaysData"); //$NON-NLS-1$
		args.setPatientList(hupl);
		args.maxInstances = -1;
		args.importantIds = null;
    	return (IOList)getDetailsUsingHandler (user, args, idList, handler, ss);
    }

	public LocationHierarchyList getLocationHierarchyList(User user,
			SemanticStack ss) throws PelteRoException {
		// Passes an empty LocationHierarchyList as the id list; the overload below passes explicit
		// roots instead.
		return (LocationHierarchyList)getDetails (user, LOCATION, locationArgsClass == null ?
                (locationArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$LocationArgs")) : locationArgsClass,  //$NON-NLS-1$
                new LocationHierarchyList(), ss);
	}

    public ReferenceDataSetList getLocationGroupList(User user,
            SemanticStack ss) throws PelteRoException {
        // Location groups are returned as a ReferenceDataSetList, requested with an empty list as
        // input.
        return (ReferenceDataSetList)getDetails (user, LOCATIONGROUP, locationGroupArgsClass == null ?
                (locationGroupArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$LocationGroupArgs")) : locationGroupArgsClass,  //$NON-NLS-1$
                new ReferenceDataSetList(), ss);
    }

	public LocationHierarchyList getLocationHierarchyList(User user,
			LocationHierarchyList rootIds, SemanticStack ss) throws PelteRoException {
		// Same LOCATION detail query starting from the given roots.
		return (LocationHierarchyList)getDetails (user, LOCATION, locationArgsClass == null ?
                (locationArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$LocationArgs")) : locationArgsClass, rootIds, ss); //$NON-NLS-1$
	}

	public ProviderGroupList getProviderGroupList(User user, SemanticStack ss) throws PelteRoException 
	{
		ProviderGroupList providerGroupClasses = new ProviderGroupList();
		// Seeds the id list from the AppMpiProviderGroupClassIds configuration, parsing each
		// string as a long id; a non-numeric entry throws NumberFormatException.
		String [] groupClasses = Configuration.AppMpiProviderGroupClassIds.getValue();
		for (int i = 0; i < groupClasses.length; i++)
		{
			ProviderGroup value = new ProviderGroup ();
			value.setId (Long.parseLong (groupClasses [i]));
			providerGroupClasses.add (value);
		}

		BackendDetailHandler handler = getDetailHandler (PROVIDER_GROUP);
		BackendArgsDef.ProviderGroupArgs args = (BackendArgsDef.ProviderGroupArgs)createArgs(handler, providerGroupArgsClass == null ?
                (providerGroupArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$ProviderGroupArgs")) : providerGroupArgsClass,  //$NON-NLS-1$
                user, providerGroupClasses);
    	// all is true and no personnel is set, so the detail handler is asked for every group of
    	// the configured ids.
    	args.all = true;
    	args.forPersonnel = null;
    	return (ProviderGroupList)getDetailsUsingHandler (user, args, providerGroupClasses, handler, ss);
	}

	public ProviderGroupList getProviderGroupListForPKPersonnel(User user, PKPersonnel forPers, SemanticStack ss) throws PelteRoException 
	{
		BackendDetailHandler handler = getDetailHandler (PROVIDER_GROUP);
		BackendArgsDef.ProviderGroupArgs args = (BackendArgsDef.ProviderGroupArgs)createArgs(handler, providerGroupArgsClass == null ?
                (providerGroupArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$ProviderGroupArgs")) : providerGroupArgsClass,  //$NON-NLS-1$
                user, new ProviderGroupList());
    	// Same handler with all false and the personnel set. createArgs and getDetailsUsingHandler
    	// each receive their own new empty list.
    	args.all = false;
    	args.forPersonnel = forPers;
    	return (ProviderGroupList)getDetailsUsingHandler (user, args, new ProviderGroupList(), handler, ss);
	}

	/**
	 * Throws PelteRoCriticalException unless a subclass overrides it.
	 */
	public void addUser(User user, UserList newUsers, String role, SemanticStack ss) throws PelteRoException 
	{
		throw new PelteRoCriticalException("addUser not supported by this backend.");
	}

	/**
	 * Same for user modification: it throws unless a subclass overrides it.
	 */
	public void modifyUser(User user, User modifiedUser, String oldUsername, SemanticStack ss) throws PelteRoException 
	{
		throw new PelteRoCriticalException("modifyUser not supported by this backend.");
	}

    /**
     * Returns, rather than throws, an exception naming the method and the concrete class, so the
     * caller decides whether to throw it.
     */
    protected PelteRoException exceptionByDefault (String methodName) throws PelteRoException
    {
    	return new PelteRoException ("DefaultBackend." + methodName + " needs to be overridden by " + this.getClass().getName()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    }

	/**
	 * Password changes run through the SETPASSWORD id handler with a null user in both createArgs
	 * and getIdsUsingHandler. The credentials travel only in the args fields, and the returned
	 * list is ignored.
	 */
	public void setBackendPassword(String username, String curPassword, String newPassword, SemanticStack ss) throws PelteRoException 
	{
        BackendIdHandler handler = getIdHandler(SETPASSWORD);

        BackendArgsDef.SetPasswordArgs sargs = (BackendArgsDef.SetPasswordArgs)createArgs(handler, setPasswordArgsClass == null ?
                (setPasswordArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$SetPasswordArgs")) : setPasswordArgsClass, null, null); //$NON-NLS-1$
		sargs.username = username;
		sargs.curPassword = curPassword;
		sargs.newPassword =newPassword;
		getIdsUsingHandler (null, sargs, handler, ss);
	}

	/**
	 * When the profile's HPL filter has two or more kinds of criteria, each kind runs as its own
	 * query and the results are intersected. Otherwise one handler query runs with the profile as
	 * it is.
	 */
	protected PatientList getHplIdsWithProfile(User user, BackendArgsDef.PatientArgs args, BackendIdHandler handler, SemanticStack ss) throws PelteRoException
	{
		PatientList ret = null;

        if (needToIntersectFilters(user))
        {
			ret = intersectLongListFilters(user, args, handler, ss);
		}
		else
		{
			ret = (PatientList)getIdsUsingHandler (user, args, handler, ss);
		}
		return ret;
	}

    /**
     * Get the list of accounts and patients.  This version does not filter out duplicate
     * patients, but it does not consider the importance flag.
     *
     * This method is used for getting the hupl.
     *
     * @param user
     * @param args
     * @param patientHandler
	 * @param ss
     * @return the patient list and account id list.
     *
     * @throws PelteRoException
     */
    protected AccountPatientPair getHuplIds (User user, BackendArgsDef.PatientArgs args,
			BackendIdHandler patientHandler, SemanticStack ss) throws PelteRoException {

		// The accounts are read from the args' account result after the call, so the caller must
		// set a fresh AccountList on the args first, as refreshAccountPatientIds does.
		AccountPatientPair pair = new AccountPatientPair();

		pair.patientList = (PatientList)getIdsUsingHandler (user, args, patientHandler, ss);
        pair.accountList = args.getAccountListResult();
        return pair;
    }

    public void refreshAccountPatientIds (User user, AccountPatientCacheToken token, Patient.ListType listType, SemanticStack ss) throws PelteRoException
    {
        // The token's syncer object serialises refreshes, so concurrent callers on one token build
        // the lists once and later callers find them set.
        synchronized (token.getAccountPatientSyncer())
        {
            // Nothing is rebuilt while the account ids, patient ids and HUPL are all cached. A
            // HUPL request never sets the other two lists, so later HUPL calls enter this block
            // but do nothing until an HPL request fills them.
            if (token.getAccountIdList() == null || token.getPatientIdList() == null || token.getHupl() == null)
            {
                BackendIdHandler patientHandler = getIdHandler (PATIENT);
                BackendArgsDef.PatientArgs args = (BackendArgsDef.PatientArgs)createArgs(patientHandler, patientArgsClass == null ?
                        (patientArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$PatientArgs")) : patientArgsClass, user, null); //$NON-NLS-1$
                // Gives the handler a fresh list in which to return the accounts of this query.
                args.setAccountListResult(new AccountList());
                args.listType = Patient.HPL;

                // Size statistics from the filtering and population steps are written into this
                // token object.
                PatientList.Statistics stats = token.getStatistics();

                if (token.getHupl() == null) {
                    args.listType = Patient.HUPL;
                    AccountPatientPair pair = getHuplIds (user, args, patientHandler, ss);
                    PatientList huplIds = pair.patientList;
                    AccountList   huplAccountIds = pair.accountList;

                    // The HUPL accounts are now held in huplAccountIds, so the args get an empty
                    // result list again before the HPL query below reuses the same args.
                    args.setAccountListResult(new AccountList());

                    // Cerner: fetch additional account ids for the HUPL members through the patient action handler

                    if (CernerBackend.CernerMPIEncounterQueries.getValue())
                    {
                    	// This step runs only when the encounter-query flag is on and the PATIENT
                    	// action handler is that specific patient handler class. getActionHandler
                    	// throws rather than returning null when none is registered.
                    	BackendActionHandler actionHandler = getActionHandler (PATIENT);
                    	if (actionHandler != null && actionHandler instanceof CernerPatientHandler)
                    	{
                    		SemanticStack ssPointer = ss.start(new StringBuffer().append("Retrieving additional HUPL Account Ids for hupl size: ").
                    				append(huplIds.size()).toString());
                    		// Each HUPL patient gets its own ActionThread on the low-priority
                    		// pool, with fresh args and the shared token. The token's HUPL account
                    		// list is set to empty beforehand and read back once all threads
                    		// finish.
                    		ThreadPool pool = Mobilizer.getInstance().getLowThreadPool();
                    		token.setHuplAccounts(new AccountList());
                    		ThreadWaiter waiter = new ThreadWaiter ("Cerner Additional Accounts");  //$NON-NLS-1$

                    		BackendArgsDef.PatientArgs extraArgs;
                    		Iterator huplIter = huplIds.iterator();
                    		while (huplIter.hasNext())
                    		{                    			
                    			Patient pat = (Patient)huplIter.next();                    			
                    			extraArgs = (BackendArgsDef.PatientArgs)createArgs(patientHandler,
                						patientArgsClass == null ? 
                                        (patientArgsClass = classForName
                                        		("com.peltero.backenddatahandler.BackendArgsDef$PatientArgs")) : 
                											patientArgsClass, user, null); 
                    			
                    			// parcel out one Patient per thread for multiple service calls
                    			PatientList patList = new PatientList();
                    			patList.add(pat);
                    			Threadable actionThread = 
                    				new ActionThread (actionHandler, session, extraArgs, (BackendToken) token, patList);
                    			pool.execute (waiter, actionThread, session);

                    		}
                    		// waitAll blocks until every submitted thread ends. Failures are
                    		// combined into one exception and thrown, so no extra accounts are
                    		// merged if any thread failed.
                    		waiter.waitAll ();
                    		PelteRoException e = waiter.getCompositeException(true);
                    		if (waiter.getCompositeException(true) != null)
                    		{
                    			throw e;
                    		}
                    		// The extra accounts join the HUPL account ids, and the token field
                    		// goes back to null until the final list is stored below.
                    		huplAccountIds.addAll(token.getHuplAccounts());
                    		token.setHuplAccounts(null);
                    		ssPointer.end ();
                    	}
                    }

					PatientList hpl = new PatientList();
                    AccountList huplAccounts = new AccountList();
                    AccountList hplAccounts = new AccountList();
                    // filterHupl splits the backend's HUPL ids into the kept HUPL and the patients
                    // moved to the HPL, filling the three empty lists passed in.
                    PatientList hupl = filterHupl (user, huplIds, huplAccountIds, token.getImportantIds(), huplAccounts, hpl, hplAccounts, ss);


					// Remove accounts created from manually added patients that have been discharged.
					removeDischargedManuallyAddedPatients(huplAccounts, huplIds, hupl, huplAccountIds);
                    log.debugln(Log.BACKEND, 2, "Hupl pre-filtering: " + huplIds.size() + " post-filtering: " + hupl.size()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    // Records the sizes before and after filtering; populatedHuplSize is set after
                    // population below.
                    stats.beHuplSize = huplIds.size();
                    stats.filteredHuplSize = hupl.size();
                    int filthuplsize = hupl.size();
                    // Populators run only when the profile has at least one, inside their own
                    // transaction, which is committed only if populateHupl returns normally.
                    if (user.getPlProfile() != null && user.getPlProfile().getHuplPopulators() != null &&
                            user.getPlProfile().getHuplPopulators().size() > 0)
                    {
                    	Transaction trans = null;
                        try {
                            trans = TransactionPool.getInstance().getTransaction();
                            trans.start();
                            populateHupl (trans, user, hupl, token.getRemovedIds(), huplAccounts, hpl, hplAccounts, ss, token.getPreview(), token);
                            trans.end();
                            trans = null;
                        } finally {
                            if (null != trans) {
                                trans.abort();
                            }
                        }
                    }
                    log.debugln(Log.BACKEND, 2, "Hupl pre-population: " + filthuplsize + " post-population: " + hupl.size());  //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
                    stats.populatedHuplSize = hupl.size();
                    // The four lists are stored together after population, so a later call sees
                    // the HUPL in its final form.
                    token.setHupl(hupl);
                    token.setHuplAccounts(huplAccounts);
                    token.setHpl(hpl);
                    token.setHplAccounts(hplAccounts);
                }

                // An HPL request builds the full id lists: the profile's HPL query results, then
                // the HPL entries moved out by filterHupl, then the whole HUPL, with the accounts
                // gathered in the same order.
                if (listType != Patient.HUPL) {
                    String profileDesc = (user.getPlProfile() != null) ? user.getPlProfile().logString() : "None"; //$NON-NLS-1$
                    log.entry("Current Patient List Profile", profileDesc); //$NON-NLS-1$
                    args.listType = Patient.HPL;

                    // The args' account result, emptied after the HUPL query, is filled by this
                    // query and then extended with the cached accounts.
                    PatientList patientList = getHplIdsWithProfile(user, args, patientHandler, ss);
                    patientList.addAll(token.getHpl());
                    args.getAccountListResult().addAll(token.getHplAccounts());
                    patientList.addAll(token.getHupl());
                    args.getAccountListResult().addAll(token.getHuplAccounts());
                    token.setPatientIdList(patientList);
                    token.setAccountIdList(args.getAccountListResult());
                }
            }
        }
    }

	/**
	 * Search through all accounts that were created from manually added patients and remove
	 * those accounts that have been discharged.
	 *
	 * @param huplAccounts
	 * @param huplIds
	 * @param hupl
	 * @param huplAccountIds
	 * @throws PelteRoException
	 */
	protected void removeDischargedManuallyAddedPatients(AccountList huplAccounts, PatientList huplIds, PatientList hupl,
			AccountList huplAccountIds) throws PelteRoException
	{
       	// Uses the session's update transaction when there is one. Otherwise it takes a pooled
       	// transaction that it starts, ends and, on failure, aborts itself. A borrowed transaction
       	// is never started, ended or aborted here.
       	Transaction t = session.getUpdateTransaction();
		boolean localTransaction = false;
		AccountList removed = null;
		if (t == null) {
			localTransaction = true;
			t = TransactionPool.getInstance().getTransaction();
		}
		try
		{
			if (localTransaction) {
				t.start();
			}
				
			// huplAccountIds is not passed to this call, so the accounts returned here are removed
			// from it separately below.
			removed = huplAccounts.removeDischargedManualPatients(t, session, huplIds, hupl, huplAccounts);

			if (localTransaction) {
				t.end();
			}
			// t is set to null after success so that the finally block aborts only on failure.
			t = null;
		} finally {
			if (localTransaction && null != t) {
				t.abort();
			}
		}
		
		Iterator i = removed.iterator();
	
		while(i.hasNext())
		{
			Account account = (Account)i.next();
			huplAccountIds.remove(account);
		}
	}

	private PatientList intersectLongListFilters(User user, BackendArgsDef.PatientArgs args, BackendIdHandler handler, SemanticStack ss) throws PelteRoException
	{
		// Builds one filter per non-empty kind of criteria: locations or location groups, medical
		// services, provider groups. Each filter also carries the visit-type criteria and runs as
		// its own query, and only accounts returned by every query are kept. For example, location
		// gives {A,B,C} and service gives {B,C,D}, so the result is {B,C}.
		PatientList ret = null;
		AccountList retAccountList = null;
		
		AccountList accountListResult = args.getAccountListResult();
		List filters = new ArrayList();
		PlProfile profile = user.getPlProfile();
		
		// The only caller checks needToIntersectFilters first, which returns false without a
		// profile or filter, so these throws guard other paths only.
		if (profile == null)
		{
			throw new PelteRoException("Missing profile"); //$NON-NLS-1$
		}
		PlDataFilter filter = profile.getHplFilter();
		if (filter == null)
		{
			throw new PelteRoException("Missing long list filter"); //$NON-NLS-1$
		}
		ReferenceDataValueList visitTypeCriteria = filter.getVisitTypeCriteria();
		
		ReferenceDataValueList list = null;
		// The configuration flag chooses location groups or individual locations, the same choice
		// needToIntersectFilters makes, so both count the same filters.
		if (Configuration.AppMpiUseLocationGroups.getValue())
		{
			list = filter.getLocationGroupCriteria();
		}
		else
		{
			list = filter.getLocationCriteria();
		}
			
		if (list != null && list.size() > 0)
		{
			PlDataFilter locFilter = new PlDataFilter();
			locFilter.addCriteria(list);
			filters.add(locFilter);
		}

		list = filter.getMedicalServiceCriteria();
		if (list != null && list.size() > 0)
		{
			PlDataFilter medServFilter = new PlDataFilter();
			medServFilter.addCriteria(list);
			filters.add(medServFilter);
		}
        ProviderGroupList pList = filter.getProviderGroupList();
		if (pList != null && pList.size() > 0)
		{
			PlDataFilter provGroupFilter = new PlDataFilter();
			for (int i = 0; i < pList.size(); i++)
			{
				ProviderGroup group = (ProviderGroup)pList.getObjectByIndex(i);
				provGroupFilter.addProviderGroup(group);
			}
			filters.add(provGroupFilter);
		}

		// Run each filter separately and keep only the accounts returned by all of them
		PatientList allPatients = null;
		try
		{
			Iterator i = filters.iterator();			    	
			while (i.hasNext())
			{
			    PlDataFilter thisFilter = (PlDataFilter)i.next();
			    // Visit type is not a filter of its own; it is added to each per-kind filter, so
			    // every query is limited by it.
			    if (visitTypeCriteria != null)
			    {
			        thisFilter.addCriteria(visitTypeCriteria);
			    }
			    // The profile's HPL filter is swapped for this single-kind filter because the
			    // handler reads it from the profile. The finally block restores the original
			    // filter and account result even when a query throws.
			    profile.setHplFilter(thisFilter);
			    args.setAccountListResult(new AccountList());
					
			    PatientList newPatientList = (PatientList)getIdsUsingHandler(user, args, handler, ss);
			    AccountList newAccountList = args.getAccountListResult();
					
			    // The first query's accounts seed the intersection and allPatients starts empty.
			    // From the second query on, its patients are collected and any account missing
			    // from its results is dropped.
			    if (retAccountList == null)
			    {
			    	allPatients = new PatientList();
			    	retAccountList = newAccountList;
			    }
			    else
			    {
			    	allPatients.addAll(newPatientList);
			        Iterator j = retAccountList.iterator();
			        while (j.hasNext())
			        {
			         	Account acc = (Account)j.next();
			         	if (newAccountList.getObjectById(acc.getId()) == null)
			         	{
			         		j.remove();
			         	}
			        }
			    }
			}
		}
		finally
		{
			profile.setHplFilter(filter);
			args.setAccountListResult(accountListResult);					
		}
		// A surviving account is kept only if its patient is among the collected patients; each
		// kept account contributes its patient to the result.
		ret = new PatientList();
		Iterator i = retAccountList.iterator();
		while (i.hasNext())
		{
			Account account = (Account)i.next();
			Patient patient = (Patient)allPatients.getObjectById(account.getPatientId());
			if (patient == null)
			{
				i.remove();
			}
			else
			{
				ret.add(patient);
			}
		}				
		
		// The surviving accounts are appended to the caller's original account result, so the
		// caller reads them from the args just as after a single query.
		args.setAccountListResult(accountListResult);
		accountListResult.addAll(retAccountList);
		
		return ret;
	}

	private boolean needToIntersectFilters(User user) throws PelteRoException
	{
		// Counts the kinds of criteria that have at least one entry: location or location group as
		// configured, medical service, and provider group. Intersection is needed only for two or
		// more; locations plus provider groups give 2 and true, services alone give 1 and false.
		// Visit type is not counted.
		PlProfile profile = user.getPlProfile();
		if (profile == null)
		{
			return false;
		}
		PlDataFilter filter = profile.getHplFilter();
		if (filter == null)
		{
			return false;
		}
		int numFilters = 0;
		
		ReferenceDataValueList list = null;
		if (Configuration.AppMpiUseLocationGroups.getValue())
		{
			list = filter.getLocationGroupCriteria();
		}
		else
		{
			list = filter.getLocationCriteria();
		}
		if (list != null && list.size() > 0)
		{
			numFilters++;
		}
		
		list = filter.getMedicalServiceCriteria();
		if (list != null && list.size() > 0)
		{
			numFilters++;
		}

		ProviderGroupList pList = filter.getProviderGroupList();
		if (pList != null && pList.size() > 0)
		{
			numFilters++;
		}
		
		return numFilters > 1;
	}

    /**
     * Per-instance set of accounts that failed the HUPL profile filters in filterHupl. It only
     * grows here, and markFilteredAccounts reads it. Membership depends on Account's equals and
     * hashCode.
     */
    private Set filteredAccounts = new HashSet();

    /**
     * Sets each account's filtered flag from membership in that set, so accounts never seen by
     * filterHupl get false. Null or empty input does nothing.
     */
    public void markFilteredAccounts(AccountList accounts) {
        if (null != accounts && !accounts.isEmpty()) {
            Iterator i = accounts.iterator();
            while(i.hasNext()) {
                Account account = (Account)i.next();
                account.setFiltered(filteredAccounts.contains(account));
            } 
        }
    }
    
    
    /**
     * Turns the backend's HUPL ids into the filtered HUPL. As side outputs it fills the HUPL
     * accounts and the HPL patients and accounts for patients that drop out. It returns an empty
     * list at once when the input is empty or no account details are found.
     */
    protected PatientList filterHupl(User user, PatientList beHuplIds, AccountList beHuplAccountIds, AccountList importantIds, AccountList huplAccounts, PatientList hpl, AccountList hplAccounts, SemanticStack ss) throws PelteRoException {
        PatientList hupl = new PatientList();

        if (beHuplIds.size() == 0)
            return hupl;

        AccountAccess acctAccess = Accessors.getInstance().getAccountAccess(session);
        
        PatientList beHupl = beHuplIds;
        // Full account records come from the account-access cache. The id list may carry
        // relationships those records lack, so the loop below merges them in by relationship id.
        AccountList beHuplAccounts = acctAccess.findAccountsUsingCache(beHuplAccountIds, ss);

        // copy relationships from the id list that the populated accounts are missing
        Iterator iterator = beHuplAccounts.iterator();
        while ( iterator.hasNext() ) {
            Account fullyPopulated = (Account)iterator.next();
            AccountPrsnlRelationshipList fullyPopulatedAprl = fullyPopulated.getAccountPrsnlRelationshipList();
            Account huplId = beHuplAccountIds.getAccountById(fullyPopulated.getId());
            if ( huplId != null ) {
                Iterator acctPrsnlIter = huplId.getAccountPrsnlRelationshipList().iterator();
                while ( acctPrsnlIter.hasNext() ) {
                    AccountPrsnlRelationship apr = (AccountPrsnlRelationship)acctPrsnlIter.next();
                    if ( fullyPopulatedAprl.getAccountPrsnlRelationshipById(apr.getId()) == null ) {
                        fullyPopulated.addAccountPrsnlRelationship(apr);
                    }
                }
            }
        }
        
        PlProfile profile = user.getPlProfile();
        // The profile may be null. Then there is no discharge exclusion and every account's
        // patient is kept, because keep stays true.
        PlDataFilterList filters = null != profile? profile.getHuplFilters() : null;

        HashMap patAcctMap = new HashMap();

        if ( beHuplAccounts.size() == 0 )
            return hupl;
        
        Iterator aIter = beHuplAccounts.iterator();

        while (aIter.hasNext()) {
            // Decision per account: a patient already in the HUPL stays; otherwise an account in
            // importantIds keeps its patient and is flagged important; otherwise the profile
            // filters decide when there is a profile. One matching account is enough to put a
            // patient in the HUPL.
            boolean keep = true;              // keep it unless certain it should be tossed
            Account account = (Account)aIter.next();
            long patientId = account.getPatientId();

            // drop accounts whose patient is not on the backend list
            if ( !beHupl.contains(patientId) ) {
                aIter.remove();
                continue;
            }
            
            // filter out discharged accounts if discharged exclusion is selected
            if ( profile != null ) {
                if ( profile.getExcludeDischarged() ) {
                    if ( account.isDischarged() ) {
                        aIter.remove();
                        continue;
                    }
                }
            }

            // add this account to the hash list for later
            AccountList patAccts = (AccountList)patAcctMap.get(new Long(patientId));
            if ( patAccts == null ){
                patAccts = new AccountList();
                patAcctMap.put(new Long(patientId), patAccts);
            }
            patAccts.add(account);
            
            // now apply the profile filters
            boolean filtersMatch = account.matchesAnyCriteria(user,filters);
            if (!filtersMatch) {
                filteredAccounts.add(account); // mark this account as being filtered
                
            }
            // now we have to decide whether to keep this thing, so the important ids are brought
            // in to make sure those stay
            if ( hupl.contains(patientId) )
               keep = true;      // already in so leave it in
            else 
               if ( null != importantIds && importantIds.contains(account)) {
                  keep = true;
                  account.setImportant(true);
               }
               else if ( profile != null ) {
                   keep = filtersMatch;
               }

            if ( keep ) {
                Patient patient = hupl.getPatientById(patientId);
                if ( patient == null ) {
                    patient = beHupl.getPatientById(patientId);
                    hupl.add(patient);
                }
            }
        }

        // now look at the accounts from the patients we kept and add them in
        Iterator iter = patAcctMap.keySet().iterator();
        while ( iter.hasNext() ) {
            Long patId = (Long)iter.next();
            AccountList accounts = (AccountList)patAcctMap.get(patId);
            Patient pat = hupl.getPatientById(patId);
            if ( pat != null && profile != null && profile.getExcludeDischarged() ) {
                Iterator aiter = accounts.iterator();
                // if there are no accounts for this patient with any ARPs, get rid of it
                boolean hasRel = false;
                while ( aiter.hasNext() ) {
                    Account acct = (Account)aiter.next();
                    if ( acct.getAccountPrsnlRelationshipList().getAccountPrsnlRelationshipList(user).size() > 0 ) {
                        hasRel = true;
                        break; // yes, we have one, that's all we care about
                    }
                }
                if ( !hasRel ) {
                    hupl.remove(pat);
                    pat = null;
                }
            }
            if ( pat != null ) {
                huplAccounts.addAll(accounts);
            }
            else {
                // the patient is not in the short list So make sure they get added to the long list
                pat = beHupl.getPatientById(patId);
                hplAccounts.addAll(accounts);
                hpl.add(pat);
                pat.setListType(Patient.HPL); // make sure this is set right at this point
            }
            // Each patient's account list is replaced by that patient's grouped accounts.
            pat.setAccountList(accounts);
        }

        return hupl; 
    }

    /**
     * Adds patients found by the profile's populator filters to the HUPL and declares the
     * profile's relationship type on each new account unless in preview. If the total would exceed
     * MaxHuplSize, nothing is added and an alert is saved once per token. An invalid relationship
     * type produces an alert instead.
     */
    private void populateHupl(Transaction trans, User user, PatientList hupl, AccountList removedIds, AccountList huplAccounts,
                              PatientList hpl, AccountList hplAccounts, SemanticStack ss, boolean preview,
                              AccountPatientCacheToken token)
    	throws PelteRoException
    {
    	AlertAccess alertAccess = Accessors.getInstance().getAlertAccess (session);
    	
        long relId = user.getPlProfile().getRelationshipTypeId();
        // Population runs only when the profile names a relationship type the user may declare; a
        // zero id falls through to the alert at the end.
        if (relId != 0L && user.getDeclarableAccountPrsnlRelationshipList().contains(relId))
        {
            BackendIdHandler patientHandler = getIdHandler (PATIENT);
            PatientList morePatients = new PatientList();
            AccountList moreAccounts = new AccountList();
            Alert relFailedAlert = null;

            // Call Backend to retrieve populated patients.
            PlProfile origProfile = user.getPlProfile();  // save away original profile
            // Each populator becomes the HPL filter of a temporary empty profile placed on the
            // user. The finally block puts the original profile back even if a query throws,
            // because later code reads it.
            try
            {
                // Now modify the profile
                PlDataFilterList populators = origProfile.getHuplPopulators();
                PlProfile popProfile = new PlProfile();
                user.setPlProfile(popProfile);

                Iterator iter = populators.iterator();
                while (iter.hasNext())
                {
                    PlDataFilter populator = (PlDataFilter)iter.next();
                    popProfile.setHplFilter(populator);
                    BackendArgsDef.PatientArgs args = (BackendArgsDef.PatientArgs)createArgs(patientHandler, patientArgsClass == null ?
                        (patientArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$PatientArgs")) : patientArgsClass, user, null); //$NON-NLS-1$
                    args.setAccountListResult(new AccountList());
                    args.listType = Patient.HPL;
                    PatientList popList = getHplIdsWithProfile(user, args, patientHandler, ss);
                    morePatients.addAll (popList);
                    moreAccounts.addAll(args.getAccountListResult());
                }
            }
            finally
            {
                user.setPlProfile(origProfile); // reset back to original profile
            }


            boolean excludeDischarged = user.getPlProfile().getExcludeDischarged();

            // With discharge exclusion, discharged accounts are removed and morePatients is
            // narrowed to patients that still have an account; remCount is just the size
            // difference, used for logging.
            if ( excludeDischarged ) {
                AccountAccess acctAccess = Accessors.getInstance().getAccountAccess(session);
                
                // remove any discharged accounts
                AccountList accountData = acctAccess.findAccountsUsingCache(moreAccounts, ss);
                Iterator iter = accountData.iterator();
                while ( iter.hasNext() ) {
                    Account acct = (Account)iter.next();
                    if ( acct.isDischarged())
                        iter.remove();
                }
                PatientList filteredPatientList = accountData.filterPatientListToAccounts(morePatients);
                int remCount = morePatients.size()-filteredPatientList.size();
                log.debugln(Log.BACKEND, 2, "Hupl population - removing discharged: " + remCount + " remaining: " + filteredPatientList.size()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                moreAccounts = accountData;
                morePatients = filteredPatientList;
            }
            
            // Check to see that we aren't exceeding the max hupl size
            int total = hupl.size() + morePatients.size();
            int maxHupl = user.getMergedPreferenceList().getIntPreference("MaxHuplSize"); //$NON-NLS-1$
            if (total > maxHupl) {
                Iterator hIter = hupl.iterator();
                while (hIter.hasNext()) {
                    Patient huplPat = (Patient)hIter.next();
                    if (morePatients.contains(huplPat))
                        total--;
                }
                log.debugln(Log.BACKEND, 2, "Hupl population - non-overlapping: " + total); //$NON-NLS-1$
            }
            int removedHpl = 0;
            // In preview the size limit is not enforced, so populated patients are added even past
            // the maximum. The token's flag limits the alert to one per token.
            if (!preview && total > maxHupl)
            {
            	if (!token.isTooManyPatientsAlertSent()) 
            	{
            		token.setTooManyPatientsAlertSent(true);
	                Alert alert = alertAccess.createAlertForUser (user);
	                alert.setModuleId(MPI.MODULE_ID);
	                alert.setPriority(Alert.ALERT_PRIORITY_CRITICAL);
	                alert.setLabel("Patients not Added"); //$NON-NLS-1$
	                // toAdd is the count of new patients after overlap; in the example above, 55 -
	                // 40 = 15.
	                int toAdd = total - hupl.size();
	                alert.setMessage("Short List Populators would have added " + toAdd + " patients to your short list of " + hupl.size() + //$NON-NLS-1$ //$NON-NLS-2$
	                		".  This would have made your short list longer than the maximum of " + maxHupl + //$NON-NLS-1$
	                		" patients, therefore no patients were added."); //$NON-NLS-1$
	                alertAccess.saveAlert(alert);            
            	}
            }
            else
            {
                // Add the patients & accounts to the hupl/noaupl lists
                Iterator iter = moreAccounts.iterator();
                while (iter.hasNext()) {
                    Account acct = (Account)iter.next();
                    // check if we've removed this from the list before...
                    boolean removed = false;
                    // removedIds is matched by account id; null means nothing has been removed.
                    if (removedIds != null && removedIds.contains(acct.getId()))
                        removed = true;

                    long patientId = acct.getPatientId();
                    if (hupl.contains(patientId)) {
                        Patient pat = hupl.getPatientById(patientId);
                        // add this acct to the ones for the pat, and to the new hupl accts list so it can get saved by the caller
                        pat.getAccountList().add(acct);
                        huplAccounts.add(acct);
                    } else {
                        if (hpl.contains(patientId)) {
                            Patient pat = hpl.getPatientById(patientId);
                            if (removed) {
                                // is in the hpl already, but is also in the removedIds list, so count it as removed and continue
                                pat.addAccount(acct);
                                hplAccounts.add(acct);
                                removedHpl++;
                            } else {
                                // otherwise, move the patient over to hupl, and add this account as a hupl account for that patient
                                pat.setListType(Patient.HUPL);
                                pat.getAccountList().add(acct);
                                hupl.add(pat);
                                hpl.remove(pat);
                                huplAccounts.addAll(pat.getAccountList());
                                // subtract off all the accounts that are now in the hupl
                                Iterator acctIter = pat.getAccountList().iterator();
                                while (acctIter.hasNext()) {
                                    Account account = (Account)acctIter.next();
                                    hplAccounts.remove(account);
                                }
                            }
                        } else {
                            if (removed) {
                                // previously removed: put the patient on the long list instead
                                Patient morePat = morePatients.getPatientById(acct.getPatientId());
                                if (morePat != null) {
                                    hplAccounts.add(acct);
                                    hpl.add(morePat);
                                    removedHpl++;
                                }
                            } else {
                                // declare the profile's relationship type to the account and add the patient
                                // to the short list; failures are collected into one alert
                                Patient pat = morePatients.getPatientById(patientId);
                                // The relationship rides on a bare Account that carries only the
                                // id and this relationship. Its id is fixed at 1, and the user
                                // serves as both receiver and sender.
                                ReferenceDataValue relType = user.getPlProfile().getRelationshipType();
                                AccountPrsnlRelationship rel = new AccountPrsnlRelationship();
                                rel.setTypeId(relType.getId());
                                rel.setPersonnel(user);
                                rel.setId(1L);
                                Account relAccount = new Account();
                                relAccount.setId(acct.getId());
                                relAccount.addAccountPrsnlRelationship(rel);
                                try {
                                    // Outside preview the relationship is sent to the backend and
                                    // the account is re-read so that it includes the new
                                    // relationship. In preview the populated account is used as it
                                    // is.
                                    if (!preview) {
                                        addAccountRelationship(trans, relAccount, rel, ss, user, user);
                                        // get account w/ the relationship added
                                        AccountList addAccount = new AccountList();
                                        addAccount.add(acct);

                                    	BEData beData = session.getBEData ();
                                        AccountList added = beData.getAccountListPrepersonalization(user, addAccount, ss);
                                        acct = added.getAccountByIndex(0);
                                    }
                                    pat.getAccountList().add(acct);
                                    pat.setListType(Patient.HUPL);
                                    hupl.add(pat);
                                    huplAccounts.add(acct);
                                } catch (PelteRoException e) {
                                    log.error(e,"Error declaring relationship","Error declaring relationship: " + rel + " to account " + relAccount.getId()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                                    if (relFailedAlert == null) {
                                        relFailedAlert = alertAccess.createAlertForUser(user);
                                        relFailedAlert.setModuleId(MPI.MODULE_ID);
                                        relFailedAlert.setPriority(Alert.ALERT_PRIORITY_CRITICAL);
                                        relFailedAlert.setLabel("Error declaring relationship"); //$NON-NLS-1$
                                        relFailedAlert.setMessage("Error declaring relationship to account(s) " + relAccount.getId()); //$NON-NLS-1$
                                    } else {
                                        relFailedAlert.setMessage(relFailedAlert.getMessage() + ", " + relAccount.getId()); //$NON-NLS-1$
                                    }

                                }
                            }
                        }
                    }
                }
                if (relFailedAlert != null)
                    alertAccess.saveAlert(relFailedAlert);
                log.debugln(Log.BACKEND, 2, "Hupl population - previously removed so not added: " + removedHpl); //$NON-NLS-1$
            }
        }
        else {
            // Reached when the profile's relationship type is zero or not declarable by the user;
            // the alert tells the user to change it.
            Alert alert = alertAccess.createAlertForUser (user);
            alert.setModuleId(MPI.MODULE_ID);
            alert.setPriority(Alert.ALERT_PRIORITY_CRITICAL);
            alert.setLabel("Invalid Relationship"); //$NON-NLS-1$
            alert.setMessage("The " + user.getPlProfile().getName() + " profile contains a relationship type that is not valid for you. You must change the relationship type in order to use the short list populators in this profile"); //$NON-NLS-1$ //$NON-NLS-2$
            alertAccess.saveAlert(alert);
        }
    }


    public void refreshComponentPanelDefinitionIds (User user, ComponentPanelDefinitionCacheToken token, SemanticStack ss) throws PelteRoException
    {
        // Under the token's syncer, one PANEL_DEFINITION id query fills both lists: panel ids are
        // returned and component ids arrive in args.componentDefIdResult. Nothing is fetched while
        // both are cached.
        synchronized (token.getComponentPanelDefinitionSyncer())
        {
            if (token.getPanelDefinitionIdList() == null || token.getComponentDefinitionIdList() == null)
            {
                BackendIdHandler panelDefinitionHandler = getIdHandler (PANEL_DEFINITION);
                BackendArgsDef.PanelDefinitionArgs args = (BackendArgsDef.PanelDefinitionArgs)createArgs(panelDefinitionHandler, panelDefinitionArgsClass == null ?
                                    (panelDefinitionArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$PanelDefinitionArgs")) : panelDefinitionArgsClass, user, null); //$NON-NLS-1$
                args.componentDefIdResult = new ComponentDefinitionList();
                PanelDefinitionList pdIds = (PanelDefinitionList)getIdsUsingHandler(user, args, panelDefinitionHandler, ss);
                token.setPanelDefinitionIdList(pdIds);
                token.setComponentDefinitionIdList(args.componentDefIdResult);
            }
        }
    }

    public void refreshComponentPanelDefinitions (User user, ComponentPanelDefinitionCacheToken token, SemanticStack ss) throws PelteRoException
    {
        // Detail counterpart. It reads the cached panel id list, so the ids need refreshing first;
        // component definitions come back in args.componentDefResult.
        synchronized (token.getComponentPanelDefinitionSyncer())
        {
            if (token.getPanelDefinitionList() == null || token.getComponentDefinitionList() == null)
            {
                BackendDetailHandler panelDefinitionHandler = getDetailHandler (PANEL_DEFINITION);
                PanelDefinitionList pdIds = token.getPanelDefinitionIdList();
                BackendArgsDef.PanelDefinitionArgs args = (BackendArgsDef.PanelDefinitionArgs)createArgs(panelDefinitionHandler, panelDefinitionArgsClass == null ? 
                                    (panelDefinitionArgsClass = classForName("com.peltero.backenddatahandler.BackendArgsDef$PanelDefinitionArgs")) : panelDefinitionArgsClass, user, pdIds); //$NON-NLS-1$
                args.componentDefResult = new ComponentDefinitionList();
                PanelDefinitionList pds = (PanelDefinitionList)getDetailsUsingHandler (user, args, pdIds, panelDefinitionHandler, ss);
                token.setPanelDefinitionList(pds);
                token.setComponentDefinitionList(args.componentDefResult);
            }
        }
    }

    /**
     * Turns a missing class into NoClassDefFoundError, which is unchecked, so it can run inside
     * the static initialisers of the HandlerKey constants.
     */
    static Class classForName (String className)
    {
        try
        {
            return Class.forName (className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError (e.getMessage());
        }
    }

    /**
     * A key passed to the handler() routine, consists of the dataclass and the arguments class
     */
    public static class HandlerKey
    {
        /**
         * Display name used in toString and error messages. Keys are compared by reference, not by
         * name, so two keys with the same name stay distinct.
         */
        String name;
        /**
         * The args class that handler() passes to setRequiredArgsClass; toString reads its name.
         */
        Class argsClass;

        HandlerKey (String name, Class argsClass)
        {
            this.name = name;
            this.argsClass = argsClass;
        }

        public String toString()
        {
            return name + " Args:" + argsClass.getName(); //$NON-NLS-1$
        }
    }

    /**
     * Threadable that makes one action-handler call on a pool thread. It takes the user, log and
     * semantic stack from the session given at construction, not from the submitting thread, and
     * calls the enclosing backend's performActionUsingHandler.
     */
    protected class ActionThread implements Threadable
    {
        BackendActionHandler handler;
        BackendToken token;
        Session session;
        BackendArgs args;
        PKList inputList;

        public ActionThread (BackendActionHandler handler, Session session, BackendArgs args, BackendToken token,
                PKList inputList)
        {
            this.handler = handler;
            this.session = session;
            this.args = args;
            this.token = token;
            this.inputList = inputList;
        }

        /**
         * Any exception leaves run to the pool; refreshAccountPatientIds then retrieves failures
         * through its ThreadWaiter.
         */
        public void run () throws PelteRoException
        {
        	User user = session.getUser();
        	Log log = session.getLog();
        	SemanticStack ss = log.getStack();
            performActionUsingHandler (user, args, inputList, handler, ss);
        }
    }

	/**
	 * Pair returned by getHuplIds: the patient ids from the handler and the account ids the
	 * handler left in the args.
	 */
	public static class AccountPatientPair {
		public AccountList accountList;
		public PatientList patientList;
	}

}
