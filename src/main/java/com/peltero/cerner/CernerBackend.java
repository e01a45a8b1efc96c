/*
 * Wires a Cerner-backed keyed-data backend into the shared DefaultBackend handler registry and
 * serves patient-list queries for notes, results, components and medications. The first
 * construction registers a handler for each data kind in a single synchronized pass, and a flag
 * makes later constructions skip that pass. Site settings under the Cerner group are declared as
 * static fields, and a static block maps older setting names onto them. Each of the four list
 * queries splits the patient list into chunks of a configured size, runs the inherited query on
 * each chunk, optionally under a per-instance lock, and merges the results into one list.
 */
package com.peltero.cerner;

import com.peltero.backenddatahandler.BEData;
import com.peltero.backenddatahandler.BackendCookie;
import com.peltero.backenddatahandler.BackendToken;
import com.peltero.backenddatahandler.DefaultBackend;
import com.peltero.backenddatahandler.KeyedDataBackend;
import com.peltero.backenddatahandler.file.FileMedOrderDefinitionHandler;
import com.peltero.backenddatahandler.xml.XmlSetPasswordHandler;
import com.peltero.blackboard.BlackBoard;
import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.control.SyncSession;
import com.peltero.datamodel.Account;
import com.peltero.datamodel.AccountPrsnlRelationship;
import com.peltero.datamodel.ComponentList;
import com.peltero.datamodel.MedicationList;
import com.peltero.datamodel.NoteList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.datamodel.ResultList;
import com.peltero.datamodel.User;
import com.peltero.repository.Transaction;
import com.peltero.utils.Configuration;

import java.util.Iterator;

public class CernerBackend extends KeyedDataBackend implements BEData {
    /**
     * Lock for query-mark serialization. It is an instance field, so it only serializes calls made
     * on the same CernerBackend object. Calls on separate backend instances still run side by
     * side.
     */
    private Object serializeQueryMarks = new Object();
    public static Configuration.SiteSpecificGroup Cerner = new Configuration.SiteSpecificGroup("Cerner");
    /**
     * Nested under the Cerner group, so this group's settings sit one level below Cerner's and
     * share its site-specific scope.
     */
    public static Configuration.SiteSpecificGroup CernerMPI = new Configuration.SiteSpecificGroup(Cerner, "MPI");
    /**
     * Defaults to false, so encounter calls while building the patient list happen only when a
     * site turns them on.
     */
    public static Configuration.DefaultBoolean CernerMPIEncounterQueries = new Configuration.DefaultBoolean(CernerMPI, "EncounterQueries", false, "Making encounter call when retrieving HUPL");
    public static Configuration.SiteSpecificGroup CernerQueryMarks = new Configuration.SiteSpecificGroup(Cerner, "QueryMarks");
    /** determines if query mark calls should be serialized. */
    public static Configuration.DefaultBoolean CernerQueryMarksSerialize 
        = new Configuration.DefaultBoolean(CernerQueryMarks, "Serialize", false, "Serialize query mark call");
    /** size of patient list for query mark call */
    public static Configuration.DefaultInt CernerQueryMarkPatientListSize
        = new Configuration.DefaultInt(CernerQueryMarks, "PatientListSize", 0, "Patient list size for query mark call");
    /** Should query mark calls pass along the clinically significant indicator?  Requires updated 10707 OCD in Rev8 */
    public static Configuration.DefaultBoolean CernerQueryMarksUseClinicallySignificantIndicator
        = new Configuration.DefaultBoolean(CernerQueryMarks, "UseClinicallySignificantIndicator", false, 
                                           "Use the ClinicallySignificantindicator in query mark call (requires updated 10707 OCD in Rev8)");
    /** Should query mark calls pass along the binary note indicator? */
    public static Configuration.DefaultBoolean CernerQueryMarksUseBinaryNoteIndicator
        = new Configuration.DefaultBoolean(CernerQueryMarks, "UseBinaryNoteIndicator", true, 
                                           "Use the BinaryNoteIndicator in the query mark call in order to correctly process textual data stored in RTF format.");
    static {
        // Map deprecated setting names to their current settings
        Configuration.addDeprecatedConfig("Cerner.MPI.EncounterQueries", CernerMPIEncounterQueries);
        // Both older names feed the same Serialize setting, so a site configured under either name
        // keeps its behavior.
        Configuration.addDeprecatedConfig(new String[] {"Cerner.Serialize", "Cerner.QueryMarks.Serialize" }, CernerQueryMarksSerialize);
        Configuration.addDeprecatedConfig(new String[] {"Cerner.PatientListSize", "Cerner.QueryMarks.PatientListSize" }, CernerQueryMarkPatientListSize);
    }

