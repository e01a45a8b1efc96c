/*
 * Backend that registers its data handlers once per loaded class and answers the framework's list
 * queries for personnel, patients, orders, results, notes, med orders, lab components, vitals and
 * IO. The clinical-event queries share one pattern. Each builds a ClinicalEventArgs from the
 * user's preferences and loads sync marks and earlier data through SyncMarkHelper. It then reads
 * stored definition and event lists from the database and merges them into the handlers' static
 * definition lists and this instance's token. Finally it fetches new data through a handler, trims
 * it to a day window around the sync-mark update, and saves the lists back. The static definition
 * lists are shared by every instance, while the token built in the constructor belongs to one
 * instance, so the token accessors only see what getResultIdList or getVitalIdList put there
 * earlier on the same object.
 */
package com.peltero.siemens;

import com.peltero.backenddatahandler.BEData;
import com.peltero.backenddatahandler.BackendArgsDef;
import com.peltero.backenddatahandler.BackendCookie;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendToken;
import com.peltero.backenddatahandler.DataOnlyBackend;
import com.peltero.backenddatahandler.DefaultBackend;
import com.peltero.backenddatahandler.file.FileMedOrderDefinitionHandler;
import com.peltero.blackboard.BlackBoard;
import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.codigent.CodigentProblemHandler;
import com.peltero.control.SyncSession;
import com.peltero.datamodel.Account;
import com.peltero.datamodel.AccountPrsnlRelationship;
import com.peltero.datamodel.AllergyDefinitionList;
import com.peltero.datamodel.ComponentDefinition;
import com.peltero.datamodel.ComponentDefinitionList;
import com.peltero.datamodel.ComponentList;
import com.peltero.datamodel.IO;
import com.peltero.datamodel.IODefinition;
import com.peltero.datamodel.IODefinitionList;
import com.peltero.datamodel.IOList;
import com.peltero.datamodel.MedOrder;
import com.peltero.datamodel.MedOrderList;
import com.peltero.datamodel.MedicationList;
import com.peltero.datamodel.NoteDefinition;
import com.peltero.datamodel.NoteDefinitionList;
import com.peltero.datamodel.NoteList;
import com.peltero.datamodel.Order;
import com.peltero.datamodel.OrderList;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.PanelDefinition;
import com.peltero.datamodel.PanelDefinitionList;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.Personnel;
import com.peltero.datamodel.PersonnelList;
import com.peltero.datamodel.ProviderGroupList;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.datamodel.ResultDefinition;
import com.peltero.datamodel.ResultDefinitionList;
import com.peltero.datamodel.ResultList;
import com.peltero.datamodel.SastClinicalEvent;
import com.peltero.datamodel.SetInstanceList;
import com.peltero.datamodel.User;
import com.peltero.datamodel.UserList;
import com.peltero.datamodel.Vital;
import com.peltero.datamodel.VitalDefinition;
import com.peltero.datamodel.VitalDefinitionInfoList;
import com.peltero.datamodel.VitalDefinitionList;
import com.peltero.datamodel.VitalList;
import com.peltero.repository.Transaction;
import com.peltero.utils.Configuration;
import com.peltero.utils.Logic;
import com.peltero.utils.PKTimestamp;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

/**
 * @see com.peltero.backenddatahandler.BEData
 */

public class SiemensBackend extends DataOnlyBackend implements BEData {

    /**
     * Every configuration entry below belongs to this site-specific group; the Default entries
     * pass their fallback value as the third constructor argument, the Required ones pass none.
     */
    public static Configuration.SiteSpecificGroup siemens = new Configuration.SiteSpecificGroup("Siemens");
    /**
     * The host, port, local address, local port, user name and password arrays are index-aligned
     * per their descriptions: position i of each array describes the same connection, so a new
     * connection must be appended at the same position in all of them.
     */
    public static Configuration.RequiredStringArray OpenLinkHosts = new Configuration.RequiredStringArray(siemens,"OpenLinkHosts","OpenLink interface host names comma seperated one-to-one with OpenLinkPorts & OpenLinkLocalPorts");
    public static Configuration.RequiredLongArray OpenLinkPorts = new Configuration.RequiredLongArray(siemens,"OpenLinkPorts","OpenLink interface ports comma seperated one-to-one with OpenLinkHosts & OpenLinkLocalPorts");
    public static Configuration.RequiredStringArray OpenLinkLocalIPAddress = new Configuration.RequiredStringArray(siemens,"OpenLinkLocalIPAddress","Local IP address for this connection one to one with OpenLinkHosts");
    public static Configuration.RequiredLongArray OpenLinkLocalPorts = new Configuration.RequiredLongArray(siemens,"OpenLinkLocalPorts","OpenLink interface ports comma seperated one-to-one with OpenLinkHosts & OpenLinkPorts");
    public static Configuration.RequiredInt OpenLinkTimeout = new Configuration.RequiredInt(siemens,"OpenLinkTimeout","timeout for openlink connection after this time the transaction will be aborted");
    public static Configuration.RequiredInt OpenLinkStackTimeout = new Configuration.RequiredInt(siemens,"OpenLinkStackTimeout","timeout for openlink connection after this time the transaction will be aborted");

    public static Configuration.RequiredStringArray OpenLinkUserName = new Configuration.RequiredStringArray(siemens,"OpenLinkUserName","OpenLink interface username by default names comma seperated one-to-one with OpenLinkPorts & OpenLinkLocalPorts");
    public static Configuration.RequiredStringArray OpenLinkPassword = new Configuration.RequiredStringArray(siemens,"OpenLinkPassword","OpenLink interface password by default comma seperated one-to-one with OpenLinkHosts & OpenLinkLocalPorts");
    public static Configuration.RequiredString LabFlowSheetName = new Configuration.RequiredString(siemens,"LabFlowSheetName","Name of the lab flowsheet used");
    public static Configuration.RequiredInt LabFlowSheetCategoryId = new Configuration.RequiredInt(siemens,"LabFlowSheetCategoryId","Id for Category in the flowsheet");
    public static Configuration.RequiredInt LabFlowSheetPanelId = new Configuration.RequiredInt(siemens,"LabFlowSheetPanelId","Id for Panel in the flowsheet");
    public static Configuration.RequiredString TextResultFlowSheetName = new Configuration.RequiredString(siemens,"TextResultFlowSheetName","Text Flow sheet name");
    public static Configuration.RequiredStringArray TestResultFlowSheetNames = new Configuration.RequiredStringArray(siemens,"TestResultFlowSheetNames","Flow Sheet Names for Test Results");
    public static Configuration.RequiredStringArray NotesFlowSheetNames = new Configuration.RequiredStringArray(siemens,"NotesFlowSheetNames", "Flow Sheet Names for Clinical Notes");
    public static Configuration.RequiredString MedicationFlowSheetName = new Configuration.RequiredString(siemens,"MedicationFlowSheetName", "Flow Sheet Names for Medication List");
    public static Configuration.RequiredInt TextFlowSheetCategoryId = new Configuration.RequiredInt(siemens,"TextFlowSheetCategoryId","Id for Category in the TextResult flowsheet");
    public static Configuration.RequiredString MicroResultName = new Configuration.RequiredString(siemens,"MicroResultName","Name For Micro Result used for post processing of the Micro results");
    /**
     * The default section order is given as seven labels; overriding the entry replaces the whole
     * array, not single positions.
     */
    public static Configuration.DefaultStringArray MicroResultSortOrder = new Configuration.DefaultStringArray(siemens,"MicroResultSortOrder",new String[] {"Battery Name","Specimen Description","Special Request","Direct Gram","Culture","Report Status","Sensitivities"},"Order in which Micro Report should be constructed");
    public static Configuration.DefaultBoolean RadiologyResultsOrder = new Configuration.DefaultBoolean(siemens,"RadiologyResultsOrder",true,"COR sends all the forms of the data. Some time they are formated new to old and some time old to new. If this is set to true then first element from the flowsheet will be taken. If set to false then last element will be taken");

