/*
 * Round-trips Alert's priority, seen flag, link id and link type through their setters and
 * getters; setUp gives each test a fresh Alert, and the suite runs only testGeneralFields.
 */
package com.peltero.tests.datamodel;

import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.datamodel.Alert;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class AlertTest extends TestCase {
	
	private Alert alert;
	
	public AlertTest(String arg1) {
		super(arg1);
	}
	
	public static void main(String[] args) {
		TestRunner.run(suite());
	}
	
	public void setUp() {
		alert = new Alert();
	}

	public static Test suite() {
		TestSuite suite= new TestSuite("All Alert Tests");
		suite.addTest(new AlertTest("testGeneralFields"));
		return suite;
	}

	public void testGeneralFields() {
		// The setters here may throw PelteRoIllegalArgumentException. Any throw fails the
		// test.
		try {
			alert.setPriority(2L);
			Assert.assertTrue(alert.getPriority() == 2L);
			
			alert.setSeen(true);
			Assert.assertTrue(alert.getSeen());
			
			alert.setLinkId(2L);
			Assert.assertTrue(alert.getLinkId() == 2L);
			
			// The link type is set to a plain string, here the alert's own class name used as a
			// sample value, and compared back with equals.
			alert.setLinkType(alert.getClass().getName());
			Assert.assertTrue(alert.getClass().getName().equals(alert.getLinkType()));
			
		} catch (PelteRoIllegalArgumentException e) {
			Assert.fail("PelteRoIllegalArgumentException: "+e.getMessage());
		}		
	}

}
