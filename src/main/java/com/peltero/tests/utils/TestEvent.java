package com.peltero.tests.utils;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.Event;
import com.peltero.datamodel.User;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class TestEvent extends TestCase
{

	public TestEvent(String testName)
	{
		super(testName);
	}

	public static void main(String[] args)
	{
		TestRunner.run(suite());
	}

	/** Define the suite for junit.  Add new test cases here.
	 */
	public static Test suite()
	{
		TestSuite suite = new TestSuite("All Event Tests");
		suite.addTest(new TestEvent("TestEventMessage"));
		return suite;
	}

	/**
	 * Reached only through suite(), because of the capital T. A PelteRoException while
	 * setting up the user is printed, not failed, so the test still passes.
	 */
	public void TestEventMessage()
	{
        User pUser = null;
        try
        {
            pUser = new com.peltero.datamodel.User();
            pUser.setId(100);
            pUser.setUserName("testuser");
        }
        catch(PelteRoException pe)
        {
            pe.printStackTrace();
        }       
        
    	// The Event is created whether or not the user setup succeeded; pUser is never passed to
    	// it.
    	new Event();
	}
}
