/*
 * Unit tests for Component, with setUp giving each test method a new instance. testCalculateStatus
 * calls PKFlaggedUtils.calculateViewedStatus after changing the sync key and viewed version and
 * checks the viewed flag. The other tests add one dynamic property and check both list views,
 * round-trip the plain fields, and check that each of four id fields throws before it is set,
 * keeps positive values and rejects zero and negatives.
 */
package com.peltero.tests.datamodel;

import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.datamodel.Component;
import com.peltero.datamodel.DynamicProperty;
import com.peltero.datamodel.PKFlaggedUtils;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.utils.PKTimestamp;

import java.util.ArrayList;

import junit.framework.Assert;
import junit.framework.AssertionFailedError;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class ComponentTest extends TestCase {

  /**
   * Replaced before every test by setUp, so each test starts from an unset component.
   */
  private Component component;
  
  public ComponentTest(String arg1) {
    super(arg1);
  }
 
  public static void main(String[] args) {
    TestRunner.run(suite());
  }
  
  public void setUp() {
    // A new Component for every test; testIds depends on this so its getters run before any id is
    // set.
    component = new Component();
  }

  public static Test suite() {
    TestSuite suite = new TestSuite("All Component Tests");
    suite.addTest(new ComponentTest ("testGeneralFields"));
    suite.addTest(new ComponentTest ("testDynamicProperties"));
    suite.addTest(new ComponentTest ("testIds"));
    suite.addTest(new ComponentTest ("testCalculateStatus"));
    return suite;
  }
  
  public void testCalculateStatus()
  {
    try
    {
      // A new component starts not viewed with no viewed version.
      Assert.assertTrue(!component.getViewed());
      Assert.assertTrue(component.getViewedVersion() == null);

      // With no viewed version, any sync key leaves the component not viewed.
      component.setSyncKey("I'm new");
      PKFlaggedUtils.calculateViewedStatus(component);
      Assert.assertTrue(!component.getViewed());

      // Viewed version and sync key now hold the same string, and only then is viewed expected to
      // turn true.
      component.setViewedVersion("I'm viewed");
      component.setSyncKey("I'm viewed");
      PKFlaggedUtils.calculateViewedStatus(component);
      Assert.assertTrue(component.getViewed());

      // Changing only the sync key makes the two differ again, and viewed is expected to go back
      // to false.
      component.setSyncKey("I'm new again");
      PKFlaggedUtils.calculateViewedStatus(component);
      Assert.assertTrue(!component.getViewed());

    }
    catch(PelteRoException e)
    {
      Assert.fail("Component.testCalculateStatus: " + e);
    }
    catch(AssertionFailedError e)
    {
      // Wraps an assertion failure in a new failure whose message starts with the test name.
      Assert.fail("Component.testCalculateStatus: " + e);
    }
  }


  public void testDynamicProperties()
  {
    try
    {
      DynamicProperty prop = new DynamicProperty();
      prop.setName("compProp");
      prop.setValue("yes");
      prop.setLabelId(1L);
      // One add through addDynamicPropertyGenId, with a Log for the session, must show up as
      // exactly one entry in both getDynamicPropertyList and getDynamicProperties.
      component.addDynamicPropertyGenId(new Log("Test Session: ComponentTest"), prop);
      Assert.assertTrue(component.getDynamicPropertyList().size() == 1);
      ArrayList arr = component.getDynamicProperties();
      Assert.assertTrue(arr != null);
      Assert.assertTrue(arr.size() == 1);
    }
    catch(PelteRoException e)
    {
      Assert.fail("Should not have thrown exception:" + e.getMessage());
    }
    
  }
  
  public void testGeneralFields()
  {
    try
    {
      component.setAnnotation("Whatever");
      Assert.assertEquals(component.getAnnotation(), "Whatever");
      PKTimestamp cal = new PKTimestamp(1999, 9, 23);

      component.setClinicalSignificantTime(cal);
      // Compared with equals, not identity.
      Assert.assertTrue(cal.equals(component.getClinicalSignificantTime()));
      ReferenceDataValue stat = new ReferenceDataValue();
      stat.setId(200L);
      component.setCompletedStatus(stat);
      Assert.assertTrue(component.getCompletedStatus().getId() == 200L);
      component.setComponentDefinitionId(2343L);
      Assert.assertTrue(component.getComponentDefinitionId() == 2343L);
      component.setEventCodeId(222L);
      Assert.assertTrue(component.getEventCodeId() == 222L);
      component.setImportant(true);
      Assert.assertTrue(component.getImportant());
      component.setNormalHigh("High");
      Assert.assertEquals(component.getNormalHigh(), "High");
      component.setNormalLow("Low");
      Assert.assertEquals(component.getNormalLow(), "Low");
      // The completed-status check above has already run, so changing the same
      // ReferenceDataValue's id here does not affect that assertion.
      stat.setId(300L);
      component.setNormalStatus(stat);
      Assert.assertTrue(component.getNormalStatus().getId() == 300L);
      component.setUnits("km");
      Assert.assertEquals(component.getUnits(), "km");
      component.setValue("3.2");
      Assert.assertEquals(component.getValue(), "3.2");
      component.setViewed(true);
      Assert.assertTrue(component.getViewed());
      component.setViewedVersion("23l432k-s");
      Assert.assertEquals(component.getViewedVersion(), "23l432k-s");
    }
    catch(PelteRoException e)
    {
      Assert.fail("Not expecting exception " + e.getMessage());
    }
    
  }
  
  /**
   * Applies the same id rules to id, event code id, panel id and patient id. Each getter throws
   * PelteRoInvalidIdException before a set, and each setter accepts positive ids and rejects
   * 0 and negatives.
   */
  public void testIds()
  {
    
    try
    {
      component.getId();
      Assert.fail("getId() - not set yet, should throw exception");
    }
    catch(PelteRoInvalidIdException e)
    {
      //consume
    }
    try
    {           
      component.setId(234532L);
      Assert.assertTrue(234532L == component.getId());
    }
    catch(PelteRoInvalidIdException e)
    {
      Assert.fail("setId(+ve) - Should not have thrown an exception");
    }
    try
    {
      component.setId(0L);
      Assert.fail("setId(0) - Should have thrown an exception");
    }
    catch(PelteRoInvalidIdException e)
    {
      // consume
    }
    try
    {
      component.setId(-1123L);
      Assert.fail("setId(-ve) Should have thrown an exception");
    }
    catch(PelteRoInvalidIdException e)
    {
      //consume    
    }   

    
    try
    {
      // testGeneralFields set an event code id, but that ran on another instance; here the id is
      // unset again, so the getter must throw.
      component.getEventCodeId();
      Assert.fail("getId() - not set yet, should throw exception");
    }
    catch(PelteRoInvalidIdException e)
    {
      //consume
    }
    try
    {           
      component.setEventCodeId(234532L);
      Assert.assertTrue(234532L == component.getEventCodeId());
    }
    catch(PelteRoInvalidIdException e)
    {
      Assert.fail("setId(+ve) - Should not have thrown an exception");
    }
    try
    {
      component.setEventCodeId(0L);
      Assert.fail("setId(0) - Should have thrown an exception");
    }
    catch(PelteRoInvalidIdException e)
    {
      // consume
    }
    try
    {
      component.setEventCodeId(-1123L);
      Assert.fail("setId(-ve) Should have thrown an exception");
    }
    catch(PelteRoInvalidIdException e)
    {
      //consume    
    }   

    
    try
    {
      // The same rules apply to the panel id: throw when unset, accept positive values, and reject
      // zero and negatives.
      component.getPanelId();
      Assert.fail("getId() - not set yet, should throw exception");
    }
    catch(PelteRoInvalidIdException e)
    {
      //consume
    }
    try
    {           
      component.setPanelId(234532L);
      Assert.assertTrue(234532L == component.getPanelId());
    }
    catch(PelteRoInvalidIdException e)
    {
      Assert.fail("setId(+ve) - Should not have thrown an exception");
    }
    try
    {
      component.setPanelId(0L);
      Assert.fail("setId(0) - Should have thrown an exception");
    }
    catch(PelteRoInvalidIdException e)
    {
      // consume
    }
    try
    {
      component.setPanelId(-1123L);
      Assert.fail("setId(-ve) Should have thrown an exception");
    }
    catch(PelteRoInvalidIdException e)
    {
      //consume    
    }   
   

    
    try
    {
      // The patient id is checked last, with the same four steps as the fields above.
      component.getPatientId();
      Assert.fail("getId() - not set yet, should throw exception");
    }
    catch(PelteRoInvalidIdException e)
    {
      //consume
    }
    try
    {           
      component.setPatientId(234532L);
      Assert.assertTrue(234532L == component.getPatientId());
    }
    catch(PelteRoInvalidIdException e)
    {
      Assert.fail("setId(+ve) - Should not have thrown an exception");
    }
    try
    {
      component.setPatientId(0L);
      Assert.fail("setId(0) - Should have thrown an exception");
    }
    catch(PelteRoInvalidIdException e)
    {
      // consume
    }
    try
    {
      component.setPatientId(-1123L);
      Assert.fail("setId(-ve) Should have thrown an exception");
    }
    catch(PelteRoInvalidIdException e)
    {
      //consume    
    }    
    
    
  }    
  
}
