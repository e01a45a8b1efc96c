/*
 * Builds incremental clinical-event requests keyed by per-patient sync marks, then folds the
 * responses back into a stored event list. createSyncMarkRequest fills in the patient list from
 * the session token if it is missing. It then loads the archived event list and the stored sync
 * marks under one name, prunes both against the patient list and the day window, and emits one
 * QueryMark per patient. The pruned list and marks travel in the args to translateSyncMark, which
 * must run afterwards to translate new marks and data, save the merged archive, and merge new
 * marks into old ones.
 */
package com.peltero.duke;

import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendArgsDef;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.backenddatahandler.XmlMessage;
import com.peltero.backenddatahandler.xml.XmlHandler;
import com.peltero.central.Log;
import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.central.PelteRoInvalidObjectException;
import com.peltero.central.SemanticStack;
import com.peltero.cerner.CernerToken;
import com.peltero.cerner.CernerXmlStatusValidator;
import com.peltero.datamodel.ClinicalEvent;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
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
import com.peltero.utils.PKUtils;
import com.peltero.utils.UniqueIdGenerator;
import com.peltero.xmltranslator.DOMHelper;
import com.peltero.xmltranslator.PrePKListModifier;
import com.peltero.xmltranslator.QueryDefinition;

import java.io.InvalidClassException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import org.w3c.dom.Element;

abstract class SyncMarkHandler extends XmlHandler {

    /**
     * Millisecond offset applied to every query time: -300000 ms is five minutes, so each query
     * starts five minutes before the stored mark or the window start.
     */
    private final static long SYNCMARK_ADJUST = -300000;

    public SyncMarkHandler(String unadornedName, int chunkingSize,
            Class listClass, QueryDefinition dataQueryDefinition)
            throws PelteRoException {
        super(unadornedName, chunkingSize, listClass);
        this.dataQueryDefinition = dataQueryDefinition;
        // Sync marks are always read through this fixed query definition, while the data query
        // comes from the subclass constructor.
        smQueryDefinition = new QueryDefinition("DukeSyncMark.xml");
    }

    /**
     * The patient list taken from the token is written back into args so the later steps and
     * translateSyncMark see the same list. args is cast to ClinicalEventArgs, so other argument
     * types fail with a ClassCastException. The result is null when the patient list is empty or
     * daysData is 0.
     */
    protected final BackendRequest createSyncMarkRequest(BackendSession bsess,
            BackendArgs args, String[] eventSetNames, String uniqueName)
            throws PelteRoException {
        PatientList patientList = args.getPatientList();
        if (patientList == null) {
            CernerToken token = (CernerToken) bsess.getBackendToken();
            patientList = token.getHupl();
            args.setPatientList(patientList);
        }
        nullCheck(patientList, "patientList");
        Transaction trans = bsess.getSession().getUpdateTransaction();
        BackendRequest request = getSyncMarkRequest(bsess, trans,
                bsess.getLog(), (BackendArgsDef.ClinicalEventArgs) args, eventSetNames,
                uniqueName);
        return request;
    }

