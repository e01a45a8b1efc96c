/*
 * Runs the order catalog and patient order backend calls for one fixed patient and logs each
 * result, without assertions. The patient list is placed on the CernerToken first. The order
 * definition ids then feed the definition detail call, and the patient's order ids feed the order
 * detail call together with the same patient list. main runs the test through MobilizerRunner with
 * the Class cached in a static field.
 */
package com.peltero.cerner;

import com.peltero.backenddatahandler.BERepository;
import com.peltero.backenddatahandler.Backend;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.central.Log;
import com.peltero.central.Session;
import com.peltero.datamodel.OrderDefinitionList;
import com.peltero.datamodel.OrderList;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.User;
import com.peltero.junit.MobilizerRunner;
import com.peltero.junit.MobilizerTestCase;

public class TestOrderStatus extends MobilizerTestCase {
  public static void main(String[] args) {
    MobilizerRunner.run(args, testOrderStatusClass == null
        ? testOrderStatusClass = classForName("com.peltero.cerner.TestOrderStatus")
        : testOrderStatusClass);
  }

  public TestOrderStatus(String name) {
    super(name);
  }

  public void testOrders() throws Exception {
    Session session = defaultLogin();
    Backend beData = BERepository.getInstance().createBackend(session);
    Log.rawDebugln("Retrieving patient List");
    PatientList pList = new PatientList();
    Patient p = new Patient();
    p.setListType(Patient.HUPL);
    p.setId(595851);
    pList.add(p);
    
    User user = session.getUser();
    // The casts require the session's backend to be a BackendSession holding a CernerToken, or the
    // test stops with a ClassCastException.
    BackendSession bsess = (BackendSession) beData;
    CernerToken token = (CernerToken) bsess.getBackendToken();
    // Set before any of the order queries below run.
    token.setPatientIdList(pList);
    
    OrderDefinitionList orderCatalogIds = beData.getOrderDefinitionIdList(user, session.getLog().getStack());
    Log.rawDebugln("Order catalog id: " + orderCatalogIds);
    OrderDefinitionList orderCatalogDetails = beData.getOrderDefinitionList(user, orderCatalogIds, session.getLog().getStack());
    Log.rawDebugln("Order catalog details: "+orderCatalogDetails);
    
    OrderList orderIdList = beData.getOrderIdList(session.getUser(), pList,
    session.getLog().getStack());
    Log.rawDebugln("order list id:" + orderIdList);
    // The detail call takes both the patient list and the id list that getOrderIdList returned for
    // it.
    OrderList orderList = beData.getOrderList(session.getUser(), pList, orderIdList, session.getLog().getStack());
    Log.rawDebugln("orderList details :" + orderList);
    
  }
  /**
   * Cached by main on first use so the class name is resolved only once.
   */
  static Class testOrderStatusClass;

static Class classForName(String className) {
    try {
	return Class.forName(className);
    } catch (ClassNotFoundException e) {
	throw new NoClassDefFoundError(e.getMessage());
    }
}

}
