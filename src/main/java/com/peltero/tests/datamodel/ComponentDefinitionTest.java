/*
 * Unit tests for ComponentDefinition. setUp gives each test method a new instance, so testIds
 * starts with no ids set. The tests check that the abbreviated and full names round-trip, and that
 * each of the two id fields throws before it is set, keeps a positive value and rejects zero and
 * negative values.
 */
package com.peltero.tests.datamodel;

import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.datamodel.ComponentDefinition;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class ComponentDefinitionTest extends   TestCase {
                     
  /**
   * Replaced before every test by setUp, so values set in one test never reach another.
   */
  public ComponentDefinition compdef;
  
  public ComponentDefinitionTest(String arg1) {
    super(arg1);
  }    
  
  public static void main (String[] args) {
    TestRunner.run(suite());
  }
  
  public void setUp() {
    compdef = new ComponentDefinition();
  }

  public static Test suite() {
    TestSuite suite = new TestSuite("All ComponentDefinition Tests");
    
    suite.addTest (new ComponentDefinitionTest ("testGeneralFields") );
    suite.addTest (new ComponentDefinitionTest ("testIds") );
    suite.addTest (new ComponentDefinitionTest ("testEventCode") );
        
    return suite;
  }
    
  public void testEventCode()
  {}

  public void testGeneralFields()
  {
    compdef.setAbbrevName("Na");
    // assertEquals on strings compares by equals, not identity.
    Assert.assertEquals(compdef.getAbbrevName(), "Na");
    compdef.setName("Sodium");
    Assert.assertEquals(compdef.getName(), "Sodium");
  }
    
  /**
   * Checks both id fields. Each getter throws PelteRoInvalidIdException before a set. Each
   * setter accepts a positive id and rejects 0 and negative ids.
   */
  public void testIds()
  {
    try
    {
      // Must run before any setId call, since a set id would make this getter succeed.
      compdef.getId();
      Assert.fail("getId() - not set yet, should throw exception");
    }
    catch(PelteRoInvalidIdException e)
    {
      //consume
    }
    try
    {           
      compdef.setId(234532L);
      Assert.assertTrue(234532L == compdef.getId());
    }
    catch(PelteRoInvalidIdException e)
    {
      Assert.fail("setId(+ve) - Should not have thrown an exception");
    }
    try
    {
      // After the earlier successful set this checks only that zero is rejected; the value kept
      // after the rejected call is not checked.
      compdef.setId(0L);
      Assert.fail("setId(0) - Should have thrown an exception");
    }
    catch(PelteRoInvalidIdException e)
    {
      // consume
    }
    try
    {
      compdef.setId(-1123L);
      Assert.fail("setId(-ve) Should have thrown an exception");
    }
    catch(PelteRoInvalidIdException e)
    {
      //consume    
    }   
    try
    {
      // Checked separately from getId, showing the panel definition id has its own unset state.
      compdef.getPanelDefinitionId();
      Assert.fail("getPanelDefinitionId() - not set yet, should throw exception");
    }
    catch(PelteRoInvalidIdException e)
    {
      // consume 
    }
    try
    {           
      compdef.setPanelDefinitionId(234532L);
      Assert.assertTrue(234532L == compdef.getPanelDefinitionId());
    }
    catch(PelteRoInvalidIdException e)
    {
      Assert.fail("setPanelDefinitionId(+ve) - Should not have thrown an exception");
    }
    try
    {
      compdef.setPanelDefinitionId(0L);
      Assert.fail("setPanelDefinitionId(0) - Should have thrown an exception");
    }
    catch(PelteRoInvalidIdException e)
    {
      // consume
    }
    try
    {
      compdef.setPanelDefinitionId(-1123L);
      Assert.fail("setPanelDefinitionId(-ve) Should have thrown an exception");
    }
    catch(PelteRoInvalidIdException e)
    {
      //consume    
    }    
  }   
}