    public static Configuration.RequiredString VitalFlowSheetName = new Configuration.RequiredString(siemens,"VitalFlowSheetName","Flow Sheet Name For Vital Sign.");
    public static Configuration.RequiredString IOFlowSheetName = new Configuration.RequiredString(siemens,"IOFlowSheetName","Flow Sheet Name For IO Sign.");
    public static Configuration.DefaultBoolean VitalFirst = new Configuration.DefaultBoolean(siemens,"VitalFirst",true,"true if the vital sign comes before.");
    
    public static final String rootName = "Hospital";
    /**
     * Per-instance token created in the constructor; it carries the result, note, med-order, vital
     * and IO lists that the sync methods fill and the getNoteIdList, getMedOrderIdList and
     * getIOIdList accessors read back.
     */
    private BackendToken backendToken = null;
    /**
     * Guard for oneTimeInitialize; being static it makes registration happen once per loaded
     * class, not once per backend instance, and it is read and written only inside that
     * synchronized static method.
     */
    private static boolean oneTimeInitialized = false;
    /**
     * These Class fields are filled lazily by the idiom field==null ? field=loadClass(name) :
     * field. The writes are not synchronized, but two threads racing on first use both get the
     * same Class from Class.forName for the same name and loader, so the cached value is the same
     * either way. Several also act as monitors for the blocks that merge stored definitions.
     */
    static Class personnelArgsClass;
    static Class orderListClass;
    static Class resultListClass;
    static Class resultDefinitionListClass;
    static Class noteDefinitionListClass;
    static Class noteListClass;
    static Class medOrderListClass;
    static Class siemensNoteDefinitionSyncMarkHandlerClass;
    static Class siemensResultDefinitionSyncMarkHandlerClass;
    static Class componentListClass;
    static Class panelDefinitionListClass;
    static Class componentDefinitionListClass;
    static Class siemensPanelDefinitionHandlerClass;
    static Class patientArgsClass;
    static Class vitalListClass;
    static Class vitalDefinitionListClass;
    static Class ioDefinitionListClass;
    static Class ioListClass;
    static Class siemensIODefinitionHandlerClass;
    static Class siemensVitalDefinitionHandlerClass;

    /**
     * Registration runs before the token is created, so the handlers are registered before any
     * query on this instance, and an exception there leaves the constructor without building a
     * token.
     */
    public SiemensBackend() throws PelteRoException {
        oneTimeInitialize();
        backendToken = new SiemensTokenImpl();
    }

    /**
     * Returns the user held in the backend cookie and stores it on the session.
     *
     * @return                 the User object taken from the backend cookie
     */
    public User getUserInfo(User user,SemanticStack ss)
            throws PelteRoException {
        // The user argument is ignored; the detail user always comes from the session's backend
        // cookie, and the assertion fails when the cookie holds none.
        User detailUser = getBackendCookie().getUser();
        Logic.assertTrue(detailUser != null,  "no user found??");
        System.out.println("detailuser " + detailUser);
        session.setUser(detailUser);
        return detailUser;
    }


    /**
     * Registers the Siemens handlers once per JVM.
     */
    private synchronized static void oneTimeInitialize()
            throws PelteRoException {
        // The flag is set only after every registration line has returned, so if one of them
        // throws, the flag stays false and the next construction repeats all registrations from
        // the first.
        if( !oneTimeInitialized) {
            // Each registration pairs a handler key with an integer and a handler instance;
            // PATIENT is additionally given caching handlers for the ACCOUNT key.
            DefaultBackend.handler(PATIENT, 3, new SiemensPatientHandler());
            DefaultBackend.cachingHandlers(PATIENT, 1,new HandlerKey[] {ACCOUNT});
            DefaultBackend.handler(STATUS, 1, new SiemensStatusHandler());
            DefaultBackend.handler(REFERENCE_DATA_SET, 1, new SiemensReferenceDataSetHandler());
            DefaultBackend.handler(PERSONNEL, 3, new SiemensPersonnelHandler());
            DefaultBackend.handler(POSITION, 1, new SiemensPositionHandler());
            DefaultBackend.handler(PROBLEM, 5, new CodigentProblemHandler());
            DefaultBackend.handler(RESULT,1, new SiemensSyncMarkHandler());
            DefaultBackend.handler(RESULT_DEFINITION,1, new SiemensResultDefinitionSyncMarkHandler());
            DefaultBackend.handler(NOTE_DEFINITION,1, new SiemensNoteDefinitionSyncMarkHandler());
            DefaultBackend.handler(COMPONENT,3, new SiemensComponentSyncMarkHandler());
            DefaultBackend.handler(ACCOUNT,4, new SiemensAccountHandler());
            DefaultBackend.handler(ALLERGY,1, new SiemensAllergyHandler());
            DefaultBackend.handler(ORDER, 1, new SiemensOrderHandler());
            DefaultBackend.handler(ORDER_CATALOG, 1, new SiemensOrderDefinitionHandler());
            // Medication order definitions are registered with the file-based handler from the
            // backenddatahandler.file package rather than a handler from this package.
            DefaultBackend.handler(MED_ORDER_DEFINITION, 3, new FileMedOrderDefinitionHandler());

            oneTimeInitialized = true;
        }
    }


    public BlackBoard createBlackBoard(SyncSession session) throws PelteRoException{
        return new SiemensBlackboard(session);
    }

    public BackendToken getBackendToken() throws PelteRoException {
        return backendToken;
    }

    public BackendCookie getBackendCookie()
    {
        // The cookie is read from the inherited session at call time, so getUserInfo sees whatever
        // cookie the session holds when it runs.
        return (session.getBackendCookie());
    }

    public PersonnelList getPersonnelList(User currentUser,PersonnelList personnelIdList, SemanticStack ss) throws com.peltero.central.PelteRoException {
        PersonnelList missed = new PersonnelList();
        // Only the first entry decides the path: if it has no full name (null or empty string),
        // the whole list is treated as bare ids to resolve; if it has one, the list is returned as
        // it came in.
        String fullName = personnelIdList.size()>0 ? personnelIdList.getPersonnelByIndex(0).getFullName() : null;
        if(fullName!=null && fullName.length() ==0){
            fullName = null;
        }
        if(personnelIdList.size()>0 && fullName ==null){
            // Ids are matched against the backend's full id list first; each hit is replaced by
            // the backend's Personnel object, and only the misses are sent to getDetails.
            PersonnelList idListFromBackEnd = getPersonnelIdList(currentUser,ss);
            Iterator iter = personnelIdList.iterator();
            PersonnelList returnList = new PersonnelList();
            while(iter.hasNext()){
                Personnel personnel = (Personnel)iter.next();
                Personnel bePer = idListFromBackEnd.getPersonnelById(personnel.getId());
                if(bePer != null){
                    returnList.add(bePer);
                }else{
                    missed.add(personnel);
                }
            }
            // Example: input ids A, B, C with A unnamed; if the backend list knows A and C,
            // returnList holds A, C and missed holds B, which getDetails fetches and appends,
            // giving A, C, B, so hits keep input order and fetched misses come last.
            if(missed.size()>0){
                PersonnelList missesDataList = (PersonnelList)getDetails(currentUser, PERSONNEL, (personnelArgsClass==null ?personnelArgsClass= loadClass("com.peltero.backenddatahandler.BackendArgsDef$PersonnelArgs"):personnelArgsClass), missed, ss);
                returnList.addAll(missesDataList);
            }
            return returnList;
        }
        else{
            // Also reached for an empty input list, which is returned as the same empty object.
            return personnelIdList;
        }
    }

