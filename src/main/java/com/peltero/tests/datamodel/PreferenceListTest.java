/*
 * Tests PreferenceList adding, bulk adding, copying, and lookup by id and by name. setUp creates
 * an empty list and three preferences with ids 1 to 3 and names pref1 to pref3, plus an empty raw
 * ArrayList. Each test adds what it needs, so no test depends on another having run first.
 */
package com.peltero.tests.datamodel;

import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.central.PelteRoLogException;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.Preference;
import com.peltero.datamodel.PreferenceList;

import java.util.ArrayList;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class PreferenceListTest extends TestCase
{
	/**
	 * Raw ArrayList that testAddAll fills with the three preferences and then passes to addAll.
	 */
	public ArrayList arrList;
	
	private PreferenceList list;
	private Preference pref1;
	private Preference pref2;
	private Preference pref3;
	
	public PreferenceListTest( String name ) 
	{
		super( name );
	}

	public static void main( String[] args ) 
	{
		junit.textui.TestRunner.run( PreferenceListTest.suite( ) );
	}

	public void setUp() 
	{
		list = new PreferenceList( null );
		
		arrList = new ArrayList();

		pref1 = new Preference();
		pref2 = new Preference();
		pref3 = new Preference();
		
		try 
		{
			pref1.setId( 1L );
			pref1.setName( "pref1" );

			pref2.setId( 2L );
			pref2.setName( "pref2" );

			pref3.setId( 3L );
			pref3.setName( "pref3" );
		} catch (PelteRoInvalidIdException e) {
			fail("PreferenceList setup should not have thrown id exception");
		} catch (PelteRoIllegalArgumentException e)	
		{
			fail( "PelteRoIllegalArgumentException: " + e.getMessage() );	
		}
	}

	public static Test suite( ) 
	{
		TestSuite suite = new TestSuite( "All PreferenceList Tests" );
		suite.addTest( new PreferenceListTest( "testAdd" ) );
		suite.addTest( new PreferenceListTest( "testAddAll" ) );
		suite.addTest( new PreferenceListTest( "testToArrayList" ) );
		suite.addTest( new PreferenceListTest( "testGetObjectById" ) );
		suite.addTest( new PreferenceListTest( "testGetPreferenceByName" ) );
		return suite;
	}
	
	public void testAdd() 
	{
		try 
		{
			list.add( pref1 );
			// contains(long) checks by id, while contains(pref1) checks by the object itself.
			assertTrue( list.contains( 1L ) );
			assertTrue( list.contains( pref1 ) );
			
			
			// The cast selects the add overload that takes the base PKSyncObject type, and the id
			// and object checks must pass through that path too.
			list.add( (PKSyncObject)pref2 );
			assertTrue( list.contains( 2L ) );
			assertTrue( list.contains( pref2 ) );
		} catch (PelteRoLogException e) {
			fail( "PelteRoLogException: " + e.getMessage() );
		}
	}
	
	public void testAddAll()
	{
		try 
		{
			arrList.add( pref1 );
			arrList.add( pref2 );
			arrList.add( pref3 );
			
			assertTrue( list.isEmpty() );
			// Three entries in arrList give a list size of 3, with each of ids 1, 2 and 3 present.
			list.addAll( arrList );
			assertTrue( list.size() == 3 );
			assertTrue( list.contains( 1L ) );
			assertTrue( list.contains( 2L ) );
			assertTrue( list.contains( 3L ) );
			
			ArrayList arr = list.toArrayList();
			
			assertTrue( arr.contains( pref1 ) );
			assertTrue( arr.contains( pref2 ) );
			assertTrue( arr.contains( pref3 ) );
		} catch (PelteRoLogException e) {
			fail( "PelteRoLogException: " + e.getMessage() );
		}
	}
	
	public void testGetObjectById()
	{
		try 
		{
			list.add( pref1 );
			// getObjectById returns the base type, so the cast is needed to call getName. Id 1
			// belongs to pref1.
			Preference pref = (Preference)list.getObjectById( 1L );
			assertEquals( pref.getName(), "pref1" );
		} catch (PelteRoLogException e) {
			fail( "PelteRoLogException: " + e.getMessage() );
		}
	}
	
	public void testGetPreferenceByName()
	{
		try 
		{
			list.add( pref1 );
			list.add( pref2 );
			
			// The lookups run in the reverse of the order the preferences were added, so a match
			// cannot come from simply returning the first entry.
			Preference pref = list.getPreferenceByName( "pref2" );
			assertEquals( pref.getName(), "pref2" );	
			pref = list.getPreferenceByName( "pref1" );
			assertEquals( pref.getName(), "pref1" );
		} catch (PelteRoIllegalArgumentException e) {
			fail( "PelteRoIllegalArgumentException: " + e.getMessage() );
		}
	}
		
	public void testToArrayList()
	{
		try 
		{
			list.add( pref1 );
			list.add( pref2 );
			list.add( pref3 );
			
			// Removing one element from the returned list leaves it with 2 while the
			// PreferenceList stays at 3. toArrayList must therefore hand back a separate list, not
			// the list's own storage.
			ArrayList copy = list.toArrayList();
			copy.remove( 0 );
			
			assertTrue( copy.size() == 2 );
			assertTrue( list.size() == 3 );
		} catch (PelteRoIllegalArgumentException e)
		{
			fail( "PelteRoIllegalArgumentException: " + e.getMessage() );
		}
	}
}
