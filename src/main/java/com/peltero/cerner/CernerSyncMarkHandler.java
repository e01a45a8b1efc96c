/*
 * Builds and reads Cerner query-mark requests, which ask for each patient's clinical events newer
 * than that patient's stored sync mark, and keeps an archive of events already fetched. On the
 * request side, createSyncMarkRequest loads and prunes two things once per "<class>_<eventSet>"
 * key: the archived event list, into args.serializedListMap, and the stored sync marks, into
 * args.oldSyncMarkListMap. It then writes one QueryMark per patient. translateSyncMark parses each
 * reply into new sync marks in args.syncMarkListMap and into events, which it merges with the
 * archive. finalTranslate runs after the chunks; it saves every archive list and merges new marks
 * into the old ones before persisting. The two chunk iterators split patients so each backend call
 * carries one chunk.
 */
package com.peltero.cerner;

import com.peltero.backenddatahandler.AbstractBackend;
import com.peltero.backenddatahandler.AbstractBackendHandler;
import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendArgsDef;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.backenddatahandler.XmlMessage;
import com.peltero.backenddatahandler.xml.XmlHandler;
import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.ClinicalEvent;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.SyncMark;
import com.peltero.datamodel.SyncMarkList;
import com.peltero.datamodel.User;
import com.peltero.persistencemodel.PSerializedListClient;
import com.peltero.persistencemodel.PSyncMarkClient;
import com.peltero.repository.Transaction;
import com.peltero.utils.Logic;
import com.peltero.utils.PKTimestamp;
import com.peltero.xmltranslator.DOMHelper;
import com.peltero.xmltranslator.QueryDefinition;

import java.io.InvalidClassException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * This creates an abstract QueryMark handler, which should be used by all 
 * cerner handlers that put out 'Query Mark' style requests.  Query marks
 * allow of retrieval of new data as well as old data.
 */
abstract class CernerSyncMarkHandler extends CernerHandler implements AbstractBackendHandler.DetailIteratorCreator  {

    /**
     * Minus five minutes in milliseconds (-300000), passed as the adjustment to toCernerString for
     * every timestamp written into a QueryMark.
     */
    static final private long SYNCMARK_ADJUST = -5 * 60 * 1000;

    private QueryDefinition dataQueryDefinition;
    private QueryDefinition smQueryDefinition;
    /**
     * Read once in the constructor; when set, every request this handler builds gets a
     * ClinicallySignificantIndicator element.
     */
    private boolean useClinicallySignificantIndicator;
    /**
     * Read once in the constructor; when set, every request gets a BinaryNoteIndicator element.
     */
    private boolean useBinaryNoteIndicator;

    public CernerSyncMarkHandler(String unadornedName, int chunkingSize, Class listClass,
                                 QueryDefinition dataQueryDefinition) throws PelteRoException {
        super(unadornedName, chunkingSize, listClass);
        this.dataQueryDefinition = dataQueryDefinition;
        // Parses the sync-mark part of every reply; translateSyncMark sets its log before each
        // use.
        smQueryDefinition = new QueryDefinition("SyncMark.xml");
        useClinicallySignificantIndicator = CernerBackend.CernerQueryMarksUseClinicallySignificantIndicator.getValue();
        useBinaryNoteIndicator = CernerBackend.CernerQueryMarksUseBinaryNoteIndicator.getValue();
    }

    
    /**
     * iterObj is a PatientList chunk from the detail iterator, or null to query the whole patient
     * list. Returns null when there is nothing to fetch. args must be a ClinicalEventArgs, or the
     * casts below throw ClassCastException.
     */
    protected final BackendRequest createSyncMarkRequest(BackendSession bsess, BackendArgs args, String eventSetName, Object iterObj) 
        throws PelteRoException {

        // If no patient list was given, use the Hupl from the token.
        PatientList patientList = args.getPatientList();
        if (patientList == null) {
            CernerToken token = (CernerToken)bsess.getBackendToken();
            patientList = token.getHupl();
            // Stored back into args so that getSyncMarkRequest, which reads args.getPatientList(),
            // and later calls on the same args use this Hupl.
            args.setPatientList(patientList);
        }
        XmlHandler.nullCheck(patientList, "patientList");

        Transaction trans = bsess.getSession().getUpdateTransaction();

        PatientList chunk = null != iterObj ?
            (PatientList)iterObj : (PatientList)null;
        // Parallel id calls (cloned ResultArgs) share the maps of args, so they take turns on them.
        synchronized (((BackendArgsDef.ClinicalEventArgs)args).serializedListMap) {
            // The lock makes the check-then-load of each map entry happen once per key, even when
            // chunks of the same args build requests in parallel.
            return getSyncMarkRequest(bsess, trans, bsess.getLog(), (BackendArgsDef.ClinicalEventArgs)args, eventSetName, chunk);
        }
    }