    /**
     * Returns an empty provider group list.
     */
    public ProviderGroupList getProviderGroupList(com.peltero.datamodel.User user,SemanticStack ss)
            throws com.peltero.central.PelteRoException {
        return new ProviderGroupList();
    }

    /**
     * Returns an empty provider group list.
     */
    public ProviderGroupList getProviderGroupListForPKPersonnel(com.peltero.datamodel.User user,PKPersonnel forPers,SemanticStack ss)
            throws com.peltero.central.PelteRoException {
        return new ProviderGroupList();
    }

    public void addUser(User user,UserList newUsers,String role, SemanticStack ss)
            throws com.peltero.central.PelteRoException {
    }

    public void modifyUser(User user,User modifiedUser,String oldUsername, SemanticStack ss)
            throws com.peltero.central.PelteRoException {
    }

    public void setBackendPassword(String username,String curPassword,String newPassword, SemanticStack ss)
            throws PelteRoException {
    }

     public BackendResponse getResponseToRequest(BackendRequest request, SemanticStack ss)
            throws PelteRoException
    {
     return(super.getResponseToRequest(request,ss));
    }


    /**
     * Records the assignment of the patient to the receiver as an account relationship.
     * @param trans the Transaction Object for this operation
     * @throws PelteRoException
     */
    public void assignPatient(Transaction trans,User user, PKPersonnel sender,
                              PKPersonnel receiver, Account account,
                              AccountPrsnlRelationship rel, SemanticStack ss)
            throws com.peltero.central.PelteRoException {
        // receiver is cast to User, so at run time it must be a User instance or a
        // ClassCastException is thrown before anything is recorded; sender is passed as the last
        // argument.
        addAccountRelationship(trans, account, rel,ss,(User)receiver,sender);
    }



    /**
     * Copies the shared component definitions by cloning each element while holding the shared
     * list's monitor; a CloneNotSupportedException from any element abandons the partial copy and
     * surfaces as PelteRoException.
     */
    public ComponentDefinitionList getComponentDefinitionIdList(User user, SemanticStack ss)
            throws PelteRoException {
        ComponentDefinitionList cdl = new ComponentDefinitionList();
        synchronized(SiemensPanelDefinitionHandler.compDefs) {
            try {
                ComponentDefinitionList cdfs = SiemensPanelDefinitionHandler.compDefs;
                for(Iterator iterator = cdfs.iterator(); iterator.hasNext(); ) {
                    ComponentDefinition definition = (ComponentDefinition)iterator.next();
                    ComponentDefinition def = (ComponentDefinition)definition.clone();
                    cdl.add(def);
                }
            } catch(CloneNotSupportedException e) {
                throw new PelteRoException(e);
            }
        }
        return cdl;
    }

    public OrderList getOrderIdList(User currentUser,PatientList patients, SemanticStack ss)
            throws PelteRoException {
        // Order sync steps: read the day window, load sync marks and stored data into args, fetch
        // ids with the order handler using those marks, then prune before and after updating the
        // sync mark.
        SemanticStack sst=ss.start("getOrderIdList");
        SemanticStack ssp = null;
        BackendArgsDef.ClinicalEventArgs args = new BackendArgsDef.ClinicalEventArgs();
        args.setPatientList(patients);
        args.setUser(currentUser);
        // The same OsDaysData preference is read again below into a local that pruneOrders uses.
        args.daysData = currentUser.getMergedPreferenceList().getIntPreference("OsDaysData");
        SyncMarkHelper syncMarkHelper = new SyncMarkHelper(orderListClass==null ? orderListClass=loadClass("com.peltero.datamodel.OrderList"):orderListClass);
        // Sync marks are keyed by the OrderList class name; updateSyncMark below uses the same
        // name, so the marks written there are the ones loaded on the next call.
        syncMarkHelper.loadSyncMarksAndData(getBackendToken(),session,currentUser,args,(orderListClass==null ? orderListClass=loadClass("com.peltero.datamodel.OrderList"):orderListClass).getName(),ss);
        int daysData = currentUser.getMergedPreferenceList().getIntPreference("OsDaysData");
        System.out.println("Args " + args.syncMarkList);
        // This must follow loadSyncMarksAndData, because the handler receives the args that call
        // filled with the sync marks.
        OrderList newOrderlist = (OrderList)super.getIdsUsingHandler(currentUser,args, new SiemensOrderHandler(),ss);
        ssp = sst.start("Before Pruning " + newOrderlist.size() + " Days " + daysData);
        pruneOrders(args,newOrderlist,patients,daysData);
        ssp.end("After " + newOrderlist.size());
        // Pruning again after updateSyncMark means whatever that call leaves in newOrderlist still
        // meets the patient and date rules before it is returned.
        syncMarkHelper.updateSyncMark(session.getUpdateTransaction(),session.getLog(),currentUser,session,args,(orderListClass==null ? orderListClass=loadClass("com.peltero.datamodel.OrderList"):orderListClass).getName(),newOrderlist);
        ssp = sst.start("After Saving " + newOrderlist.size() + " " + "Days " + args.daysData);
        pruneOrders(args,newOrderlist,patients,daysData);
        ssp.end("After " + newOrderlist.size());
        sst.end();
        return newOrderlist;
    }

    /**
     * Same clone-under-lock copy as getComponentIdList but for the shared panel definitions;
     * callers may change the clones without touching the shared list.
     */
    public PanelDefinitionList getPanelDefinitionIdList(User user, SemanticStack ss)
            throws PelteRoException {
        PanelDefinitionList pdl = new PanelDefinitionList();
        synchronized(SiemensPanelDefinitionHandler.panelDefs) {
            try {
                PanelDefinitionList cdfs = SiemensPanelDefinitionHandler.panelDefs;
                for(Iterator iterator = cdfs.iterator(); iterator.hasNext(); ) {
                    PanelDefinition definition = (PanelDefinition)iterator.next();
                    PanelDefinition obj = (PanelDefinition)definition.clone();
                    pdl.add(obj);
                }
            } catch(CloneNotSupportedException e) {
                throw new PelteRoException(e);
            }
        }
        return pdl;
    }

    public MedicationList getMedicationList(User user,PatientList hupl, MedicationList idList,int daysData, SemanticStack ss)
            throws com.peltero.central.PelteRoException {
        return new MedicationList();
    }

    public MedicationList getMedicationIdList(User user, PatientList hupl, SemanticStack ss)
            throws com.peltero.central.PelteRoException {
        return new MedicationList();
    }