    private BackendRequest getSyncMarkRequest(BackendSession bsess,
            Transaction trans, Log log, BackendArgsDef.ClinicalEventArgs args,
            String[] eventSetName, String uniqueName)
            throws PelteRoException {
        PatientList hupl = args.getPatientList();
        User user = args.getUser();
        // This check runs before any semantic stack section is started, so returning here leaves
        // nothing open; the daysdata check below must close both sections itself.
        if (hupl.size() == 0) {
            log.entry("Cerner",
                    "Empty HUPL, no Clinical Events to retrieve.");
            return null;
        }
        SemanticStack ss = log.getStack();
        SemanticStack ssTop = ss.start("getClinicalEventListSyncMark");
        SemanticStack ssPointer = ss.start("Retrieve from Archive");
        PKList currentList = null;
        // This key is built the same way in translateSyncMark, so the list is loaded and saved
        // under one name: element class com.x.Ev with uniqueName "Labs" gives "com.x.Ev_Labs".
        String name = createPKList().getAllowedClass().getName() + "_"
                + uniqueName;

        int daysdata = args.daysData;
        if (daysdata == 0) {
            log.entry("Cerner",
                    "Days data = 0, no Clinical Events to retrieve.");
            ssPointer.end();
            ssTop.end();
            return null;
        }
        PSerializedListClient psl = new PSerializedListClient();
        // Set when the archived list is missing, empty or cannot be deserialized; it later forces
        // every stored sync mark to be deleted, so every patient is fetched for the full window.
        boolean classChange = false;
        try {
            currentList = (PKList) psl.getList(trans, user, name);
            if (currentList == null || currentList.size() == 0) {
                currentList = createPKList();
                classChange = true;
            }
        } catch (InvalidClassException e) {
            currentList = createPKList();
            classChange = true;
        }
        ssPointer.end();
        // kkk only feeds the section labels, showing the list size before and after filtering.
        int kkk = currentList != null ? currentList.size() : 0;
        ssPointer = ss.start("Remove non-HUPL and out of date entries " + kkk
                + " Days " + daysdata);
        filterNonHUPLAndOld(currentList, daysdata, hupl);
        kkk = currentList != null ? currentList.size() : 0;
        ssPointer.end(" After Filtering " + kkk);

        ssPointer = ss.start("Update SyncMarks ");
        PSyncMarkClient psm = new PSyncMarkClient();
        SyncMarkList smList = psm.getList(trans, user, name);
        Iterator i = smList.iterator();
        while (i.hasNext()) {
            SyncMark sm = (SyncMark) i.next();
            // A mark is dropped on a class change, when the requested window is wider than the one
            // the mark was recorded with (mark saved for 3 days, now 7 days, so 4 older days were
            // never fetched), or when the patient left the list.
            if (classChange
                    ||  daysdata > sm.getTimeWindowDays()
                    || !hupl.contains(sm.getObjectId())) {
                sm.setDeleted(true);
            }
        }
        // Deletions are persisted first, then removed from memory, so the request builder sees
        // only live marks; this same list later becomes smoldList for the merge.
        psm.persistChanged(trans, smList);
        smList.removeDeleted();
        if (currentList == null) {
            currentList = createPKList();
        }
        args.serializedList = currentList;
        args.syncMarkList = smList;
        ssPointer.end();
        ssPointer = ss.start("Create Request");
        BackendRequest request = getSyncMarkRequest(bsess, args, smList, hupl,
                daysdata, eventSetName);
        ssPointer.end();
        ssTop.end();
        return request;
    }

    /**
     * Two passes: first drop events whose patient is not in the list, then drop events with no
     * update time or updated before the cutoff. With daysdata 7 the cutoff is the end of the day
     * seven days back, so events from that day are removed too.
     */
    private void filterNonHUPLAndOld(PKList currentList, int daysdata,
            PatientList hupl) throws PelteRoInvalidIdException,
            PelteRoInvalidObjectException {

        if (currentList == null)
            return;
        Iterator i = currentList.iterator();
        while (i.hasNext()) {
            ClinicalEvent clinevent = (ClinicalEvent) i.next();
            if (!hupl.contains(clinevent.getPatientId())) {
                i.remove();
            }
        }

        PKTimestamp past = PKTimestamp.generateEndOfToday();

        past.add(Calendar.DATE, -1 * (daysdata));
        past = PKTimestamp.generateEndOfDay(past);
        Iterator eventIterator = currentList.iterator();
        while (eventIterator.hasNext()) {
            ClinicalEvent event = (ClinicalEvent) eventIterator.next();
            PKTimestamp date = event.getUpdateDateTime();
            System.out.println("past : " + past.toDateTimeString()
                    + " date :" + date + " Value "
                    + (date == null || date.before(past)));
            if (date == null || date.before(past)) {
                eventIterator.remove();
            }
        }

    }

    /**
     * Adds one QueryMark (PersonId, DateTime) per patient and one EventSet entry per name. In web
     * sessions no marks are looked up, so every patient gets the window start. Patients with
     * handheld ids are skipped.
     */
    private BackendRequest getSyncMarkRequest(BackendSession bsess,
            BackendArgs args, SyncMarkList syncMarkList, PatientList HUPL,
            int daysData, String[] eventSetNames) throws PelteRoException {
        String transName = "ReadPelteRoClinicalEventListByQueryMarks";
        BackendRequest request = getBasicRequest(bsess, args, transName);
        Element rootElement = request.getElement();
        String stringPast = getDateStrForNonSyncMarkPatient(daysData);
        boolean isWebSession = bsess.getSession().getType().equals("WEB");
        Iterator i = HUPL.iterator();
        while (i.hasNext()) {
            Patient p = (Patient) i.next();
            SyncMark sm = null;
            if (!isWebSession)
                sm = syncMarkList.getSyncMarkById(p.getId());
            if (PKUtils.isHandheldId(p.getId())) {
                continue;
            }
            Logic.assertTrue(sm == null || sm.getTime() != null,
                    "Building request: syncmark has no timestamp");
            // Without a mark the time is the window start; with a mark it is the mark clamped to
            // the window. Both are shifted back five minutes.
            String syncMarkTime = sm == null ? stringPast : toDukeString(
                    fixTimeForWindow(sm.getTime(), daysData), SYNCMARK_ADJUST);
            Element queryMark = DOMHelper.createElement(rootElement,
                    "Payload/QueryMarks/QueryMark", true);
            // The patient id is mapped to the backend's string form through the global id
            // generator, using the type from DukeBackend.remapType.
            String patientNumber = UniqueIdGenerator.getGlobalInstance()
                    .mapToString(bsess.getLog(), DukeBackend.remapType(p),
                            p.getId());
            DOMHelper.setElementValue(queryMark, "PersonId", false,
                    patientNumber);
            DOMHelper.setElementValue(queryMark, "DateTime", false, syncMarkTime);
        }
        for (int j = 0; j < eventSetNames.length; j++) {
            String eventSetName = eventSetNames[j];
            request.setPathValue("Payload/EventSets/EventSet", eventSetName);
        }
        // The root element edited above is wrapped in a new XmlMessage under the same transaction
        // name, instead of returning the request object itself.
        return new XmlMessage(transName, -1, rootElement);
    }

