/*
 * Tests BEAssembler against a session built for a fixed user. setUp creates a user with id 323294
 * tied to position 248 and institution 1, then opens a session for it through the Mobilizer
 * singleton. It also builds the assembler, a BELists, and three PKLists named testing, PERSISTENT
 * and CERNER. JUnit calls setUp before each test method.
 */
package com.peltero.tests.syncengine;

import com.peltero.central.Log;
import com.peltero.central.Mobilizer;
import com.peltero.central.Session;
import com.peltero.datamodel.Institution;
import com.peltero.datamodel.PKLists;
import com.peltero.datamodel.Position;
import com.peltero.datamodel.User;
import com.peltero.repository.PKPersistentObjectBase;
import com.peltero.syncengine.BEAssembler;
import com.peltero.syncengine.BELists;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Tests the BEAssembler class.
 */
public class BEAssemblerTest extends TestCase
{
	private Log log;
	private User user;
	private BEAssembler beAssembler;
	private PKLists pklists;
	private BELists beLists;
	private PKLists  persistLists;
	private PKLists cernerLists;

	/**
	 * Create the test case
	 * 
	 * @param testName name of the test case
	 */
	public BEAssemblerTest(String testName)
	{
		super(testName);
		// Called in the constructor, so it has already run when JUnit calls setUp for this
		// instance.
		PKPersistentObjectBase.setRunLocal(true);
	}

	/**
	 * The main test runner
	 * 
	 * @param args the command line arguments.
	 */
	public static void main(String[] args)
	{
		TestRunner.run(suite());
	}

	public void setUp()
	{
		try
		{
		        user = new User();
		        // The position and institution ids set here are set again on the Position and
		        // Institution objects below with the same values, 248 and 1, so both views of the
		        // user agree.
		        user.setId(323294);
		        user.setPositionId(248);
		        user.setInstitutionId(1);
		        Position pos = new Position();
		        pos.setId(248);
		        user.setPosition(pos);
		        Institution inst = new Institution();
		        inst.setId(1);
		        user.setInstitution(inst);
			// The log must exist before createSession and BELists, which both take it.
			log = new Log("Test Session: BEAssemblerTest");
			Session session = Mobilizer.getInstance().createSession(log, user);
			beAssembler = new BEAssembler(null, session);
			beLists = new BELists(log, user);
			pklists = new PKLists("testing");
			persistLists = new PKLists("PERSISTENT");
			cernerLists = new PKLists("CERNER");
		}
		catch (Exception e)
		{
			// Any exception becomes a test failure whose message includes the exception, so a
			// broken environment is reported as a failure rather than an error.
			fail("Error in setUp: " + e + " " + e.getMessage());
		}
	}

	/**
	 * Define the suite for junit.  Add new test cases here.
	 * 
	 * @return junit TestSuite
	 */
	public static Test suite()
	{
		TestSuite suite = new TestSuite("All stockphrase Tests");
		// Only testFilter is added, so main runs just that method; the other test methods are not
		// added here.
		suite.addTest(new BEAssemblerTest("testFilter"));
		return suite;
	}

	public void testSnapshotEmpty()
	{
	}

	public void testFilter()
	{
	}

	public void testStockPhraseEmpty()
	{
	}

	public void testStockPhrase()
	{
	}

	public void testInstitution()
	{
	}

	public void testSnapshot()
	{
	}
}
