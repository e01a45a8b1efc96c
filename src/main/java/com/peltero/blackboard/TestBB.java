/*
 * Runs one full update sync through a blackboard as a test case. setUp logs in a session, hands
 * its user to the session log and attaches freshly created backend data; testRun builds on those
 * fields. testRun sets protocol, client type, crypto and header files, asks the translator for the
 * PK lists it needs, then runs a CernerBlackBoard of type UPDATE over them. It then saves the id
 * generator, prints stats and the biz-logic output, and logs out. tearDown ends any update
 * transaction still open on the session.
 */
package com.peltero.blackboard;

import com.peltero.backenddatahandler.BEData;
import com.peltero.backenddatahandler.BERepository;
import com.peltero.central.Log;
import com.peltero.cerner.CernerBlackBoard;
import com.peltero.control.ClientType;
import com.peltero.control.SyncSession;
import com.peltero.datamodel.AccountList;
import com.peltero.datamodel.AlertList;
import com.peltero.datamodel.AttentionList;
import com.peltero.datamodel.ComponentDefinitionList;
import com.peltero.datamodel.ComponentList;
import com.peltero.datamodel.CustomComponentDefinitionList;
import com.peltero.datamodel.CustomPanelDefinitionList;
import com.peltero.datamodel.FilterList;
import com.peltero.datamodel.IODefinitionList;
import com.peltero.datamodel.IOSummaryList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKLists;
import com.peltero.datamodel.PanelDefinitionList;
import com.peltero.datamodel.PanelList;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientCategoryList;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.ReferenceDataSetList;
import com.peltero.datamodel.SnapshotList;
import com.peltero.datamodel.StockPhraseList;
import com.peltero.datamodel.User;
import com.peltero.handheld.ByteBuffer;
import com.peltero.handheldutils.XmlHeaderFiles;
import com.peltero.junit.MobilizerRunner;
import com.peltero.junit.MobilizerTestCase;
import com.peltero.repository.Transaction;
import com.peltero.security.CryptoServices;
import com.peltero.syncengine.HHXlatorNew;
import com.peltero.syncengine.SubmitBizLogicTask;
import com.peltero.utils.UniqueIdGenerator;

import java.util.HashMap;
import java.util.Iterator;

public class TestBB extends MobilizerTestCase {

    /**
     * Shared by setUp, testRun and tearDown; it stays null if the login in setUp fails, which is
     * why tearDown checks it first.
     */
    protected SyncSession session;

    protected Log log;

    protected User user;

    /**
     * Created from the repository for this session in setUp and attached back to the session
     * there.
     */
    protected BEData beData;

    public TestBB(String name) {
        super(name);
    }

    /**
     * The log comes from the session, so the login must happen first; the user is then set on that
     * log.
     */
    public void setUp() throws Exception {
        
        session = defaultSyncLogin();
        log = session.getLog();
        
        user = session.getUser();
        log.setUser(user);
        
        beData = BERepository.getInstance().createBEData(session);
        session.setBEData(beData);
    }

    /**
     * Ends an open update transaction and then clears the session's reference to it. It returns
     * early when setUp never produced a session.
     */
    public void tearDown() throws Exception {
        if (null == session) {
            return;
        }
        Transaction trans = session.getUpdateTransaction();
        if (null != trans) {
            trans.end();
            session.clearUpdateTransaction();
        }
    }

    /**
     * Builds a PKLists holding one empty instance of each of seventeen list types, inserted in the
     * order shown.
     */
    private PKLists xlistsToUpdate() {
        PKLists toUpdate = new PKLists();
            toUpdate.insertList(new PatientList());
            toUpdate.insertList(new AccountList());
            toUpdate.insertList(new PatientCategoryList());
            toUpdate.insertList(new AlertList());
            toUpdate.insertList(new AttentionList());
            toUpdate.insertList(new ReferenceDataSetList());
            toUpdate.insertList(new StockPhraseList());
            toUpdate.insertList(new FilterList());
            toUpdate.insertList(new SnapshotList());
            toUpdate.insertList(new ComponentList());
            toUpdate.insertList(new PanelList());
            toUpdate.insertList(new PanelDefinitionList());
            toUpdate.insertList(new ComponentDefinitionList());
            toUpdate.insertList(new CustomComponentDefinitionList());
            toUpdate.insertList(new CustomPanelDefinitionList());
            toUpdate.insertList(new IODefinitionList());
            toUpdate.insertList(new IOSummaryList());
            return toUpdate;
    }

