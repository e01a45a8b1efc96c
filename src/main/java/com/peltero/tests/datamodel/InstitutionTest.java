/*
 * Tests how an Institution keeps its list of MPI column-3 fields inside the preference named
 * "MPIColumn3Fields". setUp builds the institution and a PreferenceList constructed with it. It
 * also builds eight named preferences with ids 10 to 80, and four reference values with ids 5 to 8
 * and names field1 to field4. testMPIFields installs the preferences and reads the starting value.
 * It then writes the four fields through the institution and checks the result two ways: as the
 * preference's comma-separated text and as a ReferenceDataValueList read back.
 */
package com.peltero.tests.datamodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.datamodel.Institution;
import com.peltero.datamodel.Preference;
import com.peltero.datamodel.PreferenceList;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.datamodel.ReferenceDataValueList;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class InstitutionTest extends TestCase
{
  private Preference pref1;
  private Preference pref2;
  private Preference pref3;
  private Preference pref4;
  private Preference pref5;
  private Preference pref6;
  private Preference pref7;
  private Preference pref8;
  private PreferenceList prefs;
  private ReferenceDataValue field1;
  private ReferenceDataValue field2;
  private ReferenceDataValue field3;
  private ReferenceDataValue field4;
  private ReferenceDataValueList fields;
  private Institution institution;

	public InstitutionTest(String arg1)
	{
		super(arg1);
	}
	public static void main(String[] args)
	{
		TestRunner.run(suite());
	}
	public void setUp()
	{
    try {
      institution = new Institution();
      // The list is built with its institution, but it is attached only when testMPIFields calls
      // setPreferenceList.
      prefs = new PreferenceList(institution);
      pref1 = new Preference();
      pref2 = new Preference();
      pref3 = new Preference();
      pref4 = new Preference();
      pref5 = new Preference();
      pref6 = new Preference();
      pref7 = new Preference();
      pref8 = new Preference();
      
      field1 = new ReferenceDataValue();
      field2 = new ReferenceDataValue();
      field3 = new ReferenceDataValue();
      field4 = new ReferenceDataValue();
      fields = new ReferenceDataValueList();
      
      // Id errors are reported from this inner catch. Any other PelteRoException falls
      // through to the outer one.
      try
      {
        // These ids, 5 to 8, are the numbers that must later appear in the preference text as
        // "5,6,7,8".
        field1.setId(5);
        field2.setId(6);
        field3.setId(7);
        field4.setId(8);
        field1.setName("field1");
        field2.setName("field2");
        field3.setName("field3");
        field4.setName("field4");
        fields.add(field1);
        fields.add(field2);
        fields.add(field3);
        fields.add(field4);
        
        pref1.setId(10);
        pref1.setName("MPIColumn3Fields");
        // This starting value "1,2,3" is what the test checks before the field list overwrites it.
        pref1.setValue("1,2,3");
        pref2.setId(20);
        pref2.setName("Domain");
        pref2.setValue("build");
        pref3.setId(30);
        pref3.setName("MinPinLength");
        pref3.setValue("3");
        pref4.setId(40);
        pref4.setName("MaxPinLength");
        pref4.setValue("4");
        pref5.setId(50);
        pref5.setName("PinExpiration");
        pref5.setValue("5");
        pref6.setId(60);
        pref6.setName("BatteryReqAttnThreshold");
        pref6.setValue("60");
        pref7.setId(70);
        pref7.setName("PinLength");
        pref7.setValue("true");
        pref8.setId(80);
        pref8.setName("MemoryReqAttnThreshold");
        pref8.setValue("8");
        
        prefs.add(pref1);
        prefs.add(pref2);
        prefs.add(pref3);
        prefs.add(pref4);
        prefs.add(pref5);
        prefs.add(pref6);
        prefs.add(pref7);
        prefs.add(pref8);
      }
      catch (PelteRoInvalidIdException e) {  Assert.fail("Id exception: " + e.getMessage()); }
    }
    catch(PelteRoException e)
    {
      Assert.fail("PelteRoException: " + e.getMessage());
    }
		
	}
	public static Test suite()
	{
		TestSuite suite = new TestSuite("All PKSyncObjectList Tests");
		suite.addTest(new InstitutionTest("testMPIFields"));
		return suite;
	}
  public void testMPIFields()
  {
    try
    {
    	// setPreferenceList has to run before setMPIColumn3FieldList, since the field list is
    	// stored in this preference list.
    	institution.setPreferenceList(prefs);
      PreferenceList preflist = institution.getPreferenceList();
      Preference pref = preflist.getPreferenceByName("MPIColumn3Fields");
      Assert.assertEquals(pref.getValue(), "1,2,3");
    
      institution.setMPIColumn3FieldList(fields);
      // preflist was fetched before setMPIColumn3FieldList, so the new value must appear in that
      // same list and not in a replacement one.
      pref = preflist.getPreferenceByName("MPIColumn3Fields");
      // The fields added in the order 5, 6, 7, 8 must be written as their ids joined by commas
      // with no spaces.
      Assert.assertEquals(pref.getValue(), "5,6,7,8");
    
      // Reading back must give the four values in their stored order: index 2 is the third id, 7,
      // whose name is "field3".
      ReferenceDataValueList refvalList = institution.getMPIColumn3FieldList();
      Assert.assertTrue(refvalList.size() == 4);
      Assert.assertTrue(refvalList.contains(field1));
      Assert.assertTrue(refvalList.contains(field2));
      Assert.assertTrue(refvalList.contains(field3));
      Assert.assertTrue(refvalList.contains(field4));
      Assert.assertEquals(refvalList.getReferenceDataValueByIndex(2).getName(), "field3");
    }  
    catch(PelteRoInvalidIdException e)
    {
      Assert.fail("id error " + e.getMessage());
    }
    catch (PelteRoException e)
    {
      Assert.fail("setup error: " + e.getMessage());
    }
  }
}
