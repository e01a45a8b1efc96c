/*
 * Collects the datamodel test classes into one JUnit 3 suite by calling each class's static
 * suite() and adding the result, and runs that suite with the text runner when started from the
 * command line.
 */
package com.peltero.tests.datamodel;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class AllTests {	
  public AllTests() {
  }
  
  public static void main (String[] args) {
    // Unlike ChargeTransactionTest.main, this runs the suite without initializing Mobilizer first.
    TestRunner.run(suite());
  }
  
  public static Test suite() {
	// Sub-suites run in the order they are added below, so reordering these calls changes the
	// execution order.
	TestSuite suite = new TestSuite("All Datamodel Tests");
	
	suite.addTest( DynamicPropertyTest.suite() );
    suite.addTest( DynamicPropertiesTest.suite() );
    suite.addTest( PatientTest.suite() );
    suite.addTest( PatientListTest.suite() );

	suite.addTest( PKSyncObjectListTest.suite() );	
	suite.addTest( PreferenceTest.suite() );
	suite.addTest( PreferenceListTest.suite() );
    suite.addTest( PositionTest.suite() );
	
	suite.addTest( InstitutionTest.suite() );
	suite.addTest( PersonnelTest.suite() );
	suite.addTest( PKPersonnelTest.suite() );
  	suite.addTest( ModuleTest.suite() );
	suite.addTest( ModuleListTest.suite() );

	suite.addTest( EventTest.suite() );
	suite.addTest( EventListTest.suite() );
	suite.addTest( TokenTest.suite() );
	suite.addTest( TokenListTest.suite() );
	suite.addTest( AlertTest.suite() );
	suite.addTest( AlertListTest.suite() );
	suite.addTest( FilterTest.suite() );
	suite.addTest( FilterListTest.suite() );

	suite.addTest( ComponentTest.suite() );
	suite.addTest( PanelTest.suite() );
	suite.addTest( ComponentDefinitionTest.suite() );
	suite.addTest( PanelDefinitionTest.suite() );
	suite.addTest( SnapshotTest.suite() );

	suite.addTest( StockPhraseTest.suite() );
	suite.addTest( CustomComponentDefinitionTest.suite() );
	suite.addTest( CustomPanelDefinitionTest.suite() );
	
    return suite;
  }
}
