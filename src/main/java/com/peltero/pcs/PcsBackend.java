/*
 * Adapts the shared Backend and BackendSession interfaces to the PCS data source. Each retrieval
 * call does one of three things: it runs a one-shot command object built with this backend and
 * executed against the caller's SemanticStack, it hands patient and account list work to a
 * PatientListDelegate, or it returns an empty or echoed list for data kinds not fetched here.
 * Retrieval follows a two-step pattern, first an id list and then the full objects for those ids.
 * The Session stored by initialize is state that getLog, getBackendCookie and the location
 * hierarchy read, so initialize must run before them. Static helpers turn backend mnemonics into
 * numeric ids through the global UniqueIdGenerator, keyed by a short type name derived from each
 * object's class.
 */
package com.peltero.pcs;

import com.peltero.backenddatahandler.Backend;
import com.peltero.backenddatahandler.BackendCookie;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.backenddatahandler.BackendToken;
import com.peltero.backenddatahandler.BaseBackend;
import com.peltero.backenddatahandler.ReferenceDataSetManager;
import com.peltero.blackboard.BlackBoard;
import com.peltero.central.Cache;
import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.control.SyncSession;
import com.peltero.datamodel.Account;
import com.peltero.datamodel.AccountList;
import com.peltero.datamodel.AccountPrsnlRelationship;
import com.peltero.datamodel.AllergyDefinitionList;
import com.peltero.datamodel.AllergyList;
import com.peltero.datamodel.Comment;
import com.peltero.datamodel.Component;
import com.peltero.datamodel.ComponentDefinition;
import com.peltero.datamodel.ComponentDefinitionList;
import com.peltero.datamodel.ComponentList;
import com.peltero.datamodel.DynamicProperty;
import com.peltero.datamodel.IODefinitionList;
import com.peltero.datamodel.IOList;
import com.peltero.datamodel.Location;
import com.peltero.datamodel.LocationHierarchyList;
import com.peltero.datamodel.LocationList;
import com.peltero.datamodel.MedOrder;
import com.peltero.datamodel.MedOrderDefinitionList;
import com.peltero.datamodel.MedOrderList;
import com.peltero.datamodel.MedicationList;
import com.peltero.datamodel.Note;
import com.peltero.datamodel.NoteDefinitionList;
import com.peltero.datamodel.NoteList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.Panel;
import com.peltero.datamodel.PanelDefinition;
import com.peltero.datamodel.PanelDefinitionList;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.Personnel;
import com.peltero.datamodel.PersonnelList;
import com.peltero.datamodel.Position;
import com.peltero.datamodel.PositionList;
import com.peltero.datamodel.ReferenceDataSet;
import com.peltero.datamodel.ReferenceDataSetList;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.datamodel.ReferenceDataValueList;
import com.peltero.datamodel.Result;
import com.peltero.datamodel.ResultDefinitionList;
import com.peltero.datamodel.ResultList;
import com.peltero.datamodel.Status;
import com.peltero.datamodel.User;
import com.peltero.datamodel.Vital;
import com.peltero.datamodel.VitalDefinitionInfoList;
import com.peltero.datamodel.VitalDefinitionList;
import com.peltero.datamodel.VitalList;
import com.peltero.repository.Transaction;
import com.peltero.utils.Configuration;
import com.peltero.utils.UniqueIdGenerator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Serves as its own BackendSession, so the command objects built below receive this one instance
 * both as backend and as session context.
 */
