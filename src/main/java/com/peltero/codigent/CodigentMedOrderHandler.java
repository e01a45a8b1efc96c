/*
 * Handles medication orders from the RxKeeper event set, whose name is read from configuration
 * when the class loads. Id requests are translated with CodigentMedOrder.xml. For any other call,
 * translate copies the orders passed in iterobj into the list without reading the response.
 */
package com.peltero.codigent;

import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendArgsDef;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.MedOrderList;
import com.peltero.datamodel.PKList;
import com.peltero.utils.Configuration;

/**
 * Handler for medication orders, read from the configured RxKeeper
 * event set.
 */
public class CodigentMedOrderHandler extends CodigentOrderHandler  {
  private static String medOrderEventSet = Configuration.AppRxKeeperEventSet.getValue();

  public CodigentMedOrderHandler() throws PelteRoException {
    super("MedOrder", MedOrderList.class, 
    new String[] { medOrderEventSet}, 
    BackendArgsDef.MedOrderArgs.class);
    setWantNullRequestTranslated(true);
  }

  public void translate(
    BackendSession bsess,
    BackendRequest request,
    BackendResponse response,
    PKList list,
    BackendArgs args,
    Object iterobj)
    throws PelteRoException {
    if(args.isIdRequest()) {
      defaultTranslator(bsess, request, response,"CodigentMedOrder.xml", list,true);
    }
    else {
      // iterobj must be a PKList here; anything else throws ClassCastException, and null fails
      // inside addAll or the cast chain.
      list.addAll((PKList) iterobj);
    }
    
  } // translate
}
