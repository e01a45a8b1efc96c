/*
 * Tests ChargeTransaction in two cases: a plain setter check on patient, and a validity walk that
 * loads a patient, billing area, diagnoses and two nomenclature codes through persistence clients
 * inside one pooled repository Transaction. The validity walk builds a posted transaction with two
 * charges, then moves service, arrival and discharge dates relative to the logged-in user's
 * day-count preferences and calls calculateValidity through expectGood or expectBad. It expects a
 * ChargeValidityException for some date mixes and none for others. ts() turns a day offset from
 * now into a timestamp. The pooled transaction is ended on success and aborted in finally
 * otherwise.
 */
package com.peltero.tests.datamodel;

import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.Session;
import com.peltero.datamodel.Account;
import com.peltero.datamodel.BillingArea;
import com.peltero.datamodel.BillingAreaList;
import com.peltero.datamodel.Charge;
import com.peltero.datamodel.ChargeDiagnosis;
import com.peltero.datamodel.ChargeDiagnosisList;
import com.peltero.datamodel.ChargeNomenclature;
import com.peltero.datamodel.ChargeTransaction;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.Personnel;
import com.peltero.datamodel.PreferenceList;
import com.peltero.junit.MobilizerTestCase;
import com.peltero.persistencemodel.PBillingAreaClient;
import com.peltero.persistencemodel.PChargeClient;
import com.peltero.persistencemodel.PChargeDiagnosisClient;
import com.peltero.persistencemodel.PChargeNomenclatureClient;
import com.peltero.persistencemodel.PChargeTransactionClient;
import com.peltero.persistencemodel.PPatientClient;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;
import com.peltero.utils.PKTimestamp;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class ChargeTransactionTest extends MobilizerTestCase {
  public ChargeTransactionTest(String inName) {
    super(inName);
  }

  public static void main (String[] args) {
    try {
      // Mobilizer is set up from the command-line arguments before any test runs; a
      // PelteRoException here prints its message and exits with status 1 without running the
      // suite.
      Mobilizer.getInstance().initialize(args);
      TestRunner.run(suite());
    } catch (PelteRoException pke) {
      System.err.println("Exception: " + pke.getMessage());
      System.exit(1);
    }
  }

  public static Test suite() {
    TestSuite suite = new TestSuite("All ChargeTransaction Tests");
    
    suite.addTest (new ChargeTransactionTest ("testGeneral") );
    suite.addTest (new ChargeTransactionTest ("testValidityChecks") );

    return suite;
  }

  /**
   * setPatient rejects null with PelteRoIllegalArgumentException. A non-null patient is
   * returned unchanged by getPatient.
   */
  public void testGeneral () {
  // todo more general tests

    try {
      ChargeTransaction ct = new ChargeTransaction();
      try {
        ct.setPatient(null);
        // Reached only if setPatient(null) returned normally; the expected exception skips this
        // and is swallowed by the catch below.
        Assert.fail("Should throw PelteRoIllegalArgumentException");
      } catch (PelteRoIllegalArgumentException pkiae) {
        // consume exception
      }

      Patient patient = new Patient();
      patient.setFirstName("Joe");
      Assert.assertEquals("Joe",patient.getFirstName());

      ct.setPatient(patient);
      Assert.assertEquals(patient,ct.getPatient());

    } catch (PelteRoIllegalArgumentException pkiae) {
      Assert.fail("PelteRoIllegalArgumentException: " + pkiae.getMessage());
    }

  }


  // also tests charge.
  // todo: validity of charge (but not transaction) is tested only
  //         very minimally, and other charge level testing is also
  //         non existant.
  public void testValidityChecks () {
    // Declared outside the try so the finally block can abort it; it is set back to null once
    // ended so a successful run is not aborted.
    Transaction trans = null;
    try {
      // This one transaction is passed to every getAll and lookup below and to
      // fillEmptyHeaderValues, so all reads share it.
      trans = TransactionPool.getInstance().getTransaction();

      Session session = defaultLogin();

      PreferenceList prefList = session.getUser().getPreferenceListByOwnerType(4);

      boolean prefDateChecking = prefList.getBooleanPreference("CheckDateValidity");
      // The expectBad cases below assume date checking is on, so the test stops here when the
      // preference is off.
      Assert.assertEquals(prefDateChecking,true);

      // These four values are used as day counts through ts(); for example with EditPastDischarge
      // = 30, ts(-prefEPD - 1) is 31 days before now.
      int prefEPD = prefList.getIntPreference("EditPastDischarge");
      int prefSPD = prefList.getIntPreference("ServicePastDischarge");
      int prefSBA = prefList.getIntPreference("ServiceBeforeAdmission");
      int prefEPS = prefList.getIntPreference("EditPastService");

      // Decides whether the edit-within-EditPastDischarge case below is reported as a warning or
      // as a fatal error.
      boolean prefEditDischargedWithinEPDIsFatal =
            prefList.getBooleanPreference("EditDischargedWithinEPDIsFatal");

      PPatientClient patClient =
          new PPatientClient();

      PChargeTransactionClient transClient =
          new PChargeTransactionClient(session, false);

      PChargeClient chargeClient =
          new PChargeClient(session);

      PChargeDiagnosisClient diagClient =
          new PChargeDiagnosisClient();

      PChargeNomenclatureClient chargeNomenClient =
          new PChargeNomenclatureClient();

      PBillingAreaClient billingAreaClient =
          new PBillingAreaClient();

      PatientList patList =
          (PatientList) patClient.getAll(trans);

      if (patList == null ||  patList.size() == 0) {
        // Thrown as a PelteRoException, so the handler below turns it into a test failure and
        // finally aborts the transaction.
        throw new PelteRoCriticalException
        ("No Patients in DB, can't create a valid charge");
      }
      // just any, doesn't matter which
      Patient pat = patList.getPatientByIndex(0);

      // The patient's id is used as the sync user id for both charges and the transaction.
      long userid = pat.getId();

      BillingAreaList billingAreaList =
          (BillingAreaList) billingAreaClient.getAll(trans);

      // just any, doesn't matter which
      Assert.assertTrue(billingAreaList != null && billingAreaList.size() != 0);
      BillingArea billingArea = billingAreaList.getBillingAreaByIndex(0);

      ChargeDiagnosisList cdList =
          (ChargeDiagnosisList) diagClient.getAll(trans);
      // Needs more than one entry because indexes 0 and 1 are read next.
      Assert.assertTrue(cdList != null && cdList.size() > 1);

      // just any, doesn't matter which
      ChargeDiagnosis diag1 = cdList.getChargeDiagnosisByIndex(0);
      ChargeDiagnosis diag2 = cdList.getChargeDiagnosisByIndex(1);

      System.out.println("diag1 = " + diag1.getCode());      
      System.out.println("diag2 = " + diag2.getCode());      

      ChargeNomenclature nom1 =
          chargeNomenClient.getChargeNomenclatureByCode(trans,"59400");

      ChargeNomenclature nom2 =
          chargeNomenClient.getChargeNomenclatureByCode(trans,"59350");
  
      // todo: check for null nom1, nom2

      long patid = pat.getId();

      // todo: refactor account id getting from patient, eliminate getCurrentAccount here:
      long acctid = pat.getCurrentAccountId();

      // Fresh ids come from the persistence clients rather than fixed numbers, so repeated runs
      // get distinct object ids.
      long tranid = transClient.getUniqueId();
      long charge1id = chargeClient.getUniqueId();
      long charge2id = chargeClient.getUniqueId();

      diagClient.getUniqueId();
      diagClient.getUniqueId();

      chargeNomenClient.getUniqueId();
      chargeNomenClient.getUniqueId();

      Charge charge1 = new Charge();
      Charge charge2 = new Charge();

      // Charge 1 gets quantity 1 and charge 2 gets quantity 2; both point at the same patient and
      // sync user.
      charge1.setObjectId(charge1id);
      charge1.setSyncUserId(userid);
      charge1.setPatientId(patid);
      charge1.setChargeDetail(nom1);
      charge1.setQuantity(1L);

      charge2.setObjectId(charge2id);
      charge2.setSyncUserId(userid);
      charge2.setPatientId(patid);
      charge2.setChargeDetail(nom2);
      charge2.setQuantity(2L);

      ChargeTransaction ct = new ChargeTransaction();
      ct.setObjectId(tranid);
      ct.setSyncUserId(userid);
      ct.setPatient(pat);
      
      // This account only carries the patient's current account id for the transaction; the
      // separate account built below holds the dates that calculateValidity checks.
      Account acct = new Account();
      acct.setId(acctid);
      ct.setAccount(acct);

      // Provider ids are set directly without loading Personnel records.
      Personnel bill = new Personnel(); bill.setId(101L);
      Personnel second = new Personnel(); second.setId(102L);
      Personnel refer = new Personnel(); refer.setId(103L);
      Personnel order = new Personnel(); order.setId(104L);
      ct.setBillingProvider(bill);
      ct.setSecondaryProvider(second);
      ct.setReferringProvider(refer);
      ct.setOrderingProvider(order);

      ct.setBillingArea(billingArea);

      // todo: do we need diag1,2 - or should that all be from the
      //       charges?

      ct.setComments("Some comments for the transaction");
            
      ct.setStatus(ChargeTransaction.STATUS_POSTED);

      ct.addCharge(charge1);
      ct.addCharge(charge2);

      // Each step below changes this same account and the same transaction, so a step inherits any
      // date it does not reset from the steps before it.
      Account account = new Account();

      new PKTimestamp().getCalendar();

      // Discharge is EditPastDischarge + 1 days ago and service EditPastDischarge days ago:
      // rejected when editing, accepted when not editing.
      account.setDischargeDate(ts( -prefEPD - 1 ));
      ct.setServiceDate(       ts( -prefEPD     ));
      expectBad(ct,session,account,true);
      expectGood(ct,session,account,false);

      // Discharge is EditPastDischarge - 1 days ago, so it is inside the edit window; for example
      // with 30 it is 29 days ago and service 28 days ago.
      account.setDischargeDate(ts( -prefEPD + 1 ));
      ct.setServiceDate(       ts( -prefEPD + 2 ));
      ChargeTransaction.ChargeValidityException cve =
          expectBad(ct,session,account,true);
      // if EditDischarged.. , then this should be a fatal (even when !editting)
      Assert.assertTrue(cve.isWarning() != prefEditDischargedWithinEPDIsFatal);
      expectGood(ct,session,account,false); 

      // Discharge is ServicePastDischarge + 2 days ago and service only 1 day ago, so service
      // falls too long after discharge even when not editing.
      account.setDischargeDate(ts( -prefSPD - 2 ));
      ct.setServiceDate(       ts(  -1          ));
      expectBad(ct,session,account,false);

      ct.setServiceDate(       ts(  -3          ));
      expectGood(ct,session,account,false); // we're discharged, but past no matter

      // With ServiceBeforeAdmission = 5, service is 7 days ago and arrival 1 day ago, 6 days
      // apart, which is rejected.
      ct.setServiceDate(       ts( -prefSBA - 2 )); // before arrival
      account.setArriveDate(ts( -1        ));
      expectBad(ct,session,account,false);

      // Moving arrival to 3 days ago leaves service 4 days before arrival in that example, inside
      // the 5-day allowance.
      account.setArriveDate(ts( -3            ));
      expectGood(ct,session,account,false);

      // Service EditPastService + 1 days ago is rejected only when editing; discharge is still the
      // earlier past value.
      ct.setServiceDate(       ts( -prefEPS - 1 )); // in the past
      expectBad(ct,session,account,true);
      expectGood(ct,session,account,false);

      // Discharge tomorrow and service EditPastService - 1 days ago is inside every window, so
      // even editing passes.
      account.setDischargeDate(ts( 1 ));
      ct.setServiceDate(       ts( -prefEPS + 1 ));
      expectGood(ct,session,account,true);

      // Service tomorrow is rejected when not editing; discharge is still tomorrow from the step
      // above.
      ct.setServiceDate(       ts( 1 ));
      expectBad(ct,session,account,false);


      // must do fill empty header values first to set link between charges and transaction, so charge know whether they're rebillable
      ct.fillEmptyHeaderValues(session, trans, ct.getChargeHeaderDefinitionList(false), true);

      // ok to expect this to be good, checked other flavors above
      ct.calculateValidity(session, account, true);
    
      // After end() the reference is cleared so finally does not abort a finished transaction.
      trans.end();
      trans = null;

    } catch (PelteRoException pke) {
      System.err.println("Exception: " + pke.getMessage());
      pke.printStackTrace();
      Assert.fail("PelteRoException: " + pke.getMessage());
    } catch (Exception e) {
      System.err.println("Exception: " + e.getMessage());
      e.printStackTrace();
      Assert.fail("Exception: " + e.getMessage());
    } finally {      
      // Assert.fail throws AssertionFailedError, an Error that neither catch block handles, so
      // failed assertions reach this abort too.
      if (trans != null) {
	trans.abort();
      }
    }
  }
  
  /**
   * Works in fixed 24-hour steps from the current clock; the long literals make the product long,
   * so ts(-2) is now minus 172,800,000 ms with no int overflow.
   */
  public static PKTimestamp ts(int dayoffset) {
    long millis = System.currentTimeMillis();
    millis += ( dayoffset * 24L * 60L * 60L * 1000L );
    return new PKTimestamp( millis );
  }

  /**
   * Fails the test only on ChargeValidityException. Other PelteRoExceptions propagate to the
   * caller.
   */
  public void expectGood(ChargeTransaction ct,Session session, Account account,
      boolean editting) throws PelteRoException {
    try {
      ct.calculateValidity(session,account,editting);
    } catch (ChargeTransaction.ChargeValidityException cve) {
      Assert.fail("Unexpected exception from calculateValidity: " + cve);
    }
  }

  /**
   * Returns the caught exception so the caller can inspect it, such as with isWarning; other
   * PelteRoExceptions propagate to the caller.
   */
  public ChargeTransaction.ChargeValidityException expectBad(ChargeTransaction ct,Session session, Account account,
      boolean editting) throws PelteRoException {
    try {
      ct.calculateValidity(session,account,editting);
      Assert.fail("Expected exception from calculateValidity");
      // Assert.fail always throws, so this return only satisfies the compiler.
      return null;
    } catch (ChargeTransaction.ChargeValidityException cve) {
      return cve;
    }
  }

}
