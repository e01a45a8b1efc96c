/*
 * Checks that Preference setters read back what was stored, and checks the id validation rules.
 * setUp gives each test a new Preference with no id set.
 */
package com.peltero.tests.datamodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.datamodel.Preference;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class PreferenceTest extends TestCase {

	public Preference pref;

	public PreferenceTest( String name ) 
	{
		super( name );
	}

	public static void main( String[] args ) 
	{
		junit.textui.TestRunner.run( PreferenceTest.suite( ) );
	}

	public void setUp() 
	{
		pref = new Preference();
	}

	public static Test suite( ) 
	{
		TestSuite suite = new TestSuite( "All PKSyncObjectList Tests" );
		suite.addTest( new PreferenceTest( "testGeneralFields" ) );
		suite.addTest( new PreferenceTest( "testId" ) );
		return suite;
	}
	
	/* *********** Test Cases  ************* */
	
 	public void testGeneralFields()
	{
 		try
 		{
			// Owner types 2, 1 and 3 are each read back right after being set, so each later set
			// must replace the earlier value.
			pref.setOwnerType( 2 );
			assertEquals( pref.getOwnerType(), 2 );
			
			pref.setOwnerType( 1 );
			assertEquals( pref.getOwnerType(), 1 );
						
			pref.setOwnerType( 3 );
			assertEquals( pref.getOwnerType(), 3 );
			 		 		
	 		pref.setName( "Joe" );
	 		assertEquals( pref.getName(), "Joe" );

	 		pref.setValue( "Bilbob" );
	 		assertEquals( pref.getValue(), "Bilbob" );

	 		pref.setValueName( "Address" );
	 		assertEquals( pref.getValueName(), "Address" );	
	 		
 		}
 		catch( PelteRoException e2 )
 		{
 			fail( "PelteRoIllegalArgumentException: " + e2.getMessage() );
 		}
 	}
 	
	/**
	 * Id rules: getId throws before any id is set, a positive id reads back unchanged, and 0 or a
	 * negative id throws PelteRoInvalidIdException.
	 */
	public void testId()
	{
	 	try
	 	{
	 		// This only throws because setUp supplied a Preference whose id has not been set yet.
	 		pref.getId();
	 		fail( "getId() - not set yet, should throw exception" );
	 	}
	 	catch (PelteRoInvalidIdException e)
	 	{
	 		//No Exception, Expected
	 	}
	 	
	 	try
	 	{
	 		pref.setId( 234532L );
	 		assertTrue( 234532L == pref.getId() );
	 	}
	 	catch (PelteRoInvalidIdException e)
	 	{
	 		fail( "setId(+ve) - Should not have thrown an exception" );	
	 	}
	 	
	 	try
	 	{
	 		// An id was already set above, so this checks that 0 is rejected even on a Preference
	 		// that already holds a valid id.
	 		pref.setId( 0L );
	 		fail( "setId(0) - Should have thrown an exception" );
	 	}
	 	catch (PelteRoInvalidIdException e)
	 	{
	 		//No Exception, Expected
	 	}
	 	
	 	try
	 	{
	 		pref.setId( -1123L );
	 		fail( "setId(-ve) Should have thrown an exception" );
	 	}
	 	catch (PelteRoInvalidIdException e)
	 	{
	 		//No Exception, Expected
	 	}
	}
	
}