    public ResultList getResultIdList(User currentUser, PatientList hupl, SemanticStack ss)
            throws PelteRoException {
        SemanticStack sst=ss.start("getResultIdList");
        // Results use the RkDaysData day window and the RkInstData value as maxInstances; see
        // createResultArgs.
        BackendArgsDef.ClinicalEventArgs args = createResultArgs(hupl,currentUser);
        SyncMarkHelper syncMarkHelper   = new SyncMarkHelper(resultListClass==null ? resultListClass=loadClass("com.peltero.datamodel.ResultList"):resultListClass);
        syncMarkHelper.loadSyncMarksAndData(getBackendToken(),session,currentUser,args,(resultListClass==null ? resultListClass=loadClass("com.peltero.datamodel.ResultList"):resultListClass).getName(),ss);
        // serializedList holds results stored by an earlier sync; when none were stored, an empty
        // list is put back into args so the merge after the fetch always has a list to add.
        ResultList oldList = (ResultList)args.serializedList;
        if(oldList!=null){
            oldList.rehash();
        }else{
            oldList=new ResultList();
            args.serializedList=oldList;
        }
        // Stored result definitions, note definitions, notes and med orders are read before the
        // fetch, so the shared definition lists and the token already contain them when the
        // handler adds new entries.
        ResultDefinitionList rdList = getOldResultDef(sst,currentUser);
        NoteDefinitionList ndList = getOldNoteDef(sst,currentUser);
        NoteList nList =getOldNoteList(sst,currentUser);
        MedOrderList medOrderList = getOldMedOrderList(sst,currentUser);

        // Stored notes and med orders go into this instance's token; a null from the database,
        // meaning nothing was stored, is skipped.
        if(nList!=null){
            ((SiemensTokenImpl)getBackendToken()).getNoteList().addAllIgnoreDuplicateIds(nList);
        }
        if(medOrderList!=null){
            ((SiemensTokenImpl)getBackendToken()).getMedOrderList().addAllIgnoreDuplicateIds(medOrderList);
        }
        // Definitions are merged into the handlers' static lists, shared by every backend
        // instance, each under the class-object lock taken in updateResultDef and updateNoteDef.
        updateResultDef(rdList);
        updateNoteDef(ndList);
        sst.start("Get Results From Invision");
        // The return value is not used; the results are read from the token's result list
        // afterwards.
        super.getIdsUsingHandler(currentUser,args, new SiemensSyncMarkHandler(),sst);
        SiemensTokenImpl siemensToken = (SiemensTokenImpl)getBackendToken();
        // Stored results are added after the fetch, so entries fetched in this run are already in
        // the list and stored entries with an id already present are not added again.
        siemensToken.getResultList().addAllIgnoreDuplicateIds(oldList);
        reHashAll(siemensToken);
        sst.end("After Token Result :" + siemensToken.getResultList().size() + " ResultDef :" + siemensToken.getResultDefinitionList().size() + " Note :" + siemensToken.getNoteList().size() + " NoteDef" + siemensToken.getNoteDefinitionList());
        // Results are trimmed to the day window both before and after updateSyncMark, so the list
        // passed to that call and the list returned both lack entries that are undated or older
        // than the window.
        filterWithDateAndLog(sst, siemensToken, args);
        syncMarkHelper.updateSyncMark(session.getUpdateTransaction(),session.getLog(),currentUser,session,args,(resultListClass==null ? resultListClass=loadClass("com.peltero.datamodel.ResultList"):resultListClass).getName(),siemensToken.getResultList());
        filterWithDateAndLog(sst, siemensToken, args);
        // The shared definition lists themselves are saved, after the stored and fetched
        // definitions have been merged, so the next call reloads both.
        SyncMarkHelper.saveListDb(session.getUpdateTransaction(),currentUser,(resultDefinitionListClass==null ? resultDefinitionListClass=loadClass("com.peltero.datamodel.ResultDefinitionList"):resultDefinitionListClass).getName(),SiemensResultDefinitionSyncMarkHandler.defs);
        SyncMarkHelper.saveListDb(session.getUpdateTransaction(),currentUser,(noteDefinitionListClass==null ? noteDefinitionListClass=loadClass("com.peltero.datamodel.NoteDefinitionList"):noteDefinitionListClass).getName(),SiemensNoteDefinitionSyncMarkHandler.defs);
        nList=siemensToken.getNoteList();
        medOrderList = siemensToken.getMedOrderList();
        SemanticStack ssdk = sst.start("Filtering Notes " + nList + " Days " + args.daysData);
        // Notes and med orders are trimmed to the same RkDaysData window before they are saved;
        // med orders go through filterWithDateForMed because a MedOrderList is handled by that
        // separate method.
        filterWithDate(nList,args.daysData,new NoteList());
        sst.end();
        ssdk = sst.start("Filtering MedOrders " + medOrderList + " Days " + args.daysData);
        filterWithDateForMed(medOrderList, args.daysData, new MedOrderList());
        ssdk.end("" + medOrderList);
        SyncMarkHelper.saveListDb(session.getUpdateTransaction(),currentUser,(noteListClass==null ? noteListClass=loadClass("com.peltero.datamodel.NoteList"):noteListClass).getName(),nList);
        SyncMarkHelper.saveListDb(session.getUpdateTransaction(),currentUser,(medOrderListClass==null ? medOrderListClass=loadClass("com.peltero.datamodel.MedOrderList"):medOrderListClass).getName(),medOrderList);
        sst.end();
        return siemensToken.getResultList();
    }

    /**
     * Runs the result filter inside a semantic-stack entry labelled with the size before filtering
     * and the day window.
     */
    private void filterWithDateAndLog(SemanticStack sst, SiemensTokenImpl siemensToken, BackendArgsDef.ClinicalEventArgs args) throws PelteRoException {
        sst.start("Filtering Results " + siemensToken.getResultList().size() + " Days " + args.daysData);
        filterWithDate(siemensToken.getResultList(), args.daysData,new ResultList());
        sst.end();
    }    

    /**
     * Rehashes the token's result, result definition, note and note definition lists after the
     * merges into them.
     */
    private void reHashAll(SiemensTokenImpl siemensToken) throws PelteRoException {
        siemensToken.getResultList().rehash();
        siemensToken.getResultDefinitionList().rehash();
        siemensToken.getNoteList().rehash();
        siemensToken.getNoteDefinitionList().rehash();
    }

    /**
     * Unlike the other loaders, a stored object of the wrong type is reported as PelteRoException
     * carrying that object's class name instead of escaping as ClassCastException; a null from the
     * database casts without error and is returned as null.
     */
    private NoteList getOldNoteList(SemanticStack sst, User currentUser) throws PelteRoException {
        NoteList nList;Object obj=null;
        try{
        SemanticStack ssp = sst.start("Get NoteList from database");
         obj= SyncMarkHelper.getListFromDb(session.getUpdateTransaction(),currentUser,(noteListClass==null ? noteListClass=loadClass("com.peltero.datamodel.NoteList"):noteListClass).getName(),new NoteList());
        nList = (NoteList)obj;
        if(nList!=null){
            nList.rehash();
        }
        // The trace records -1 when nothing was stored, which keeps it apart from a stored empty
        // list of size 0.
        ssp.end((nList!=null ? (nList.size() +"") : "-1"));
        return nList;
		}catch(ClassCastException e){
			throw new PelteRoException(obj!=null ? obj.getClass().getName() :null,e);
		}
    }

    /**
     * Loads the stored med orders under the MedOrderList class name; null means nothing is stored,
     * and a stored object of another type escapes as ClassCastException.
     */
    private MedOrderList getOldMedOrderList(SemanticStack sst, User currentUser) throws PelteRoException {
        MedOrderList medList;
        SemanticStack ssp = sst.start("Get MARList from database");
        medList = (MedOrderList)SyncMarkHelper.getListFromDb(session.getUpdateTransaction(),currentUser,(medOrderListClass==null ? medOrderListClass=loadClass("com.peltero.datamodel.MedOrderList"):medOrderListClass).getName(),new MedOrderList());
        if(medList!=null){
            medList.rehash();
        }
        ssp.end((medList!=null ? (medList.size() +"") : "-1"));
        return medList;
	}

