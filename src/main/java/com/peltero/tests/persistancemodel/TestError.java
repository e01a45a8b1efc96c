/*
 * Holds a JUnit test case whose suite runs one test, TestErrorHandler, which only constructs a
 * User and passes unless that throws. getException throws a PelteRoLogException for type 1, a
 * PelteRoCriticalException for type 2, and returns normally for any other value.
 */
package com.peltero.tests.persistancemodel;

import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoLogException;
import com.peltero.datamodel.User;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class TestError extends TestCase 
{
	public TestError(String testName) 
	{
		super(testName);
	}

	public static void main(String[] args) 
	{
		TestRunner.run(suite());
	}   

	/** Define the suite for junit.  Add new test cases here.
	 * 
	 * @return junit TestSuite
	 */
	public static Test suite() 
	{    
		TestSuite suite = new TestSuite("All Event Tests");
		// JUnit 3 runs the public method whose name equals the test name, so the capitalised name
		// still works here.
		suite.addTest(new TestError("TestErrorHandler"));
		return suite;
	}      
	
    public void getException(int Type) throws PelteRoException
    { 	
    	if(Type ==1) throw new 
    								PelteRoLogException("PelteRoLogException Error Message: invalid id");
        if(Type ==2) throw new 
								PelteRoCriticalException("PelteRoCriticalException Error Message: XML not right");
    }

    public void TestErrorHandler() throws PelteRoCriticalException
    { 	
    	new User();
    }
	
}
