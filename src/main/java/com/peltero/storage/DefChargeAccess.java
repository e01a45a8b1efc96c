package com.peltero.storage;

import com.peltero.accessmodel.ChargeAccess;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.Charge;
import com.peltero.persistencemodel.PChargeClient;

/**
 * Each instance owns a charge client bound to the session it was built with.
 */
public class DefChargeAccess extends DefAccessBase implements ChargeAccess {

 PChargeClient chargeClient = null;

 public DefChargeAccess(Session session) throws PelteRoException {
  super(session);
  chargeClient = new PChargeClient(session);
 }

 /**
  * createCharge
  * 
  * @return Charge
  * @throws PelteRoException
  * @description instantiates an empty Charge, and assigns a persistent identifier
  */
 public Charge createCharge() throws PelteRoException {
  Charge charge = new Charge();
  // Only an id is reserved here; nothing is stored until the charge is saved elsewhere.
  charge.setId(chargeClient.getUniqueId());
  return charge;
 }
}
