/*
 * Sync-list test that asks the base class's update for patient, account and IO-related lists, then
 * checks and prints the IO lists it is given. listsToUpdate names the lists to fetch, and addTests
 * runs the IO checks on the PKLists passed to it. xtestAssembler builds vital lists by hand: it
 * pulls definitions from the backend data and definition infos from persistence, groups them in
 * BELists under backend keys, runs each handler's assembleList in turn, applies business logic and
 * hands the result to vitalTests. Class objects used as list keys are resolved once by name and
 * cached in static fields.
 */
package com.peltero.syncengine;

import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.AccountList;
import com.peltero.datamodel.DataSeries;
import com.peltero.datamodel.IO;
import com.peltero.datamodel.IODefinitionList;
import com.peltero.datamodel.IOList;
import com.peltero.datamodel.IOSummariesByDef;
import com.peltero.datamodel.IOSummariesByDefList;
import com.peltero.datamodel.IOSummary;
import com.peltero.datamodel.IOSummaryList;
import com.peltero.datamodel.PKLists;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.Vital;
import com.peltero.datamodel.VitalDefinitionInfoList;
import com.peltero.datamodel.VitalDefinitionList;
import com.peltero.datamodel.VitalList;
import com.peltero.datamodel.VitalSummary;
import com.peltero.datamodel.VitalSummaryList;
import com.peltero.junit.MobilizerRunner;
import com.peltero.persistencemodel.PersistenceHandler;

import java.util.Iterator;

public class TestVitals extends TestSyncLists {
    /**
     * Backend keys, used both as PKLists names and as the keys passed to BELists.insertLists in
     * xtestAssembler.
     */
    private static final String CERNER_BACKEND = "CERNER";
    private static final String CERNER_CACHE = "CERNER_CACHE";
    private static final String PERSISTENT_BACKEND = "PERSISTENT";

    public TestVitals(String name) throws PelteRoException {
        super(name);
    }

    /**
     * The IO, IO summary and IO summaries-by-definition lists requested here are the ones ioTests
     * reads; no vital lists are requested.
     */
    protected PKLists listsToUpdate() {
        PKLists toUpdate = new PKLists("TestVitals");
        // todo: Get lists needed for test from the test that you
        // will reuse.  Like below:
        toUpdate.insertList(new PatientList());
        toUpdate.insertList(new AccountList());
        toUpdate.insertList(new IODefinitionList());
        toUpdate.insertList(new IOList());
        toUpdate.insertList(new IOSummaryList());
        toUpdate.insertList(new IOSummariesByDefList());
        return toUpdate;
    }

    /**
     * Only the IO checks run here, on the lists that come from the update.
     */
    public void addTests(PKLists lists) throws PelteRoException {
        ioTests(lists);
    }

    private void vitalTests(PKLists lists) throws PelteRoException {
        // The VitalList is looked up by the Vital class: on first use class$ resolves it by name
        // and stores it in vitalClass, and later calls reuse the cached value. Assert.fail throws,
        // so a null or empty list never reaches the loop below.
        VitalList vitalList = (VitalList) lists.getList(TestVitals.vitalClass == null ? (TestVitals.vitalClass = TestVitals.class$("com.peltero.datamodel.Vital")) : TestVitals.vitalClass);
        if ((vitalList == null) || (vitalList.size() == 0)) {
            junit.framework.Assert.fail("No vitals retrieved");
        }
        Iterator iter = vitalList.iterator();
        Vital vital = null;
        while (iter.hasNext()) {
            vital = (Vital) iter.next();
            System.out.println("Vital: [id, value] " + vital.getId() + ", " + vital.getValue());
        }

        VitalSummaryList sumList = (VitalSummaryList) lists.getList(TestVitals.vitalSummaryClass == null ? (TestVitals.vitalSummaryClass = TestVitals.class$("com.peltero.datamodel.VitalSummary")) : TestVitals.vitalSummaryClass);
        if ((sumList == null) || (sumList.size() == 0)) {
            junit.framework.Assert.fail("No vital summaries generated " + sumList);
        }
        iter = sumList.iterator();
        String times = null;
        String values = null;
        VitalSummary summ = null;
        while (iter.hasNext()) {
            summ = (VitalSummary) iter.next();
            times = "";
            values = "";
            // Each data series adds a "|" separator to both strings, so the printed times and
            // values stay aligned series by series.
            for (Iterator diter = summ.getDataSeriesList().iterator(); diter.hasNext();) {
                times += "|";
                values += "|";
                DataSeries data = (DataSeries) diter.next();
                // Only the times array's length drives the loop, so each series needs at least as
                // many values as times; for example two series with times [d1, d2] and [d3] give
                // times "|d1 d2 |d3 " and values in the same layout.
                int size = data.getTimes().length;
                for (int i = 0; i < size; i++) {
                    times += data.getTimes()[i].toDateString() + " ";
                    values += data.getValues()[i] + " ";
                }
            }
            System.out.println(times + "][ " + values);
        }

        // vitalTests passes only if the given lists also hold a non-empty VitalDefinitionInfo
        // list, besides vitals and vital summaries.
        VitalDefinitionInfoList infoList = (VitalDefinitionInfoList) lists.getList(TestVitals.vitalDefinitionInfoClass == null ? (TestVitals.vitalDefinitionInfoClass = TestVitals.class$("com.peltero.datamodel.VitalDefinitionInfo")) : TestVitals.vitalDefinitionInfoClass);
        if ((infoList == null) || (infoList.size() == 0)) {
            junit.framework.Assert.fail("No vital def infos " + infoList);
        }
        System.out.println("VitalDefInfoList: " + infoList);
    }