    /**
     * Registers handheld header file names on the given XmlHeaderFiles. Some names appear twice
     * and are passed again as written. testRun calls this before handing the headers to the
     * session, and subclasses can override it to change the set.
     */
    protected void addHeaders(XmlHeaderFiles headers) throws Exception {
        headers.addHeaderFile("pkPI_CSI_");
        headers.addHeaderFile("pkPI_Pers");
        headers.addHeaderFile("pkPI_HEL_");
        headers.addHeaderFile("pkPI_HPL_");
        headers.addHeaderFile("pkPI_HUPL");
        headers.addHeaderFile("pkPI_HPHL");
        headers.addHeaderFile("pkPI_cfg3");
        headers.addHeaderFile("pkPI_CSD_");
        headers.addHeaderFile("pkPI_CSV_");
        headers.addHeaderFile("pkPI_HEL_");
        headers.addHeaderFile("pkPI_HPHL");
        headers.addHeaderFile("pkPI_HPL_");
        headers.addHeaderFile("pkPI_HUPL");
        headers.addHeaderFile("pkPI_Pers");
        headers.addHeaderFile("pkPI_pkMT");
        headers.addHeaderFile("pkPI_pref");
        headers.addHeaderFile("pkPI_Rel_");
        headers.addHeaderFile("pkPI_RelT");
        headers.addHeaderFile("pkPI_slmd");
        headers.addHeaderFile("pkPI_Tokn");

        headers.addHeaderFile("pkAK_Alrt");
        headers.addHeaderFile("pkAK_ELog");
        headers.addHeaderFile("pkDM_PtDM");
        headers.addHeaderFile("pkDM_PtP_");
        headers.addHeaderFile("pkLK_stok");

        headers.addHeaderFile("pkLK_coma");
        headers.addHeaderFile("pkLK_comd");
        headers.addHeaderFile("pkLK_comp");
        headers.addHeaderFile("pkLK_coms");
        headers.addHeaderFile("pkLK_pand");
        headers.addHeaderFile("pkLK_panl");
        headers.addHeaderFile("pkLK_pans");
        headers.addHeaderFile("pkLK_snap");

        headers.addHeaderFile("pkCK_cdeA");
        headers.addHeaderFile("pkCK_cded");
        headers.addHeaderFile("pkCK_char");
        headers.addHeaderFile("pkCK_chpi");
        headers.addHeaderFile("pkCK_cnca");
        headers.addHeaderFile("pkCK_cnom");

        headers.addHeaderFile("pkCK_code");
        headers.addHeaderFile("pkCK_csva");
        headers.addHeaderFile("pkCK_errm");
        headers.addHeaderFile("pkCK_mods");
        headers.addHeaderFile("pkCK_othf");
        headers.addHeaderFile("pkCK_otva");

        headers.addHeaderFile("pkCK_tran");
        headers.addHeaderFile("pkCK_txdx");

        headers.addHeaderFile("pkDx_CRsn");
        headers.addHeaderFile("pkDx_CfSt");
        headers.addHeaderFile("pkDx_Clsf");
        headers.addHeaderFile("pkDx_CrSt");
        headers.addHeaderFile("pkDx_Crse");
        headers.addHeaderFile("pkDx_DxRl");

        headers.addHeaderFile("pkDx_LCS_");
        headers.addHeaderFile("pkDx_PLst");
        headers.addHeaderFile("pkDx_PrCm");
        headers.addHeaderFile("pkDx_PrSt");
        headers.addHeaderFile("pkDx_RkSt");
        headers.addHeaderFile("pkDx_XRel");

        headers.addHeaderFile("pkDx_hpik");
        headers.addHeaderFile("pkDx_ncat");
        headers.addHeaderFile("pkDx_nome");
        headers.addHeaderFile("pkDx_osPb");
        headers.addHeaderFile("pkDx_prLs");
        headers.addHeaderFile("pkDx_prPb");
        headers.addHeaderFile("pkDx_icd9");

        headers.addHeaderFile("pkos_fdef");
        headers.addHeaderFile("pkml_sins");
        headers.addHeaderFile("pkml_sdef");
        headers.addHeaderFile("pkml_fins");
        headers.addHeaderFile("pkos_sins");
        headers.addHeaderFile("pkos_sdef");
        headers.addHeaderFile("pkml_fdef");
        headers.addHeaderFile("pkos_fins");

        headers.addHeaderFile("pkRS_sdef");
        headers.addHeaderFile("pkRS_sins");
        headers.addHeaderFile("pkRS_fdef");
        headers.addHeaderFile("pkRS_fins");
        headers.addHeaderFile("pkRS_conf");

        headers.addHeaderFile("pkPI_fidx");
        headers.addHeaderFile("pkPI_uidx");
        headers.addHeaderFile("pkVI_vrow");
        headers.addHeaderFile("pkVI_vrwi");
        headers.addHeaderFile("pkVI_vdar");
        headers.addHeaderFile("pkVI_irow");
        headers.addHeaderFile("pkVI_irwi");
        headers.addHeaderFile("pkVI_icel");
    }