    /**
     * Compares end-of-day values: if the mark's day ends before the day daysData back ends, that
     * window bound is returned instead. With daysData 3 and a mark from 10 days ago, the end of
     * the day three days back is used. Otherwise the original time is returned unchanged.
     */
    private PKTimestamp fixTimeForWindow(PKTimestamp time, int daysData) {
        PKTimestamp past = PKTimestamp.generateEndOfToday();
        past.add(Calendar.DATE, -daysData);
        past = PKTimestamp.generateEndOfDay(past);
        PKTimestamp time1 = PKTimestamp.generateEndOfDay(time);
        if (time1.before(past)) {
            return past;
        }
        return time;
    }

    /**
     * The window start is the end of today moved back daysData days; unlike the filter, it is not
     * snapped again to the end of that day.
     */
    private String getDateStrForNonSyncMarkPatient(int daysData) {
        PKTimestamp past = PKTimestamp.generateEndOfToday();
        past.add(Calendar.DATE, -daysData);
        String stringPast = toDukeString(
                past, SYNCMARK_ADJUST);
        return stringPast;
    }

    /**
     * Depends on args.serializedList and args.syncMarkList set by createSyncMarkRequest. The
     * pruned archive goes into list first, then the newly translated data is appended after
     * postTranslate, and the combined list is saved under the shared name.
     */
    protected final void translateSyncMark(BackendSession bsess,
            BackendArgsDef.ClinicalEventArgs args, BackendRequest request,
            BackendResponse response, PKList list, String uniqueName)
            throws PelteRoException {
        Transaction trans = bsess.getSession().getUpdateTransaction();
        Log log = bsess.getLog();
        User user = bsess.getSession().getUser();
        int daysData = args.daysData;
        SemanticStack ss = log.getStack();
        SemanticStack ssTop = ss.start("translateClinicalEventListSyncMark");
        SemanticStack ssPointer = ss
                .start("Translate clinical event and syncmark lists");
        String name = createPKList().getAllowedClass().getName() + "_"
                + uniqueName;

        SyncMarkList syncMarkList = new SyncMarkList(name);
        list.addAll(args.serializedList);
        SyncMarkList smoldList = args.syncMarkList;

        PKList dataList = createPKList();
        SyncMarkList smList = new SyncMarkList();

        smQueryDefinition.setLog(log);
        SemanticStack ssk = ssPointer.start("Try Translate SyncMarks");
        // Marks and data are both read from the same response, each through its own query
        // definition, with warning mode 0 and error mask 0.
        checkAndTranslateSyncMark(bsess, request, response, smQueryDefinition,
                true, 0, 0, smList);
        ssk.end("OutPut :" + smList.size());

        dataQueryDefinition.setLog(log);
        ssk = ssPointer.start("Try Translate SyncMark Data");
        checkAndTranslate(bsess, request, response, dataQueryDefinition, true,
                0, 0, dataList);

        ssk.end("Data List " + dataList);
        ssk = ssPointer.start("Calling PostTranslate");
        postTranslate(args, dataList, bsess);
        ssk.end();
        // New marks are stamped with the list name before the merge, so they are stored under the
        // same key the next request loads.
        updateSyncMarkWithName(smList, name);
        syncMarkList.addAll(smList);
        ssk = ssPointer.start("Add new Data in the OldList :" + list.size()
                + " New : " + dataList.size());
        list.addAll(dataList);
        ssk.end();
        ssPointer.end();

        ssPointer = ss.start("Save new ClinicalEventList into Archive");
        PSerializedListClient psl = new PSerializedListClient();
        psl.saveList(trans, user, list, name);
        ssPointer.end();

        ssPointer = ss.start("Save new SyncMarks " + syncMarkList);
        long userid = user.getId();
        updateSyncMarkList(syncMarkList, bsess, userid, daysData, smoldList);
        // Web sessions save the archive but no marks, matching the request builder, which ignores
        // marks for web sessions.
        if (!bsess.getSession().getType().equals("WEB")) {
            PSyncMarkClient psm = new PSyncMarkClient();
            // Existing marks are written through persistChanged; only marks with no old
            // counterpart remain in syncMarkList for persistIt.
            psm.persistChanged(trans, smoldList);
            psm.persistIt(trans, syncMarkList);
        }
        ssPointer.end("Num: " + syncMarkList.size());
        ssTop.end();

    }