    /** 
     * Loads the archived clinical event list and the stored sync marks for this
     * event set (once per name), drops outdated entries and builds the request.
     */            
    private BackendRequest getSyncMarkRequest(BackendSession bsess, Transaction trans, Log log, BackendArgsDef.ClinicalEventArgs args, String eventSetName, PatientList chunk) 
        throws PelteRoException {

        PatientList hupl = args.getPatientList();
        User user = args.getUser();

        // Returns before any semantic stack is started, so nothing has to be ended here.
        if (hupl.size() == 0) {
            log.entry("Cerner", "Empty HUPL, no Clinical Events to retrieve.");
            return null;
        }

        SemanticStack ss = log.getStack();
        SemanticStack ssTop = ss.start("getClinicalEventListSyncMark");

        int daysdata = args.daysData;

        SemanticStack ssPointer = ss.start("Retrieve from Archive");

        // One key, the allowed class name plus "_" plus the event set name, ties together the
        // archive list, the old and new sync mark lists and the persisted records for this event
        // set.
        String name = new StringBuffer().append(createPKList().getAllowedClass().getName()).append("_").append(eventSetName).toString();

        // A zero-day window means no query at all; both open stacks are ended before returning
        // null.
        if (daysdata ==0) {
            log.entry("Cerner", "Days data = 0, no Clinical Events to retrieve.");
            ssPointer.end();
            ssTop.end();
            return null;
        }

        boolean classChange = false;
        // The map entry doubles as a "loaded already" flag: it is inserted empty before the
        // archive is read, so loading and pruning run only on the first call for this key within
        // these args.
        PKList currentList = (PKList)args.serializedListMap.get(name);
        if (null == currentList) {
            currentList = createPKList();
            args.serializedListMap.put(name, currentList);
            PKList partialDataList = null;
            PSerializedListClient psl = new PSerializedListClient();
            try {
                partialDataList = (PKList)psl.getList(trans, user,  name);
                // classChange records that no usable archive exists; it later forces every stored
                // sync mark for this key to be deleted, so patients are queried over the full
                // window instead of only for changes the archive never held.
                if (partialDataList == null || partialDataList.size() == 0) {
                    partialDataList = createPKList();
                    classChange = true;
                }
            }  catch (InvalidClassException e) {
                // The archived list can't be read; start with an empty one.
                partialDataList = createPKList();
                classChange = true;
            }
            ssPointer.end();

            ssPointer = ss.start("Remove non-HUPL and out of date entries");
            // Remove all events from old HUPL or older than our sync_time window
            long endOfToday = PKTimestamp.generateEndOfToday().getTime();
            if (partialDataList != null) {
                Iterator i = partialDataList.iterator();
                while(i.hasNext()) {
                    ClinicalEvent clinevent = (ClinicalEvent)i.next();
                    long daysOld = 0;
                    // Events with no clinically significant time keep daysOld 0 and are removed
                    // only if their patient has left the Hupl.
                    if ( clinevent.hasClinicalSignificantTime()) {
                        // milliseconds in a day
                        daysOld = (endOfToday - clinevent.getClinicalSignificantTime().getTime()) / 86400000L;
                    }
                    if ( daysOld > daysdata || !hupl.contains(clinevent.getPatientId()))
                        i.remove();
                }
            }
            ssPointer.end();
            currentList.addAll(partialDataList);
        }

        SyncMarkList oldSyncMarks = (SyncMarkList)args.oldSyncMarkListMap.get(name);
        // Same load-once pattern as the archive: the first call for this key reads the stored
        // marks and later calls reuse them.
        if (null == oldSyncMarks ) {
            oldSyncMarks = new SyncMarkList();
            args.oldSyncMarkListMap.put(name,oldSyncMarks);
            // Mark outdated sync marks as deleted, persist that and keep the rest.
            ssPointer = ss.start("Update SyncMarks ");
            PSyncMarkClient psm = new PSyncMarkClient();
            SyncMarkList smList = psm.getList(trans,user,name);

            Iterator i = smList.iterator();
            while(i.hasNext()) {
                SyncMark sm = (SyncMark)i.next();
                // A mark is dropped when the archive was unusable, when the requested window is
                // wider than the one the mark was made for (a mark from a 7-day sync when 14 days
                // are now asked), or when its patient left the Hupl.
                if (classChange || daysdata > sm.getTimeWindowDays() || !hupl.contains(sm.getObjectId()))
                    sm.setDeleted(true);
            }
            // Deletions are persisted before removeDeleted takes them out of memory; those
            // patients then fall back to the baseline date.
            psm.persistChanged(trans,smList);
            smList.removeDeleted();
            oldSyncMarks.addAll(smList);
            ssPointer.end();
        }

        ssPointer = ss.start("Create Request");
        BackendRequest request = getSyncMarkRequest( bsess, args, oldSyncMarks, hupl, daysdata, eventSetName, chunk);
        ssPointer.end();

        ssTop.end();
        return request;
    }

