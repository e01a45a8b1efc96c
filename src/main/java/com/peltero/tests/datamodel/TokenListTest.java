/*
 * Tests TokenList, a list of Token objects that can be searched by object or by numeric id. setUp
 * gives each test an empty TokenList, an empty ArrayList and three Tokens with ids 1, 2 and 3. The
 * tests fill the list with add or addAll and then check it through contains, size, the two lookup
 * methods and toArrayList. testToArrayList also shows that the list keeps duplicates and that the
 * ArrayList it returns is a separate copy.
 */
package com.peltero.tests.datamodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.datamodel.Token;
import com.peltero.datamodel.TokenList;

import java.util.ArrayList;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**  
 * Title.        		TokenListTest
 */
public class TokenListTest extends TestCase {
  private TokenList list;
  /**
   * A raw ArrayList that testAddAll uses as the source collection for addAll.
   */
  public ArrayList arrList;
  private Token tok1, tok2, tok3;
  
  public TokenListTest(String arg1) {
    super(arg1);
  }

  public static void main(String[] args) {
      TestRunner.run(suite());
  }

  public void setUp() {
    list = new TokenList();
    arrList = new ArrayList();
        
    tok1 = new Token();
    tok2 = new Token();
    tok3 = new Token();
    
    // Ids 1 to 3 are positive, so setId should accept them, and if setup cannot build its fixtures
    // the test fails at once.
    try
    {
        tok1.setId((long)1);
        tok2.setId((long)2);
        tok3.setId((long)3);        
    }
    catch(PelteRoInvalidIdException e)
    {
        Assert.fail("TokenList setup should not have thrown id exception");
    }
  }
  
  public static Test suite() {
    TestSuite suite = new TestSuite("All ModuleList Tests");
    
    suite.addTest(new TokenListTest("testAdd"));
    suite.addTest(new TokenListTest("testAddAll"));
    suite.addTest(new TokenListTest("testToArrayList"));
    suite.addTest(new TokenListTest("testGetObjectById"));
    suite.addTest(new TokenListTest("testGetTokenById"));
    
    return suite;
  } 
      
/**
 * testAdd.
 */
  public void testAdd() {
	try {
	  list.add(tok1);

          // contains is checked two ways: a long argument finds a token by its id, and a Token
          // argument finds that object.
          Assert.assertTrue(list.contains((long)1));
          Assert.assertTrue(list.contains(tok1));
          
	  list.add(tok2);

          Assert.assertTrue(list.contains((long)2));
          Assert.assertTrue(list.contains(tok2));
    } 
    catch (PelteRoException e) {
      Assert.fail("PelteRoException: " + e.getMessage());
    }
  } 
/**
 * testAddAll.
 */
  public void testAddAll() {
    try
    {
        arrList.add(tok1);
        arrList.add(tok2);
        arrList.add(tok3);
        
        // The list starts empty because setUp creates a new one before each test.
        Assert.assertTrue(list.isEmpty());

//adding collection
        list.addAll(arrList);
        
        // Adding three tokens with ids 1, 2 and 3 gives size 3, and each id can then be found.
        Assert.assertTrue(list.size()==3);
        Assert.assertTrue(list.contains((long)1));
        Assert.assertTrue(list.contains((long)2));
        Assert.assertTrue(list.contains((long)3));

//return to ArrayList
        ArrayList arr = list.toArrayList();
        Assert.assertTrue(arr.contains(tok1));
        Assert.assertTrue(arr.contains(tok2));
        Assert.assertTrue(arr.contains(tok3));
    } 
    catch (PelteRoException e) 
    {
      Assert.fail("PelteRoException: " + e.getMessage());
    }
  }

/**
 * testGetObjectById.
 */
  public void testGetObjectById() {
	try {
          list.add(tok1);
          // getObjectById returns a type that needs a cast to Token, while getTokenById in the
          // next test returns a Token directly.
          Token tok = (Token)list.getObjectById((long)1);
          Assert.assertTrue(tok.getId() == ((long)1));
    } 
    catch (PelteRoException e) 
    {
      Assert.fail("PelteRoException: " + e.getMessage());
    }
  }
  
/**
 * testGetTokenById.
 */
  public void testGetTokenById() {
	try {
          list.add(tok1);
          Token tok = list.getTokenById((long)1);
          Assert.assertTrue(tok.getId() == ((long)1));
    } 
    catch (PelteRoException e) 
    {
      Assert.fail("PelteRoException: " + e.getMessage());
    }
  }
  
/**
 * testToArrayList.
 */
  public void testToArrayList() {
	try {
//test it returns a new arraylist each time
      list.add(tok1);
      // tok1 is added twice, and the later list.size()==3 shows the list keeps both entries
      // instead of merging equal ids.
      list.add(tok1);
      list.add(tok3);
        
      ArrayList copy = list.toArrayList();
      // Removing index 0 shrinks the copy from 3 to 2 while the list stays at 3, which shows
      // toArrayList returns an independent ArrayList.
      copy.remove(0);
            
      Assert.assertTrue(copy.size() == 2);
      Assert.assertTrue(list.size() == 3);
    }
    catch (PelteRoException e) 
    {
      Assert.fail("PelteRoException: " + e.getMessage());
    }
  } 
}
