/*
 * Tests that a StockPhrase keeps the values given to its setters and that its id setters reject
 * bad input, using JUnit 3 test cases. JUnit calls setUp before each test method, so every test
 * starts from a new, empty StockPhrase. testGeneralFields round-trips plain fields and the range
 * for owner type. testIds checks that id and owner id throw when read before they are set, and
 * that id, owner id and module id each accept a positive value but throw for zero and for
 * negatives. suite() picks the two test methods by name, and main runs them with the text runner.
 */
package com.peltero.tests.datamodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.datamodel.StockPhrase;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * StockPhraseTest
 */
public class StockPhraseTest extends TestCase {
	
	/**
	 * Replaced by setUp before each test method, so one test's setter calls never reach another
	 * test.
	 */
	private StockPhrase stockphrase;
        
	/**
	 * The name given here picks which test method JUnit runs for this instance.
	 */
	public StockPhraseTest (String arg1) {
		super(arg1);
	}

	public static void main (String[] args) {
		TestRunner.run( suite() );
		
	}
	
	public void setUp() {
            stockphrase = new StockPhrase();
	}
	
	public static Test suite() {

		// Only the methods added below run through suite() and main, so a new test method must
		// also be added here.
		TestSuite suite = new TestSuite("All Component Tests");
		
		suite.addTest(new StockPhraseTest("testGeneralFields"));
		suite.addTest(new StockPhraseTest("testIds"));
		
		return suite;
	}
        
/**
 * testGeneralFields.
 */
  public void testGeneralFields() {
  // Any PelteRoException thrown by a setter or getter in this block fails the test with its
  // message.
  try
  {
      stockphrase.setHidden(true);
      Assert.assertTrue(stockphrase.getHidden());

      // Each value is read back and compared with == to show the setter stored it unchanged.
      stockphrase.setModuleId(3423424);
      Assert.assertTrue(stockphrase.getModuleId()==3423424);

      stockphrase.setOwnerId(232);
      Assert.assertTrue(stockphrase.getOwnerId()==232);
      
      // Owner types 2, 3 and 1 are all accepted, and the last call leaves the owner type at 1.
      stockphrase.setOwnerType(2);
      Assert.assertTrue(stockphrase.getOwnerType()==2);

      stockphrase.setOwnerType(3);
      Assert.assertTrue(stockphrase.getOwnerType()==3);
            
      stockphrase.setOwnerType(1);
      Assert.assertTrue(stockphrase.getOwnerType()==1);
            
      try
      {
          // 4 lies just past the accepted values 1 to 3, so the setter must throw
          // PelteRoIllegalArgumentException. The empty catch is the passing path.
          stockphrase.setOwnerType(4);
          Assert.fail("Can't set OwnerType to 4");
      }
      catch(PelteRoIllegalArgumentException e)
      {
          
      }
            
      stockphrase.setPhrase("Medicine");
      Assert.assertEquals(stockphrase.getPhrase(), "Medicine");

      stockphrase.setSortOrder(3);
      Assert.assertTrue(stockphrase.getSortOrder()==3);
      
    } 
    catch (PelteRoException e) 
    {
      Assert.fail("PelteRoException: " + e.getMessage());
    }
  }


/**
 * testIds.
 */  
  public void testIds () {
    try {
      // Reading the id before any setId must throw PelteRoInvalidIdException, so this check
      // has to stay ahead of the setter calls below.
      stockphrase.getId();
      Assert.fail("getId() - not set yet, should throw exception");
    }
    catch(PelteRoInvalidIdException e) {}

    // A positive id such as 234532 must be stored and read back exactly.
    try {
      stockphrase.setId((long)234532);
      Assert.assertTrue(((long)234532) == stockphrase.getId());
    }
    catch(PelteRoInvalidIdException e) {
      Assert.fail("setId(+ve) - Should not have thrown an exception");
    }
    
    // Zero is rejected as an id, and the test does not check what value the id holds after the
    // rejected call.
    try {
      stockphrase.setId((long)0);
      Assert.fail("setId(0) - Should have thrown an exception");
    }
    catch(PelteRoInvalidIdException e) {}
    
    try {
      stockphrase.setId((long)-1123);
      Assert.fail("setId(-ve) Should have thrown an exception");
    }
    catch(PelteRoInvalidIdException e) {}

/*
OwnerId
*/
    try {
      // This is caught as PelteRoException, so any subclass thrown here also passes.
      stockphrase.getOwnerId();
      Assert.fail("getId() - not set yet, should throw exception");
    }
    catch(PelteRoException e) {}

    // Owner id follows the same rule as id: positive values are kept, while zero and negatives
    // throw.
    try {
      stockphrase.setOwnerId((long)234532);
      Assert.assertTrue(((long)234532) == stockphrase.getOwnerId());
    }
    catch(PelteRoException e) {
      Assert.fail("setOwnerId(+ve) - Should not have thrown an exception");
    }
    try {
      stockphrase.setOwnerId((long)0);
      Assert.fail("setOwnerId(0) - Should have thrown an exception");
    }
    catch(PelteRoException e) {}    
    try {
      stockphrase.setOwnerId((long)-1123);
      Assert.fail("setOwnerId(-ve) Should have thrown an exception");
    }
    catch(PelteRoException e) {}    
/*
ModuleId
*/    
    try {
      // Module id has no check for reading before it is set, so only its setter's range is tested
      // here.
      stockphrase.setModuleId((long)234532);
      Assert.assertTrue(((long)234532) == stockphrase.getModuleId());
    }
    catch(PelteRoInvalidIdException e) {
      Assert.fail("setModuleId(+ve) - Should not have thrown an exception");
    }    
    try {
      stockphrase.setModuleId((long)0);
      Assert.fail("setModuleId(0) - Should have thrown an exception");
    }
    catch(PelteRoInvalidIdException e) {}    
    try {
      stockphrase.setModuleId((long)-1123);
      Assert.fail("setModuleId(-ve) Should have thrown an exception");
    }
    catch(PelteRoInvalidIdException e) {}    
  }  
}
