/*
 * Configures the clinical-data base handler for medication orders. It supplies the key and detail
 * request names, the id and detail query definition files, and the order-id payload path through
 * package-private getters. It uses a chunk size of 5000 and loads the MedOrderList class on first
 * construction.
 */
package com.peltero.wellogic;

import com.peltero.backenddatahandler.BackendDetailHandler;
import com.peltero.backenddatahandler.BackendIdHandler;
import com.peltero.central.PelteRoException;

public class WellogicMedOrderHandler extends WellogicClinicalDataHandler implements BackendIdHandler,
    BackendDetailHandler {

  public WellogicMedOrderHandler() throws
      PelteRoException {
    super("MedOrder", 5000, static_MedOrderListClass == null ?
          static_MedOrderListClass = classForName(
        "com.peltero.datamodel.MedOrderList") :
          static_MedOrderListClass);
  }

  String getKeyRequestName() {
    return "ReadPelteRoMedicationsKey";
  }

  /**
   * Detail keys go under order ids here, while the note handler uses event ids.
   */
  String getDetailPayloadPath() {
    return "Payload/OrderIds/OrderId";
  }

  String getDetailQueryDefinitionName() {
    return "WellogicMedOrder.xml";
  }

  String getDetailRequestName() {
    return "ReadPelteRoMedications";
  }

  String getIdQueryDefinitionName() {
    return "WellogicMedOrderId.xml";
  }


  static Class static_MedOrderListClass; // Auto-generated class static variable.


  // Class loader helper code.
  static Class classForName(String clname) {
    try {
      return Class.forName(clname);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
