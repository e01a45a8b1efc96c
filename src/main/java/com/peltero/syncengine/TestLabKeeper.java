/*
 * Integration test for lab data assembly in the sync engine, built on TestSyncLists, whose
 * inherited session, log, trans and user fields and getUpdate method it uses. testAssembler
 * fetches patients and important component ids and asks the backend for the matching component id
 * list. It then runs an update over the lists from listsToUpdate and pulls the component, panel,
 * alert and attention lists out of the result by class. The private check methods walk those lists
 * and fail either by throwing PelteRoCriticalException or through junit assertions. Class objects
 * are looked up once through classForName and cached in static fields.
 */
package com.peltero.syncengine;

import com.peltero.apps.LabKeeper;
import com.peltero.backenddatahandler.BEData;
import com.peltero.backenddatahandler.BERepository;
import com.peltero.central.Log;
import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.AccountList;
import com.peltero.datamodel.Alert;
import com.peltero.datamodel.AlertList;
import com.peltero.datamodel.Attention;
import com.peltero.datamodel.AttentionList;
import com.peltero.datamodel.Component;
import com.peltero.datamodel.ComponentDefinitionList;
import com.peltero.datamodel.ComponentList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKLists;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.PKSyncObjectList;
import com.peltero.datamodel.Panel;
import com.peltero.datamodel.PanelDefinitionList;
import com.peltero.datamodel.PanelList;
import com.peltero.datamodel.PatientList;
import com.peltero.junit.MobilizerRunner;
import com.peltero.persistencemodel.PComponentClient;
import com.peltero.repository.Transaction;

import java.util.Iterator;

import junit.framework.Assert;

public class TestLabKeeper extends TestSyncLists {
	private static final String CERNER_BACKEND = "CERNER";
	private static final String CERNER_CACHE = "CERNER_CACHE";
	private static final String PERSISTENT_BACKEND = "PERSISTENT";

	/**
	 * Lazily filled caches of Class objects; each is set on first use by the conditional
	 * expressions in testAssembler and main and reused afterwards.
	 */
	static Class componentClass;
	static Class panelClass;
	static Class alertClass;
	static Class attentionClass;
    static Class testLabKeeperClass;
	
	public TestLabKeeper(String name) throws PelteRoException {
		super(name);
	}
	/**
	 * Lists handed to getUpdate in testAssembler, which later reads the Component, Panel, Alert
	 * and Attention lists back from the result by element class.
	 */
	protected PKLists listsToUpdate() {
		PKLists toUpdate = new PKLists("TestSyncEngine(Problem)");
		toUpdate.insertList(new PatientList());
		toUpdate.insertList(new AccountList());
		toUpdate.insertList(new PanelList());
		toUpdate.insertList(new ComponentList());
		toUpdate.insertList(new PanelDefinitionList());
		toUpdate.insertList(new ComponentDefinitionList());
		toUpdate.insertList(new AlertList());
		toUpdate.insertList(new AttentionList());
		return toUpdate;
	}	
	protected PKList getObjectsToSubmit(PKLists initialLists, Transaction trans)
		throws PelteRoException {
		return null;
	}

	protected PKList generatePKList() {
		return null;
	}

	protected PKList getObjectsToDelete(PKLists initialLists, Transaction trans)
		throws PelteRoException {
		return null;
	}

	public void testDeleteUpdate() throws Exception {
		
	}
	
	public void testSubmitUpdate() throws Exception {
	}
	
