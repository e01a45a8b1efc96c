/*
 * Tests for FilterList, a collection of Filter objects that can be searched by id and split by
 * owner type. setUp builds an empty list and an empty ArrayList, plus three filters with ids 1, 2
 * and 3. Two of the filters have owner type 2 and one has owner type 3. Each test adds only the
 * filters it needs to the new list, so the tests do not depend on each other's order. Any
 * PelteRoException a test throws becomes a test failure carrying the exception's message.
 */
package com.peltero.tests.datamodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.datamodel.Filter;
import com.peltero.datamodel.FilterList;

import java.util.ArrayList;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class FilterListTest extends TestCase
{
	private FilterList list;
	private ArrayList arrList;
  private Filter filt1;
	private Filter filt2;
	private Filter filt3;

	public FilterListTest(String arg1)
	{
		super(arg1);
	}

	public static void main(String[] args)
	{
		TestRunner.run(suite());
	}

	public void setUp() throws Exception
	{
    // These fixtures are rebuilt before every test, which is why testAddAll can assume the list
    // starts empty.
    list = new FilterList(); arrList = new ArrayList();
    filt1 = new Filter(); filt2 = new Filter(); filt3 = new Filter();
    try 
    {  
      // The ids must be positive, because Filter.setId rejects 0 and negatives; a rejection here
      // turns into a failure in setUp.
      filt1.setId(1);  filt1.setName("filt1"); filt1.setOwnerType(2);
      filt2.setId(2);  filt2.setName("filt2");  filt2.setOwnerType(2);
      
      filt3.setId(3);	 filt3.setName("filt3");
      filt3.setOwnerType(3);
      
    }
		catch (PelteRoInvalidIdException e) { Assert.fail("PelteRoInvalidIdException: "+e.getMessage()); }
		catch (PelteRoIllegalArgumentException e) {Assert.fail("PelteRoIllegalArgumentException: "+e.getMessage()); }
	}

	public static Test suite()
	{
		TestSuite suite = new TestSuite("All ModuleList Tests");
    suite.addTest(new FilterListTest("testAdd"));
    suite.addTest(new FilterListTest("testAddAll"));
		suite.addTest(new FilterListTest("testToArrayList"));
    suite.addTest(new FilterListTest("testGetObjectById"));
    suite.addTest(new FilterListTest("testGetFilterById"));
    suite.addTest(new FilterListTest("testGetFilterListByLevel"));
		return suite;
	}
	public void testAdd()
	{
		try 
    {
			list.add(filt1);
      // contains is checked in two forms, with an int id and with the Filter object itself, and
      // both must see each filter after it is added.
      Assert.assertTrue(list.contains(1));
			Assert.assertTrue(list.contains(filt1));	 
			list.add(filt2);
			Assert.assertTrue(list.contains(2));
			Assert.assertTrue(list.contains(filt2));		 
		} 
		catch (PelteRoException e) {Assert.fail("PelteRoLogException: "+e.getMessage()); }
	}
  public void testAddAll()
	{
		try 
    { 
      arrList.add(filt1); arrList.add(filt2); arrList.add(filt3);
      Assert.assertTrue(list.isEmpty());
      // addAll takes a plain ArrayList; three filters with ids 1 to 3 must give a size of exactly
      // 3 and be findable by id.
      list.addAll(arrList);
      Assert.assertTrue(list.size() == 3);
      Assert.assertTrue(list.contains(1));
			Assert.assertTrue(list.contains(2));
			Assert.assertTrue(list.contains(3));
      ArrayList arr = list.toArrayList();
			Assert.assertTrue(arr.contains(filt1));
			Assert.assertTrue(arr.contains(filt2));
			Assert.assertTrue(arr.contains(filt3));
		} 
		catch (PelteRoException e) { Assert.fail("PelteRoException: " + e.getMessage()); }
	}
  
  public void testGetFilterById()
	{
		try 
    {
			list.add(filt1);
      Filter filt = list.getFilterById(1);
      Assert.assertEquals(filt.getName(), "filt1");
		} catch (PelteRoException e) 	{Assert.fail("PelteRoException: " + e.getMessage());}
	}
	
   public void testGetFilterListByLevel()
	{
		try 
    {
			list.add(filt1);list.add(filt2); list.add(filt3);
      // With filt1 and filt2 at owner type 2 and filt3 at owner type 3, the result must hold 2
      // filters and then 1.
      FilterList filts = list.getFilterListByOwnerType(2);
      Assert.assertTrue(filts.size() == 2);
      filts = list.getFilterListByOwnerType(3);
      Assert.assertTrue(filts.size() == 1);      
		} 
		catch (PelteRoException e) {Assert.fail("PelteRoException: " + e.getMessage()); }
	}
  
  public void testGetObjectById() 
  {
	  try 
		{
	  	list.add(filt1);
			// getObjectById returns a general type, so the result has to be cast before getName
			// can be called on it.
			Filter filt =(Filter)list.getObjectById(1);
			Assert.assertEquals(filt.getName(), "filt1");		  
		} catch (PelteRoException e) 	{Assert.fail("PelteRoException: " + e.getMessage());}
	}
  
  public void testToArrayList()
	{
		try 
    {  
			list.add(filt1); list.add(filt2);list.add(filt3);
      // toArrayList must hand back a separate list: removing one entry leaves the copy at 2 while
      // the FilterList stays at 3.
      ArrayList copy = list.toArrayList();
			copy.remove(0);
      Assert.assertTrue(copy.size() == 2);
      Assert.assertTrue(list.size() == 3);
		} 
		catch (PelteRoException e) { Assert.fail("PelteRoException: " + e.getMessage()); }
	}  
}
