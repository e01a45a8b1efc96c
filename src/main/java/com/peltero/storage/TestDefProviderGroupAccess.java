/*
 * Tests the provider group access from Accessors by listing all groups and then the groups of the
 * logged-in user, printing each group's name and id. setUp logs in, binds the user to the log,
 * takes a transaction from TransactionPool, attaches a BEData to the session and fetches the
 * access. tearDown ends that transaction. Neither test uses trans directly.
 */
package com.peltero.storage;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.ProviderGroupAccess;
import com.peltero.backenddatahandler.BEData;
import com.peltero.backenddatahandler.BERepository;
import com.peltero.central.Log;
import com.peltero.central.Session;
import com.peltero.datamodel.ProviderGroup;
import com.peltero.datamodel.ProviderGroupList;
import com.peltero.datamodel.User;
import com.peltero.junit.MobilizerRunner;
import com.peltero.junit.MobilizerTestCase;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;

import java.util.Iterator;

public class TestDefProviderGroupAccess extends MobilizerTestCase {

  public TestDefProviderGroupAccess(String s) {
    super(s);
  }

  /**
   * Per-test state rebuilt by setUp before every test and read by both tests.
   */
  Session session;
  User user;
  ProviderGroupAccess groupAccess;
  Transaction trans;
  Log log;
  BEData beData;

  //run once at the beginning of each test
  public void setUp() throws Exception {
    session = defaultLogin();
    log = session.getLog();
    user = session.getUser();
    log.setUser( user );
    trans = TransactionPool.getInstance().getTransaction();
    beData = BERepository.getInstance().createBEData( session );
    session.setBEData( beData );

    groupAccess = Accessors.getInstance().getProviderGroupAccess( session );
  }

  //run once at the end of each test
  public void tearDown() throws Exception {
    // Ends the transaction taken in setUp; the null check skips end when the field holds none.
    if ( trans != null ) trans.end();
    trans = null;
  }

  public void testFindProviderGroupsAll() throws Exception {
    ProviderGroupList groups =
      groupAccess.findProviderGroupsAll( session.getLog().getStack() );
    assertTrue( "null groups", groups != null );
    // Passing needs at least one group; the loop that follows only prints them.
    assertTrue( "no groups", groups.size() > 0 );

    Iterator iter = groups.iterator();
    while ( iter.hasNext() ) {
      ProviderGroup group = (ProviderGroup)iter.next();
      System.out.println( "Group: " + group.getName() + " id: " + group.getId() );
    }
  }

  public void testFindProviderGroupsForPKPersonnel() throws Exception {
    ProviderGroupList groups =
      groupAccess.findProviderGroupsForPKPersonnel( user, session.getLog().getStack() );
    assertTrue( "null groups", groups != null );
    assertTrue( "no groups", groups.size() > 0 );

    Iterator iter = groups.iterator();
    while ( iter.hasNext() ) {
      ProviderGroup group = (ProviderGroup)iter.next();
      System.out.println( "User's Group: " + group.getName() + " id: " + group.getId() );
    }
  }

  /**
   * Main method
   */
  static Class testClass;

  public static void main(String args[]) {
    // Caches the Class in testClass on the first call and hands it to MobilizerRunner with the
    // arguments.
    MobilizerRunner.run( args, (testClass == null ? (testClass = classForName( "com.peltero.storage.TestDefProviderGroupAccess" )) : testClass));
  }

  /**
   * Turns ClassNotFoundException into the unchecked NoClassDefFoundError, so main needs no throws
   * clause.
   */
  static Class classForName(String s) {
    try {
      return Class.forName(s);
    } catch (ClassNotFoundException exception) {
      throw new NoClassDefFoundError(exception.getMessage());
    }
  }

}