    private NoteDefinitionList getOldNoteDef(SemanticStack sst, User currentUser) throws PelteRoException {
        NoteDefinitionList ndList;

        SemanticStack ssp = sst.start("Get Notes Definition from database");
        ndList = (NoteDefinitionList)SyncMarkHelper.getListFromDb(session.getUpdateTransaction(),currentUser,(noteDefinitionListClass==null ? noteDefinitionListClass=loadClass("com.peltero.datamodel.NoteDefinitionList"):noteDefinitionListClass).getName(),new NoteDefinitionList());
        if(ndList!=null){
            ndList.rehash();
        }
        ssp.end((ndList!=null ? (ndList.size() +"") : "-1"));
        return ndList;
    }

    /**
     * Stored result definitions are keyed by the ResultDefinitionList class name, the same key
     * getResultIdList uses when it saves the shared definitions back.
     */
    private ResultDefinitionList getOldResultDef(SemanticStack sst, User user) throws PelteRoException {
        ResultDefinitionList rdList;
        SemanticStack ssp = sst.start("Get ResultDefinition from database");
        rdList = (ResultDefinitionList)SyncMarkHelper.getListFromDb(session.getUpdateTransaction(),user,(resultDefinitionListClass==null ? resultDefinitionListClass=loadClass("com.peltero.datamodel.ResultDefinitionList"):resultDefinitionListClass).getName(),new ResultDefinitionList());
        if(rdList!=null){
            rdList.rehash();
        }
        ssp.end((rdList!=null ? (rdList.size() +"") : "-1"));
        return rdList;
    }

    /**
     * Example: with RkDaysData 7 and RkInstData 20 the handler receives daysData 7 and
     * maxInstances 20, and the later filters keep only events dated at or after end of today minus
     * seven days.
     */
    private BackendArgsDef.ClinicalEventArgs createResultArgs(PatientList hupl, User currentUser) throws PelteRoException {
        BackendArgsDef.ClinicalEventArgs args = new BackendArgsDef.ClinicalEventArgs();
        args.setPatientList(hupl);
        args.daysData = currentUser.getMergedPreferenceList().getIntPreference("RkDaysData");
        args.maxInstances = currentUser.getMergedPreferenceList().getIntPreference("RkInstData");
        args.setUser(currentUser);
        return args;
    }

    /**
     * Merges under a lock on the handler's Class object, then rehashes the shared list; a null
     * list leaves the shared definitions untouched.
     */
    private void updateNoteDef(NoteDefinitionList ndList) throws PelteRoException {
        synchronized(siemensNoteDefinitionSyncMarkHandlerClass==null ? siemensNoteDefinitionSyncMarkHandlerClass=loadClass("com.peltero.siemens.SiemensNoteDefinitionSyncMarkHandler"):siemensNoteDefinitionSyncMarkHandlerClass){
            if(ndList!=null){
                SiemensNoteDefinitionSyncMarkHandler.defs.addAllIgnoreDuplicateIds(ndList);
                SiemensNoteDefinitionSyncMarkHandler.defs.rehash();
            }
        }
    }

    /**
     * Same merge as updateNoteDef for result definitions, locked on the result-definition
     * handler's Class object.
     */
    private void updateResultDef(ResultDefinitionList rdList) throws PelteRoException {
        synchronized(siemensResultDefinitionSyncMarkHandlerClass==null ? siemensResultDefinitionSyncMarkHandlerClass=loadClass("com.peltero.siemens.SiemensResultDefinitionSyncMarkHandler"):siemensResultDefinitionSyncMarkHandlerClass){
            if(rdList!=null){
                SiemensResultDefinitionSyncMarkHandler.defs.addAllIgnoreDuplicateIds(rdList);
                SiemensResultDefinitionSyncMarkHandler.defs.rehash();
            }
        }
    }
    /**
     * Returns the token's note list as is; it holds entries only after getResultIdList has run on
     * this same instance.
     */
    public NoteList getNoteIdList(User user,PatientList patientList, SemanticStack ss)
            throws com.peltero.central.PelteRoException {
        return ((SiemensTokenImpl)getBackendToken()).getNoteList();
    }

    public ComponentList getComponentIdList(User currentUser,PatientList hupl, ComponentList importantIds, SemanticStack ss)
            throws PelteRoException {
        SemanticStack sst=ss.start("getComponentIdList");
        BackendArgsDef.ClinicalEventArgs args = createComponentArg(hupl, currentUser, importantIds);
        SyncMarkHelper syncMarkHelper   =  new SyncMarkHelper(componentListClass==null ? componentListClass=loadClass("com.peltero.datamodel.ComponentList"):componentListClass);
        // Component sync marks are keyed by the configured AppLabKeeperEventSet value rather than
        // a class name, and updateSyncMark below uses the same key.
        syncMarkHelper.loadSyncMarksAndData(getBackendToken(),session,currentUser,args,Configuration.AppLabKeeperEventSet.getValue(),ss);
        SemanticStack ssp = sst.start("Get PanelDef from database");
        // Stored panel and component definitions are read and merged into the shared lists before
        // the fetch, so the handler runs with the definitions already known.
        PanelDefinitionList pdList =  (PanelDefinitionList)SyncMarkHelper.getListFromDb(session.getUpdateTransaction(),currentUser,(panelDefinitionListClass==null ? panelDefinitionListClass=loadClass("com.peltero.datamodel.PanelDefinitionList"):panelDefinitionListClass).getName(),new PanelDefinitionList());
        ssp.end((pdList!=null ? (pdList.size() +"") : "-1"));
        ssp = sst.start("Get CompDef from database");
        ComponentDefinitionList cdList = (ComponentDefinitionList) SyncMarkHelper.getListFromDb(session.getUpdateTransaction(),currentUser,(componentDefinitionListClass==null ? componentDefinitionListClass=loadClass("com.peltero.datamodel.ComponentDefinitionList"):componentDefinitionListClass).getName(),new ComponentDefinitionList());
        ssp.end((cdList!=null ? (cdList.size() +"") : "-1"));
        updatePanelDefCompDef(pdList, cdList);
        // Unlike results and vitals, the component ids are taken from the handler's return value
        // rather than from the token.
        ComponentList newComplist = (ComponentList)super.getIdsUsingHandler(currentUser,args, new SiemensComponentSyncMarkHandler(),ss);
        // Components are pruned before and after updateSyncMark, so the list passed to that call
        // and the list returned both obey the patient, date, instance and importantIds rules.
        filterComponentProperly(sst, newComplist, importantIds, args, hupl);
        syncMarkHelper.updateSyncMark(session.getUpdateTransaction(),session.getLog(),currentUser,session,args,Configuration.AppLabKeeperEventSet.getValue(),newComplist);
        filterComponentProperly(sst, newComplist, importantIds, args, hupl);
        // The shared panel and component definition lists are saved after the fetch, so the next
        // call reloads both stored and newly fetched definitions.
        SyncMarkHelper.saveListDb(session.getUpdateTransaction(),currentUser,(panelDefinitionListClass==null ? panelDefinitionListClass=loadClass("com.peltero.datamodel.PanelDefinitionList"):panelDefinitionListClass).getName(),SiemensPanelDefinitionHandler.panelDefs);
        SyncMarkHelper.saveListDb(session.getUpdateTransaction(),currentUser,(componentDefinitionListClass==null ? componentDefinitionListClass=loadClass("com.peltero.datamodel.ComponentDefinitionList"):componentDefinitionListClass).getName(),SiemensPanelDefinitionHandler.compDefs);
        sst.end();
        return newComplist;
    }


    /**
     * Runs pruneComponents inside a semantic-stack entry labelled with the size before pruning,
     * the important ids and the day window.
     */
    private void filterComponentProperly(SemanticStack sst, ComponentList newComplist, ComponentList importantIds, BackendArgsDef.ClinicalEventArgs args, PatientList hupl) throws PelteRoException {
        SemanticStack ssp=sst.start("Before Pruning " + newComplist.size() + " importantIds :" + importantIds + " Days " + args.daysData);
        pruneComponents(args,newComplist,hupl,importantIds);
        ssp.end("After " + newComplist.size());
    }

