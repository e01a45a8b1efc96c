/*
 * Logs in with the default user and asks the back end for the component definition id list,
 * requiring exactly one entry with a sync key. It then fetches the full definitions for those ids
 * and requires a sync key on each. main passes the class to MobilizerRunner.
 */
package com.peltero.cerner;

import com.peltero.backenddatahandler.BEData;
import com.peltero.backenddatahandler.BERepository;
import com.peltero.central.Log;
import com.peltero.central.Session;
import com.peltero.datamodel.ComponentDefinition;
import com.peltero.datamodel.ComponentDefinitionList;
import com.peltero.junit.MobilizerRunner;
import com.peltero.junit.MobilizerTestCase;
import com.peltero.utils.Logic;

import java.util.Iterator;

public class TestComponentDefinitions extends MobilizerTestCase {
   public TestComponentDefinitions( String testName ) {
      super( testName );
   }

   public void testComponents() throws Exception {
      Session session = defaultLogin();
      BEData beData = BERepository.getInstance().createBEData( session );
      Log.rawDebugln( "Getting component Definitions from back end." );

      // Get the Id list
      ComponentDefinitionList idList = beData.getComponentDefinitionIdList( session.getUser(), session.getLog().getStack() );
      Log.systemDebugln( "id list " + idList );
      // Exactly one definition id must come back. An empty list, or two or more ids, fails here
      // before the data fetch runs.
      Logic.assertTrue( idList.size() == 1 );

      // Test some values
      ComponentDefinition def = (ComponentDefinition) idList.iterator().next();
      Logic.assertTrue( def.getSyncKey() != null );

      // Get the data list
      ComponentDefinitionList dataList = beData.getComponentDefinitionList( session.getUser(), idList,
         session.getLog().getStack() );
      // The data fetch may return any number of definitions, including none, and every one
      // returned is checked.
      Iterator iter = dataList.iterator();
      while ( iter.hasNext() ) {
         def = (ComponentDefinition) iter.next();
         Logic.assertTrue( def.getSyncKey() != null );
      }

      Log.systemDebugln( "data list " + dataList );
   }

   static Class testClass = null;

   public static void main( String[] args ) {
      // testClass is filled on the first call and reused after that. classForName turns a
      // ClassNotFoundException into an unchecked NoClassDefFoundError.
      MobilizerRunner.run( args, testClass == null ? (testClass = classForName( "com.peltero.cerner.TestComponentDefinitions" )) : testClass );
   }

   static Class classForName( String s ) {
      try {
         return Class.forName( s );
      } catch ( ClassNotFoundException ex ) {
         throw new NoClassDefFoundError( ex.getMessage() );
      }
   }
}