    /**
     * Read and written only inside the synchronized oneTimeInitialize. It is set only after every
     * registration succeeds, so an exception part way through leaves it false and the next
     * construction runs the whole setup again.
     */
    private static boolean oneTimeInitialized = false;

    /**
     * Runs on every construction but does its work once per class loader. It is static
     * synchronized, so two backends built at the same moment cannot both register handlers.
     */
    private static synchronized void oneTimeInitialize() throws PelteRoException
    {
        if (!oneTimeInitialized) 
        {
            // Required servlet settings are checked before anything is registered, so a missing
            // setting throws while the handler registry is still untouched.
            Configuration.BackendServlet.checkRequiredSettings();
            DefaultBackend.handler(DefaultBackend.ACCOUNT, 6L, new CernerAccountHandler());
            // Charge calls are disabled so the user can be notified
            // that the functionality is not supported. 
            DefaultBackend.disableHandler(DefaultBackend.CHARGE, 1L, "Charge");
            // Charge transactions get an empty handler typed to ChargeList. The Class object is
            // looked up once and kept in the static chargeListClass.
            DefaultBackend.emptyHandler(DefaultBackend.CHARGE_TRANSACTION, 3L, "Charge",
                                        chargeListClass == null ? (chargeListClass = classForName("com.peltero.datamodel.ChargeList")) : chargeListClass);

            DefaultBackend.handler(DefaultBackend.ALLERGY, 3L, new CernerAllergyHandler());

            DefaultBackend.handler(DefaultBackend.ALLERGY_DEFINITION, 3L, new CernerAllergyDefinitionHandler());
            DefaultBackend.handler(DefaultBackend.MED_ORDER, 3L, new CernerMedOrderHandler());
            DefaultBackend.handler(DefaultBackend.MED_ORDER_STATUS, 3L, new CernerMedOrderHandler());
            // Medication order definitions come from the file-based handler, while medication
            // orders and their status both use the Cerner handler.
            DefaultBackend.handler(DefaultBackend.MED_ORDER_DEFINITION, 3L, new FileMedOrderDefinitionHandler());
            DefaultBackend.handler(DefaultBackend.NOTE, 3L, new CernerNoteHandler());
            DefaultBackend.handler(DefaultBackend.NOTE_DEFINITION, 3L, new CernerNoteDefinitionHandler());
            DefaultBackend.handler(DefaultBackend.ORDER, 3L, new CernerOrderHandler());
            DefaultBackend.handler(DefaultBackend.ORDER_CATALOG, 3L, new CernerOrderDefinitionHandler());
            DefaultBackend.handler(DefaultBackend.PROBLEM, 7L, new CernerProblemHandler());
            DefaultBackend.handler(DefaultBackend.PERSONNEL, 3L, new CernerPersonnelHandler());
            DefaultBackend.handler(DefaultBackend.REFERENCE_DATA_SET, 3L, new CernerReferenceDataSetHandler());

            // Panel definitions get a caching setup that also covers component definitions, in
            // addition to the Cerner handler registered for the same key further down.
            DefaultBackend.cachingHandlers(DefaultBackend.PANEL_DEFINITION, 3L,
                                           new DefaultBackend.HandlerKey[] { DefaultBackend.COMPONENT_DEFINITION });

            DefaultBackend.handler(DefaultBackend.PATIENT, 7L, new CernerPatientHandler());           
            // Patients also get a caching setup that includes accounts, on top of the Cerner
            // patient handler registered just above.
            DefaultBackend.cachingHandlers(DefaultBackend.PATIENT, 1L, new DefaultBackend.HandlerKey[] { DefaultBackend.ACCOUNT });
            DefaultBackend.handler(DefaultBackend.POSITION, 3L, new CernerPositionHandler());
            DefaultBackend.handler(DefaultBackend.NOMENCLATURE, 1L, new CernerNomenclatureHandler());
            DefaultBackend.handler(DefaultBackend.NOMENCLATURE_CATEGORY, 3L, new CernerNomenclatureCategoryHandler());
            DefaultBackend.handler(DefaultBackend.NOMENCLATURE_PERSONAL_CATEGORY, 3L, new CernerNomenclaturePersonalCategoryHandler());
            
            DefaultBackend.handler(DefaultBackend.NOMENCLATURE_MANIPULATOR, 1L, new CernerNomenclatureManipulatorHandler());
            DefaultBackend.handler(DefaultBackend.PANEL_DEFINITION, 3L, new CernerPanelDefinitionHandler());
            DefaultBackend.handler(DefaultBackend.RESULT, 3L, new CernerResultHandler());
            DefaultBackend.handler(DefaultBackend.RESULT_DEFINITION, 3L, new CernerResultDefinitionHandler());

            DefaultBackend.handler(DefaultBackend.STATUS, 1L, new CernerStatusHandler());

            // Password changes go through the generic XML handler rather than a Cerner-specific
            // one.
            DefaultBackend.handler(DefaultBackend.SETPASSWORD, 1L, new XmlSetPasswordHandler());

            DefaultBackend.handler(DefaultBackend.SUBMISSION_STATUS, 1L, new CernerSubmissionStatusHandler());

            DefaultBackend.handler(DefaultBackend.USER, 3L, new CernerUserHandler());
            DefaultBackend.handler(DefaultBackend.VITAL_DEFINITION, 3L, new CernerVitalDefinitionHandler());
            DefaultBackend.handler(DefaultBackend.IO_DEFINITION, 3L, new CernerIODefinitionHandler());
            DefaultBackend.handler(DefaultBackend.COMPONENT, 3L, new CernerComponentHandler());
            DefaultBackend.handler(DefaultBackend.VITAL, 3L, new CernerVitalHandler());
            DefaultBackend.handler(DefaultBackend.IO, 3L, new CernerIOHandler());
            DefaultBackend.handler(DefaultBackend.MEDICATION, 3L, new CernerMedicationHandler());
            
            DefaultBackend.handler(DefaultBackend.LOCATION, 2L, new CernerLocationHandler()); 
            DefaultBackend.handler(DefaultBackend.LOCATIONGROUP, 2L, new CernerLocationGroupHandler());
            DefaultBackend.handler(DefaultBackend.PROVIDER_GROUP, 2L, new CernerProviderGroupHandler());
            // Closes handler registration. The Cerner group's own required settings are checked
            // only after the registry is complete.
            DefaultBackend.endHandlerSetup();
            Cerner.checkRequiredSettings();
            oneTimeInitialized = true;
        }
    }