    /**
     * importantIds goes both into args for the handler and, through filterComponentProperly, into
     * ComponentList.prune; the window comes from LabDaysData and maxInstances from LabMaxInstance.
     */
    private BackendArgsDef.ClinicalEventArgs createComponentArg(PatientList hupl, User currentUser, ComponentList importantIds) throws PelteRoException {
        BackendArgsDef.ClinicalEventArgs args = new BackendArgsDef.ClinicalEventArgs();
        args.setPatientList(hupl);
        args.daysData = currentUser.getMergedPreferenceList().getIntPreference("LabDaysData");
        args.maxInstances = currentUser.getMergedPreferenceList().getIntPreference("LabMaxInstance");
        args.importantIds = importantIds;
        args.setUser(currentUser);
        return args;
    }

    /**
     * Panel definitions are first combined by mergePanelDefinitionList from the shared list and
     * the stored one, and that combined list is added ignoring duplicate ids; component
     * definitions are added directly, and a null stored list skips its step.
     */
    private void updatePanelDefCompDef(PanelDefinitionList pdList, ComponentDefinitionList cdList) throws PelteRoException {
        synchronized(siemensPanelDefinitionHandlerClass==null ? siemensPanelDefinitionHandlerClass=loadClass("com.peltero.siemens.SiemensPanelDefinitionHandler"):siemensPanelDefinitionHandlerClass){
            if(pdList!=null){
                SiemensPanelDefinitionHandler.panelDefs.addAllIgnoreDuplicateIds(SiemensComponentSyncMarkHandler.mergePanelDefinitionList(SiemensPanelDefinitionHandler.panelDefs,pdList));
            }
            if(cdList!=null){
                SiemensPanelDefinitionHandler.compDefs.addAllIgnoreDuplicateIds(cdList);
            }
        }
    }

	/**
	 * Keeps med orders dated at or after end of today minus daysData days and drops undated ones.
	 * Example: daysData 3 puts the cutoff at end of today minus three days; an order dated exactly
	 * at that instant is kept because only dates strictly before the cutoff are dropped. The
	 * source list is then emptied and refilled from newList, so anything already in newList is
	 * added too.
	 */
	public void filterWithDateForMed(MedOrderList sast,int daysData,MedOrderList newList) throws PelteRoException {
        PKTimestamp past = PKTimestamp.generateEndOfToday();
        past.add(Calendar.DAY_OF_MONTH, -1 * daysData);
        for(Iterator iterator = sast.iterator(); iterator.hasNext();) {
            MedOrder event = (MedOrder)iterator.next();
            PKTimestamp date = event.getDate();
            if( date != null && !date.before(past)) {
                newList.add(event);
            }
        }
        sast.removeAll();
        sast.addAll(newList);
    }
    /**
     * Same window rule for any SetInstanceList whose elements are SastClinicalEvent; another
     * element type throws ClassCastException. daysData 0 keeps only events at or after end of
     * today, and the list is rebuilt in place from newList.
     */
    public void filterWithDate(SetInstanceList sast,int daysData,SetInstanceList newList) throws PelteRoException {
        PKTimestamp past = PKTimestamp.generateEndOfToday();
        past.add(Calendar.DAY_OF_MONTH, -1 * daysData);
        for(Iterator iterator = sast.iterator(); iterator.hasNext();) {
            SastClinicalEvent event = (SastClinicalEvent)iterator.next();
            PKTimestamp date = event.getDate();
            if( date != null && !date.before(past)) {
                newList.add(event);
            }
        }
        sast.removeAll();
        sast.addAll(newList);
    }

    /**
     * Iterates over an array copy, so removing from newOrdlist inside the loop leaves the
     * iteration intact. An order is dropped when hupl lacks its patient id, or when its clinical
     * significant time is before the cutoff; that time is read only for orders passing the patient
     * check, so those must have a non-null time.
     */
    public void pruneOrders(BackendArgsDef.ClinicalEventArgs args, OrderList newOrdlist, PatientList hupl, int days) throws PelteRoException {
        PKTimestamp past = PKTimestamp.generateEndOfToday();
        past.add(Calendar.DAY_OF_MONTH, -1 * days);
        ArrayList prune = newOrdlist.toArrayList();
        for (int i=0;i< prune.size();i++){
            boolean chuckIt = false;
            Order order =(Order)prune.get(i);
            if(!chuckIt && !hupl.contains(order.getPatientId())){
                chuckIt = true;
            }else if(order.getClinicalSignificantTime().before(past)){
                chuckIt = true;
            }
            if(chuckIt){
                newOrdlist.remove(order);
            }
        }
    }

    /**
     * Computes the cutoff from args.daysData the same way as the filters, then leaves the work to
     * ComponentList.prune with the patients, the cutoff, maxInstances and importantIds.
     */
    public void pruneComponents(BackendArgsDef.ClinicalEventArgs args, ComponentList newComplist, PatientList hupl, ComponentList importantIds) throws PelteRoException {
        PKTimestamp past = PKTimestamp.generateEndOfToday();
        past.add(Calendar.DAY_OF_MONTH, -1 * args.daysData);
        newComplist.prune(hupl,past,args.maxInstances,importantIds);
    }

    /**
     * The return value of getDetails is not used; the caller gets back the same list object it
     * passed in.
     */
    public PatientList getPatientList(User currentUser,PatientList patientIdList, SemanticStack ss) throws com.peltero.central.PelteRoException {
        getDetails(currentUser, PATIENT, (patientArgsClass==null ? patientArgsClass=loadClass("com.peltero.backenddatahandler.BackendArgsDef$PatientArgs"):patientArgsClass), patientIdList, ss);
        return patientIdList;
    }
    
    /**
     * Returns clones of the shared result definitions, made while holding that list's monitor.
     * Callers can change the copies without touching the shared list. A definition that cannot be
     * cloned surfaces as PelteRoException.
     */
    public ResultDefinitionList getResultDefinitionIdList(User user, SemanticStack ss)
            throws PelteRoException {
        ResultDefinitionList pdl = new ResultDefinitionList();
        synchronized(SiemensResultDefinitionSyncMarkHandler.defs) {
            try {
                ResultDefinitionList cdfs = SiemensResultDefinitionSyncMarkHandler.defs;
                for(Iterator iterator = cdfs.iterator(); iterator.hasNext(); ) {
                    ResultDefinition definition = (ResultDefinition)iterator.next();
                    ResultDefinition obj = (ResultDefinition)definition.clone();
                    pdl.add(obj);
                }
            } catch(CloneNotSupportedException e) {
                throw new PelteRoException(e);
            }
        }
        return pdl;
    }
    /**
     * Same clone-under-lock copy as getResultDefinitionIdList, for the shared note definitions.
     */
    public NoteDefinitionList getNoteDefinitionIdList(User user, SemanticStack ss)
            throws PelteRoException {
        NoteDefinitionList pdl = new NoteDefinitionList();
        synchronized(SiemensNoteDefinitionSyncMarkHandler.defs) {
            try {
                NoteDefinitionList cdfs = SiemensNoteDefinitionSyncMarkHandler.defs;
                for(Iterator iterator = cdfs.iterator(); iterator.hasNext(); ) {
                    NoteDefinition definition = (NoteDefinition)iterator.next();
                    NoteDefinition obj = (NoteDefinition)definition.clone();
                    pdl.add(obj);
                }
            } catch(CloneNotSupportedException e) {
                throw new PelteRoException(e);
            }
        }
        return pdl;
    }
    /**
     * A new allergy-definition handler is created on every call and translates into a fresh list;
     * the session is cast to SyncSession, so it must be one at run time.
     */
    public AllergyDefinitionList getAllergyDefinitionIdList(User currentUser, SemanticStack ss) throws PelteRoException {
        AllergyDefinitionList retList = new AllergyDefinitionList();
        new SiemensAllergyDefinitionHandler().translate((SyncSession)session,retList);
        return retList;
    }

