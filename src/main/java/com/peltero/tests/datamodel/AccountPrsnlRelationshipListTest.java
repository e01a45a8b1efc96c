/*
 * Exercises AccountPrsnlRelationshipList through one scripted test whose steps share the list's
 * state in a fixed order. The constructor builds an empty list and three relationships with names,
 * abbreviations and ids 23423, 7237 and 34. testPopulation then checks the empty case, adds, looks
 * up by id and by index, counts, removes and re-adds. The fixtures are built in the constructor,
 * not in setUp, so each test-case instance owns its own objects. An id exception during setup is
 * ignored, while a PelteRoIllegalArgumentException from the name setters fails the test.
 */
package com.peltero.tests.datamodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.datamodel.AccountPrsnlRelationship;
import com.peltero.datamodel.AccountPrsnlRelationshipList;

import java.util.ArrayList;
import java.util.Iterator;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class AccountPrsnlRelationshipListTest extends TestCase {
	private AccountPrsnlRelationshipList acctPrsnlReltns;
	private AccountPrsnlRelationship attend;
	private AccountPrsnlRelationship admit;
	private AccountPrsnlRelationship refer;
	
	public AccountPrsnlRelationshipListTest(String name) {
		super(name);
		AccountPrsnlRelationship attend;
		AccountPrsnlRelationship admit;
		AccountPrsnlRelationship refer;
		AccountPrsnlRelationshipList acctPrsnlReltns;
		
		try {
			acctPrsnlReltns = new AccountPrsnlRelationshipList();
			attend = new AccountPrsnlRelationship();
			admit = new AccountPrsnlRelationship();
			refer = new AccountPrsnlRelationship();
			this.acctPrsnlReltns = acctPrsnlReltns;
			this.attend = attend;
			this.admit = admit;
			this.refer = refer;
			attend.setName("Attend");
			attend.setAbbrevName("ATTEND");
			// Each setId sits in its own try so one rejected id does not stop the remaining setup;
			// testPopulation relies on these ids for its lookups.
			try {
				attend.setId(23423L);
			} catch (PelteRoInvalidIdException e) {
			}

			admit.setName("Admit");
			admit.setAbbrevName("ADMIT");
			try {
				admit.setId(7237L);
			} catch (PelteRoInvalidIdException e) {
			}

			refer.setName("Refer");
			refer.setAbbrevName("REFER");
			try {
				refer.setId(34L);
			} catch (PelteRoInvalidIdException e) {
			}

		} catch (PelteRoIllegalArgumentException e) {
			// Assert.fail here throws while the test object is being built, that is while suite()
			// creates it.
			Assert.fail("PelteRoIllegalArgumentException: "+e.getMessage());
		}
	}
	/**
	 * Runs the test case.
	 */
	public static void main(String args[]) {
		TestRunner.run(suite());
	}
	public static Test suite() {
		TestSuite suite= new TestSuite("All DynamicProperties Tests");
		suite.addTest(new AccountPrsnlRelationshipListTest("testPopulation"));
		return suite;
	}
	/**
	 * Tests many functions
	 */
	public void testPopulation() {
		AccountPrsnlRelationship apReltn;
		try {
			Assert.assertTrue(acctPrsnlReltns.isEmpty());
			// On an empty list a by-id lookup is expected to return null rather than throw.
			apReltn = acctPrsnlReltns.getAccountPrsnlRelationshipById(23423L);
			Assert.assertTrue(apReltn == null);
	
			try {
				acctPrsnlReltns.add(attend);
			} catch (IllegalArgumentException e) {
				Assert.fail("should not throw exception");
			}
			Assert.assertTrue(!acctPrsnlReltns.isEmpty());
	
			apReltn = acctPrsnlReltns.getAccountPrsnlRelationshipById(23423L);
			Assert.assertTrue(apReltn != null);
			Assert.assertEquals("Attend",apReltn.getName());
	
			// Index 0 is the first element added, attend, so the by-index lookup should agree with
			// the by-id lookup above.
			apReltn = acctPrsnlReltns.getAccountPrsnlRelationshipByIndex(0);
			Assert.assertTrue(apReltn != null);
			Assert.assertEquals("Attend",apReltn.getName());
	
			try {
				acctPrsnlReltns.add(admit);
				acctPrsnlReltns.add(refer);
			} catch (IllegalArgumentException e) {
				Assert.fail("shouldn't have thrown exception");
			}
			// One add before plus admit and refer gives 3.
			Assert.assertTrue(3 == acctPrsnlReltns.size());
			// contains is checked both with an id (a long) and with the object itself; 2L is an id
			// none of the three relationships carry.
			Assert.assertTrue(acctPrsnlReltns.contains(23423L));
			Assert.assertTrue(acctPrsnlReltns.contains(admit));
			Assert.assertTrue(!acctPrsnlReltns.contains(2L));
			Assert.assertTrue(acctPrsnlReltns.contains(34L));
			Iterator iter = acctPrsnlReltns.iterator();
			Assert.assertTrue(iter != null);
	
			AccountPrsnlRelationship[] acpArray = acctPrsnlReltns.toArray();
			Assert.assertTrue(acpArray.length == 3);
	
			// Removal is by object; after refer is also removed only attend is left, and addAll
			// then puts both back from a plain ArrayList.
			acctPrsnlReltns.remove(admit);
			Assert.assertTrue(!acctPrsnlReltns.contains(admit));
	
			acctPrsnlReltns.remove(refer);
			ArrayList reltns = new ArrayList();
			reltns.add(refer);
			reltns.add(admit);
			acctPrsnlReltns.addAll(reltns);
			Assert.assertTrue(acctPrsnlReltns.contains(admit));
			Assert.assertTrue(acctPrsnlReltns.contains(refer));
		} catch (PelteRoException e) {
			Assert.fail("PelteRoException: "+e.getMessage());
		}
	}
}
