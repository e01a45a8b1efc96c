/*
 * Exercises the medication-order and medication backend calls for one fixed patient on a logged-in
 * session, logging each result instead of asserting on it. testdMedOrders builds a one-patient
 * list and hands it to the backend's token. It then runs three lookups, each fetching an id list
 * first and passing it into the matching detail call. main runs the class through MobilizerRunner,
 * resolving the Class object once and caching it in testMedOrderClass.
 */
package com.peltero.cerner;

import com.peltero.backenddatahandler.BERepository;
import com.peltero.backenddatahandler.Backend;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.central.Log;
import com.peltero.central.Session;
import com.peltero.datamodel.MedOrderDefinitionList;
import com.peltero.datamodel.MedOrderList;
import com.peltero.datamodel.MedicationList;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.User;
import com.peltero.junit.MobilizerRunner;
import com.peltero.junit.MobilizerTestCase;

public class TestMedOrder extends MobilizerTestCase {
  public static void main(String[] args) {
    // The conditional assigns the field on first use, so later calls to main reuse the cached
    // Class instead of resolving the name again.
    MobilizerRunner.run(args, testMedOrderClass == null
        ? testMedOrderClass = classForName("com.peltero.cerner.TestMedOrder")
        : testMedOrderClass);
  }

  public TestMedOrder(String name) {
    super(name);
  }

  public void testdMedOrders() throws Exception {
    Session session = defaultLogin();
    Backend beData = BERepository.getInstance().createBackend(session);
    Log.systemDebugln("Retrieving patient List");
    PatientList pList = new PatientList();
    Patient p = new Patient();
    p.setListType(Patient.HUPL);
    p.setId(595851);
    pList.add(p);
    
    User user = session.getUser();
    // Both casts assume the backend created for this session is a BackendSession whose token is a
    // CernerToken; any other type ends the test with a ClassCastException.
    BackendSession bsess = (BackendSession) beData;
    CernerToken token = (CernerToken) bsess.getBackendToken();
    // The token receives the one-patient list before any of the backend queries below are made.
    token.setPatientIdList(pList);
    
    MedOrderDefinitionList medOrderCatalogIds = beData.getMedOrderDefinitionIdList(user, session.getLog().getStack());
    Log.systemDebugln("MedOrder catalog id: " + medOrderCatalogIds);
    MedOrderDefinitionList medOrderCatalogDetails = beData.getMedOrderDefinitionList(user, medOrderCatalogIds, session.getLog().getStack());
    Log.systemDebugln("MedOrder catalog details: "+medOrderCatalogDetails);
    
    MedOrderList medOrderIdList = beData.getMedOrderIdList(session.getUser(), pList,
    session.getLog().getStack());
    Log.systemDebugln("MedOrder list id:" + medOrderIdList);
    MedOrderList medOrderList = beData.getMedOrderList(session.getUser(), pList,
            medOrderIdList, session.getLog().getStack());
    Log.systemDebugln("MedOrderList details :" + medOrderList);
    
    MedicationList medicationIdList = beData.getMedicationIdList( user, pList, session.getLog().getStack());
   
    
    // The day count comes from the order details fetched above, so the order lookups must finish
    // before the medication detail call that takes it.
    int daysData = medOrderList.computeMedicationDaysData();
    MedicationList medicationList = beData.getMedicationList( user, pList, medicationIdList, daysData, session.getLog().getStack());
    Log.systemDebugln("medication id: " + medicationIdList);
    Log.systemDebugln("medication days data: " + daysData);
    Log.systemDebugln("medication detail: " + medicationList);
  }
  static Class testMedOrderClass;

static Class classForName(String className) {
    try {
	return Class.forName(className);
    } catch (ClassNotFoundException e) {
	// Rethrowing as an unchecked error lets main use this inside an expression without declaring
	// ClassNotFoundException.
	throw new NoClassDefFoundError(e.getMessage());
    }
}

}