    /**
     * Returns the id list itself as the detailed list; no further lookup is made.
     */
    public OrderList getOrderList(User user,PatientList patientList, OrderList idList, SemanticStack ss)
            throws com.peltero.central.PelteRoException {
        return idList;
    }

    public VitalList getVitalIdList(User currentUser, PatientList hupl,VitalDefinitionInfoList vitalDefInfoList, SemanticStack ss)
            throws PelteRoException {
        SemanticStack sst=ss.start("getVitalIdList");
        // Vitals use VitalDaysData for their day window; the args object is the VitalArgs subtype
        // built by createVitalArgs.
        BackendArgsDef.ClinicalEventArgs args = createVitalArgs(hupl, currentUser);
        SyncMarkHelper syncMarkHelper   = new SyncMarkHelper(vitalListClass==null ? vitalListClass=loadClass("com.peltero.datamodel.VitalList"):vitalListClass);
        syncMarkHelper.loadSyncMarksAndData(getBackendToken(),session,currentUser,args,(vitalListClass==null ? vitalListClass=loadClass("com.peltero.datamodel.VitalList"):vitalListClass).getName(),ss);
        // As with results, stored vitals from an earlier sync arrive in serializedList, and an
        // empty list replaces null so the merge after the fetch has something to add.
        VitalList oldList = (VitalList)args.serializedList;
        if(oldList!=null){
            oldList.rehash();
        }else{
            oldList=new VitalList();
            args.serializedList=oldList;
        }
        VitalDefinitionList vitalDefList = getOldVitalDef(sst,currentUser);
        IODefinitionList iODefList = getOldIODef(sst,currentUser);
        IOList ioList =getOldIOList(sst,currentUser);

        // Stored IO entries go into this instance's token before the fetch; a null from the
        // database is skipped.
        if(ioList!=null){
            ((SiemensTokenImpl)getBackendToken()).getIoList().addAllIgnoreDuplicateIds(ioList);
        }
        // Stored vital and IO definitions are merged into the handlers' static lists under their
        // class-object locks before the handler runs.
        updateVitalDef(vitalDefList);
        updateIODef(iODefList);
        sst.start("Get Vitals/IO From Invision");
        // The return value is not used; vitals are read from the token afterwards.
        super.getIdsUsingHandler(currentUser, args, new SiemensVitalIOHandler(), sst);
        SiemensTokenImpl siemensToken = (SiemensTokenImpl)getBackendToken();
        // Stored vitals are added after the fetch, so entries fetched in this run are already
        // present and stored ones with the same id are not added again.
        siemensToken.getVitalList().addAllIgnoreDuplicateIds(oldList);
        reHashAllVitalIO(siemensToken);
        sst.end("After Token Vital :" + siemensToken.getVitalList().size() + " VitalDef :" + siemensToken.getVitalDefList().size() + " IO :" + siemensToken.getIoList().size() + " IODef" + siemensToken.getIoDefList());
        // Vitals are trimmed before and after updateSyncMark, so the list passed to that call and
        // the list returned both obey the day window.
        filterWithDateAndLogForVital(sst, siemensToken, args);
        syncMarkHelper.updateSyncMark(session.getUpdateTransaction(),session.getLog(),currentUser,session,args,(vitalListClass==null ? vitalListClass=loadClass("com.peltero.datamodel.VitalList"):vitalListClass).getName(),siemensToken.getVitalList());
        filterWithDateAndLogForVital(sst, siemensToken, args);
        // The shared vital and IO definition lists are saved after the merge and fetch, so the
        // next call reloads both stored and fetched definitions.
        SyncMarkHelper.saveListDb(session.getUpdateTransaction(),currentUser,(vitalDefinitionListClass==null ? vitalDefinitionListClass=loadClass("com.peltero.datamodel.VitalDefinitionList"):vitalDefinitionListClass).getName(),SiemensVitalDefinitionHandler.defs);
        SyncMarkHelper.saveListDb(session.getUpdateTransaction(),currentUser,(ioDefinitionListClass==null ? ioDefinitionListClass=loadClass("com.peltero.datamodel.IODefinitionList"):ioDefinitionListClass).getName(),SiemensIODefinitionHandler.defs);
        // The token's IO list is trimmed to the same VitalDaysData window before it is saved.
        ioList=siemensToken.getIoList();
        sst.start("Filtering IO " + ioList  + " Days " + args.daysData);
        filterWithDate(ioList,args.daysData,new IOList());
        sst.end();
        SyncMarkHelper.saveListDb(session.getUpdateTransaction(),currentUser,(ioListClass==null ? ioListClass=loadClass("com.peltero.datamodel.IOList"):ioListClass).getName(),ioList);
        sst.end();
        return siemensToken.getVitalList();
    }
    
    

	/**
	 * Loads stored vital definitions under the VitalDefinitionList class name; null means nothing
	 * stored, and the trace records -1 in that case.
	 */
	private VitalDefinitionList getOldVitalDef(SemanticStack sst,
			User currentUser) throws PelteRoException {
        VitalDefinitionList vdList;
        SemanticStack ssp = sst.start("Get VitalDefinition from database");
        vdList = (VitalDefinitionList)SyncMarkHelper.getListFromDb(session.getUpdateTransaction(),currentUser,(vitalDefinitionListClass==null ? vitalDefinitionListClass=loadClass("com.peltero.datamodel.VitalDefinitionList"):vitalDefinitionListClass).getName(),new VitalDefinitionList());
        if(vdList!=null){
            vdList.rehash();
        }
        ssp.end((vdList!=null ? (vdList.size() +"") : "-1"));
        return vdList;
	}
	
	
	/**
	 * Loads stored IO definitions under the IODefinitionList class name, with the same null and -1
	 * conventions as the other loaders.
	 */
	private IODefinitionList getOldIODef(SemanticStack sst,
			User currentUser) throws PelteRoException {
        IODefinitionList vdList;
        SemanticStack ssp = sst.start("Get IO from database");
        vdList = (IODefinitionList)SyncMarkHelper.getListFromDb(session.getUpdateTransaction(),currentUser,(ioDefinitionListClass==null ? ioDefinitionListClass=loadClass("com.peltero.datamodel.IODefinitionList"):ioDefinitionListClass).getName(),new IODefinitionList());
        if(vdList!=null){
            vdList.rehash();
        }
        ssp.end((vdList!=null ? (vdList.size() +"") : "-1"));
        return vdList;
	}	

    /**
     * Loads stored IO entries under the IOList class name; a null result leaves the token
     * untouched in getVitalIdList.
     */
    private IOList getOldIOList(SemanticStack sst, User currentUser) throws PelteRoException {
        IOList nList;
        SemanticStack ssp = sst.start("Get Old IOList from database");
        nList = (IOList)SyncMarkHelper.getListFromDb(session.getUpdateTransaction(),currentUser,(ioListClass==null ? ioListClass=loadClass("com.peltero.datamodel.IOList"):ioListClass).getName(),new IOList());
        if(nList!=null){
            nList.rehash();
        }
        ssp.end((nList!=null ? (nList.size() +"") : "-1"));
        return nList;
    }
    