	public void testAssembler() throws Exception {
		Log.rawDebugln(" xxxxxxxxxxxxxxxxx Test Assembler xxxxxxxxxxxxxx");
		BEData beData = BERepository.getInstance().createBEData(session);
		// TestPatients supplies the patient list (HUPL) that scopes the backend component id query
		// below.
		com.peltero.cerner.TestPatients testPatients = new com.peltero.cerner.TestPatients("syncengine.testDxKeeper");

		Log.rawDebugln("Getting HUPL");
		PatientList HUPL = testPatients.getHUPL(session, beData); 
		PComponentClient pc = new PComponentClient();
		// Important component ids come from persistence through the inherited transaction and
		// user; together with HUPL they restrict the backend's component id list, which is then
		// passed to checkComponentsAssembled.
		ComponentList importantIds = pc.getImportantComponentIdList(trans, user); 
		
		ComponentList compIdList = beData.getComponentIdList(session.getUser(), HUPL, importantIds, session.getLog().getStack());		
		
		PKLists updateLists = listsToUpdate();
		// getUpdate, inherited, runs the update for the lists above and returns lists that getList
		// finds by element class; each cast assumes the class maps to its own list type.
		PKLists initialLists = getUpdate(session, log, updateLists);
		String componentClassName = "com.peltero.datamodel.Component";
		// The conditional calls classForName only while the static cache is still null, so later
		// runs in the same JVM reuse the stored Class.
		ComponentList components = (ComponentList) initialLists.getList(componentClass == null ? (componentClass = classForName(componentClassName)) : componentClass);
		String panelClassName = "com.peltero.datamodel.Panel";
		PanelList panels = (PanelList) initialLists.getList(panelClass == null ? (panelClass = classForName(panelClassName)) : panelClass);
		String alertClassName = "com.peltero.datamodel.Alert";
		AlertList alerts = (AlertList) initialLists.getList(alertClass == null ? (alertClass = classForName(alertClassName)) : alertClass);
		String attentionClassName = "com.peltero.datamodel.Attention";
		AttentionList attentionList = (AttentionList) initialLists.getList(attentionClass == null ? (attentionClass = classForName(attentionClassName)) : attentionClass);
		// Components are checked first, then panels against those components, then alerts against
		// panels; the first failing check ends the test.
		checkComponentsAssembled(log, compIdList, components);
		checkPanelsAssembled(log, panels, components);
		checkAlerts(log, panels, alerts);
		Assert.assertTrue("attentionList null", attentionList != null);
	}
	
	/**
	 * Logs at ASSEMBLER level 15 before and after; the verdict comes entirely from
	 * assertComponentsAssembled on the assembled list.
	 */
	private void checkComponentsAssembled(
		Log log,
		ComponentList idList,
		ComponentList assembled) throws PelteRoException {

		log.debugln(
			Log.ASSEMBLER,
			15,
			"\nBEAssembler.assembleComponentList:Checking components fully assembled...");
		// A failure raises PelteRoCriticalException rather than an assertion failure.
		if(assembled.assertComponentsAssembled()){
			log.debugln(Log.ASSEMBLER, 15, "...Success\n");			
		} else {
			throw new PelteRoCriticalException("Component objects not correctly assembled");	
		}
	}
	
	/**
	 * Every panel must pass assertPanelConsistent, and the components gathered from all panels
	 * must match the assembled list in count: for panels holding 3 and 4 components, 7 assembled
	 * components pass while 6 or 8 fail. Count equality does not compare identities, so each
	 * assembled component is also required to carry a positive panel id.
	 */
	private void checkPanelsAssembled(
		Log log,
		PanelList populated,
		ComponentList assembledComponents)
		throws PelteRoException {

		Log.rawDebugln("BEAssembler.assemblePanelList: checking panels consistent");
		ComponentList allCompInPanels = new ComponentList();
		for(Iterator iter = populated.iterator(); iter.hasNext();){
			Panel panel = (Panel)iter.next();
			if(!panel.assertPanelConsistent()){
				throw new PelteRoCriticalException("Panel " + panel + " inconsistent\n");
			}
			// addAll appends each panel's components to one running list whose size is compared
			// below.
			allCompInPanels.addAll(panel.getComponentList());			
		}
		Assert.assertTrue(
			"All Components not in Panels compsize: "
				+ assembledComponents.size()
				+ " panel size: "
				+ allCompInPanels.size(),
			assembledComponents.size() == allCompInPanels.size());
			
		for(Iterator compIter = assembledComponents.iterator(); compIter.hasNext(); ){
			Component comp = (Component) compIter.next();	
			Assert.assertTrue(("Component has no PanelId " + comp), comp.getPanelId() > 0); 
		}

	}
	
