/*
 * Exercises DefPositionAccess and the position access handed out by Accessors, using a session
 * from defaultLogin. The lookup tests fetch positions and check that each one has a non-empty
 * declarable account relationship list and a non-empty preference list. The save test renames a
 * position, saves it, then saves the original name back. Most checks sit in a try block that turns
 * any Exception into a fail carrying its text, and main runs the class through MobilizerRunner.
 */
package com.peltero.storage;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.PositionAccess;
import com.peltero.central.Session;
import com.peltero.datamodel.Position;
import com.peltero.datamodel.PositionList;
import com.peltero.datamodel.ReferenceDataValueList;
import com.peltero.datamodel.User;
import com.peltero.junit.MobilizerRunner;
import com.peltero.junit.MobilizerTestCase;

import java.util.Iterator;

public class TestDefPositionAccess extends MobilizerTestCase  {

  public TestDefPositionAccess(String s) {
    super(s);
  }

  public void testfindPositionById() throws Exception {
    //log in first in order to get the access
    Session session = defaultLogin();
    User user = session.getUser();
    try {
      PositionAccess posAccess = new DefPositionAccess( session );
      // Looks up the logged-in user's own position by id, so the test needs that user to have a
      // position with both lists filled.
      Position pos = posAccess.findPositionById( user.getPosition().getId(), session.getLog().getStack());
      assertTrue("position null", pos != null );
      ReferenceDataValueList accntRelnList = pos.getDeclarableAccountPrsnlRelationshipList();
      assertTrue("declarable reltns null", accntRelnList != null);
      assertTrue("declarable reltns empty", accntRelnList.size() != 0);
      assertTrue("preferencelist null", pos.getPreferenceList() != null);
      assertTrue("preferencelist empty", pos.getPreferenceList().size() != 0);
    }
    catch (Exception e) {
      fail( e.toString() );
    }
  }

  public void testSavePosition() throws Exception {
    //log in first in order to get the access
    Session session = defaultLogin();
    User user = session.getUser();
    try {
      // Takes the access from the Accessors registry instead of constructing DefPositionAccess
      // directly as the other two tests do.
      PositionAccess posAccess = Accessors.getInstance().getPositionAccess( session );
      PositionList list = posAccess.findPositionsAll(session.getLog().getStack());
      // Index 0 means at least one stored position is needed.
      Position pos = list.getPositionByIndex(0);
      assertTrue("position null", pos != null );
      String name = pos.getName();
      pos.setName( name + "changed" );
      posAccess.savePosition( pos );
      // Saving the original name back leaves the stored position named as before, with both saves
      // going through savePosition.
      pos.setName( name );
      posAccess.savePosition( pos );
    }
    catch (Exception e) {
      fail( e.toString() );
    }
  }

  public void testFindAll() throws Exception {
    //log in first in order to get the access
    Session session = defaultLogin();
    User user = session.getUser();
    PositionAccess posAccess = new DefPositionAccess( session );
    // Runs outside the try, so an exception from findPositionsAll leaves the test directly instead
    // of through fail.
    PositionList list = posAccess.findPositionsAll( session.getLog().getStack() );
    try {
      assertTrue( list != null );
      // At least two positions are required; a single position fails here.
      assertTrue( list.size() > 1 );
      Iterator iter = list.iterator();
      // Every returned position is held to the same rules as in testfindPositionById, and the name
      // in each message shows which position broke them.
      while (iter.hasNext() ) {
        Position pos = (Position) iter.next();
        assertTrue("position null", pos != null );
        ReferenceDataValueList accntRelnList = pos.getDeclarableAccountPrsnlRelationshipList();
        assertTrue("declarable reltns null for: " + pos.getName(), accntRelnList != null);
        assertTrue("declarable reltns empty for: " + pos.getName(), accntRelnList.size() != 0);
        assertTrue("preferencelist null", pos.getPreferenceList() != null);
        assertTrue("preferencelist empty", pos.getPreferenceList().size() != 0);
      }
    }
    catch (Exception e) {
      fail( e.toString() );
    }
  }

  /**
   * Main method
   */
  static Class testClass;

  public static void main(String args[]) {
    // Caches the Class in testClass on the first call, so later calls skip the lookup by name.
    MobilizerRunner.run( args, (testClass == null ? (testClass = classForName( "com.peltero.storage.TestDefPositionAccess" )) : testClass));
  }

  /**
   * Wraps Class.forName so a missing class surfaces as the unchecked NoClassDefFoundError, which
   * lets main declare no checked exception.
   */
  static Class classForName(String s) {
    try {
      return Class.forName(s);
    } catch (ClassNotFoundException exception) {
      throw new NoClassDefFoundError(exception.getMessage());
    }
  }

}