    /**
     * Builds the query-mark request for the patients of the chunk, or of the HUPL if there is no chunk.
     */
    private BackendRequest getSyncMarkRequest(BackendSession bsess,BackendArgs args,
                                              SyncMarkList syncMarkList, PatientList HUPL,int daysData, String eventSetName,
                                              PatientList chunk) 
        throws PelteRoException {

        String transName = "ReadPelteRoClinicalEventListByQueryMarks";
        BackendRequest request = getBasicRequest(bsess, args, transName);

        Element rootElement = request.getElement();

        //Calculate the date  baseline for these patients in this message 
        // (note that some of the patients might get overridden if they have been synced with a shorter range window)
        PKTimestamp past = PKTimestamp.generateEndOfToday();

        // A baseline of daysData days before the end of today; with daysData 14 every patient
        // without a usable mark is queried from 14 days back, then shifted by SYNCMARK_ADJUST.
        long endOfToday = PKTimestamp.generateEndOfToday().getTime();
        past.add(Calendar.DATE, -daysData);

        String stringPast = past.toCernerString(SYNCMARK_ADJUST);
        boolean isWebSession = bsess.getSession().getType().equals("WEB");

        Iterator i = null != chunk ? 
            chunk.iterator() : HUPL.iterator();
        while(i.hasNext()) {
            Patient p = (Patient)i.next();
            SyncMark sm = null;
            // Web sessions never look up sync marks, so each of their patients gets the baseline;
            // updateSerializedLists also skips persisting marks for them.
            if (!isWebSession) {
                sm = syncMarkList.getSyncMarkById(p.getId());
            }
            Logic.assertTrue(sm == null || sm.getTime() != null,"Building request: syncmark has no timestamp");
            long daysOld = 0;
            if (sm != null) {
                daysOld = (endOfToday - sm.getTime().getTime()) / 86400000L;
            }
            // A mark's own time is used only while it lies inside the window it was made for: a
            // mark 3 days old with window 7 uses the mark time, and one 10 days old with window 7
            // uses the baseline.
            String syncMarkTime = (sm !=null && sm.getTimeWindowDays() >= daysOld) ? sm.getTime().toCernerString(SYNCMARK_ADJUST)
                : stringPast;
            // Passing true makes a new QueryMark element for each patient instead of reusing the
            // first.
            Element queryMark = DOMHelper.createElement(rootElement, "Payload/QueryMarks/QueryMark", true); //create on first time
            DOMHelper.setElementValue(queryMark, "PersonId", false, String.valueOf(p.getId()));  //create on first time
            DOMHelper.setElementValue(queryMark, "DateTime", false, syncMarkTime);
        }
        DOMHelper.setElementValue( rootElement, "Payload/EventSet/Name", false, eventSetName);

        if (useClinicallySignificantIndicator) 
            DOMHelper.setElementValue(rootElement, "Payload/ClinicallySignificantIndicator", false, "true");
        if (useBinaryNoteIndicator) 
            DOMHelper.setElementValue( rootElement, "Payload/BinaryNoteIndicator", true, "true");

        return new XmlMessage(transName, -1, rootElement);
    }

  /**
  * Translate a property list into objects   
  */
    protected final void translateSyncMark (BackendSession bsess, BackendArgsDef.ClinicalEventArgs args, BackendRequest request,  BackendResponse response, PKList list, String eventSetName, Object iterObj) 
        throws PelteRoException {
        Transaction trans = bsess.getSession().getUpdateTransaction();
        synchronized (args.serializedListMap) {
            translateSyncMark(trans, bsess, args, eventSetName, list, request, response, iterObj);
        }
    }