public class PcsBackend
extends BaseBackend
implements BackendSession
{
    /**
     * Null until initialize is called; getSession, getLog, getBackendCookie and
     * getLocationHierarchyList all read it.
     */
    private Session session;
    /**
     * Assigned only in the constructor; each list call that reaches the delegate checks it for
     * null and falls back to an empty result.
     */
    private PatientListDelegate plDelegate;


    public PcsBackend()
    {
        plDelegate = new PatientListDelegate();
    }


    /**
     * Stores the session for all later calls and returns a fixed string rather than a handler
     * table.
     */
    public String initialize(Session session) throws PelteRoException
    {
        this.session = session;
        return "NO Handler table";
    }


    public Session getSession()
    {
        return session;
    }


    /**
     * Casts the session's cookie to PcsCookie, so a session carrying another cookie type fails
     * here with ClassCastException.
     */
    public BackendCookie getBackendCookie()
    {
        return (PcsCookie)session.getBackendCookie();
    }


    public Backend getBackend()
    {
        return this;
    }

    public Log getLog()
    {
        return session.getLog();
    }


    /**
     * Returns a new PcsBEToken on each call; the token type has no fields, so it carries no data.
     */
    public BackendToken getBackendToken() throws PelteRoException
    {
        return new PcsBEToken();
    }


    /**
     * Request/response dispatch is not supported by this backend; every call throws.
     */
    public BackendResponse getResponseToRequest(BackendRequest request, SemanticStack ss) throws PelteRoException
    {
        throw new PelteRoException("Invalid call for the PCS backend.");
    }


    /**
     * The SyncSession parameter shadows the session field, and it is the parameter that is handed
     * to the blackboard.
     */
    public BlackBoard createBlackBoard(SyncSession session) throws PelteRoException
    {
        return new PcsBlackboard(session);
    }


    /**
     * Runs a GetAuthenticationStatus command for the given user against the caller's semantic
     * stack and returns its status.
     */
    public Status getAuthenticationStatus(User user, SemanticStack ss) throws PelteRoException
    {
        return new GetAuthenticationStatus(this, user).exec(ss);
    }


    public User getUserInfo(User currentUser, SemanticStack ss) throws PelteRoException
    {
        // The full user info is kept in the backend cookie.
        return getBackendCookie().getUser();
    }


    /**
     * Runs a command for the requested reference data sets; getLocationHierarchyList calls this
     * with a one-element list holding the Location set.
     */
    public ReferenceDataSetList getReferenceDataSetIdList(
        User currentUser,
        SemanticStack ss,
        ReferenceDataSetList idList
    )
    throws PelteRoException
    {
        return new GetReferenceDataSetIdList(this, idList).exec(ss);
    }


    public ReferenceDataSetList getReferenceDataSetList(
        User currentUser,
        ReferenceDataSetList idList,
        SemanticStack ss)
    throws PelteRoException
    {
        return new GetReferenceDataSetList(this, idList).exec(ss);
    }


    /**
     * Position and personnel data each follow the id-then-full pattern through their own commands;
     * currentUser is not passed on to any of them.
     */
    public PositionList getPositionIdList(
        User currentUser,
        SemanticStack ss)
    throws PelteRoException
    {
        return new GetPositionIdList(this).exec(ss);
    }


    public PositionList getPositionList(
        User currentUser,
        PositionList idList,
        SemanticStack ss)
    throws PelteRoException
    {
        return new GetPositionList(this, idList).exec(ss);
    }


    public PersonnelList getPersonnelIdList(
        User currentUser,
        SemanticStack ss)
    throws PelteRoException
    {
        return new GetPersonnelIdList(this).exec(ss);
    }


    public PersonnelList getPersonnelList(
        User currentUser,
        PersonnelList idList,
        SemanticStack ss)
    throws PelteRoException
    {
        return new GetPersonnelList(this, idList).exec(ss);
    }


    /**
     * Asks the delegate for the patients on the list, passing importantVisitIds and
     * manuallyRemovedIds through unchanged; ret.size() means the delegate must not return null
     * here.
     */
    public PatientList getHupl(
        User user,
        AccountList importantVisitIds,
        AccountList manuallyRemovedIds,
        SemanticStack ss)
    throws PelteRoException
    {
        if (plDelegate == null) {
            return new PatientList();
        }
        PatientList ret = plDelegate.getHuplIds(this, user, importantVisitIds, manuallyRemovedIds, ss);
        System.out.println("JULES: getHupl: " + ret.size());
        return ret;
    }

    /**
     * Same flow as getHupl, but the delegate returns accounts; a null result from the delegate
     * would throw on size().
     */
    public AccountList getHuplAccounts(
        User user,
        AccountList importantVisitIds,
        AccountList manuallyRemovedIds,
        SemanticStack ss)
    throws PelteRoException
    {
        if (plDelegate == null) {
            return new AccountList();
        }
        AccountList ret = plDelegate.getHuplAccountIds(
                this, user, importantVisitIds, manuallyRemovedIds, ss);
        System.out.println("JULES: getHuplAccounts: " + ret.size());
        return ret;
    }

    /**
     * Patient ids come from the delegate, while the full patients in getPatientList come from a
     * separate command.
     */
    public PatientList getPatientIdList(
        User currentUser,
        SemanticStack ss)
    throws PelteRoException
    {
        if (plDelegate == null) {
            return new PatientList();
        }
        return plDelegate.getPatientIds(this, currentUser, ss);
    }


    public PatientList getPatientList(
        User currentUser,
        PatientList patientIdList,
        SemanticStack ss)
    throws PelteRoException
    {
        return new GetPatientList(this, patientIdList).exec(ss);
    }


    public AccountList getAccountIdList(
        User user,
        SemanticStack ss)
    throws PelteRoException
    {
        if (plDelegate == null) {
            return new AccountList();
        }
        return plDelegate.getAccountIds(this, user, ss);
    }


    /**
     * Returns nothing, so any result reaches the caller only through the lists it passed in or the
     * delegate's own state.
     */
    public void moreHuplAccountsPatients(
        User user,
        AccountList accountList,
        PatientList patientList,
        SemanticStack ss)
    throws PelteRoException
    {
        if (plDelegate == null) {
            return;
        }
        plDelegate.moreHuplAccountsPatients(this, user, accountList, patientList, ss);
    }


    /**
     * Full accounts come from a command, not from the delegate that produced the account ids.
     */
    public AccountList getAccountList(
        User currentUser,
        AccountList accountIdList,
        SemanticStack ss)
    throws PelteRoException
    {
        return new GetAccountList(this, accountIdList).exec(ss);
    }

    /**
     * Only receiver and account reach the command; trans, rel and sender are not used, and the
     * last flag is false.
     */
    public void addAccountRelationship(
        Transaction trans,
        Account account,
        AccountPrsnlRelationship rel,
        SemanticStack ss,
        User receiver,
        Personnel sender)
    throws PelteRoException
    {
        new AddAccountRelationship(this, receiver, account, false).exec(ss);
    }

    /**
     * Runs the same AddAccountRelationship command as addAccountRelationship, differing only in
     * the last argument being true; trans and rel are not used.
     */
    public void removeAccountRelationship(
        Transaction trans,
        User user,
        Account account,
        AccountPrsnlRelationship rel,
        SemanticStack ss)
    throws PelteRoException
    {
        new AddAccountRelationship(this, user, account, true).exec(ss);
    }

    public void setBackendPassword(
        String username,
        String currentPwd,
        String newPwd,
        SemanticStack ss)
    throws PelteRoException
    {
        throw new PelteRoException("Set Password is an invalid operation for the PcsBackend");
    }


    /**
     * Of the arguments only receiver and account are used, so user, sender, trans and rel do not
     * affect the outcome.
     */
    public void assignPatient(
        Transaction trans,
        User user,
        PKPersonnel sender,
        PKPersonnel receiver,
        Account account,
        AccountPrsnlRelationship rel,
        SemanticStack ss)
    throws PelteRoException
    {
        // The relationship is added for the receiver, the personnel the account is assigned to.
        new AddAccountRelationship(this, receiver, account, false).exec(ss);
    }


    /**
     * Result definitions are scoped by the current user in both the id and the full-list command.
     */
    public ResultDefinitionList getResultDefinitionIdList(
        User currentUser,
        SemanticStack ss)
    throws PelteRoException
    {
        return new GetResultDefinitionIdList(this, currentUser).exec(ss);
    }


    public ResultDefinitionList getResultDefinitionList(
        User currentUser,
        ResultDefinitionList resultDefinitionList,
        SemanticStack ss)
    throws PelteRoException
    {
        return new GetResultDefinitionList(this, currentUser, resultDefinitionList).exec(ss);
    }


    public ResultList getResultIdList(
        User user,
        PatientList patList,
        SemanticStack ss)
    throws PelteRoException
    {
        return new GetResultIdList(this, user, patList).exec(ss);
    }


    public ResultList getResultList(
        User user,
        ResultList resultList,
        SemanticStack ss)
    throws PelteRoException
    {
        return new GetResultList(this, resultList).exec(ss);
    }


    /**
     * Only the id list is fetched by a command; getPanelDefinitionList below returns the ids
     * unchanged as the full list.
     */
    public PanelDefinitionList getPanelDefinitionIdList(
        User currentUser,
        SemanticStack ss)
    throws PelteRoException
    {
        return new GetPanelDefinitionIdList(this).exec(ss);
    }


    /**
     * Echoes the given list back, so the objects produced by getPanelDefinitionIdList stand as the
     * complete definitions.
     */
    public PanelDefinitionList getPanelDefinitionList(
        User currentUser,
        PanelDefinitionList panelDefinitionList,
        SemanticStack ss)
    throws PelteRoException
    {
        return panelDefinitionList;
    }


    public ComponentDefinitionList getComponentDefinitionIdList(
        User currentUser,
        SemanticStack ss)
    throws PelteRoException
    {
        return new GetComponentDefinitionIdList(this).exec(ss);
    }


    /**
     * Echoes the given list back, as for panel definitions, with no further fetch.
     */
    public ComponentDefinitionList getComponentDefinitionList(
        User currentUser,
        ComponentDefinitionList componentDefinitionList,
        SemanticStack ss)
    throws PelteRoException
    {
        return componentDefinitionList;
    }


    /**
     * componentTrackingList is not passed on; only currentUser and patList shape the query.
     */
    public ComponentList getComponentIdList(
        User currentUser,
        PatientList patList,
        ComponentList componentTrackingList,
        SemanticStack ss)
    throws PelteRoException
    {
        return new GetComponentIdList(this, currentUser, patList).exec(ss);
    }


    /**
     * Returns componentIdList itself, so the objects made by getComponentIdList serve as the full
     * components; a null list throws on size().
     */
    public ComponentList getComponentList(
        User currentUser,
        PatientList patList,
        ComponentList componentIdList,
        ComponentList componentTrackingList,
        SemanticStack ss)
    throws PelteRoException
    {
        System.out.println("JULES: got component list of length: " + componentIdList.size());
        return componentIdList;
    }


    public NoteDefinitionList getNoteDefinitionIdList(User currentUser, SemanticStack ss)
        throws PelteRoException
    {
        return new GetNoteDefinitionIdList(this).exec(ss);
    }


    public NoteDefinitionList getNoteDefinitionList(
        User user,
        NoteDefinitionList noteDefinitionList,
        SemanticStack ss)
    throws PelteRoException
    {
        return new GetNoteDefinitionList(this, noteDefinitionList).exec(ss);
    }


    /**
     * Note ids are scoped by user and patients; getNoteList then needs only the id list.
     */
    public NoteList getNoteIdList(
        User currentUser,
        PatientList patList,
        SemanticStack ss)
    throws PelteRoException
    {
        return new GetNoteIdList(this, currentUser, patList).exec(ss);
    }


    public NoteList getNoteList(
        User currentUser,
        NoteList noteIdList,
        SemanticStack ss)
    throws PelteRoException
    {
        return new GetNoteList(this, noteIdList).exec(ss);
    }


    public MedOrderDefinitionList getMedOrderDefinitionIdList(
        User currentUser,
        SemanticStack ss)
    throws PelteRoException
    {
        return new GetMedOrderDefinitionIdList(this).exec(ss);
    }


    public MedOrderDefinitionList getMedOrderDefinitionList(
        User currentUser,
        MedOrderDefinitionList idList,
        SemanticStack ss)
    throws PelteRoException
    {
        // The command receives neither the user nor idList, so its result does not depend on which
        // ids were asked for.
        return new GetMedOrderDefinitionList(this).exec(ss);
    }


    public MedOrderList getMedOrderIdList(
        User currentUser,
        PatientList patientIdList,
        SemanticStack ss)
    throws PelteRoException
    {
        return new GetMedOrderIdList(this, currentUser, patientIdList).exec(ss);
    }


    /**
     * Only medOrderIdList is passed on; patientIdList and currentUser are not used.
     */
    public MedOrderList getMedOrderList(
        User currentUser,
        PatientList patientIdList,
        MedOrderList medOrderIdList,
        SemanticStack ss)
    throws PelteRoException
    {
        return new GetMedOrderList(this, medOrderIdList).exec(ss);
    }


    /**
     * Medications are not fetched by this backend: this call and getMedicationList both return new
     * empty lists.
     */
    public MedicationList getMedicationIdList(
        User user,
        PatientList patIds,
        SemanticStack ss)
    throws PelteRoException
    {
        return new MedicationList();
    }


    public MedicationList getMedicationList(
        User user,
        PatientList pats,
        MedicationList medIds,
        int daysData,
        SemanticStack ss)
    throws PelteRoException
    {
        // Always empty, whatever daysData is.
        return new MedicationList();
    }


    public AllergyDefinitionList getAllergyDefinitionIdList(
        User currentUser,
        SemanticStack ss)
    throws PelteRoException
    {
        return new GetAllergyDefinitionIdList(this, currentUser).exec(ss);
    }


    /**
     * Returns idList unchanged, as the panel and component definition calls do.
     */
    public AllergyDefinitionList getAllergyDefinitionList(
        User currentUser,
        AllergyDefinitionList idList,
        SemanticStack ss)
    throws PelteRoException
    {
        return idList;
    }


    /**
     * Always empty, so a caller following the id-then-list order passes an empty list to
     * getAllergyList, which returns it as is.
     */
    public AllergyList getAllergyIdList(
        User currentUser,
        PatientList patList,
        SemanticStack ss)
    throws PelteRoException
    {
        return new AllergyList();
    }


    public AllergyList getAllergyList(
        User currentUser,
        AllergyList Al,
        SemanticStack ss)
    throws PelteRoException
    {
        return Al;
    }


    public VitalDefinitionList getVitalDefinitionIdList(
        User currentUser,
        SemanticStack ss)
    throws PelteRoException
    {
        return new GetVitalDefinitionIdList(this).exec(ss);
    }


    public VitalDefinitionList getVitalDefinitionList(
        User currentUser,
        VitalDefinitionList vitalDefinitionIDlList,
        SemanticStack ss)
    throws PelteRoException
    {
        return new GetVitalDefinitionList(this, vitalDefinitionIDlList).exec(ss);
    }


    /**
     * pastDefinitions is not used in this call or in getVitalList; only the patients and the id
     * list matter.
     */
    public VitalList getVitalIdList(
        User currentUser,
        PatientList patList,
        VitalDefinitionInfoList pastDefinitions,
        SemanticStack ss)
    throws PelteRoException
    {
        return new GetVitalIdList(this, currentUser, patList).exec(ss);
    }


    public VitalList getVitalList(
        User currentUser,
        PatientList patList,
        VitalList vitalIdList,
        VitalDefinitionInfoList pastDefinitions,
        SemanticStack ss)
    throws PelteRoException
    {
        return new GetVitalList(this, vitalIdList).exec(ss);
    }


    /**
     * All four IO calls return new empty lists whatever their arguments.
     */
    public IODefinitionList getIODefinitionIdList(
        User currentUser,
        SemanticStack ss)
    throws PelteRoException
    {
        return new IODefinitionList();
    }


    public IODefinitionList getIODefinitionList(
        User currentUser,
        IODefinitionList idList,
        SemanticStack ss)
    throws PelteRoException
    {
        return new IODefinitionList();
    }


    public IOList getIOIdList(
        User currentUser,
        PatientList patList,
        SemanticStack ss)
    throws PelteRoException
    {
        return new IOList();
    }


    public IOList getIOList(
        User currentUser,
        PatientList patList,
        IOList idList,
        SemanticStack ss)
    throws PelteRoException
    {
        return new IOList();
    }


    /**
     * Runs SubmitViewedRecords with the records and the backend mnemonic; exec's return value is
     * not kept.
     */
    public void submitViewedRecords(PKList records, String backendMnemonic, SemanticStack ss)
        throws PelteRoException
    {
        new SubmitViewedRecords(this, records, backendMnemonic).exec(ss);
    }


    /**
     * Runs QueryViewedRecords with the same arguments as the submit call; exec's return value is
     * not kept.
     */
    public void queryViewedRecords(PKList records, String backendMnemonic, SemanticStack ss)
        throws PelteRoException
    {
        new QueryViewedRecords(this, records, backendMnemonic).exec(ss);
    }


    /**
     * Builds the location tree from the Location reference data set. It looks up the set's id,
     * fetches the set through the per-user Cache and turns its values into Locations. It then
     * assigns each location a type by depth, drops locations whose type is not configured, and
     * moves the parent links into the hierarchy field.
     */
    public LocationHierarchyList getLocationHierarchyList(final User user, SemanticStack ss)
        throws PelteRoException
    {
        Log log = session.getLog();
        // The numeric id of the Location reference data set, used both to request the set and to
        // pick it out of the fetched results.
        long LOCATIONCODESET = ReferenceDataSetManager.getInstance().lookupId("Location");
        ReferenceDataSetList locationcodeset = new ReferenceDataSetList();
        locationcodeset.add(new ReferenceDataSet(LOCATIONCODESET));
        ReferenceDataSetList idList = getReferenceDataSetIdList(session.getUser(), ss, locationcodeset);
        ArrayList filter = new ArrayList();
        filter.add(new Long(LOCATIONCODESET));
        // Filters the id list against a filter holding only the Location set id before the cached
        // retrieval.
        idList = idList.getFilteredReferenceDataSetList(filter, false);
        Cache cache = Cache.getInstance(log, user);
        // ss is copied to a final local so the anonymous callback can capture it; user is declared
        // final in the signature for the same reason.
        final SemanticStack ssp = ss;
        // The cache calls back into getReferenceDataSetList with the ids it is handed, so full
        // sets are fetched through this backend whenever the cache asks for them.
        ReferenceDataSetList beList = (ReferenceDataSetList)cache.withCachingRetrieve(
            idList,
            new Cache.RetrieveData()
            {
                public PKList getData(PKList idList) throws PelteRoException
                {
                    return getReferenceDataSetList(user, (ReferenceDataSetList)idList, ssp);
                }
            });
        ReferenceDataSet dataSet = beList.getReferenceDataSetById(LOCATIONCODESET);
        ReferenceDataValueList valueList = dataSet.getReferenceDataValueList();

        // Types must be assigned before pruning, because removeLocations compares each location's
        // type to the configured list and would throw on a null type.
        LocationList locations = new LocationList(valueList);
        addLocationTypes(locations);
        LocationList prunedList = removeLocations(locations);

        // Afterwards every kept location has sync parent id 0, and its former parent is held only
        // as the hierarchy parent id.
        Iterator iter = prunedList.iterator();
        while (iter.hasNext()) {
            Location loc = (Location)iter.next();
            // Only logs: a parentless location not of type Facility is still kept, and ends with
            // hierarchy parent 0 like a real root.
            if (loc.getSyncParentId() == 0 &&
                !loc.getAbbrevName().equalsIgnoreCase("Facility")) {

                log.debugln(
                    Log.BACKEND,
                    2,
                    "Location: " + loc.getId() + " " + loc.getName() + " does not have a parent and is of type " + loc.getAbbrevName() + "; adding to root");
            }

            loc.setHierarchyParentId(loc.getSyncParentId());
            loc.setSyncParentId(0);
        }

        LocationHierarchyList hierList = new LocationHierarchyList();
        hierList.addAll(prunedList);
        return hierList;
    }


    /**
     * Sets each untyped location's type from its depth, indexing the configured
     * AppMpiLocationTypes array. Depth comes from mnemonicLevels, which holds only locations
     * already visited, so a parent must come earlier in the list than its children. Example with
     * configured types {Facility, Building, Unit}: a root gets level 0 and Facility, its child
     * level 1 and Building, a grandchild level 2 and Unit, and a fourth level gets ===Ignore===.
     */
    private void addLocationTypes(LocationList locations)
    {
        String[] locationTypes = Configuration.AppMpiLocationTypes.getValue();
        Map mnemonicLevels = new HashMap();

        Iterator i = locations.iterator();
        while (i.hasNext()) {
            Location location = (Location)i.next();

            if (location.getType() == null) {                         // only do it if the type isn't set already.
                int level;
                if (location.getSyncParentId() == 0) {                // top of the tree is "0" == null.
                    level = 0;
                } else {
                    // A parent absent from the map gives level 0, the same as a root. That happens
                    // when the parent comes later in the list, arrived already typed, or is not in
                    // the list at all.
                    Integer levelObj = (Integer)mnemonicLevels.get(new Long(location.getSyncParentId()));
                    level = (levelObj == null ? 0 : 1 + levelObj.intValue());    // arbitrary level if no parent found in the list.
                }

                // Depths past the end of the configured array get this marker type, which
                // removeLocations then drops unless the configured types also contain it.
                String val = "===Ignore===";
                if (level < locationTypes.length) {
                    val = locationTypes[level];
                }

                location.setType(val);
                // Records this location's level so that children later in the iteration can derive
                // theirs; locations that arrived already typed are never recorded.
                mnemonicLevels.put(new Long(location.getIdNoException()), new Integer(level));
            }
        }
    }


    /**
     * Keeps, in their original order, the locations whose type matches one of the configured types
     * with case ignored. Types that arrived preset in the data are checked the same way.
     */
    private LocationList removeLocations(LocationList locationList) throws PelteRoException
    {
        String[] locationTypes = Configuration.AppMpiLocationTypes.getValue();
        LocationList pruned = new LocationList();

        Iterator iter = locationList.iterator();
        while (iter.hasNext()) {
            Location loc = (Location)iter.next();
            boolean keep = false;
            for (int i = 0; i < locationTypes.length; i++) {
                if (loc.getType().equalsIgnoreCase(locationTypes[i])) {
                    keep = true;
                    break;
                }
            }

            if (keep) {
                pruned.add(loc);
            }
        }

        return pruned;
    }


    // Utilities for remapping backend mnemonics to ids


    private static boolean isMnemonicRemapNecessary(PKSyncObject o)
    {
        // Lists the types whose ids are derived from a mnemonic; mapMnemonicsToIds leaves any
        // other object unchanged.
        if (o instanceof Account ||
            o instanceof PanelDefinition ||
            o instanceof ComponentDefinition ||
            o instanceof Component ||
            o instanceof Panel ||
            o instanceof Comment ||
            o instanceof Position ||
            o instanceof Personnel ||
            o instanceof Patient ||
            o instanceof ReferenceDataValue ||
            o instanceof Result ||
            o instanceof Note ||
            o instanceof MedOrder ||
            o instanceof Vital) {

            return true;
        }

        return false;
    }


    /**
     * Maps a mnemonic to an id without an object at hand, using the same type key as
     * mapMnemonicsToIds, so a class and its instances pass the same key to mapToId.
     */
    public static long mapMnemonicForType(Log log, Class c, String mnemonic) throws PelteRoException
    {
        return UniqueIdGenerator.getGlobalInstance().mapToId(
            log,
            getRemapTypeForClass(c),
            mnemonic);
    }


    /**
     * Replaces the object's id with the one mapped from its mnemonic. Objects outside the remap
     * set keep their id, and a remap type whose mnemonic is null throws.
     */
    public static void mapMnemonicsToIds(Log log, PKSyncObject pk) throws PelteRoException
    {
        if (isMnemonicRemapNecessary(pk)) {
            String mnemonic = mnemonicToRemap(pk);
            if (mnemonic == null) {
                throw new PelteRoException("No mnemonic found to remap in: " + pk);
            }
            long id = UniqueIdGenerator.getGlobalInstance().mapToId(
                log,
                getRemapTypeForObject(pk),
                mnemonic);
            pk.setId(id);
        }
    }


    /**
     * Same computation as mapMnemonicForType.
     */
    public static long mapMnemonicForClass(Log log, Class klass, String mnemonic) throws PelteRoException
    {
            return UniqueIdGenerator.getGlobalInstance().mapToId(
                log,
                getRemapTypeForClass(klass),
                mnemonic);
    }


    /**
     * Picks the field that serves as each type's mnemonic, for example the patient number for a
     * Patient and the visit number for an Account; any unlisted type throws. Branch order matters
     * if one listed class extends another, since the first matching instanceof wins.
     */
    private static String mnemonicToRemap(PKSyncObject o) throws PelteRoException
    {
        if (o instanceof ReferenceDataValue) {
            return ((ReferenceDataValue)o).getMnemonic();
        } else if (o instanceof DynamicProperty) {
            return ((DynamicProperty)o).getMeaning();
        } else if (o instanceof Position) {
            return ((Position)o).getName();
        } else if (o instanceof Patient) {
            return ((Patient)o).getPatientNumber();
        } else if (o instanceof PanelDefinition) {
            return ((PanelDefinition)o).getDefinitionCode();
        } else if (o instanceof ComponentDefinition) {
            return ((ComponentDefinition)o).getDefinitionCode();
        } else if (o instanceof Panel) {
            return ((Panel)o).getMnemonic();
        } else if (o instanceof Component) {
            return ((Component)o).getEventNumber();
        } else if (o instanceof Comment) {
            return ((Comment)o).getSyncKey();
        } else if (o instanceof Account) {
            return ((Account)o).getVisitNumber();
        } else if (o instanceof Personnel || o instanceof User) {
            return ((Personnel)o).getMnemonic();
        } else if (o instanceof Result) {
            return ((Result)o).getMnemonic();
        } else if (o instanceof Note) {
            return ((Note)o).getMnemonic();
        } else if (o instanceof MedOrder) {
            return ((MedOrder)o).getBackendMnemonic();
        } else if (o instanceof Vital) {
            return ((Vital)o).getMnemonic();
        } else {
            throw new PelteRoException("Not sure how to remap: " + o.getClass());
        }
    }


    /**
     * Collapses two class families to one key each: any DynamicProperty subclass keys as
     * ReferenceDataValue and any Personnel subclass as PKPersonnel, so a Personnel subclass yields
     * .PKPersonnel.
     */
    static String getRemapTypeForClass(Class klass)
    {
        if (DynamicProperty.class.isAssignableFrom(klass)) {
            klass = ReferenceDataValue.class;
        } else if (Personnel.class.isAssignableFrom(klass)) {
            klass = PKPersonnel.class;
        }
        String ret = klass.getName();
        // Keeps the leading dot, so "com.peltero.datamodel.Patient" yields ".Patient". This
        // string is the type key given to mapToId, so changing its form changes every id mapped
        // through it. A class with no package has no dot, and substring(-1) then throws
        // StringIndexOutOfBoundsException.
        return ret.substring(ret.lastIndexOf('.')); // Neglects pkg name.
    }


    /**
     * Uses the runtime class, so a subclass instance gets its own key unless one of the two
     * collapsed families covers it.
     */
    static String getRemapTypeForObject(PKSyncObject o)
    {
        return getRemapTypeForClass(o.getClass());
    }


    /**
     * Empty implementation of BackendToken; it has no fields, so instances differ only by
     * identity.
     */
    static class PcsBEToken
    implements BackendToken
    {
        PcsBEToken()
        {
        }
    }
}