    private void ioTests(PKLists lists) throws PelteRoException {
        IODefinitionList ioDefList = (IODefinitionList) lists.getList(TestVitals.ioDefinitionClass == null ? (TestVitals.ioDefinitionClass = TestVitals.class$("com.peltero.datamodel.IODefinition")) : TestVitals.ioDefinitionClass);
        // Only null is rejected here; an empty definition list passes.
        if (ioDefList == null) {
            junit.framework.Assert.fail("No io definition list");
        }

        IOList ioList = (IOList) lists.getList(TestVitals.ioClass == null ? (TestVitals.ioClass = TestVitals.class$("com.peltero.datamodel.IO")) : TestVitals.ioClass);
        if (ioList == null) {
            junit.framework.Assert.fail("IOList null");
        }
        // Unlike the definition list, the IO list must also be non-empty; fail throws before the
        // loop is reached.
        if (ioList.isEmpty()) {
            junit.framework.Assert.fail("no IO's retrieved");
        }
        Iterator ioIter = ioList.iterator();
        while (ioIter.hasNext()) {
            IO io = (IO) ioIter.next();
            // Every IO must have a non-null clinical significant time, since it is formatted
            // twice, once as a date and once as a time.
            System.out.println("IO: patId, defId, value: " + io.getPatientId() + ", " + io.getDefinitionId() + ", " + io.getValue() + ", " + io.getClinicalSignificantTime().toDateSlashString() + ", " + io.getClinicalSignificantTime().toTimeString());
        }

        IOSummaryList ioSummList = (IOSummaryList) lists.getList(TestVitals.ioSummaryClass == null ? (TestVitals.ioSummaryClass = TestVitals.class$("com.peltero.datamodel.IOSummary")) : TestVitals.ioSummaryClass);
        // An empty summary list passes, and the loop then prints nothing.
        if (ioSummList == null) {
            junit.framework.Assert.fail("IOSummaryList null");
        }
        Iterator isIter = ioSummList.iterator();
        while (isIter.hasNext()) {
            IOSummary summ = (IOSummary) isIter.next();
            String sumvalues = "";
            Iterator valIter = summ.getIOList().iterator();
            while (valIter.hasNext()) {
                IO io = (IO) valIter.next();
                sumvalues += io.getNumericValue();
                sumvalues += ",";
            }
            // Only summaries whose time range is exactly 8 hours are printed; others, such as
            // 24-hour ones, are walked but not shown.
            if (summ.getTimeRangeHrs() == 8L) {
                System.out.println("IOSumm: id,p,def,start,lab,disp,sht,hr: , " + summ.getStartTime().toTimeString() + ", " + summ.getEndTime().toTimeString() + ", " + summ.getLabel() + ", " + summ.getTimeRange() + ", " + summ.getDisplayOrder() + ", " + summ.getShiftNumber() + ", " + summ.getTimeRangeHrs());
            }
        }

        IOSummariesByDefList defsummList = (IOSummariesByDefList) lists.getList(TestVitals.ioSummariesByDefClass == null ? (TestVitals.ioSummariesByDefClass = TestVitals.class$("com.peltero.datamodel.IOSummariesByDef")) : TestVitals.ioSummariesByDefClass);
        if (defsummList == null) {
            junit.framework.Assert.fail("IOSummariesByDefList is null");
        }
        Iterator diter = defsummList.iterator();
        while (diter.hasNext()) {
            IOSummariesByDef sumdef = (IOSummariesByDef) diter.next();
            String io24 = "";
            String io8 = "";
            // Both per-definition lists are sized in the print, so neither getIOSummary24 nor
            // getIOSummary8 may return null for any entry.
            IOSummaryList io24List = sumdef.getIOSummary24();
            IOSummaryList io8List = sumdef.getIOSummary8();
            System.out.println("IOSummDef: defId, units [24] [8]: " + sumdef.getDefinitionId() + ", " + sumdef.getUnits() + " [" + io24List.size() + "] [" + io8List.size() + "] ");
        }
    }

