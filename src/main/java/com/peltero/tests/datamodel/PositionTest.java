/*
 * Tests Position's name and preference list handling with JUnit 3. Before each test, setUp builds
 * a fresh Position and a PreferenceList holding eight Preferences with distinct ids and names. The
 * tests attach that list to the Position, then read preferences back by name as strings, booleans
 * or ints. main passes the suite to the text runner, which runs the two named test methods.
 */
package com.peltero.tests.datamodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.datamodel.AccountPrsnlRelationshipList;
import com.peltero.datamodel.ModuleList;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.PKPersonnelList;
import com.peltero.datamodel.Position;
import com.peltero.datamodel.Preference;
import com.peltero.datamodel.PreferenceList;
import com.peltero.datamodel.ReferenceDataValue;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class PositionTest extends TestCase
{
	private Position position;
	private PKPersonnelList backoffice;
	private PKPersonnel person1;
	private PKPersonnel person2;
	private ModuleList modules;
	private AccountPrsnlRelationshipList reltnsSent;
	private AccountPrsnlRelationshipList reltnsDeclare;
	private PreferenceList prefs;
	private Preference pref1;
	private Preference pref2;
	private Preference pref3;
	private Preference pref4;
	private Preference pref5;
	private Preference pref6;
	private Preference pref7;
	private Preference pref8;
	private ReferenceDataValue field1;
	private ReferenceDataValue field2;
	private ReferenceDataValue add1;
	private ReferenceDataValue add2;
	private ReferenceDataValue send1;
	private ReferenceDataValue send2;
	private ReferenceDataValue remove1;
	private ReferenceDataValue remove2;
	
	public PositionTest( String name ) 
	{
		super( name );
	}

	public static void main( String[] args ) 
	{
		junit.textui.TestRunner.run( PositionTest.suite( ) );
	}

	/**
	 * JUnit calls this before each test, so every test starts with a Position that has no
	 * preference list and with its own newly filled eight-entry list. A checked exception from any
	 * setter is turned into a test failure with its message instead of a test error.
	 */
	public void setUp()
	{
		try
		{		
			position = new Position();
			
			backoffice = new PKPersonnelList();
			
			person1 = new PKPersonnel();
			person2 = new PKPersonnel();
			
			// The constructor is given null here, and the list still accepts the adds below.
			prefs = new PreferenceList( null );
			
			pref1 = new Preference();
			pref2 = new Preference();
			pref3 = new Preference();
			pref4 = new Preference();
			pref5 = new Preference();
			pref6 = new Preference();
			pref7 = new Preference();
			pref8 = new Preference();
			
			add1 = new ReferenceDataValue();
			add2 = new ReferenceDataValue();
			send1 = new ReferenceDataValue();
			send2 = new ReferenceDataValue();
			remove1 = new ReferenceDataValue();
			remove2 = new ReferenceDataValue();
			
			field1 = new ReferenceDataValue();
			field2 = new ReferenceDataValue();
			
			// The inner handler catches PelteRoInvalidIdException and the outer one catches
			// PelteRoIllegalArgumentException, so either kind fails setup with its own message.
			try
			{
				person1.setId( 1L );
				person2.setId( 2L );
				add1.setId( 1L );
				add2.setId( 2L );
				send1.setId( 3L );
				send2.setId( 4L );
				remove1.setId( 5L );
				remove2.setId( 6L );
				
				field1.setId( 1L );
				field1.setName( "field1" );
				field2.setId( 2L );
				field2.setName( "field2" );
				add1.setName( "AddField1" );
				add2.setName( "AddField2" );
				send1.setName( "SendField1" );
				send2.setName( "SendField2" );
				remove1.setName( "RemoveField1" );
				remove2.setName( "RemoveField2" );
				
				// The preference ids run from 10 to 80 in steps of 10, so no two entries share an
				// id. Every value is stored as a string, even those later read as a boolean or an
				// int.
				pref1.setId( 10L );
				pref1.setName( "AddField1" );
				pref1.setValue( "1" );
				pref2.setId( 20L );
				pref2.setName( "AddField2" );
				pref2.setValue( "2" );
				pref3.setId( 30L );
				pref3.setName( "SendField1" );
				pref3.setValue( "3" );
				pref4.setId( 40L );
				pref4.setName( "SendField2" );
				pref4.setValue( "4" );
				pref5.setId( 50L );
				pref5.setName( "RemoveField1" );
				pref5.setValue( "5" );
				pref6.setId( 60L );
				pref6.setName( "RemoveField2" );
				pref6.setValue( "6" );
				pref7.setId( 70L );
				// pref7's "true" and pref8's "8" are read back through getBooleanValue and
				// getIntValue in testPreferences.
				pref7.setName( "ReqLoginPowerOff" );
				pref7.setValue( "true" );
				pref8.setId( 80L );
				pref8.setName( "LoginTries" );
				pref8.setValue( "8" );
			
				// These eight adds give the size of 8 that testPreferences asserts.
				prefs.add( pref1 );
				prefs.add( pref2 );
				prefs.add( pref3 );
				prefs.add( pref4 );
				prefs.add( pref5 );
				prefs.add( pref6 );
				prefs.add( pref7 );
				prefs.add( pref8 );
			} 
			catch( PelteRoInvalidIdException e )
			{
				fail( "Should not have thrown Id exception:" + e.getMessage() );
			}	
		} 
		catch( PelteRoIllegalArgumentException e )
		{
			fail( "PelteRoIllegalArgumentException: " + e.getMessage() );	
		}
	}

	public static Test suite( ) 
	{
		TestSuite suite = new TestSuite( "All PKSyncObjectList Tests" );
		
		// Only the test names added here run through suite and main.
		suite.addTest( new PositionTest( "testGeneralFields" ) );
		suite.addTest( new PositionTest( "testPreferences" ) );
			
		return suite;
	}
	
	/* *********** Test cases  ************* */
	
	public void testGeneralFields()
	{	
		try
		{
			position.setName( "Doctor" );
			assertEquals( position.getName(), "Doctor" );
			// A new Position is expected to have no preference list until setPreferenceList is
			// called.
			assertTrue( position.getPreferenceList() == null );
			position.setPreferenceList( prefs );
			assertTrue( position.getPreferenceList() != null );
		} 
		catch( PelteRoIllegalArgumentException e )
		{
			fail( "PelteRoIllegalArgumentException: " + e.getMessage() );	
		}
	}
	
	public void testPreferences()
	{
		try
		{
			position.setPreferenceList( prefs );
			// pref1, with id 10, is already in the attached list, so the next assertion expects
			// setPreference to leave the size at 8 rather than add a ninth entry.
			position.setPreference( pref1 );
			assertEquals( 8, position.getPreferenceList().size() );
			assertTrue( position.getPreferenceList().getPreferenceByName( "ReqLoginPowerOff" ).getBooleanValue() );
			// getIntValue is expected to turn the stored string "8" into the int 8.
			assertEquals( 8, position.getPreferenceList().getPreferenceByName( "LoginTries" ).getIntValue() );
			// "RemoveField1" is pref5's name, and pref5 holds the value "5".
			assertEquals( "5", position.getPreferenceList().getPreferenceByName( "RemoveField1" ).getValue() );
		} 
		catch( PelteRoException e )
		{
			// The handler takes the base PelteRoException type, which covers the project
			// exceptions that the setters and lookups declare.
			fail( "PelteRoException: " + e.getMessage() );	
		}
	}
}
