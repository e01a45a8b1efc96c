/*
 * Tests the sync lists for IO objects. listsToUpdate names the patient, account, IO, IO summary
 * and IO definition lists, and addTests fails when the IO or IO summary list is missing or empty.
 * testAssembler reads IO definitions and the IOs of the HUPL patients from one back end, and IO
 * definitions from the persistence layer. It registers both sets in a BELists under their back-end
 * names, then runs the definition handler, the IO handler and the IO business logic in that order
 * over one shared set of assembled lists.
 */
package com.peltero.syncengine;

import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.AccountList;
import com.peltero.datamodel.IODefinitionList;
import com.peltero.datamodel.IOList;
import com.peltero.datamodel.IOSummaryList;
import com.peltero.datamodel.PKLists;
import com.peltero.datamodel.PatientList;
import com.peltero.junit.MobilizerRunner;
import com.peltero.persistencemodel.PersistenceHandler;

import junit.framework.Assert;

public class TestIO extends TestSyncLists {
	private static final String CERNER_BACKEND = "CERNER";
	private static final String CERNER_CACHE = "CERNER_CACHE";
	private static final String PERSISTENT_BACKEND = "PERSISTENT";
	public TestIO(String name) throws PelteRoException {
		super(name);
	}
	protected PKLists listsToUpdate() {
		PKLists toUpdate = new PKLists("TestIO");
		toUpdate.insertList(new PatientList());
		toUpdate.insertList(new AccountList());
		toUpdate.insertList(new IOList());
		toUpdate.insertList(new IOSummaryList());
		toUpdate.insertList(new IODefinitionList());
		return toUpdate;
	}
	/**
	 * Called to test that the returned objects are what they should be
	 * @param lists the retrieved lists
	 */
	public void addTests(PKLists lists) throws PelteRoException {
		// Lists are looked up by item class, and each class is resolved on first use and cached.
		// Assert.fail throws, so a missing IO list stops the method before the summaries are
		// checked.
		IOList ioList = (IOList) lists.getList((ioClass == null) ?
				(ioClass = classForName("com.peltero.datamodel.IO")) :
				ioClass);
		if(ioList == null || ioList.size() == 0)
			Assert.fail("No ios retrieved");
		IOSummaryList sumList = (IOSummaryList) lists.getList((ioSummaryClass == null) ?
				(ioSummaryClass = classForName("com.peltero.datamodel.IOSummary")) :
				ioSummaryClass);
		if(sumList == null || sumList.size() == 0)
			Assert.fail("No io summaries generated");
	}
	/**
	 * Assembles IO definitions and IOs from the Cerner and persistent back ends and applies the business logic
	 * @throws Exception if there is a problem
	 */
	public void testAssembler() throws Exception {
		Log.rawDebugln(" xxxxxxxxxxxxxxxxx testAssembler xxxxxxxxxxxxxx");
		BELists beLists = new BELists(log,user);
		PKLists cernerLists = new PKLists(CERNER_BACKEND);
		PKLists persistLists = new PKLists(PERSISTENT_BACKEND);
		com.peltero.cerner.TestPatients testPatients = new com.peltero.cerner.TestPatients("syncengine.testIOKeeper");
		Log.rawDebugln("Getting HUPL");
		PatientList HUPL = testPatients.getHUPL(session,beData);
		IODefinitionList ioDefList = null;
		IODefinitionList ioDefIdList = null;
		// Each back-end read takes two steps: an id list first, then the full objects for those
		// ids.
		ioDefIdList = beData.getIODefinitionIdList(session.getUser(),
				session.getLog().getStack());
		ioDefList = beData.getIODefinitionList(session.getUser(),
				ioDefIdList,session.getLog().getStack());
		cernerLists.insertList(ioDefList);
		IOList idList = beData.getIOIdList(user,HUPL,session.getLog().getStack());
		IOList ioList = beData.getIOList(session.getUser(),HUPL,idList,session.getLog().getStack());
		cernerLists.insertList(ioList);
		// The persistence side supplies only IO definitions, read the same id-then-objects way
		// through the test's transaction.
		PersistenceHandler persistHandler = new PersistenceHandler(trans,session);
		IODefinitionList defIdList = persistHandler.getIODefinitionIDList(user);
		IODefinitionList defList = persistHandler.getIODefinitionList(user,defIdList);
		persistLists.insertList(defList);
		beLists.insertLists(cernerLists,CERNER_BACKEND);
		beLists.insertLists(persistLists,PERSISTENT_BACKEND);
		PKLists assembled = new PKLists("TestIOKeeper");
		
		//handlers
		BEIODefinitionHandler defhandler = new BEIODefinitionHandler();
		// Definitions are assembled and inserted, and HUPL is added, before the IO handler runs,
		// so they are already in the assembled lists that this handler receives.
		IODefinitionList assembledDefs = (IODefinitionList) defhandler.assembleList(trans,session, beLists, assembled, null, session.getLog().getStack());
		assembled.insertList(assembledDefs);
		assembled.insertList(HUPL);
		BEIOHandler ioHandler = new BEIOHandler();
		IOList assembledIOs = (IOList) ioHandler.assembleList(trans,session, beLists, assembled, null, session.getLog().getStack());
		assembled.insertList(assembledIOs);
		assembled.insertList(new IOSummaryList());
		// An empty summary list is inserted first, and applyBizLogic gets the assembled lists as
		// both of its list arguments.
		assembledIOs.applyBizLogic(trans,session,assembled,assembled,session.getLog().getStack());
	}

	@SuppressWarnings("rawtypes")
	public static void main(String[] args) {
		// The Class object is resolved once and kept in testIOClass.
		MobilizerRunner.run(args, 
								(testIOClass == null) ? 
									(testIOClass = classForName("com.peltero.syncengine.TestIO")) : 
										testIOClass);
	}
	@SuppressWarnings("rawtypes")
	static Class ioClass;
	@SuppressWarnings("rawtypes")
	static Class ioSummaryClass;
	@SuppressWarnings("rawtypes")
	static Class testIOClass;
	@SuppressWarnings("rawtypes")
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// Convert to NoClassDefFoundError
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