	/**
	 * Counts the attentions with module id LabKeeper.MODULE_ID and fails on any attention whose sync id or
	 * sync user id is zero.
	 */
	private int checkReqsAttention(Log log, PanelList panels, AttentionList attentionList)
		throws PelteRoException {

		int count = 0;
		for(Iterator atIter= attentionList.iterator(); atIter.hasNext();){
			Attention attention = (Attention)atIter.next();
			if(attention.getModuleId() == LabKeeper.MODULE_ID){
				count = count + 1;
			}
			// The sync id checks cover every attention of any module, while count includes only
			// LabKeeper-module attentions.
			if(attention.getSyncId() == 0){
				throw new PelteRoCriticalException("Attention syncid=0");	
			}
			if(attention.getSyncUserId() == 0){
				throw new PelteRoCriticalException("Attention syncuserId=0");	
			}
		}
				

		// Threshold comes from the user's merged preferences: an unviewed panel whose normal
		// status id is at or below it must have its patient's LabKeeper attention flagged. For
		// example, with a threshold of 2, a panel of status 1 is checked and one of status 3 is
		// skipped.
		long attnPref = session.getUser().getMergedPreferenceList().getLongPreference("LabReqsAttention");
		for(Iterator iter = panels.iterator(); iter.hasNext();){
			Panel panel = (Panel)iter.next();
			if((panel.getNormalStatus().getId() <= attnPref) && !panel.getViewed()){
				// getMatchList fills the new AttentionList with entries for the same patient and
				// the LabKeeper module; exactly one is required, so both zero and two fail.
				AttentionList patAttns = (AttentionList) attentionList.getMatchList(new AttentionList(), new PKSyncObjectList.Match(){
					public boolean match(PKSyncObject obj) throws PelteRoException{
						return (((Attention)obj).getPatientId() == panel.getPatientId()
								&& ((Attention)obj).getModuleId() == LabKeeper.MODULE_ID);
					}
				});
				Assert.assertTrue("more than one attention per patient", patAttns.size() == 1);
				Attention attn = patAttns.getAttentionByIndex(0);		
				Assert.assertTrue("Reqs attn should be true ", attn.getRequiresAttention());
			}
		}
		Log.rawDebugln("AttentionList test passed for Attention: " + attentionList.size()
			+ " and Panels " + panels.size());
		return count;
	}



	/**
	 * Every alert must carry a nonzero sync id and sync user id. Then, per panel, an unviewed
	 * panel at or below the institution threshold needs at least one LabKeeper alert for its
	 * patient, where attentions require exactly one.
	 */
	private void checkAlerts(Log log, PanelList panels, AlertList alerts)
		throws PelteRoException {
		
		for(Iterator alIter= alerts.iterator(); alIter.hasNext();){
			Alert alert = (Alert)alIter.next();
			if(alert.getSyncId() == 0){
				throw new PelteRoCriticalException("Alert syncid=0");	
			}
			if(alert.getSyncUserId() == 0){
				throw new PelteRoCriticalException("Alert syncuserId=0");	
			}
		}
				

		// Threshold comes from the institution's preference list, not the user's merged list used
		// for attentions.
		long alertPref = 
			session.getUser().getInstitution().getPreferenceList().getLongPreference("LabAlertPanelStatus");
			
		for(Iterator iter = panels.iterator(); iter.hasNext();){
			Panel panel = (Panel)iter.next();
			// When the threshold equals 3, no panel is checked against alerts; any other value,
			// for example 2, checks unviewed panels with status id up to 2.
			if(alertPref != 3){
				if((panel.getNormalStatus().getId() <= alertPref) && !panel.getViewed()){
					AlertList patAlerts = (AlertList) alerts.getMatchList(new AlertList(), new PKSyncObjectList.Match(){
						public boolean match(PKSyncObject obj) throws PelteRoException{
							return (((Alert)obj).getPatientId() == panel.getPatientId()
									&& ((Alert)obj).getModuleId() == LabKeeper.MODULE_ID);
						}
					});
					if(patAlerts.size() == 0){
						throw new PelteRoCriticalException("No alert for panel: " + panel 
							+ "\nalertPref: " + alertPref);	
					}
				}
			}
		}
		Log.rawDebugln("Alerts test passed for Alerts: " + alerts.size()
			+ " and Panels " + panels.size());
	}
	

	/**
	 * Runs this class through MobilizerRunner with the command-line arguments, using the same lazy
	 * Class cache as testAssembler.
	 */
	public static void main(String[] args) {
		MobilizerRunner.run(args, testLabKeeperClass == null ? (testLabKeeperClass = classForName("com.peltero.syncengine.TestLabKeeper")) : testLabKeeperClass);
	}

	/**
	 * Wraps ClassNotFoundException in NoClassDefFoundError, an unchecked Error, so the conditional
	 * cache expressions need no try block; the message is kept but the original exception is not
	 * attached as cause.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
