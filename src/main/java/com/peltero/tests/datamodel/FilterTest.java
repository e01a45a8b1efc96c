/*
 * Tests Filter's getters and setters: its general fields, its id and owner-id rules, and the value
 * set it builds from ReferenceDataValue objects. setUp creates a new filter, a display value with
 * id 100, and three values with ids 1, 2 and 3, which it collects into a ReferenceDataValueList.
 * testValues first gives the filter one value and then replaces the whole set. It checks that the
 * value list, getValues and the id array all reflect the same contents.
 */
package com.peltero.tests.datamodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.central.PelteRoInvalidObjectException;
import com.peltero.datamodel.Filter;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.datamodel.ReferenceDataValueList;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class FilterTest extends TestCase
{
	private Filter filter;
  private ReferenceDataValue displayValue;
  private ReferenceDataValue val1;
  private ReferenceDataValue val2;
  private ReferenceDataValue val3;
  private ReferenceDataValueList vals;

	public FilterTest(String arg1)
	{
		super(arg1);
	}
	public static void main(String[] args)
	{
		TestRunner.run(suite());
	}
	public void setUp()
	{
		// A single catch on the base PelteRoException covers every setId and add call here and
		// reports any of them as a setup failure.
		try {
			filter = new Filter(); displayValue = new ReferenceDataValue(); 
      displayValue.setId(100); val1=new ReferenceDataValue(); val1.setId(1);
      val2=new ReferenceDataValue(); val2.setId(2); val3=new ReferenceDataValue(); val3.setId(3);
      vals = new ReferenceDataValueList(); vals.add(val1); vals.add(val2); vals.add(val3);
		} 
    catch (PelteRoException e){Assert.fail("PelteRoInvalidIdException: " + e.getMessage()); }
	}
  public static Test suite()
	{
		TestSuite suite = new TestSuite("All Filter Tests");
		suite.addTest(new FilterTest("testGeneralFields"));
    suite.addTest(new FilterTest("testValues"));
    suite.addTest(new FilterTest("testIds"));
		return suite;
	}
  
  public void testGeneralFields() throws Exception
	{
		try 
		{
      filter.setAction(2);
      Assert.assertTrue(filter.getAction() == 2);      
			filter.setDisplayField(displayValue);
      // The display field is compared by id rather than by reference, so the check holds whether
      // setDisplayField keeps the same object or not.
      Assert.assertTrue(filter.getDisplayField().getId() == displayValue.getId());      
      filter.setHidden(true); Assert.assertTrue(filter.getHidden()); 
			// Owner type 5 must be rejected with PelteRoIllegalArgumentException, while 1
			// below is accepted.
			try 
      { 	
        filter.setOwnerType(5);
				Assert.fail("setLevel(5) should have thrown PelteRoIllegalArgumentException");
			} 
			catch (PelteRoIllegalArgumentException e){}
      
      filter.setOwnerType(1);  Assert.assertTrue(filter.getOwnerType() == 1);                  
			filter.setName("All");  Assert.assertEquals(filter.getName(),"All");
		} 
    catch (PelteRoIllegalArgumentException e) { Assert.fail("PelteRoIllegalArgumentException: "+e.getMessage()); }
    catch (PelteRoInvalidIdException e) { Assert.fail("PelteRoIllegalArgumentException: "+e.getMessage()); }
	}
  
  	/**
  	 * The primary id must be positive and throws when read unset; the owner id reads without error
  	 * when unset, accepts 0 and rejects negatives.
  	 */
  	public void testIds() throws Exception
	{	//setters and getters	
		try 
		{ 	filter.getId();	Assert.fail("getId() - not set yet, should throw exception"); } 
		catch (PelteRoInvalidIdException e){}
		try 
		{ 	filter.setId(234532);	Assert.assertTrue(234532 == filter.getId());	} 
		catch (PelteRoInvalidIdException e) 
  		{	Assert.fail("setId(+ve) - Should not have thrown an exception");	}
		try { 	
      filter.setId(0);	Assert.fail("setId(0) - Should have thrown an exception"); 
		} 
		catch(PelteRoInvalidIdException e){}
		try 
		{ 	filter.setId(-1123);	Assert.fail("setId(-ve) Should have thrown an exception");	} 
		catch (PelteRoInvalidIdException e){}
    
		// Reading the owner id of a new filter must not throw; the catch turns a throw into a
		// failure.
		try {	filter.getOwnerId(); } 
    catch (PelteRoInvalidIdException e){Assert.fail("PositionId can be 0 - should not have thrown exception");}		
		try
		{	filter.setOwnerId(234532);	Assert.assertTrue(234532 == filter.getOwnerId());	} 
		catch(PelteRoInvalidIdException e)
		{	Assert.fail("setPositionId(+ve) - Should not have thrown an exception");}
		try
		{	filter.setOwnerId(0);	} 
		catch(PelteRoInvalidIdException e) 
		{ Assert.fail("setId(0) - Should not have thrown an exception"); }
		try 
		{ 	filter.setOwnerId(-1123);	Assert.fail("setPositionId(-ve) Should have thrown an exception");	}
		catch (PelteRoInvalidIdException e) {}

	}
  
  public void testValues()
	{	
    try
    {
      // One setValue call gives a value list of size 1, and the id array's first entry is val1's
      // id, 1.
      filter.setValue(val1); Assert.assertTrue(filter.getValueList().size() == 1); 
      Assert.assertTrue(filter.getValues().contains(val1));
      Assert.assertTrue(filter.getValueIdsArray()[0]== 1);
      // setValueList must replace the earlier single value rather than add to it, so the size
      // becomes 3 and not 4.
      filter.setValueList(vals); Assert.assertTrue(filter.getValueList().size() == 3); 
      Assert.assertTrue(filter.getValues().contains(val3));
      // The loop does not check the order of the ids, only that each of the first three array
      // entries is 1, 2 or 3.
      for(int i = 0; i < 3; i++)
      	Assert.assertTrue(filter.getValueIdsArray()[i]== 1 || filter.getValueIdsArray()[i] == 2 || filter.getValueIdsArray()[i] == 3 );
    } 
    catch (PelteRoIllegalArgumentException e){Assert.fail("PelteRoIllegalArgumentException: "+e.getMessage()); }
    catch (PelteRoInvalidObjectException e){Assert.fail("PelteRoInvalidObjectException: "+e.getMessage());}
    catch (PelteRoException e){Assert.fail("PelteRoException: "+e.getMessage());}    
  }
}
