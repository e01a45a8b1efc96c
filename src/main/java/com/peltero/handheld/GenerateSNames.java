/*
 * Runs a one-test suite that walks the datamodel classes through AllPKObjects.getSnames and prints
 * each resulting getter path, with its return type where one is listed, to standard output and the
 * debug log.
 */
package com.peltero.handheld;

import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.junit.MobilizerRunner;
import com.peltero.junit.MobilizerTestCase;

import java.util.ArrayList;

import junit.framework.Test;
import junit.framework.TestSuite;

public class GenerateSNames extends MobilizerTestCase {
	
	private HHTable table = null;
    private HHTable definedTable = null;
	
	public GenerateSNames(String testname){
		super(testname);
	}

    public static void main (String[] args){
    	MobilizerRunner.run(args, suite());
    }

    public void setUp(){}

    public static Test suite() {
    	TestSuite suite = new TestSuite("test");
    	suite.addTest (new GenerateSNames("testSnameGenerator"));
    	return suite;
    }

    public void testSnameGenerator() throws PelteRoException {
    	
    	// A class that fails to load makes getSnames throw, which fails this test.
    	ArrayList snames = AllPKObjects.getSnames();
    	
    	System.out.println("hello?" + snames.size());
    	for(int i=0; i < snames.size(); i++){
    		Log.rawDebugln((String)snames.get(i));
    		System.out.println((String)snames.get(i));
    	}
    	
    }

}
