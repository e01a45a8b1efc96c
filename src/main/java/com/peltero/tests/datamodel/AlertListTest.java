/*
 * Tests AlertList adding, bulk adding, by-id lookup and copying out to an ArrayList. Before each
 * test, setUp builds an empty AlertList, an empty ArrayList and three alerts with ids 1, 2 and 3.
 * contains is checked both with an id and with the Alert object. testToArrayList shows the
 * returned ArrayList is separate from the list: removing from it leaves the list at size 3.
 */
package com.peltero.tests.datamodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.datamodel.Alert;
import com.peltero.datamodel.AlertList;

import java.util.ArrayList;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class AlertListTest extends TestCase {
	/**
	 * Package-private fixtures, rebuilt by setUp before each test.
	 */
	AlertList list;
	ArrayList arrList;
	Alert alert1;
	Alert alert2;
	Alert alert3;

	public AlertListTest(String arg1) {
		super(arg1);
	}
	
	public static void main(String[] args) {
		TestRunner.run(suite());
	}
	
	public void setUp() {
		list = new AlertList(); 
		arrList = new ArrayList();
		alert1 = new Alert();
		alert2 = new Alert();
		alert3 = new Alert();
		
		try {
			alert1.setId(1L);
			alert2.setId(2L);
			alert3.setId(3L);
		} catch (PelteRoInvalidIdException e) {
			Assert.fail("AlertList setup should not have thrown id exception");
		}
	}
	
	public static Test suite() {
		TestSuite suite= new TestSuite("All AlertList Tests");
		suite.addTest(new AlertListTest("testAdd"));
		suite.addTest(new AlertListTest("testAddAll"));
		suite.addTest(new AlertListTest("testToArrayList"));
		suite.addTest(new AlertListTest("testGetObjectById"));
		suite.addTest(new AlertListTest("testGetAlertById"));
		return suite;		
	}
	
	public void testAdd() {
		try {
			list.add(alert1);
			Assert.assertTrue(list.contains(1L));
			Assert.assertTrue(list.contains(alert1));
			
			list.add(alert2);
			Assert.assertTrue(list.contains(2L));
			Assert.assertTrue(list.contains(alert2));
		} catch (PelteRoException e) {
			Assert.fail("PelteRoException: "+e.getMessage());
		}
	}

	public void testAddAll() {
		try {
			// A raw ArrayList of the three alerts is handed to addAll; the list should then report
			// size 3 and contain each id.
			arrList.add(alert1);
			arrList.add(alert2);
			arrList.add(alert3);
			
			Assert.assertTrue(list.isEmpty());
			
			list.addAll(arrList);
			Assert.assertTrue(list.size() == 3);
			Assert.assertTrue(list.contains(1L));
			Assert.assertTrue(list.contains(2L));
			Assert.assertTrue(list.contains(3L));
			
			// ArrayList.contains compares with equals, so this checks that the same alerts come
			// back out.
			ArrayList arr = list.toArrayList();
			Assert.assertTrue(arr.contains(alert1));
			Assert.assertTrue(arr.contains(alert2));
			Assert.assertTrue(arr.contains(alert3));
		} catch (PelteRoException e) {
			Assert.fail("PelteRoException: "+e.getMessage());
		}
		
	}

	public void testGetAlertById() {
		try {
			list.add(alert1);
			
			// getAlertById returns an Alert directly, while getObjectById below needs a cast.
			Alert alert = list.getAlertById(1L);
			Assert.assertTrue(alert.getId() == 1L);
		} catch (PelteRoException e) {
			Assert.fail("PelteRoException: "+e.getMessage());
		}		
	}

	public void testGetObjectById() {
		try {
			list.add(alert1);
			
			Alert alert = (Alert)list.getObjectById(1L);
			Assert.assertTrue(alert.getId() == 1L);
		} catch (PelteRoException e) {
			Assert.fail("PelteRoException: "+e.getMessage());
		}		
	}

	public void testToArrayList() {
		try {
			list.add(alert1);
			list.add(alert2);
			list.add(alert3);
			
			ArrayList copy = list.toArrayList();
			// remove(0) with an int argument removes by index, dropping the first alert from the
			// copy only.
			copy.remove(0);
			Assert.assertTrue(copy.size() == 2);
			Assert.assertTrue(list.size() == 3);
		} catch (PelteRoException e) {
			Assert.fail("PelteRoIllegalArgumentException: "+e.getMessage());
		}		
	}
}
