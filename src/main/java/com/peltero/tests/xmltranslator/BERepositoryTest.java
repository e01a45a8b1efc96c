package com.peltero.tests.xmltranslator;

import com.peltero.backenddatahandler.BERepository;
import com.peltero.xmltranslator.DOMObjectListGenerator;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class BERepositoryTest extends TestCase 
{
	public	DOMObjectListGenerator	oList;

	public BERepositoryTest(String name) {
		super(name);
	}

	public static void main(String[] args)
	{
		TestRunner.run(suite());
	}

	public static Test suite()
	{
		TestSuite suite = new TestSuite("Repository testing.");
		suite.addTest(new BERepositoryTest("testObjectList"));
		return suite;
	}

	public void testObjectList()
	{

		// AssertionFailedError is an Error, so a wrong URL still fails the test. Any exception
		// from getInstance or getBEUrl also fails the test.
		try{
				BERepository repostitory = BERepository.getInstance();
				String url = repostitory.getBEUrl();
				Assert.assertEquals(url,"http://backend.example/servlet/com.cerner.peltero.PelteRoServlet");	
				
			}catch(Exception ex)
			 { 
				Assert.fail("Repository lookup threw " + ex);
		     }
		
	}

}