    /* Accessed through {@link #getBackendToken()}. */
    private BackendToken backendToken = null;

    /**
     * Builds a backend with a fresh CernerTokenImpl as its token.
     */
    public CernerBackend() throws PelteRoException {
        this(new CernerTokenImpl());
    }
    /**
     * The token is stored before the one-time setup runs, so it is in place even if that setup
     * throws.
     */
    public CernerBackend(CernerToken backendToken) throws PelteRoException {
        this.backendToken = backendToken;
        oneTimeInitialize();
    }

    /**
     * Filled lazily through classForName on first use, then reused by later calls.
     */
    static Class chargeListClass;
    static Class cernerBackendClass;

    public BlackBoard createBlackBoard(SyncSession session) throws PelteRoException
    {
        // Each sync session gets its own CernerBlackBoard.
        return new CernerBlackBoard(session);
    }

    /** 
     *  All data is separated into chunks of size chunkSize before calling getXXXList.  
     *  If chunkSize is <= 0, or inList is not larger than chunkSize, the entire inList
     *  is passed to getXXXList.
     */
    private interface PatientChunker {
        public PKList call(PatientList inList) throws PelteRoException;
    }
    /**
     * Example: with chunkSize 2 and five patients, the chunker is called three times, with
     * [p1,p2], [p3,p4] and [p5]. An empty list, or any list when chunkSize is 0 or less, makes a
     * single call. When the loop runs, chunkSize is positive and the list is non-empty, so out is
     * always set before it is returned.
     */
    private PKList withChunk(int chunkSize, PatientList inList, PatientChunker chunker) throws PelteRoException { 
        if (chunkSize <= 0 || inList.size() <= chunkSize) 
            return chunker.call(inList);

        PKList out = null;
        for (Iterator iter = inList.iterator(); iter.hasNext(); ) { 
            PatientList patients = new PatientList();
            // Stops a chunk at chunkSize patients or at the end of the list, whichever comes
            // first, so only the last chunk can be smaller.
            while (iter.hasNext() && patients.size() < chunkSize) 
                patients.add((PKSyncObject)iter.next());
            PKList res = chunker.call(patients);
            // The first chunk's result becomes the accumulator. Later chunks are appended to that
            // list object, so the list the first call returned is modified in place.
            if (out == null) 
                out = res;
            else
                out.addAll(res);
        }
        return out;
    }