    /**
     * Merges stored IO definitions into the shared list under a lock on the handler's Class
     * object, then rehashes; a null list is ignored.
     */
    private void updateIODef(IODefinitionList ioList) throws PelteRoException {
        synchronized(siemensIODefinitionHandlerClass==null ? siemensIODefinitionHandlerClass=loadClass("com.peltero.siemens.SiemensIODefinitionHandler"):siemensIODefinitionHandlerClass){
            if(ioList!=null){
                SiemensIODefinitionHandler.defs.addAllIgnoreDuplicateIds(ioList);
                SiemensIODefinitionHandler.defs.rehash();
            }
        }
    }
    
    /**
     * Same merge for vital definitions, locked on the vital-definition handler's Class object.
     */
    private void updateVitalDef(VitalDefinitionList vitalList) throws PelteRoException {
        synchronized(siemensVitalDefinitionHandlerClass==null ? siemensVitalDefinitionHandlerClass=loadClass("com.peltero.siemens.SiemensVitalDefinitionHandler"):siemensVitalDefinitionHandlerClass){
            if(vitalList!=null){
                SiemensVitalDefinitionHandler.defs.addAllIgnoreDuplicateIds(vitalList);
                SiemensVitalDefinitionHandler.defs.rehash();
            }
        }	
    }	

	/**
	 * Runs the vital filter inside a semantic-stack entry labelled with the size before filtering
	 * and the day window.
	 */
	private void filterWithDateAndLogForVital(SemanticStack sst,
			SiemensTokenImpl siemensToken,
			BackendArgsDef.ClinicalEventArgs args) throws PelteRoException {
        sst.start("Filtering Vitals " + siemensToken.getVitalList().size() + " Days " + args.daysData);
        filterWithDate(siemensToken.getVitalList(), args.daysData,new VitalList());
        sst.end();
	}
	
    
	/**
	 * The VitalList overload is chosen at compile time for VitalList arguments; unlike the
	 * SetInstanceList version it dates each entry by its clinical significant time, with the same
	 * strictly-before cutoff and undated entries dropped.
	 */
	private void filterWithDate(VitalList sast, int daysData,VitalList newList) throws PelteRoException {
        PKTimestamp past = PKTimestamp.generateEndOfToday();
        past.add(Calendar.DAY_OF_MONTH, -1 * daysData);
        for(Iterator iterator = sast.iterator(); iterator.hasNext();) {
            Vital event = (Vital)iterator.next();
            PKTimestamp date = event.getClinicalSignificantTime();
            if( date != null && !date.before(past)) {
                newList.add(event);
            }
        }
        sast.removeAll();
        sast.addAll(newList);		
	}
	
	/**
	 * IOList overload with the same rule, using each IO entry's clinical significant time; the
	 * list is emptied and refilled from newList.
	 */
	private void filterWithDate(IOList sast, int daysData,IOList newList) throws PelteRoException {
        PKTimestamp past = PKTimestamp.generateEndOfToday();
        past.add(Calendar.DAY_OF_MONTH, -1 * daysData);
        for(Iterator iterator = sast.iterator(); iterator.hasNext();) {
            IO event = (IO)iterator.next();
            PKTimestamp date = event.getClinicalSignificantTime();
            if( date != null && !date.before(past)) {
                newList.add(event);
            }
        }
        sast.removeAll();
        sast.addAll(newList);		
	}	

    /**
     * Only the patients, user and VitalDaysData window are set; maxInstances and importantIds are
     * not set here, unlike the result and component args.
     */
    private BackendArgsDef.ClinicalEventArgs createVitalArgs(PatientList hupl, User currentUser) throws PelteRoException {
        BackendArgsDef.VitalArgs args = new BackendArgsDef.VitalArgs();
        args.setPatientList(hupl);
        args.daysData = currentUser.getMergedPreferenceList().getIntPreference("VitalDaysData");
        args.setUser(currentUser);
        return args;
    }
    
    
	/**
	 * Copies the shared vital definitions by cloning each under the list's monitor; a clone
	 * failure surfaces as PelteRoException and no partial list is returned.
	 */
	public VitalDefinitionList getVitalDefinitionIdList(User user,
			SemanticStack ss) throws PelteRoException {
	     VitalDefinitionList pdl = new VitalDefinitionList();
	        synchronized(SiemensVitalDefinitionHandler.defs) {
	            try {
	                VitalDefinitionList cdfs = SiemensVitalDefinitionHandler.defs;
	                for(Iterator iterator = cdfs.iterator(); iterator.hasNext(); ) {
	                    VitalDefinition definition = (VitalDefinition)iterator.next();
	                    VitalDefinition obj = (VitalDefinition)definition.clone();
	                    pdl.add(obj);
	                }
	            } catch(CloneNotSupportedException e) {
	                throw new PelteRoException(e);
	            }
	        }
	        return pdl;
	}

	
	/**
	 * Same clone-under-lock copy for the shared IO definitions.
	 */
	public IODefinitionList getIODefinitionIdList(User user,
			SemanticStack ss) throws PelteRoException {
	     IODefinitionList pdl = new IODefinitionList();
	        synchronized(SiemensIODefinitionHandler.defs) {
	            try {
	                IODefinitionList cdfs = SiemensIODefinitionHandler.defs;
	                for(Iterator iterator = cdfs.iterator(); iterator.hasNext(); ) {
	                    IODefinition definition = (IODefinition)iterator.next();
	                    IODefinition obj = (IODefinition)definition.clone();
	                    pdl.add(obj);
	                }
	            } catch(CloneNotSupportedException e) {
	                throw new PelteRoException(e);
	            }
	        }
	        return pdl;
	}
    
	
    /**
     * Rehashes the token's vital, vital definition, IO and IO definition lists after the merges in
     * getVitalIdList.
     */
    private void reHashAllVitalIO(SiemensTokenImpl siemensToken)throws PelteRoException {
        siemensToken.getVitalList().rehash();
        siemensToken.getVitalDefList().rehash();
        siemensToken.getIoList().rehash();
        siemensToken.getIoDefList().rehash();
    }
	
	
	/**
	 * Returns the token's IO list as is; it holds entries only after getVitalIdList has run on
	 * this same instance.
	 */
	public IOList getIOIdList(User user, PatientList hupl,
			SemanticStack ss) throws PelteRoException {
		return ((SiemensTokenImpl)getBackendToken()).getIoList();
	}
	

	/**
	 * Returns the MedOrder list held by the backend token.
	 */
	public MedOrderList getMedOrderIdList(User user,PatientList patientList,SemanticStack ss) throws PelteRoException {
		// The list is filled during getResultIdList, where stored med orders are merged in and
		// trimmed to the RkDaysData window; before that call it holds whatever the token started
		// with.
		return ((SiemensTokenImpl)getBackendToken()).getMedOrderList();
	}

	/** 
	 * Returns the given MedOrder list unchanged.
	 */
	public MedOrderList getMedOrderList(User currentUser, MedOrderList medOrderIdList) throws PelteRoException {
		return medOrderIdList;
	}


	
	/**
	 * Returns the given MedOrder list unchanged.
	 */
	public MedOrderList getMedOrderList(User currentUser, PatientList hupl, MedOrderList medOrderIdList, SemanticStack ss) throws PelteRoException {
		return medOrderIdList;
	}
    
    
    public ReferenceDataValue getPelteRoRelationshipType(Log log) throws PelteRoException {
        return null;
    }
    
    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, an Error, so the lazy
     * Class-field idiom can be used inside expressions without try blocks; only the message is
     * kept, not the original exception as cause.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
