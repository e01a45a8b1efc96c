/*
 * Checks EventList: add followed by contains by id and by object; addAll from a plain ArrayList;
 * lookup by id through a typed getter and through an untyped getter; and that toArrayList returns
 * a list separate from the EventList. setUp builds an empty list and three events with ids 1, 2
 * and 3 before every test method, so each test starts from the same state.
 */
package com.peltero.tests.datamodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.datamodel.Event;
import com.peltero.datamodel.EventList;

import java.util.ArrayList;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class EventListTest extends TestCase
{
	private EventList					list;
	/**
	 * A raw ArrayList that holds the events passed to addAll.
	 */
	private	ArrayList					arrList;
	private Event						event1;
	private Event						event2;
	private Event						event3;
	

	public EventListTest( String arg1 )
	{
		super( arg1 );
	}

	public static void main( String[] args )
	{
		TestRunner.run(suite());
	}

	/**
	 * The ids must be set here, because every test looks events up by id; if setting one throws,
	 * the test fails during setup.
	 */
	public void setUp()
	{
		this.list = new EventList();
		this.arrList = new ArrayList();
		this.event1 = new Event();
		this.event2 = new Event();
		this.event3 = new Event();
		
		try {
			event1.setId(1L);
			event2.setId(2L);
			event3.setId(3L);
		}
		catch ( PelteRoInvalidIdException ie ) {
			Assert.fail("EventList setup should not have thrown id exception");
		}
	}

	public static Test suite()
	{
		TestSuite	suite = new TestSuite( "All ModuleList Tests" );
		
		suite.addTest( new EventListTest( "testAdd" ) );
		suite.addTest( new EventListTest( "testAddAll" ) );
		suite.addTest( new EventListTest( "testToArrayList" ) );
		suite.addTest( new EventListTest( "testGetObjectById" ) );
        suite.addTest( new EventListTest( "testGetEventById" ) );
		
		return suite;
	}
	
	public void testAdd()
	{
		try {
			list.add( event1 );
			// Membership is checked both by the long id and by the event object itself.
			Assert.assertTrue(list.contains(1L));
			Assert.assertTrue(list.contains(event1));
			
			list.add( event2 );
			Assert.assertTrue(list.contains(2L));
			Assert.assertTrue(list.contains(event2));			
		}
		catch ( PelteRoException pe ) {
			Assert.fail("PelteRoException: " + pe.getMessage());
		}
	}
	
	public void testAddAll()
	{
		try {
			arrList.add(event1);
			arrList.add(event2);
			arrList.add(event3);
			// The list is empty because setUp replaced it, so the size of 3 that follows comes
			// only from addAll.
			Assert.assertTrue( list.isEmpty() );
			
			list.addAll( arrList );
			Assert.assertTrue( list.size() == 3 );
			Assert.assertTrue( list.contains( 1L ) );
	        Assert.assertTrue( list.contains( 2L ) );
	        Assert.assertTrue( list.contains( 3L ) );
	        
	        // The returned list is expected to hold the same three events that were added.
	        ArrayList arr = list.toArrayList();
	        Assert.assertTrue( arr.contains (event1 ) );
	        Assert.assertTrue( arr.contains (event2 ) );
	        Assert.assertTrue( arr.contains (event3 ) );
		}
		catch ( PelteRoException pe ) {
			Assert.fail("PelteRoException: " + pe.getMessage());
		}
	}
    
    public void testGetEventById()
    {
        try {
            list.add(event1);
            Event event = list.getEventById(1L);
            Assert.assertTrue( event.getId() == 1L );
        }
        catch (PelteRoException pe ) {
            Assert.fail("PelteRoException: " + pe.getMessage());
        }
    }
    
    public void testGetObjectById()
    {
        try {
            list.add( event1 );
            // getObjectById returns a general type and needs this cast, whereas getEventById,
            // tested above, returns Event directly.
            Event event  = (Event)list.getObjectById( 1L );
            Assert.assertTrue( event.getId() == 1L );
        }
        catch ( PelteRoException pe ) {
            Assert.fail("PelteRoException: " + pe.getMessage());
        }
    }
	
	public void testToArrayList()
	{
		try {
			list.add( event1 );
			list.add( event2 );
			list.add( event3 );
			
			// The event at index 0 is removed from the copy only; the list must still hold 3
			// events, so toArrayList is expected to return a separate list and not a view of the
			// EventList.
			ArrayList copy = list.toArrayList();
			copy.remove(0);
			
			Assert.assertTrue( copy.size() == 2 );
			Assert.assertTrue( list.size() == 3 );
		}
		catch ( PelteRoException pe ) {
			Assert.fail("PelteRoException: " + pe.getMessage());
		}
	}
}