     /**
      * Called once after the chunks are translated; abstractBackend also serves as the
      * BackendSession for the save.
      */
     public void finalTranslate(AbstractBackend abstractBackend, PKList results, BackendArgs args) 
        throws PelteRoException {
        Session bsess = abstractBackend.getSession();
        Transaction trans = bsess.getUpdateTransaction();
        updateSerializedLists(abstractBackend, (BackendArgsDef.ClinicalEventArgs)args, bsess.getLog().getStack(), trans, results);
    }




  /**
  * Translate a property list into objects   
  */
    private void translateSyncMark (Transaction trans, BackendSession bsess, BackendArgsDef.ClinicalEventArgs args, String eventSetName,   PKList list, BackendRequest request, BackendResponse response, Object iterObj)
        throws PelteRoException {


        Log log = bsess.getLog();
        SemanticStack ss = log.getStack();
        SemanticStack ssTop = ss.start("translateClinicalEventListSyncMark");
        
        SemanticStack ssPointer = ss.start("Translate clinical event and syncmark lists");

        String name = new StringBuffer().append(createPKList().getAllowedClass().getName()).append("_").append(eventSetName).toString();
        // Same key as the request side; the entry is created here if no request loaded it.
        PKList existing = (PKList)args.serializedListMap.get(name);
        
        if (null == existing) {
            existing = createPKList();
            args.serializedListMap.put(name, existing);
        }
        
        // The caller's result list first gets the archived events for this key; the newly fetched
        // ones are appended below.
        list.addAll(existing);
        PKList dataList = createPKList();

        SyncMarkList smList = new SyncMarkList();

        // Get all of the new SyncMark objects into the SyncMarkList.
        smQueryDefinition.setLog(log);
        // The same reply is parsed twice, once into sync marks and once into data objects through
        // the handler's own query definition.
        checkAndTranslate(bsess, request, response, smQueryDefinition, true, 0, 0, smList);


        dataQueryDefinition.setLog(log);
        checkAndTranslate(bsess, request, response, dataQueryDefinition, true, 0, 0, dataList);

                
        // Add the new SyncMark objects in our new sync mark list to
        // the replies for this event set. These become the new syncmarks.

        Iterator i = smList.iterator();
        while(i.hasNext()) {
            SyncMark sm = (SyncMark)i.next();
            // Each new mark takes the key as its name, so it is stored and found under the same
            // key as the archive.
            sm.setName(name);
        }
        SyncMarkList existingMarks =  (SyncMarkList)args.syncMarkListMap.get(name);
        if (null == existingMarks) {
            existingMarks = new SyncMarkList(name);
            args.syncMarkListMap.put(name,existingMarks);
        }
        existingMarks.addAll(smList);
        list.addAll(dataList);
        // New events also go into the map's archive list, so updateSerializedLists saves them for
        // the next run.
        existing.addAll(dataList);

        ssPointer.end();
        ssTop.end();
    }

    /**
     * Every archive list in the map is saved whatever the session type; sync marks are persisted
     * only for non-WEB sessions.
     */
    private void updateSerializedLists(BackendSession bsess, BackendArgsDef.ClinicalEventArgs args, SemanticStack ss, Transaction trans, PKList list) 
        throws PelteRoException {
        User user = bsess.getSession().getUser();
        int daysData = args.daysData;

        SemanticStack ssPointer = ss.start("Save new ClinicalEventList into Archive");
        PSerializedListClient psl = new PSerializedListClient();
        Iterator i = args.serializedListMap.entrySet().iterator();
        while(i.hasNext()) {
            Map.Entry entry = (Map.Entry)i.next();
            String name = (String)entry.getKey();
            PKList partialList = (PKList)entry.getValue();
            psl.saveList(trans, user, partialList, name);
        }
        ssPointer.end();
  
        ssPointer = ss.start("Save new SyncMarks");

        long userid = user.getId();
        int total = 0;
        Iterator syncMarkListsIter = args.syncMarkListMap.entrySet().iterator();
        while(syncMarkListsIter.hasNext()) {
            Map.Entry entry = (Map.Entry)syncMarkListsIter.next();
            String name = (String)entry.getKey();
            SyncMarkList smList = (SyncMarkList)entry.getValue();

            SyncMarkList smoldList = (SyncMarkList)args.oldSyncMarkListMap.get(name);

            Iterator smIter = smList.iterator();
            // Rather than add the new objects to the SyncMarkList, from the
            // previous results and update the old SyncMark objects.
            // this will cut down on the number of sql hits on write.
            while(smIter.hasNext()) {
                SyncMark sm = (SyncMark)smIter.next();
                // A mark without a time is logged and dropped so it is never persisted.
                if (sm.getTime() == null) {
                    bsess.getLog().entry("Error", new StringBuffer().append("Syncmark has no timestamp; patient id is ").append(sm.getId()).toString());
                    smIter.remove();
                    continue;
                }
                sm.setSyncUserId(userid);
                // The window is stamped with the current daysData, so a later request with a wider
                // window deletes this mark on the request side.
                sm.setTimeWindowDays(daysData);
                SyncMark smold = smoldList.getSyncMarkById(sm.getObjectId());

                if (smold != null) {                
                    // The new values are set before equals, so a change in the window alone also
                    // updates the old mark.
                    if (!smold.equals(sm)) {
                        bsess.getLog().debugln(Log.BACKEND, 5, new StringBuffer().append("Updating old sync mark for ").append(name).append(", id=").append(smold.getObjectId()).toString());
                        smold.setTime(sm.getTime());
                        smold.setTimeWindowDays(sm.getTimeWindowDays());
                        smold.setChanged(true);
                        if (smold.getDeleted()) {
                            smold.setDeleted(false);
                        }
                    }
                    // A new mark that matches an old one is removed from smList either way; the
                    // old object is updated in place. Only patients with no stored mark are then
                    // inserted, which keeps writes down.
                    smIter.remove();
                }
            }
            // Web sessions don't persist sync marks.
            if (!bsess.getSession().getType().equals("WEB")) {
                PSyncMarkClient psm = new PSyncMarkClient();
                psm.persistChanged(trans,smoldList);
                bsess.getLog().debugln(Log.BACKEND, 5,  new StringBuffer().append("Saving new syncmark list: ").append(smList).toString());

                // total counts only inserted marks, not updated ones.
                total += smList.size();
                psm.persistIt(trans,smList);
            }
        }
        ssPointer.end(new StringBuffer().append("finished saving SyncMarks  total: ").append(total).toString());
    }

