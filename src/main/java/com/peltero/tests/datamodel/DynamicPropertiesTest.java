/*
 * Checks DynamicPropertyList with three properties: Phone, Address and Zip, with ids 23423, 7237
 * and 34. The constructor builds the list and the properties, so every instance that suite creates
 * gets its own set. The single test method works through one sequence: empty checks, add, lookup
 * by id and by index, contains by id and by object, size, iterator, toArray, remove, and addAll.
 */
package com.peltero.tests.datamodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.datamodel.DynamicProperty;
import com.peltero.datamodel.DynamicPropertyList;

import java.util.ArrayList;
import java.util.Iterator;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/* A class that tests population of the dynamic
*  properties object
*
*/
public class DynamicPropertiesTest extends TestCase
{
	/**
	 * Built in the constructor, not in setUp, once for each test instance.
	 */
	private DynamicPropertyList	dynamicProperties;
	private DynamicProperty		propPhone, propAddress, propZip;
	private String[]			keys;

	/**
	 * The constructor
	 */
	public DynamicPropertiesTest(String name)
	{
		super(name);
		// The Assert.fail in this constructor runs while suite() creates the instance, so a
		// failure here appears before any test runs.
		try
		{
			this.dynamicProperties = new DynamicPropertyList();
			this.propAddress = new DynamicProperty();
			this.propPhone = new DynamicProperty();
			this.propZip = new DynamicProperty();
			this.keys = new String[3];
			
			// Set some property values
			propPhone.setName("Phone");
			propPhone.setValue("432-3343");
			// The ids are positive, so no exception is expected; if setId did throw, the empty
			// catch would leave the property without an id, and the lookup by 23423L below would
			// then fail.
			try {
				propPhone.setId(23423L);
			} catch (PelteRoInvalidIdException ie) {}
			propAddress.setName("Address");
			propAddress.setValue("2343 Second Ave");
			try {
				propAddress.setId(7237L);
			} catch (PelteRoInvalidIdException ie) {}
			propZip.setName("Zip");
			propZip.setValue("02382");
			try {
				propZip.setId(34L);
			} catch (PelteRoInvalidIdException ie) {}
			
			keys[0] = "Phone";
			keys[1] = "Address";
			keys[2] = "Zip";
		}
		catch (PelteRoIllegalArgumentException pkae)
		{
			Assert.fail("PelteRoIllegalArgumentException: " + pkae.getMessage());
		}
	}

	/**
	 * Runs the suite
	 */
	public static void main(String[] args) {
		TestRunner.run(suite());
	}

	/**
	 * Returns a test suite for the test runner
	 * @return TestSuite
	 */
	public static Test suite() 
	{
		TestSuite suite = new TestSuite("All DynamicProperties Tests");
		suite.addTest(new DynamicPropertiesTest("testPopulation"));

		return suite;
	}

	/**
	 * Tests adding, looking up and removing dynamic properties.
	 */
	public void testPopulation() 
	{		
		try
		{
			// An empty list is expected to return null for an unknown id (45) rather than throw.
			Assert.assertTrue(dynamicProperties.isEmpty());
			DynamicProperty dpProp = dynamicProperties.getDynamicPropertyById(45L);
			Assert.assertTrue(dpProp == null);
			
			dynamicProperties.add(propPhone);
			Assert.assertTrue(!dynamicProperties.isEmpty());
			
			dpProp = dynamicProperties.getDynamicPropertyById(23423L);
			Assert.assertTrue(dpProp != null);
			Assert.assertEquals("Phone", dpProp.getName());
			
			dpProp = null;
			
			// Phone is the only element, so index 0 is expected to return it.
			dpProp = dynamicProperties.getDynamicPropertyByIndex(0);
			Assert.assertTrue(dpProp != null);
			
			Assert.assertTrue(dynamicProperties.contains(23423L));
			Assert.assertTrue(dynamicProperties.contains(propPhone));
			
			dynamicProperties.add(propAddress);
			dynamicProperties.add(propZip);
			
			// Three distinct ids were added, so the expected count is 3.
			Assert.assertTrue(3 == dynamicProperties.size());
			
			Iterator iter = dynamicProperties.iterator();
			Assert.assertTrue(iter != null);
			
			DynamicProperty[] dpArray = dynamicProperties.toArray();
			Assert.assertTrue(dpArray.length == 3);
			
			// After Phone and Address are removed only Zip is left, and addAll is then expected to
			// put both back.
			dynamicProperties.remove(propPhone);
			Assert.assertTrue(!dynamicProperties.contains(propPhone));
			dynamicProperties.remove(propAddress);
			
			ArrayList<DynamicProperty> dps = new ArrayList<DynamicProperty>();
			dps.add(propPhone);
			dps.add(propAddress);
			dynamicProperties.addAll(dps);
			
			Assert.assertTrue(dynamicProperties.contains(propPhone));
			Assert.assertTrue(dynamicProperties.contains(propAddress));
		}
		catch (PelteRoException pkae)
		{
			Assert.fail("PelteRoException: " + pkae.getMessage());
		}

	}
}
