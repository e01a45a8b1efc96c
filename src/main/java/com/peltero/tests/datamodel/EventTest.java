/*
 * JUnit 3 tests for the Event data object. They check that the label, message and time round-trip,
 * and they check how each id setter treats positive, zero and negative values. setUp gives every
 * test method a new Event, so values set in one test never reach the next. The id rules checked
 * are these: the primary id and the personnel id must be positive and throw when read before being
 * set, while the patient, module and type ids accept zero and reject only negatives.
 */
package com.peltero.tests.datamodel;

import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.datamodel.Event;
import com.peltero.utils.PKTimestamp;

import java.util.Calendar;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class EventTest extends TestCase
{
	/**
	 * Replaced in setUp before each test method, so every test starts from an Event with nothing
	 * set.
	 */
	public Event event;
	
	public EventTest(String arg1)
	{
		super(arg1);
	}
	public static void main(String[] args)
	{
		TestRunner.run(suite());
	}
	public void setUp()
	{
		event = new Event();
	}
	/**
	 * main runs only the tests added here, in this order; a new test method has to be added to
	 * this list to run.
	 */
	public static Test suite()
	{
    TestSuite suite= new TestSuite("All Event Tests");
    suite.addTest(new EventTest("testGeneralFields"));
    suite.addTest(new EventTest("testId"));

    return suite;
	}
	public void testGeneralFields()
	{
		try
		{
			event.setLabel("Label");
			Assert.assertEquals(event.getLabel(), "Label");
			event.setMessage("This is the message");
			Assert.assertEquals(event.getMessage(), "This is the message");		
			// Only DAY_OF_MONTH is compared, against the third constructor argument 23; the year
			// and month that PKTimestamp stores are not checked.
			event.setTime(new PKTimestamp(2001,4,23));
			Assert.assertTrue(event.getTime().get(Calendar.DAY_OF_MONTH) == 23);
		}
		catch(PelteRoIllegalArgumentException e){Assert.fail("PelteRoIllegalArgumentException: "+e.getMessage());}
	}
	public void testId()
	{
		// In each of these blocks the empty catch is the passing path, and the Assert.fail inside
		// the try fires only if the expected exception never comes.
		try{	event.getId();	Assert.fail("getId() - not set yet, should throw exception");}
		catch(PelteRoInvalidIdException e){}
		try{	event.setId(234532);	Assert.assertTrue(234532 == event.getId());	}
		catch (PelteRoInvalidIdException e){	Assert.fail("setId(+ve) - Should not have thrown an exception");}
		// The primary id rejects both 0 and -1123, so only values of 1 or more are accepted.
		try{  	event.setId(0);	Assert.fail("setId(0) - Should have thrown an exception");}
		catch(PelteRoInvalidIdException e){}
		try{  	event.setId(-1123);	Assert.fail("setId(-ve) Should have thrown an exception");}
		catch (PelteRoInvalidIdException e){}

    // The patient id is read before it is set and outside any try, so a fresh Event must report 0
    // here rather than throw.
    Assert.assertTrue(event.getPatientId() == 0);
		try 
		{	event.setPatientId(234532);	Assert.assertTrue(234532 == event.getPatientId());	} 
    catch (PelteRoInvalidIdException e)
		{	Assert.fail("setPatientId(+ve) - Should not have thrown an exception");}
		// Unlike the primary id, setPatientId(0) must succeed.
		try
		{	event.setPatientId(0);	}
		catch(PelteRoInvalidIdException e)
		{	Assert.fail("setPatientId(0) - Should not have thrown an exception");}
		try 
		{	event.setPatientId(-1123);	Assert.fail("setPatientId(-ve) Should have thrown an exception");} 
		catch (PelteRoInvalidIdException e) {}

		// The personnel id follows the same rules as the primary id: it throws when read unset and
		// rejects zero and negatives.
		try {		event.getPKPersonnelId();		Assert.fail("getPKPersonnelId() - not set yet, should throw exception");	}
		catch (PelteRoInvalidIdException e) {}
		try {	event.setPKPersonnelId(234532);	Assert.assertTrue(234532 == event.getPKPersonnelId());	}
		catch (PelteRoInvalidIdException e) {	Assert.fail("setPKPersonnelId(+ve) - Should not have thrown an exception");	} 
		try {  	event.setPKPersonnelId(0);	Assert.fail("setPKPersonnelId(0) - Should have thrown an exception");	}
    catch (PelteRoInvalidIdException e) {}
		try {  	event.setPKPersonnelId(-1123);	Assert.fail("setPKPersonnelId(-ve) Should have thrown an exception");}
    catch (PelteRoInvalidIdException e) {}


    // This call sits outside any try, so reading an unset module id must not throw
    // PelteRoInvalidIdException.
    event.getModuleId();

		try {	event.setModuleId(234532);	Assert.assertTrue(234532 == event.getModuleId());	} 
    catch (PelteRoInvalidIdException e) {	Assert.fail("setId(+ve) - Should not have thrown an exception");}
		try{  	event.setModuleId(0);	}
		catch (PelteRoInvalidIdException e){	Assert.fail("setModuleId(0) - Should not have thrown an exception");}
		try{  	event.setModuleId(-1123);	Assert.fail("setId(-ve) Should have thrown an exception");}
		catch (PelteRoInvalidIdException e){}

    // As with the module id, reading an unset type id sits outside any try.
    event.getTypeId();

		try{	event.setTypeId(234532);	Assert.assertTrue(234532 == event.getTypeId());	}
    catch (PelteRoInvalidIdException e) {	Assert.fail("setTypeId(+ve) - Should not have thrown an exception");	}
		// The type id accepts zero, like the module and patient ids.
		try {	  	event.setTypeId(0);	}
		catch (PelteRoInvalidIdException e) {	Assert.fail("setTypeId(0) - Should have thrown an exception");	}
		try { 	event.setTypeId(-1123);	Assert.fail("setTypeId(-ve) Should have thrown an exception");	}
    catch (PelteRoInvalidIdException e){}

	}
}