    /**
     * Splits the patient list (or the token's Hupl) into chunks for the detail requests.
     */
    public Iterator createDetailIterator(BackendSession bess, BackendArgs args, PKList idlist)
        throws PelteRoException {
        
        // Unlike createSyncMarkRequest, the Hupl fallback here is not stored back into args.
        int chunkingSize = getChunkingSize();

        PatientList patientList = args.getPatientList(); 
        if (null == patientList ) {
            patientList = ((CernerToken)bess.getBackendToken()).getHupl();
        }
        XmlHandler.nullCheck(patientList, "patientlist");
        return createPatientListChunks(chunkingSize, patientList);
    }

    /**
     * Splits in list order; 5 patients with size 2 give chunks of 2, 2 and 1, and an empty list
     * gives an empty iterator. chunkingSize must be at least 1, since each outer pass has to take
     * a patient to move on.
     */
    private Iterator createPatientListChunks(int chunkingSize, PatientList patientList) 
        throws PelteRoIllegalArgumentException {

        ArrayList  chunks = new ArrayList();
        Iterator pat = patientList.iterator();
        while(pat.hasNext()) {
            int i = 0;
            PatientList patients = new PatientList();
            while(i++ < chunkingSize && pat.hasNext())
                patients.add((Patient)pat.next());
            chunks.add(patients);
        }
        return chunks.iterator();
    }

    /**
     * Crosses patient chunks with event sets, chunk by chunk: 2 chunks and sets A, B, C give 6
     * items, chunk1/A, chunk1/B, chunk1/C, then chunk2/A and so on. No Hupl fallback here; the
     * list must be in args.
     */
    protected Iterator createEventSetPatientChunkIterator(BackendArgs args, String[] eventSets, int chunkingSize) 
        throws PelteRoException {

        List chunks = new ArrayList();
        PatientList patientList = args.getPatientList(); 
        XmlHandler.nullCheck(patientList, "patientlist");

        Iterator i = createPatientListChunks(chunkingSize,patientList);
        while(i.hasNext()) {
            PatientList patients = (PatientList)i.next();
            for(int j=0; j<eventSets.length; j++) {
                String eventSetName = eventSets[j];
                EventSetPatientChunk chunk = new EventSetPatientChunk();
                chunk.eventSetName = eventSetName;
                // All event-set items of one chunk share the same PatientList instance.
                chunk.patients = patients;
                chunks.add(chunk);
            }            
        }
        return chunks.iterator();
    }

    /** each call to the back-end will contain a chunk of patients
        and a single eventset name
    */
    protected static class EventSetPatientChunk {
        /**
         * Package-private fields, set directly by createEventSetPatientChunkIterator.
         */
        String eventSetName;
        PatientList patients;
    }
    
}
