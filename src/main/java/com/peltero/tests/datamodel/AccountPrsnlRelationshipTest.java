/*
 * Checks AccountPrsnlRelationship's field accessors, its id rules and its hashCode. JUnit builds a
 * separate test-case object for each name added in suite(), so each test starts from its own
 * freshly created acctpr. testId relies on this, expecting getId and getPersonnelId to throw
 * before anything is set. Both ids must be positive: zero and negative values are expected to
 * throw PelteRoInvalidIdException.
 */
package com.peltero.tests.datamodel;

import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.datamodel.AccountPrsnlRelationship;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class AccountPrsnlRelationshipTest extends TestCase {

	/**
	 * Created per test-case instance, so the ids that testHashCode sets are never seen by testId.
	 */
	private AccountPrsnlRelationship acctpr = new AccountPrsnlRelationship();
	
	public AccountPrsnlRelationshipTest(String name) {
		super(name);
	}

	public static void main(String args[]) {
		TestRunner.run(suite());
	}
	
	public static Test suite() {
		TestSuite suite= new TestSuite("All Patient Tests");
		suite.addTest(new AccountPrsnlRelationshipTest("testId"));
		suite.addTest(new AccountPrsnlRelationshipTest("testGeneralFields"));
		suite.addTest(new AccountPrsnlRelationshipTest("testHashCode"));
		return suite;
	}

	public void testGeneralFields() {
		try {
			acctpr.setAbbrevName("ADMIT");
			Assert.assertEquals("ADMIT",acctpr.getAbbrevName());

			acctpr.setName("Admitting");
			Assert.assertEquals("Admitting",acctpr.getName());

			acctpr.setPersonnelName("Dr. Bob");
			Assert.assertEquals("Dr. Bob",acctpr.getPersonnelName());

		} catch (PelteRoIllegalArgumentException e) {
			Assert.fail("PelteRoIllegalArgumentException: "+e.getMessage());
		}
	}
	public void testHashCode() {
		try {
			// same matches acctpr on relationship id, personnel id and abbreviation; different
			// differs in all three; invalid gets only an abbreviation, equal to different's, and
			// no ids.
			AccountPrsnlRelationship same = new AccountPrsnlRelationship();
			AccountPrsnlRelationship different =  new AccountPrsnlRelationship();
			AccountPrsnlRelationship invalid =  new AccountPrsnlRelationship();
			try {
				acctpr.setId(345L);
				acctpr.setPersonnelId(12344L);
				
				different.setId(322L);
				different.setPersonnelId(9887732L);
				
				same.setId(345L);
				same.setPersonnelId(12344L);
			} catch (PelteRoInvalidIdException e) {

			} 
			// The id exceptions are ignored above because every id used there is positive.
			acctpr.setAbbrevName("someName");
			same.setAbbrevName("someName");
			different.setAbbrevName("different");
			invalid.setAbbrevName("different");
	
			// Equal ids and abbreviations must give equal hashes; the third check expects an
			// object with no ids to hash differently from one that has ids but the same
			// abbreviation.
			Assert.assertTrue(acctpr.hashCode() == same.hashCode());
			Assert.assertTrue(same.hashCode() != different.hashCode());
			Assert.assertTrue(different.hashCode() != invalid.hashCode());
		} catch (PelteRoIllegalArgumentException e) {
			Assert.fail("PelteRoIllegalArgumentException: "+e.getMessage());
		}
	}
	public void testId() {
		// test relationship id
		try {
			// Nothing has set the id yet, so this call must throw; reaching the next line fails
			// the test.
			acctpr.getId();
			Assert.fail("getId() - not set yet, should throw exception");
		} catch (PelteRoInvalidIdException e) {}

		try {
			acctpr.setId(234532L);
			Assert.assertTrue(234532L == acctpr.getId());
		} catch (PelteRoInvalidIdException e) {
			Assert.fail("setId(+ve) - Should not have thrown an exception");
		}

		try {
			// Zero and negative ids must both be rejected; only the exception is checked, not what
			// getId returns afterwards.
			acctpr.setId(0L);
			Assert.fail("setId(0) - Should have thrown an exception");
		} catch (PelteRoInvalidIdException e) {}

		try {
			acctpr.setId(-1123L);
			Assert.fail("setId(-ve) Should have thrown an exception");
		} catch (PelteRoInvalidIdException e) {}

		// test Personnel
		try {
			// The personnel id follows the same rules as the relationship id and also starts
			// unset.
			acctpr.getPersonnelId();
			Assert.fail("getId() - not set yet, should throw exception");
		} catch (PelteRoInvalidIdException e) {}

		try {
			acctpr.setPersonnelId(234532L);
			Assert.assertTrue(234532L == acctpr.getPersonnelId());
		} catch (PelteRoInvalidIdException e) {
			Assert.fail("setId(+ve) - Should not have thrown an exception");
		}

		try {
			acctpr.setPersonnelId(0L);
			Assert.fail("setId(0) - Should have thrown an exception");
		} catch (PelteRoInvalidIdException e) {}

		try {
			acctpr.setPersonnelId(-1123L);
			Assert.fail("setId(-ve) Should have thrown an exception");
		} catch (PelteRoInvalidIdException e) {}
	}
}
