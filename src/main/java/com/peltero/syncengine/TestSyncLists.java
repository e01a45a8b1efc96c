/*
 * Tests the sync engine end to end by sending a batch of requested lists through a blackboard in
 * SYNCLISTS mode and checking what comes back. setUp logs in a sync session, configures it and
 * opens its update transaction, and tearDown ends that transaction. testUpdate builds the request
 * with listsToUpdate, runs it through getUpdate and passes the result to addTests. addTests mostly
 * prints sizes and identifiers, and it asserts only on reference data sets and patient data. The
 * fields session, log, user, beData and trans are filled by setUp and shared by every test method
 * in the class.
 */
package com.peltero.syncengine;

import com.peltero.backenddatahandler.BEData;
import com.peltero.backenddatahandler.BERepository;
import com.peltero.backenddatahandler.ReferenceDataSetManager;
import com.peltero.blackboard.BlackBoard;
import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.cerner.CernerBlackBoard;
import com.peltero.control.ClientType;
import com.peltero.control.SyncSession;
import com.peltero.datamodel.AccountList;
import com.peltero.datamodel.AlertList;
import com.peltero.datamodel.AllergyDefinitionList;
import com.peltero.datamodel.AllergyFieldDefinitionList;
import com.peltero.datamodel.AllergyList;
import com.peltero.datamodel.ChargeHeaderDefinitionList;
import com.peltero.datamodel.ChargeNomenclatureList;
import com.peltero.datamodel.ChargeTransactionList;
import com.peltero.datamodel.CodeEditAuxList;
import com.peltero.datamodel.CodeEditList;
import com.peltero.datamodel.CodeEditMessageList;
import com.peltero.datamodel.ComponentDefinitionList;
import com.peltero.datamodel.ComponentList;
import com.peltero.datamodel.CustomComponentDefinitionList;
import com.peltero.datamodel.CustomPanelDefinitionList;
import com.peltero.datamodel.DiagnosisNomenclatureList;
import com.peltero.datamodel.FilterList;
import com.peltero.datamodel.IODefinitionList;
import com.peltero.datamodel.IOList;
import com.peltero.datamodel.IOSummariesByDefList;
import com.peltero.datamodel.IOSummaryList;
import com.peltero.datamodel.MedOrderDefinitionList;
import com.peltero.datamodel.MedOrderFieldDefinitionList;
import com.peltero.datamodel.MedOrderList;
import com.peltero.datamodel.ModifierNomenclatureList;
import com.peltero.datamodel.NomenclatureCategoryList;
import com.peltero.datamodel.NoteDefinitionList;
import com.peltero.datamodel.NoteFieldDefinitionList;
import com.peltero.datamodel.NoteList;
import com.peltero.datamodel.OrderDefinitionList;
import com.peltero.datamodel.OrderFieldDefinitionList;
import com.peltero.datamodel.OrderList;
import com.peltero.datamodel.PKLists;
import com.peltero.datamodel.Panel;
import com.peltero.datamodel.PanelDefinition;
import com.peltero.datamodel.PanelDefinitionList;
import com.peltero.datamodel.PanelList;
import com.peltero.datamodel.PatientCategoryList;
import com.peltero.datamodel.PatientData;
import com.peltero.datamodel.PatientDataList;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.Personnel;
import com.peltero.datamodel.PersonnelList;
import com.peltero.datamodel.PlaceHolderPatientList;
import com.peltero.datamodel.PreferenceList;
import com.peltero.datamodel.ProblemList;
import com.peltero.datamodel.ReferenceDataSet;
import com.peltero.datamodel.ReferenceDataSetList;
import com.peltero.datamodel.ResultDefinitionList;
import com.peltero.datamodel.ResultFieldDefinitionList;
import com.peltero.datamodel.ResultList;
import com.peltero.datamodel.Snapshot;
import com.peltero.datamodel.SnapshotList;
import com.peltero.datamodel.StockPhraseList;
import com.peltero.datamodel.User;
import com.peltero.datamodel.VitalDefinitionInfoList;
import com.peltero.datamodel.VitalDefinitionList;
import com.peltero.datamodel.VitalList;
import com.peltero.datamodel.VitalSummaryList;
import com.peltero.junit.MobilizerRunner;
import com.peltero.junit.MobilizerTestCase;
import com.peltero.repository.Transaction;

