/*
 * Logs in and reads the user's HH preference list, then logs the values of two preferences found
 * by name and the size of the user's MPI column 3 field list. It makes no assertions, so the test
 * fails only if one of these calls throws.
 */
package com.peltero.storage;

import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.Preference;
import com.peltero.datamodel.PreferenceList;
import com.peltero.datamodel.ReferenceDataValueList;
import com.peltero.datamodel.User;
import com.peltero.junit.MobilizerRunner;
import com.peltero.junit.MobilizerTestCase;

public class TestDefUserAccess extends MobilizerTestCase {

   public TestDefUserAccess(String s) {
      super(s);
   }

   /**
    * Declares PelteRoException, so checked errors from the login or the lookups leave the test
    * unchanged.
    */
   public void testHHPreferenceList() throws PelteRoException {
      Session session = defaultLogin();
      Log.rawDebugln( "XXXXXXXXXXXXX TestHHPreferenceList XXXXXXXXXXXXXXXXXX" );
      User user = session.getUser();
      PreferenceList hh = user.getHHPreferenceList( session );
      Preference demog = hh.getPreferenceByName( "MPI.HHDemographics" );
      Log.rawDebugln( "Demo pref: " + demog.getValue() );
      Preference dxFields = hh.getPreferenceByName( "HHFields" );
      Log.rawDebugln( "Dx fields pref: " + dxFields.getValue() );
      ReferenceDataValueList mpiFields = user.getMPIColumn3FieldList();
      Log.rawDebugln( "mpi column 3 size: " + mpiFields.size() );
   }

   /**
    * Main method
    */
   static Class testClass;

   public static void main( String args[] ) {
      // Caches the Class in testClass on the first call and passes it to MobilizerRunner with the
      // arguments.
      MobilizerRunner.run( args, (testClass == null ? (testClass = classForName( "com.peltero.storage.TestDefUserAccess" )) : testClass) );
   }

   /**
    * Turns ClassNotFoundException into the unchecked NoClassDefFoundError, so main needs no throws
    * clause.
    */
   static Class classForName( String s ) {
      try {
         return Class.forName( s );
      } catch ( ClassNotFoundException exception ) {
         throw new NoClassDefFoundError( exception.getMessage() );
      }
   }

}