    public void xtestAssembler() throws Exception {
        Log.rawDebugln(" xxxxxxxxxxxxxxxxx testAssembler xxxxxxxxxxxxxx");
        // BELists groups partial lists by backend key; the two PKLists below collect the pieces
        // from each source before being added to it.
        BELists beLists = new BELists(super.log, super.user);
        PKLists cernerLists = new PKLists(CERNER_BACKEND);
        PKLists persistLists = new PKLists(PERSISTENT_BACKEND);

        Log.rawDebugln("Getting HUPL");
        PKLists updatePatients = new PKLists(CERNER_BACKEND); // todo use CERNER_CACHE instead????
        updatePatients.insertList(new PatientList());
        updatePatients.insertList(new AccountList());
        // Patients and accounts come from the base class's update and are then narrowed to the
        // HUPL list, which later scopes the vital id and vital lookups.
        PKLists patLists = getUpdate(super.session, super.log, updatePatients);
        PatientList patList = (PatientList) patLists.getList(new PatientList());
        PatientList HUPL = patList.getPatientList(Patient.HUPL);

        // todo make cerner calls to gather cerner pieces of the list
        VitalDefinitionList vitalDefList = null;
        VitalDefinitionList vitalDefIdList = null;
        // Definition ids are fetched first and passed to the full definition fetch, so the second
        // call depends on the first.
        vitalDefIdList = super.beData.getVitalDefinitionIdList(super.session.getUser(), super.session.getLog().getStack());
        vitalDefList = super.beData.getVitalDefinitionList(super.session.getUser(), vitalDefIdList, super.session.getLog().getStack());
        cernerLists.insertList(vitalDefList);

        // todo make persistence calls to gather persistent pieces of the list
        PersistenceHandler persistHandler = new PersistenceHandler(super.trans, super.session);
        // Same two-step pattern on the persistence side: the id list feeds the full
        // definition-info fetch.
        VitalDefinitionInfoList infoIdList = persistHandler.getVitalDefinitionInfoIDList(super.user);
        VitalDefinitionInfoList infoList = persistHandler.getVitalDefinitionInfoList(super.user, infoIdList);
        persistLists.insertList(infoList);

        // todo add all partial lists to beLists
        beLists.insertLists(cernerLists, CERNER_BACKEND);
        beLists.insertLists(persistLists, PERSISTENT_BACKEND);

        // todo make assembled list to take assembled pieces
        PKLists assembled = new PKLists("TestVitalsKeeper");

        // todo get definitionhandler to assee list and assemble pieces
        BEVitalDefinitionHandler defhandler = new BEVitalDefinitionHandler();
        // Definitions are assembled and inserted first, together with HUPL, so assembled already
        // holds them when the definition-info handler and then the vital handler are given it.
        VitalDefinitionList assembledDefs = (VitalDefinitionList) defhandler.assembleList(super.trans, super.session, beLists, assembled, null, super.session.getLog().getStack());
        assembled.insertList(assembledDefs);
        assembled.insertList(HUPL);

        // todo get definitioninfohandler to assee list and assemble pieces
        BEVitalDefinitionInfoHandler definfohandler = new BEVitalDefinitionInfoHandler();
        VitalDefinitionInfoList assembledInfoList = (VitalDefinitionInfoList) definfohandler.assembleList(super.trans, super.session, beLists, assembled, null, super.session.getLog().getStack());
        assembled.insertList(assembledInfoList);

        // todo make cerner calls to get individual pieces of real list (Vitals, IO's)
        VitalList idList = super.beData.getVitalIdList(super.user, HUPL, assembledInfoList, super.session.getLog().getStack());
        VitalList vitalList = super.beData.getVitalList(super.session.getUser(), HUPL, idList, assembledInfoList, super.session.getLog().getStack());
        cernerLists.insertList(vitalList);
        System.out.println("Vital List: " + vitalList);

        // todo get vitalhandler to assemble list
        BEVitalHandler vitalHandler = new BEVitalHandler();
        VitalList assembledVitals = (VitalList) vitalHandler.assembleList(super.trans, super.session, beLists, assembled, null, super.session.getLog().getStack());
        assembled.insertList(assembledVitals);

        // todo get vitalsummary list&&ds from applying bizlogic
        assembled.insertList(new VitalSummaryList());
        assembledVitals.applyBizLogic(super.trans, super.session, assembled, assembled, super.session.getLog().getStack());

        // The definition infos that vitalTests also checks are already in assembled from the
        // insert after the info handler ran.
        vitalTests(assembled);
    }

    public static void main(String[] args) {
        // Hands this class to MobilizerRunner, using the same cached by-name class lookup as the
        // list accessors.
        MobilizerRunner.run(args, TestVitals.testVitalsClass == null ? (TestVitals.testVitalsClass = TestVitals.class$("com.peltero.syncengine.TestVitals")) : TestVitals.testVitalsClass);
    }

    /**
     * Resolves a class by fully qualified name; a missing class surfaces as the unchecked
     * NoClassDefFoundError carrying the ClassNotFoundException message, so callers need no try
     * block.
     */
    static Class class$(String x0) {
        try {
            return Class.forName(x0);
        }
        catch (ClassNotFoundException x1) {
            throw new NoClassDefFoundError(x1.getMessage());
        }
    }

    /**
     * Class cache for class$ lookups; each field starts null and is set on first use by the
     * conditional at its call site.
     */
    static Class vitalClass;
    static Class vitalSummaryClass;
    static Class vitalDefinitionInfoClass;
    static Class ioDefinitionClass;
    static Class ioClass;
    static Class ioSummaryClass;
    static Class ioSummariesByDefClass;
    static Class testVitalsClass;
}