    private void updateSyncMarkWithName(SyncMarkList smList, String name) {
        // mark all by the unique name
        Iterator i = smList.iterator();
        while (i.hasNext()) {
            SyncMark sm = (SyncMark) i.next();
            sm.setName(name);
        }
    }

    /**
     * For each new mark: drop it if it has no time, stamp the user and window days, and if an old
     * mark for the same object exists, copy the time into it when they differ. The old mark is
     * flagged changed and undeleted, and the new one is removed from the list.
     */
    private void updateSyncMarkList(SyncMarkList syncMarkList,
            BackendSession bsess, long userid, int daysData,
            SyncMarkList smoldList) throws PelteRoInvalidIdException {
        // drop the syncmarks without a timestamp
        // update the old syncmark if it changed
        // keep only new syncmarks in the list for insertion
        Iterator i = syncMarkList.iterator();
        while (i.hasNext()) {
            SyncMark sm = (SyncMark) i.next();
            if (sm.getTime() == null) {
                // error!!
                bsess.getLog().entry(
                        "Error",
                        "Syncmark has no timestamp; patient id is "
                                + sm.getId());
                i.remove();
                continue;
            }
            sm.setSyncUserId(userid);
            // The stored window days feed the daysdata comparison in the next request, which drops
            // marks recorded for a narrower window.
            sm.setTimeWindowDays(daysData);
            // check if the syncmark exists in the old syncmark list
            SyncMark smold = smoldList.getSyncMarkById(sm.getObjectId());
            if (smold != null) {
                // compare the new and the old syncmark
                if (!smold.equals(sm)) {
                        smold.setTime(sm.getTime());
                        smold.setChanged(true);
                        if (smold.getDeleted()) {
                            smold.setDeleted(false);
                        }
                }
                i.remove();
            }
        }
    }

    abstract void postTranslate(BackendArgsDef.ClinicalEventArgs args, PKList dataList,
            BackendSession bse) throws PelteRoException;

    /**
     * Returns null for unknown timestamps. The 'Z' is quoted literal text, so the time is printed
     * in the JVM default zone. A 12:05:00.000 time with offset -300000 prints as
     * ...T12:00:00.000Z.
     */
    public String toDukeString(PKTimestamp time, long millisOffset)
    {
        if (time.isUnknown())
        {
            return null;
        }
        SimpleDateFormat dfpkDate = new SimpleDateFormat(
        "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        return dfpkDate.format(new Date(time.getTime() + millisOffset));
    }

    /**
     * Checks the response status first, where warningMode 1 selects the validator variant, then
     * converts the response elements with the mnemonic modifier and appends them to outputList.
     */
    protected void checkAndTranslateSyncMark(BackendSession bsess,
            BackendRequest request, BackendResponse response,
            QueryDefinition qd, boolean isByTagName, int warningMode,
            long errorMask, PKList outputList) throws PelteRoException {
        CernerXmlStatusValidator validator = CernerXmlStatusValidator
                .getInstance(warningMode == 1);
        Log log = bsess.getLog();
        validator.validate(log, request, response, errorMask);
        ArrayList array = qd.convertElement(response.getElementReadOnly(),
                isByTagName, new ModifiersForSyncMarsk());
        outputList.addAll(array);
    }

    /**
     * Before each object is added, when the backend name is "Duke" and the object's id is 0, its
     * mnemonics are mapped to ids.
     */
    class ModifiersForSyncMarsk implements PrePKListModifier {

        public void fixupObjectBeforeAddingToPKList(Log log, PKSyncObject o)
                throws PelteRoException {
            if (Mobilizer.getInstance().getBackendName().equals("Duke")) {
                if (o.getIdNoException() == 0) {
                    DukeBackend.mapMnemonicsToIds(log, o);
                }
            }

        }
    }

    /**
     * Set once by the subclass constructor. setLog is called on it in every translateSyncMark, so
     * its log is shared across calls.
     */
    private QueryDefinition dataQueryDefinition;

    private QueryDefinition smQueryDefinition;
}