    /**
     * The steps are ordered: session settings and headers are in place before the translator is
     * built, and the blackboard and tables are attached before run().
     */
    public void testRun() throws Throwable {
        session.setProtocolVersion("1.1.0");
        session.setClientType(ClientType.parseClientType("PalmOS"));
        XmlHeaderFiles headers = new XmlHeaderFiles();
        // Crypto services are set before the translator is created from the session.
        session.setCryptoServices(new CryptoServices(session, "ECC", "AES"));
        addHeaders(headers);
        session.setXmlHeaderFiles(headers);
        HHXlatorNew translator = new HHXlatorNew(session);
        // First do update
        HashMap neededLists = translator.getNeededPKLists(null);
        HashMap handheldTables = translator.getTables();
        PKLists updateLists = new PKLists();
        // Copies only the map's values into a PKLists, because initialize takes PKLists rather
        // than the map.
        for (Iterator i = neededLists.values().iterator(); i.hasNext(); ) {
            updateLists.insertList((PKList) i.next());
        }
        BlackBoard bb = new CernerBlackBoard(session);
        // Initializes for an UPDATE over exactly the lists the translator asked for; the third
        // argument is null here.
        bb.initialize(updateLists, BlackBoard.Type.UPDATE, null);
        System.out.println(bb.toString());
        session.setBlackBoard(bb);
        session.setHandheldTables(handheldTables);
        // The generator is fetched and set straight back, so uig is the same instance the run
        // uses; it is saved into the update transaction after the run.
        UniqueIdGenerator uig = session.getUniqueIdGenerator();
        session.setUniqueIdGenerator(uig);
        // Its return value is discarded; the call is placed before bb.run().
        session.getOldUpdateState();
        bb.run();

        log.debugln(Log.CONTROL, 2, session.getLog().getStack().toString());
        // Rethrows any error the blackboard recorded, so a failed run fails the test and the
        // generator is not saved.
        if (bb.getError() != null) throw bb.getError();
        uig.save(session.getUpdateTransaction());

        // Passes the blackboard's unravelled times to the log's final statistics.
        session.getLog().finishingStats(session.getBlackBoard()
                                        .getUnravelledTimes());
        System.out.println("Hist");
        // Prints each key and value of the static ByteBuffer.hist map as "key:val", in the map's
        // iteration order.
        for (Iterator i = ByteBuffer.hist.keySet().iterator(); i.hasNext(); ) {
            Integer key = (Integer) i.next();
            Integer val = (Integer) ByteBuffer.hist.get(key);
            System.out.println(key + ":" + val);
        }
        // Print the biz logic output lists
        for (Iterator i = bb.getPKListsFromTask(SubmitBizLogicTask.class)
                 .iterator(); i.hasNext(); ) {
            System.out.println(i.next());
        }

        // Fetches the biz-logic task's output again, then takes its PatientList by passing a new
        // PatientList as the lookup key.
        PKLists lists =
            bb.getPKListsFromTask(SubmitBizLogicTask.class);
        PatientList pl = (PatientList)lists.getList(new PatientList());
        // Narrows the patients to those selected by Patient.HUPLOrPlaceHolder before printing them
        // one per line.
        PatientList hupl = 
            pl.getPatientList(Patient.HUPLOrPlaceHolder);
        for (Iterator i = hupl.iterator(); i.hasNext(); ) 
            System.out.println(i.next());
        // Reached only when nothing above threw; tearDown still ends the update transaction either
        // way.
        session.logout();
    }

    /**
     * Runs the test through MobilizerRunner once. With i starting at 1, the check 1 > 0 passes and
     * leaves i at 0, then 0 > 0 stops the loop. A larger start value repeats the run that many
     * times.
     */
    public static void main(String[] args) {
        int i = 1;
        while (i-- > 0) MobilizerRunner.run(args, TestBB.class);
    }
}
