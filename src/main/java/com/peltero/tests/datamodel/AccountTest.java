/*
 * Tests Account: simple field round-trips, id rules, access to its personnel-relationship and
 * dynamic-property lists, and clone. setUp runs before every test and builds a fresh Account with
 * id 1. It holds a relationship list with ids 1 and 2 and a dynamic-property list with ids 1 and
 * 2. The fixture fields keep references to those list items, so testClone can change items through
 * the original account after cloning. testClone then checks that the copy's lists, and the items
 * inside them, are independent of the original's.
 */
package com.peltero.tests.datamodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.datamodel.Account;
import com.peltero.datamodel.AccountPrsnlRelationship;
import com.peltero.datamodel.AccountPrsnlRelationshipList;
import com.peltero.datamodel.DynamicProperty;
import com.peltero.datamodel.DynamicPropertyList;
import com.peltero.utils.PKTimestamp;

import java.util.ArrayList;

import junit.framework.Assert;
import junit.framework.AssertionFailedError;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class AccountTest extends TestCase {
	
	/**
	 * Rebuilt by setUp before each test, so a test may change these objects without affecting the
	 * others.
	 */
	private Account acct1;
	private DynamicProperty dynProp1;
	private DynamicProperty dynProp2;
	private DynamicPropertyList dynPropList;
	private AccountPrsnlRelationship reltn1;
	private AccountPrsnlRelationship reltn2;
	private AccountPrsnlRelationshipList reltnsList;
	
	public AccountTest(String name) {
		super(name);
	}

	public void testGeneralFields() {
		try {
			// In Java 02 is an octal literal equal to 2.
			PKTimestamp aDate = new PKTimestamp(2001,02,05);
			acct1.setArriveDate(aDate);
			Assert.assertEquals(aDate, acct1.getArriveDate());

			// aDate is changed after being passed to setArriveDate; only the discharge date is
			// asserted afterwards, so whether the arrive date shares this object is not checked
			// here.
			aDate.set(2001,02,8);
			acct1.setDischargeDate(aDate);
			Assert.assertEquals(aDate, acct1.getDischargeDate());

			acct1.setExtra("Some extra property");
			Assert.assertEquals("Some extra property", acct1.getExtra());

			acct1.setFinancialNumber("3456789");
			Assert.assertEquals("3456789", acct1.getFinancialNumber());

			acct1.setReasonForVisit("feeling ill");
			Assert.assertEquals("feeling ill", acct1.getReasonForVisit());

			acct1.setVisitNumber("111112");
			Assert.assertEquals("111112", acct1.getVisitNumber());

			// Personnel ids are compared as longs with assertEquals.
			acct1.setAdmittingPrsnlId(23L);
			Assert.assertEquals(23L, acct1.getAdmittingPrsnlId());

			acct1.setAttendingPrsnlId(56L);
			Assert.assertEquals(56L, acct1.getAttendingPrsnlId());

			acct1.setReferringPrsnlId(768L);
			Assert.assertEquals(768L, acct1.getReferringPrsnlId());
		} catch (PelteRoException e) {
			Assert.fail("PelteRoException: "+e.getMessage());
		}
	}
	/**
	 * Runs the test case.
	 */
	public static void main(String args[]) {
		TestRunner.run(suite());
	}

	/**
	 * Returns a suite of tests.
	 */
	public static Test suite() {
		TestSuite suite= new TestSuite("All Patient Tests");
		suite.addTest(new AccountTest("testId"));
		suite.addTest(new AccountTest("testGeneralFields"));
		suite.addTest(new AccountTest("testDynamicProperties"));
		suite.addTest(new AccountTest("testAccountPrsnlRelationships"));
		suite.addTest(new AccountTest("testKeepAccountPrsnlRelationships"));
		suite.addTest(new AccountTest("testClone"));
		return suite;
	}
	/**
	 * Checks that the account's personnel relationships are available
	 */
	public void testAccountPrsnlRelationships() {

		// The list object and its ArrayList view are only checked to be non-null; their contents
		// are not inspected.
		AccountPrsnlRelationshipList apr = acct1.getAccountPrsnlRelationshipList();
		Assert.assertTrue(apr != null);

		ArrayList arr = acct1.getAccountPrsnlRelationships();
		Assert.assertTrue(arr != null);
	}

	/**
	 * Checks that the account's dynamic properties are available
	 */
	public void testDynamicProperties() {
		DynamicPropertyList dynprop = acct1.getDynamicPropertyList();
		Assert.assertTrue(dynprop != null);

		ArrayList dynproparr = acct1.getDynamicProperties();
		Assert.assertTrue(dynproparr != null);
	}

	public void testId() {
		// test Account
		try {
			// setUp already gave the account id 1, so unlike the patient id the account id is
			// never read while unset.
			acct1.setId(234532L);
			Assert.assertTrue(234532L == acct1.getId());
		} catch (PelteRoInvalidIdException e) {
			Assert.fail("setId(+ve) - Should not have thrown an exception");
		}

		try {
			acct1.setId(0L);
			Assert.fail("setId(0) - Should have thrown an exception");
		} catch (PelteRoInvalidIdException e) {}

		try {
			acct1.setId(-1123L);
			Assert.fail("setId(-ve) Should have thrown an exception");
		} catch (PelteRoInvalidIdException e) {}

		// test patient id
		try {
			// setUp never sets a patient id, so this read must throw.
			acct1.getPatientId();
			Assert.fail("getId() - not set yet, should throw exception");
		} catch (PelteRoInvalidIdException e) {}

		try {
			acct1.setPatientId(2345L);
			Assert.assertTrue(2345L == acct1.getPatientId());
		} catch (PelteRoInvalidIdException e) {
			Assert.fail("setId(+ve) - Should not have thrown an exception");
		}

		try {
			acct1.setPatientId(0L);
			Assert.fail("setId(0) - Should have thrown an exception");
		} catch (PelteRoInvalidIdException e) {}

		try {
			acct1.setPatientId(-1123L);
			Assert.fail("setId(-ve) Should have thrown an exception");
		} catch (PelteRoInvalidIdException e) {}
	}

	public void testKeepAccountPrsnlRelationships() {
	}

	/**
	 * Returns the account under test
	 * @return Account
	 */
	public Account getAcct1() {
		return acct1;
	}
	/**
	 * Sets the account under test
	 * @param newAcct1 The account to set
	 */
	public void setAcct1(Account newAcct1) {
		this.acct1 =  newAcct1;
	}

	/**
	 * Initialize Account and related lists
	 */
	public void setUp() {
		acct1 = new Account();
		dynProp1 = new DynamicProperty();
		dynProp2 = new DynamicProperty();
		reltn1 = new AccountPrsnlRelationship();
		reltn2 = new AccountPrsnlRelationship();
		dynPropList = new DynamicPropertyList();
		reltnsList = new AccountPrsnlRelationshipList();

		// populate
		try {
			// Any PelteRoException from the id setters or the list adds fails setUp through
			// Assert.fail.
			acct1.setId(1L);
			dynProp1.setId(1L);
			dynProp2.setId(2L);
			reltn1.setId(1L);
			reltn2.setId(2L);
			
			reltnsList.add(reltn1);
			reltnsList.add(reltn2);
			dynPropList.add(dynProp1);
			dynPropList.add(dynProp2);
			
			// The account receives these list objects; testClone later changes reltn1 and dynProp1
			// by looking them up through the original account.
			acct1.setAccountPrsnlRelationshipList(reltnsList);
			acct1.setDynamicPropertyList(dynPropList);
		} catch (PelteRoException e) {
			Assert.fail("Account setup should not have thrown id exception: "+e.getMessage());
		}
	}
	
	public void testClone() {
		try {
			// dynProp3 and reltn3 (id 3) are added only to the copy, so each copy list should hold
			// 3 items while the original still holds 2.
			DynamicProperty dynProp3 = new DynamicProperty();
			dynProp3.setId(3L);
			// These values are set before cloning; the copy is expected to keep them after the
			// originals change.
			dynProp1.setName("firstname");
			AccountPrsnlRelationship reltn3 = new AccountPrsnlRelationship();
			reltn3.setId(3L);
			reltn1.setAbbrevName("first");
		
			acct1.setExtra("acct1 extra");
			// clone returns Object, so the cast is needed.
			Account copy = (Account)acct1.clone();
			Assert.assertEquals(copy.getExtra(),acct1.getExtra());
			copy.setExtra("copy extra");
			Assert.assertTrue(!copy.getExtra().equals(acct1.getExtra()));
			
			copy.addAccountPrsnlRelationship(reltn3);
			try {
				Assert.assertTrue(copy.getAccountPrsnlRelationshipList().size() != acct1.getAccountPrsnlRelationshipList().size());
				
				// Relationship 1 is renamed to "abbrev" through the original account; the copy's
				// relationship 1 must still read "first", which holds only if clone copied the
				// relationship objects and not just the list.
				acct1.getAccountPrsnlRelationshipList().getAccountPrsnlRelationshipById(1L).setAbbrevName("abbrev");
				Assert.assertTrue(acct1.getAccountPrsnlRelationshipList().getAccountPrsnlRelationshipById(1L).getAbbrevName().equals("abbrev"));
				Assert.assertTrue(copy.getAccountPrsnlRelationshipList().getAccountPrsnlRelationshipById(1L).getAbbrevName().equals("first"));
			} catch (AssertionFailedError ex) {
				Assert.fail("Relationships invalid clone");
			}
			
			copy.setDynamicProperty(dynProp3);
			try {
				Assert.assertTrue(copy.getDynamicPropertyList().size() != acct1.getDynamicPropertyList().size());
				
				// The same check for dynamic property 1: the original becomes "lastName" while the
				// copy must keep "firstname".
				acct1.getDynamicPropertyList().getDynamicPropertyById(1L).setName("lastName");
				Assert.assertTrue(acct1.getDynamicPropertyList().getDynamicPropertyById(1L).getName().equals("lastName"));
				Assert.assertTrue(copy.getDynamicPropertyList().getDynamicPropertyById(1L).getName().equals("firstname"));
			} catch (AssertionFailedError ex) {
				Assert.fail("DynamicProperty invalid clone");
			}
		} catch (CloneNotSupportedException e) {
			Assert.fail("should not have thrown Clone Exception"+e.getMessage());
		} catch (PelteRoException e) {
			Assert.fail("should not have thrown PK Exception: "+e.getMessage());
		}
	}
}