import java.util.Iterator;

import junit.framework.Assert;

public class TestSyncLists extends MobilizerTestCase {

  protected SyncSession session;
  protected Log log;
  protected User user;
  protected BEData beData;
  /**
   * Taken from the session in setUp and ended in tearDown; tearDown also sets it back to null so
   * an ended transaction is never ended twice.
   */
  Transaction trans;
  boolean multithread;

  public TestSyncLists(String name) throws PelteRoException {
    super(name);
  }

  /**
   * The steps run in order on one session: log in, point the log at the session's user, then set
   * protocol version and client type. Only after that is the session handed to createBEData, and
   * the resulting BEData is attached back onto the same session.
   */
  public void setUp() throws Exception {

    session = defaultSyncLogin();
    log = session.getLog();
    user = session.getUser();
    log.setUser(user);
    session.setProtocolVersion("1.1.0");

    session.setClientType(ClientType.parseClientType("PalmOS"));
    beData = BERepository.getInstance().createBEData(session);
    session.setBEData(beData);
    trans = session.getUpdateTransaction();
    // Fails setUp when the session has no update transaction, so no test body runs without one;
    // the test framework still calls tearDown, whose null check covers this case.
    if (trans == null) {
      throw new PelteRoException("Update transation null, can't run test");
    }

  }

  public void tearDown() throws Exception {
    if (trans != null) {
      trans.end();
    }
    trans = null;
  }

  /**
   * Builds the sync request as a PKLists named "TestSyncLists" holding one newly constructed list
   * object per data type, 51 in all. addTests later looks lists up by element class, so a type
   * removed here comes back absent and its checks are skipped or fail.
   */
  protected PKLists listsToUpdate() {
    PKLists toUpdate = new PKLists("TestSyncLists");

    toUpdate.insertList(new PatientList());
    toUpdate.insertList(new PlaceHolderPatientList());
    toUpdate.insertList(new AccountList());
    toUpdate.insertList(new ReferenceDataSetList());
    toUpdate.insertList(new StockPhraseList());
    toUpdate.insertList(new FilterList());
    toUpdate.insertList(new AlertList());
    toUpdate.insertList(new PatientCategoryList());
    toUpdate.insertList(new PersonnelList());

    // Snapshots are requested so that addTests can read each snapshot's component definition ids.
    toUpdate.insertList(new SnapshotList());

    toUpdate.insertList(new PanelList());
    toUpdate.insertList(new ComponentList());
    toUpdate.insertList(new PanelDefinitionList());
    toUpdate.insertList(new ComponentDefinitionList());
    toUpdate.insertList(new CustomComponentDefinitionList());
    toUpdate.insertList(new CustomPanelDefinitionList());
    toUpdate.insertList(new PatientDataList());

    toUpdate.insertList(new ProblemList());
    toUpdate.insertList(new NomenclatureCategoryList());
    toUpdate.insertList(new DiagnosisNomenclatureList());
    toUpdate.insertList(new ChargeTransactionList());
    toUpdate.insertList(new ChargeNomenclatureList());
    toUpdate.insertList(new ModifierNomenclatureList());
    toUpdate.insertList(new ChargeHeaderDefinitionList());
    toUpdate.insertList(new CodeEditList());
    toUpdate.insertList(new CodeEditAuxList());
    toUpdate.insertList(new CodeEditMessageList());

    toUpdate.insertList(new ResultDefinitionList());
    toUpdate.insertList(new ResultFieldDefinitionList());
    toUpdate.insertList(new ResultList());
    toUpdate.insertList(new OrderList());
    toUpdate.insertList(new OrderDefinitionList());
    toUpdate.insertList(new OrderFieldDefinitionList());

    toUpdate.insertList(new AllergyList());
    toUpdate.insertList(new AllergyDefinitionList());
    toUpdate.insertList(new AllergyFieldDefinitionList());

    toUpdate.insertList(new MedOrderDefinitionList());
    toUpdate.insertList(new MedOrderFieldDefinitionList());
    toUpdate.insertList(new MedOrderList());

    toUpdate.insertList(new NoteDefinitionList());
    toUpdate.insertList(new NoteFieldDefinitionList());
    toUpdate.insertList(new NoteList());

    toUpdate.insertList(new VitalDefinitionList());
    toUpdate.insertList(new VitalDefinitionInfoList());
    toUpdate.insertList(new VitalList());
    toUpdate.insertList(new VitalSummaryList());

    toUpdate.insertList(new IOList());
    toUpdate.insertList(new IODefinitionList());
    toUpdate.insertList(new IOSummaryList());
    toUpdate.insertList(new IOSummariesByDefList());

    toUpdate.insertList(new PreferenceList());

    return toUpdate;
  }

