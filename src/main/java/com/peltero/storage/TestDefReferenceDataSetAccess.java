/*
 * Tests DefReferenceDataSetAccess, built directly on a session from defaultLogin. One method looks
 * up a single code set by a fixed id and prints its id and sync key. The other lists MPI code sets
 * and prints each name and id.
 */
package com.peltero.storage;

import com.peltero.central.Session;
import com.peltero.datamodel.ReferenceDataSet;
import com.peltero.datamodel.ReferenceDataSetList;
import com.peltero.junit.MobilizerRunner;
import com.peltero.junit.MobilizerTestCase;

import java.util.Iterator;

public class TestDefReferenceDataSetAccess extends MobilizerTestCase {

  public TestDefReferenceDataSetAccess(String s) {
    super(s);
  }

  /**
   * Only checks that the list is non-null; an empty list passes and prints nothing.
   */
  public void xtestFindMPICodeSets() throws Exception {
    Session session = defaultLogin();
    DefReferenceDataSetAccess access = new DefReferenceDataSetAccess( session );
    ReferenceDataSetList codesets = access.findMPICodeSets( session.getLog().getStack() );
    assertTrue( codesets != null );

    Iterator iter = codesets.iterator();
    while ( iter.hasNext() ) {
      ReferenceDataSet codeset = (ReferenceDataSet)iter.next();
      System.out.println( codeset.getName() + " :" + codeset.getId() );
    }
  }

  public void testFindCodeSetByCodeSetId() throws Exception {
    Session session = defaultLogin();
    DefReferenceDataSetAccess access = new DefReferenceDataSetAccess( session );
    // The code set with id 334 must exist, or the null check right after fails.
    ReferenceDataSet codeset = access.findCodeSetByCodeSetId( 334L, session.getLog().getStack() );
    assertTrue( codeset != null );

    System.out.println( "CodeSet: " + codeset.getId() + " :" + codeset.getSyncKey() );
  }

  /**
   * Main method
   */
  static Class testClass;

  public static void main(String args[]) {
    // Caches the Class in testClass on the first call, so later calls skip the lookup.
    MobilizerRunner.run( args, (testClass == null ? (testClass = classForName( "com.peltero.storage.TestDefReferenceDataSetAccess" )) : testClass));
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
