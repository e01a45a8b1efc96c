/*
 * Tests problem lookup and problem creation through the access objects from Accessors. setUp logs
 * in, binds the user to the log and attaches a BEData created by BERepository to the session. Both
 * tests take the first patient from the HUPL patient list. One reads that patient's problem list;
 * the other creates a problem, fills it from a diagnosis nomenclature entry and submits it inside
 * a transaction that is ended on success and aborted otherwise.
 */
package com.peltero.storage;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.DiagnosisNomenclatureAccess;
import com.peltero.accessmodel.PatientAccess;
import com.peltero.accessmodel.ProblemAccess;
import com.peltero.backenddatahandler.BEData;
import com.peltero.backenddatahandler.BERepository;
import com.peltero.central.Log;
import com.peltero.central.Session;
import com.peltero.datamodel.DiagnosisNomenclature;
import com.peltero.datamodel.DiagnosisNomenclatureList;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.Problem;
import com.peltero.datamodel.ProblemList;
import com.peltero.datamodel.User;
import com.peltero.junit.MobilizerRunner;
import com.peltero.junit.MobilizerTestCase;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;

public class  TestDefProblemAccess extends MobilizerTestCase {

  public TestDefProblemAccess(String s) {
    super(s);
  }

  /**
   * Filled by setUp before each test; testSaveProblemForUser reads session and user from these
   * fields.
   */
  Session session;
  Log log;
  User user;
  BEData beData;

  //run once at the beginning of each test
  public void setUp() throws Exception {
    session = defaultLogin();
    log = session.getLog();
    user = session.getUser();
    log.setUser( user );
    beData = BERepository.getInstance().createBEData( session );
    session.setBEData( beData );
  }

  public void testfindProblemsByPatient() throws Exception {
    //log in first in order to get the access
    Session session = defaultLogin();
    User user = session.getUser();

    try {
      //change this to alist type that belongs tyo the current user to make this test more reliable
      PatientAccess patAccess = Accessors.getInstance().getPatientAccess( session );
      PatientList hupl = patAccess.findPatientsByListType( Patient.HUPL, session.getLog().getStack() );
      assertTrue( "Null hupl", hupl != null );
      // An empty HUPL list fails here, before index 0 is read.
      assertTrue( "Empty hupl", hupl.size() > 0 );
      Patient patient = hupl.getPatientByIndex( 0 );
      ProblemAccess probAccess = Accessors.getInstance().getProblemAccess( session );
      // The list is read for the logged-in user, and the test needs at least one problem for the
      // first patient.
      ProblemList probList = probAccess.findProblemListForPatient( user, patient, session.getLog().getStack() );
      assertTrue( probList != null );
      assertTrue( probList.size() > 0 );
    }
    catch (Exception e) {
      fail( e.toString() );
    }
  }

  public void testSaveProblemForUser() throws Exception {
    Transaction trans = null;

    try {
      // Because trans is assigned inside try, any later failure reaches the abort in finally; if
      // getTransaction itself throws, trans is still null and abort is skipped.
      trans = TransactionPool.getInstance().getTransaction();
      trans.start();

      PatientAccess patAccess = Accessors.getInstance().getPatientAccess( session );
      PatientList hupl = patAccess.findPatientsByListType( Patient.HUPL, session.getLog().getStack() );
      assertTrue( "Null hupl", hupl != null );
      assertTrue( "Empty hup", hupl.size() > 0 );
      Patient patient = hupl.getPatientByIndex( 0 );
      ProblemAccess probAccess = Accessors.getInstance().getProblemAccess( session );
      // The new problem is created within trans, the same transaction the submit below uses.
      Problem newPubProb = probAccess.createProblem( trans, user, patient.getId(), true );

      DiagnosisNomenclatureAccess nomenAccess = Accessors.getInstance().getDiagnosisNomenclatureAccess( session );
      DiagnosisNomenclatureList diagNomenList = nomenAccess.findDiagnosisNomenclatureAll();
      // Index 3 takes the fourth nomenclature entry, so the list must hold at least four.
      DiagnosisNomenclature dnomen = (DiagnosisNomenclature)diagNomenList.getObjectByIndex(3);
      newPubProb.setNomenclatureId(dnomen.getId());
      // Joins code and text, so code A01 with text Cough gives "A01: Cough".
      newPubProb.setDescription( dnomen.getCode() + ": " + dnomen.getDescription() );

      probAccess.submitProblemForUser( trans, user, newPubProb, session.getLog().getStack() );

      trans.end();
      // Clearing trans after end() keeps the finally block from aborting a transaction that has
      // already ended.
      trans = null;
    } finally {
      if (trans != null) trans.abort();
    }
  }

  /**
   * Main method
   */
  static Class testClass;

  public static void main(String args[]) {
    // Caches the Class in testClass on the first call, so later calls skip the lookup by name.
    MobilizerRunner.run( args, (testClass == null ? (testClass = classForName( "com.peltero.storage.TestDefProblemAccess" )) : testClass));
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
