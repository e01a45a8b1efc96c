/*
 * Two checks of component data. testBinaryComment parses a saved components response, maps it to
 * Component objects through the Component query definition, and prints each component with its
 * comments' type names and texts. It has no assertions, so it fails only if reading, parsing or
 * mapping throws. xtestComponents builds the admitted patient list and gets component ids for
 * those patients together with the stored important ids. It then fetches the components and checks
 * sizes and ids, all under one pooled transaction that is aborted at the end.
 */
package com.peltero.cerner;

import com.peltero.backenddatahandler.BEData;
import com.peltero.backenddatahandler.BERepository;
import com.peltero.central.Const;
import com.peltero.central.Log;
import com.peltero.central.Session;
import com.peltero.datamodel.Comment;
import com.peltero.datamodel.CommentList;
import com.peltero.datamodel.Component;
import com.peltero.datamodel.ComponentList;
import com.peltero.datamodel.PatientList;
import com.peltero.junit.MobilizerRunner;
import com.peltero.junit.MobilizerTestCase;
import com.peltero.persistencemodel.PComponentClient;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;
import com.peltero.utils.Logic;
import com.peltero.xmltranslator.DOMHelper;
import com.peltero.xmltranslator.XmlToObjectConverter;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Iterator;

import junit.framework.Assert;

import org.w3c.dom.Element;

public class TestComponents extends MobilizerTestCase {
   public TestComponents( String testName ) {
      super( testName );
   }

   public void testBinaryComment() throws Exception {
      Session session = defaultLogin();
      // The relative name resolves against the process working directory, so the test must be
      // started where components_response.xml sits.
      File compFile = new File( "components_response.xml" );
      FileReader fr = new FileReader( compFile );
      Element response = DOMHelper.createDocumentFromReader( fr );
      // No separator is inserted before QueryDefinitions, so Const.path must already end with one.
      String queryDef = Const.path + "QueryDefinitions" +
         System.getProperty( "file.separator" ) + "Component.xml";
      XmlToObjectConverter conv = new XmlToObjectConverter( session.getLog(),
         queryDef, null );
      ArrayList compList = conv.generateList( response, true, null );
      // A null or empty result prints nothing and the test still passes.
      if ( ( null != compList ) && !compList.isEmpty() ) {
         Iterator i = compList.iterator();
         while ( i.hasNext() ) {
            Component comp = (Component) i.next();
            System.out.println( "Component: " + comp.toString() );
            CommentList comments = comp.getCommentList();
            // A component without comments prints only its own line.
            if ( ( null != comments ) && !comments.isEmpty() ) {
               Iterator j = comments.iterator();
               while ( j.hasNext() ) {
                  Comment comment = (Comment) j.next();
                  System.out.println( "*** comment: " +
                     comment.getType().getName() + "= " + comment.getText() );
               }
            }
         }
      }
   }

   /**
    * Unlike testBinaryComment, this method's name does not begin with "test".
    */
   public void xtestComponents() throws Exception {
      Transaction trans = null;
      try {
         // The transaction is only read through and is never ended. The finally block aborts it
         // whenever one was obtained.
         trans = TransactionPool.getInstance().getTransaction();

         // Parameterize this test
         int COUNT = 1;
         for ( int i = 0; i < COUNT; i++ ) {
            // Get the admitted patient list populated.
            Session session = defaultLogin();
            BEData beData = BERepository.getInstance().createBEData( session );
            // A TestPatients instance is built only to reuse its getHUPL helper with this session
            // and back end.
            TestPatients testPatients = new TestPatients( "syncengine.testDxKeeper" );
            Log.rawDebugln( "Getting HUPL" );
            PatientList HUPL = testPatients.getHUPL( session, beData );
            Log.rawDebugln( "HUPL: size " + HUPL.size() );

            // Get Component Ids.
            PComponentClient pc = new PComponentClient();
            // The same important ids feed both the id query and the data query below.
            ComponentList importantIds = pc.getImportantComponentIdList( trans, session.getUser() );
            ComponentList compIdList = beData.getComponentIdList( session.getUser(), HUPL, importantIds, session.getLog().getStack() );
            Log.rawDebugln( "ComponentIdList: size " + compIdList.size() );

            // Get data.
            ComponentList compList = beData.getComponentList( session.getUser(), null, compIdList, importantIds, session.getLog().getStack() );
            Log.rawDebugln( "ComponentList: size " + compList.size() );

            // Test values
            Assert.assertTrue( "compList null", compList != null );
            // One data record is expected per id, so a missing or extra record fails here.
            Assert.assertTrue( "data size != id size", compList.size() == compIdList.size() );

            Iterator iter = compList.iterator();
            while ( iter.hasNext() ) {
               Component comp = (Component) iter.next();
               // Every returned component needs a nonzero order id and a nonzero panel definition
               // id.
               Logic.assertTrue( comp.getOrderId() != 0, "order id is zero" );
               Logic.assertTrue( comp.getPanelDefId() != 0, "panel def id is zero" );
            }
         }
      } finally {
         if ( trans != null ) {
            trans.abort();
         }
      }
   }

   static Class testClass = null;

   public static void main( String[] args ) {
      MobilizerRunner.run( args, testClass == null ? (testClass = classForName( "com.peltero.cerner.TestComponents" )) : testClass );
   }

   static Class classForName( String s ) {
      try {
         return Class.forName( s );
      } catch ( ClassNotFoundException ex ) {
         throw new NoClassDefFoundError( ex.getMessage() );
      }
   }
}
