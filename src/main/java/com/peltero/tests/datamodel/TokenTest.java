/*
 * Tests the id fields of Token in one JUnit 3 test method that runs on a new Token from setUp. The
 * id, account id, sender id and receiver id each follow one rule: reading the field before it is
 * set throws PelteRoInvalidIdException, a positive value is stored and read back, and zero or a
 * negative value throws. The relationship type id follows a looser rule: it can be read before it
 * is set, and zero is accepted, but a negative value still throws. The order matters, because each
 * unset read has to come before that field's first setter call.
 */
package com.peltero.tests.datamodel;

import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.datamodel.Token;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**  
 * Title.        		TokenTest
 */
public class TokenTest extends TestCase {
	
	/**
	 * Replaced by setUp before the test runs, so each field starts out unset.
	 */
	private Token token;
        
	public TokenTest (String arg1) {
		super(arg1);
	}

	public static void main (String[] args) {
		TestRunner.run( suite() );
		
	}
	
	public void setUp() {
            token = new Token();
	}
	
	public static Test suite() {

		// Only testIds is added here, so it is the only test run through suite() and main.
		TestSuite suite = new TestSuite("All Patient Tests");
		
                suite.addTest(new TokenTest("testIds"));
		
		return suite;
	}
        
/**
 * testIds.
 */  
  public void testIds () {
    // This read must come before any setId call, or the unset case could not throw.
    try {
      token.getId();
      Assert.fail("getId() - not set yet, should throw exception");
    }
    catch(PelteRoInvalidIdException e) {}

    try {
      token.setId((long)234532);
      Assert.assertTrue(((long)234532) == token.getId());
    }
    catch(PelteRoInvalidIdException e) {
      Assert.fail("setId(+ve) - Should not have thrown an exception");
    }
    
    try {
      token.setId((long)0);
      Assert.fail("setId(0) - Should have thrown an exception");
    }
    catch(PelteRoInvalidIdException e) {}
    
    try {
      token.setId((long)-1123);
      Assert.fail("setId(-ve) Should have thrown an exception");
    }
    catch(PelteRoInvalidIdException e) {}

/*
AccountId
*/

    try {
      // The id is already set at this point, so this throw shows that each id field is tracked
      // separately and setting the id does not make the account id readable.
      token.getAccountId();
      Assert.fail("getAccountId() - not set yet, should throw exception");
    }
    catch(PelteRoInvalidIdException e) {}

    try {
      token.setAccountId((long)234532);
      Assert.assertTrue(((long)234532) == token.getAccountId());
    }
    catch(PelteRoInvalidIdException e) {
      Assert.fail("setAccountId(+ve) - Should not have thrown an exception");
    }
        
    try {
      token.setAccountId((long)0);
      Assert.fail("setAccountId(0) - Should have thrown an exception");
    }
    catch(PelteRoInvalidIdException e) {}
    
    try {
      token.setAccountId((long)-1123);
      Assert.fail("setAccountId(-ve) Should have thrown an exception");
    }
    catch(PelteRoInvalidIdException e) {}        
/*
SenderId
*/    
    try {
      // The sender id repeats the same three checks: it throws when unset, keeps a positive value,
      // and rejects zero and negatives.
      token.getSenderId();
      Assert.fail("getSenderId() - not set yet, should throw exception");
    }
    catch(PelteRoInvalidIdException e) {}

    try {
      token.setSenderId((long)234532);
      Assert.assertTrue(((long)234532) == token.getSenderId());
    }
    catch(PelteRoInvalidIdException e) {
      Assert.fail("setSenderId(+ve) - Should not have thrown an exception");
    }
    
    try {
      token.setSenderId((long)0);
      Assert.fail("setSenderId(0) - Should have thrown an exception");
    }
    catch(PelteRoInvalidIdException e) {}
    
    try {
      token.setSenderId((long)-1123);
      Assert.fail("setSenderId(-ve) Should have thrown an exception");
    }
    catch(PelteRoInvalidIdException e) {}    
/*
ReceiverId
*/    
    try {
      // The receiver id follows the same checks as the sender id.
      token.getReceiverId();
      Assert.fail("getReceiverId() - not set yet, should throw exception");
    }
    catch(PelteRoInvalidIdException e) {}

    try {
      token.setReceiverId((long)234532);
      Assert.assertTrue(((long)234532) == token.getReceiverId());
    }
    catch(PelteRoInvalidIdException e) {
      Assert.fail("setReceiverId(+ve) - Should not have thrown an exception");
    }
    
    try {
      token.setReceiverId((long)0);
      Assert.fail("setId(0) - Should have thrown an exception");
    }
    catch(PelteRoInvalidIdException e) {}
    
    try {
      token.setReceiverId((long)-1123);
      Assert.fail("setId(-ve) Should have thrown an exception");
    }
    catch(PelteRoInvalidIdException e) {}

/*
RelationshipTypeId
*/    
    try {
      // Unlike the other id fields, reading the relationship type id before it is set must not
      // throw, so there is no fail call after this read.
      token.getRelationshipTypeId();
    }
    catch(PelteRoInvalidIdException e) {
        Assert.fail("getRelationshipTypeId() - not set yet - should be OK - beam");
    }

    try {
      token.setRelationshipTypeId((long)234532);
      Assert.assertTrue(((long)234532) == token.getRelationshipTypeId());
    }
    catch(PelteRoInvalidIdException e) {
      Assert.fail("setId(+ve) - Should not have thrown an exception");
    }
    
    // Zero is a valid relationship type id, so for this field the accepted range is zero and
    // above.
    try {
      token.setRelationshipTypeId((long)0);
    }
    catch(PelteRoInvalidIdException e) {
      Assert.fail("setRelationshipTypeId(0) - Should not have thrown an exception");
    }
    
    try {
      // Negative values are still rejected, so -1123 must throw for this field too.
      token.setRelationshipTypeId((long)-1123);
      Assert.fail("setId(-ve) Should have thrown an exception");
    }
    catch(PelteRoInvalidIdException e) {} 
  }  
}