    /** 
     *  Query mark serialization (Cerner.QueryMarks.Serialize) and chunking
     *  (Cerner.QueryMarks.PatientListSize) apply only to this class itself, not to subclasses.
     *  A chunk size <= 0 means no chunking.
     */

    private boolean cernerQueryMarksSerialize() {
        // Compares the exact runtime class, so any subclass always gets false here, whatever the
        // setting says.
        return getClass() != (cernerBackendClass == null ? (cernerBackendClass = classForName("com.peltero.cerner.CernerBackend")) : cernerBackendClass) ? false : CernerQueryMarksSerialize.getValue();
    }
    private int cernerQueryMarksChunkSize() {
        // A subclass always gets 0, which withChunk treats as no chunking.
        return getClass() != (cernerBackendClass == null ? (cernerBackendClass = classForName("com.peltero.cerner.CernerBackend")) : cernerBackendClass) ? 0 : CernerQueryMarkPatientListSize.getValue();
    }
    public NoteList getNoteIdList(final User user, 
                                  PatientList patientList, 
                                  final SemanticStack ss) throws PelteRoException 
    {
        // Only the patient list is split; user and ss go unchanged to every chunk. The cast relies
        // on the first chunk's result being a NoteList.
        return (NoteList)withChunk(cernerQueryMarksChunkSize(), patientList, new PatientChunker() {
                public PKList call(PatientList inList) throws PelteRoException { 
                    return getNoteIdListSerial(user, inList, ss); 
                }
            });
    }
    private NoteList getNoteIdListSerial(final User user, final PatientList patientList, final SemanticStack ss) 
        throws PelteRoException 
    {
        // Holding the lock around the inherited call stops concurrent threads on this instance
        // from overlapping query-mark calls. Chunks within one request already run one after
        // another.
        if (cernerQueryMarksSerialize()) {
            synchronized (serializeQueryMarks) {
                return super.getNoteIdList(user, patientList, ss);
            }
        } else {
            return super.getNoteIdList(user, patientList, ss);
        }
    }