  /**
   * A new CernerBlackBoard is registered on the session before initialize and run, so tasks
   * reaching the blackboard through the session see this instance. The result is not the input
   * object but the PKLists held by the SubmitBizLogicTask after the run.
   */
  public PKLists getUpdate(SyncSession session, Log log, PKLists toUpdate)
    throws PelteRoException {

    BlackBoard bb = new CernerBlackBoard(session);
    session.setBlackBoard(bb);
    // The third argument is passed as null for this sync mode.
    bb.initialize(toUpdate, BlackBoard.Type.SYNCLISTS, null);
    bb.run();
    return bb.getPKListsFromTask(SubmitBizLogicTask.class);
  }

  public void testUpdate() throws Exception {

    Log.rawDebugln(" xxxxxxxxxxxxxxxxx Update xxxxxxxxxxxxxx");

    // The request lists go in and a separate PKLists comes out of the SubmitBizLogicTask; only the
    // returned lists are checked.
    PKLists updateLists = listsToUpdate();
    PKLists initialLists = getUpdate(session, log, updateLists);

    addTests(initialLists);
  }

  /**
   * Each list is fetched by its element class, and null means the sync returned no such list.
   * Snapshot, panel definition, personnel and reference data checks are skipped when their list is
   * null, while panel and patient data have their own rules further down.
   */
  public void addTests(PKLists lists) throws PelteRoException {

    Iterator snapIter;
    Iterator iter;
    SnapshotList snapshots = (SnapshotList) lists.getList(Snapshot.class);
    if (snapshots != null) {
      snapIter = snapshots.iterator();
      if (snapshots.size() > 0) {
        Log.rawDebugln("XXXXXXXXXXX Snapshot Sort Order XXXXXXXXXXXXX");
        // Calls getComponentDefinitionIdsArray on every snapshot and discards the result, so the
        // test only checks that the call completes without throwing for each one.
        while (snapIter.hasNext()) {
          Snapshot snap = (Snapshot) snapIter.next();
          snap.getComponentDefinitionIdsArray();
        }
      }
    }

    PanelDefinitionList paneldefs = (PanelDefinitionList) lists.getList(PanelDefinition.class);
    if (paneldefs != null) {
      if (paneldefs.size() > 0) {
        Log.rawDebugln("XXXXXXXXXXX PanelDef Sort Order XXXXXXXXXXXXX");
        iter = paneldefs.iterator();
        // Runs the same component id call for every panel definition, and the printed heading
        // shows where these calls start in the debug output.
        while (iter.hasNext()) {
          PanelDefinition pandef = (PanelDefinition) iter.next();
          pandef.getComponentDefinitionIdsArray();
        }
      }
    }

    PersonnelList persList = (PersonnelList) lists.getList(Personnel.class);
    if (persList != null) {
      System.out.println("Personnel size: " + persList.size());
      int count = 0;
      Iterator perIter = persList.iterator();
      // Counts the entries for which isPKPersonnel is true, so the two printed sizes show how many
      // of the returned personnel are of that kind.
      while (perIter.hasNext()) {
        Personnel pers = (Personnel) perIter.next();
        if (pers.isPKPersonnel()) {
          count++;
        }
      }
      System.out.println("PKPersonnel size: " + count);
    }

    ReferenceDataSetList codeSetList = (ReferenceDataSetList) lists.getList(ReferenceDataSet.class);
    if (codeSetList != null) {
      // Looks up the component code set by its fixed id in ReferenceDataSetManager.
      ReferenceDataSet compCodeSet =
        (ReferenceDataSet) codeSetList.getObjectById(ReferenceDataSetManager.MAGIC_COMPONENT_CODE_SET_ID);
      // Asserting non-null first means a missing code set fails with this message instead of a
      // NullPointerException on the next line.
      Assert.assertTrue("CodeSet Missing:", compCodeSet != null);
      Assert.assertTrue("CodeSet Empty: ", compCodeSet.getReferenceDataValueList().size() != 0);

      System.out.println("comp code set size: " + compCodeSet.getReferenceDataValueList().size());

      System.out.println("CodeSets size: " + codeSetList.size());
      // The size check must come before getReferenceDataSetByIndex(5), which reads the sixth set.
      // For example, with exactly five sets size() > 5 is false and the test fails here, before
      // index 5 is read.
      Assert.assertTrue("Fewer than six CodeSets: ", codeSetList.size() > 5);
      ReferenceDataSet test = codeSetList.getReferenceDataSetByIndex(5);
      Assert.assertTrue("CodeSet at index 5 missing:", test != null);
      System.out.println("name " + test.getName());
      System.out.println("CodeSet values: " + test.getReferenceDataValueList().size());

    }

    PanelList panelList = (PanelList) lists.getList(Panel.class);
    // Returns early when no panels came back, so the patient data assertions below run only when
    // at least one panel was synced.
    if (panelList == null || panelList.size() == 0) {
      return;
    }

    PatientDataList patdatList = (PatientDataList) lists.getList(PatientData.class);
    PatientData patdat;
    PanelList panels;
    Panel panel;

    // Once panels exist, patient data must be present and non-empty, otherwise the test fails.
    Assert.assertTrue("pat data null", patdatList != null);
    Assert.assertTrue("pat data empty", patdatList.size() != 0);

    System.out.println("panel List size: " + panelList.size());
    System.out.println("pat dat size " + patdatList.size());

    iter = patdatList.iterator();
    while (iter.hasNext()) {
      patdat = (PatientData) iter.next();
      System.out.print("pat dat id, values: " + patdat.getId() + ", [");
      // Each patient data record holds its own panel list, read here by element class, separate
      // from the top-level panel list.
      panels = (PanelList) patdat.getList(Panel.class);
      Iterator pIter = panels.iterator();
      while (pIter.hasNext()) {
        panel = (Panel) pIter.next();
        // Every entry, including the first, is printed with a leading comma, and each pair is
        // written as panel id, then "x", then patient id. A record with id 7 and one panel 3
        // therefore prints "pat dat id, values: 7, [, 3x7 ]".
        System.out.print(", " + panel.getId() + "x" + panel.getPatientId());
      }
      System.out.println(" ]");
    }

  }

  /**
   * Lets the class be run directly through MobilizerRunner. Any exception is printed and not
   * rethrown, so main returns normally even when the run fails.
   */
  public static void main(String[] args) {
    try {
      MobilizerRunner.run(args, TestSyncLists.class);
    } catch (Exception e) {
      System.out.println("Exception: " + e);
    }
  }

}