    public ResultList getResultIdList(final User user, 
                                      PatientList patientList, 
                                      final SemanticStack ss) throws PelteRoException
    {
        // Same chunking as for notes; the merged list's type comes from the first chunk's result.
        return (ResultList)withChunk(cernerQueryMarksChunkSize(), patientList, new PatientChunker() {
                public PKList call(PatientList inList) throws PelteRoException { 
                    return getResultIdListSerial(user, inList, ss); 
                }
            });
    }
    private ResultList getResultIdListSerial(final User user, final PatientList patientList, final SemanticStack ss) 
        throws PelteRoException 
    {
        // Same locking rule as for notes, using the same lock object, so note, result, component
        // and medication queries all serialize against each other.
        if (cernerQueryMarksSerialize()) {
            synchronized (serializeQueryMarks) {
                return super.getResultIdList(user, patientList, ss);
            }
        } else {
            return super.getResultIdList(user, patientList, ss);
        }
    }

    public ComponentList getComponentList(final User user,
                                          PatientList hupl,
                                          final ComponentList idList,
                                          final ComponentList importantIds,
                                          final SemanticStack ss) throws PelteRoException 
    {
        // idList and importantIds are passed whole to every chunk; only hupl is split.
        return (ComponentList)withChunk(cernerQueryMarksChunkSize(), hupl, new PatientChunker() {
                public PKList call(PatientList inList) throws PelteRoException { 
                    return getComponentListSerial(user, inList, idList, importantIds, ss);
                }
            });
    }
    private ComponentList getComponentListSerial(final User user,
                                                 final PatientList hupl, 
                                                 final ComponentList idList, 
                                                 final ComponentList importantIds, 
                                                 final SemanticStack ss) throws PelteRoException 
    {
        if (cernerQueryMarksSerialize()) {
            synchronized (serializeQueryMarks) {
                return super.getComponentList(user, hupl, idList, importantIds, ss);
            }
        } else {
            return super.getComponentList(user, hupl, idList, importantIds, ss);
        }
    }

    public MedicationList getMedicationList(final User user, 
                                            PatientList hupl, 
                                            final MedicationList idList,
                                            final int daysData, 
                                            final SemanticStack ss) throws PelteRoException 
    {
        // daysData and idList are the same for every chunk, so each chunk covers the same time
        // window.
        return (MedicationList)withChunk(cernerQueryMarksChunkSize(), hupl, new PatientChunker() {
                public PKList call(PatientList inList) throws PelteRoException { 
                    return getMedicationListSerial(user, inList, idList, daysData, ss);
                }
            });
    }
    private MedicationList getMedicationListSerial(final User user, 
                                                   final PatientList hupl, 
                                                   final MedicationList idList,
                                                   final int daysData, 
                                                   final SemanticStack ss)
        throws PelteRoException 
    {
        // Uses the shared query-mark lock when serialization is on, like the other three list
        // queries.
        if (cernerQueryMarksSerialize()) {
            synchronized (serializeQueryMarks) {
                return super.getMedicationList(user, hupl, idList, daysData, ss);
            }
        } else {
            return super.getMedicationList(user, hupl, idList, daysData, ss);
        }
    }

    public void assignPatient(Transaction trans,
                              User user, 
                              PKPersonnel sender, 
                              PKPersonnel receiver, 
                              Account account, 
                              AccountPrsnlRelationship rel, 
                              SemanticStack ss) 
        throws PelteRoException 
    { 
        // The sender and receiver are not used. The relationship is added within the given
        // transaction, with the requesting user passed in both user positions.
        addAccountRelationship(trans, account, rel, ss, user, user);
    }

    /** Returns the session's backend cookie. */
    public BackendCookie getBackendCookie()  {
        // Reads the cookie from the inherited session field, so it reflects whatever cookie that
        // session currently holds.
        return session.getBackendCookie();
    }

    /**
     * Final, so subclasses cannot swap the token. Returns the token passed at construction, which
     * the default constructor supplies as a new CernerTokenImpl.
     */
    public final BackendToken getBackendToken() throws PelteRoException { 
        return backendToken; 
    }

    /** No relationship type is provided. */
    public ReferenceDataValue getPelteRoRelationshipType(Log log) throws PelteRoException
    {
        // Returning null tells callers this backend has no relationship type to offer.
        return null;
    }

    /**
     * Wraps the checked ClassNotFoundException in NoClassDefFoundError, an Error. This lets the
     * lazy Class lookups run inside expressions without a throws clause or try block.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
