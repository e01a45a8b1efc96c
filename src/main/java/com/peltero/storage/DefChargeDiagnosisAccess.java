/*
 * Builds new, empty charge diagnoses, each given an id from this access object's persistence
 * client, without storing them.
 */
package com.peltero.storage;

import com.peltero.accessmodel.ChargeDiagnosisAccess;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.ChargeDiagnosis;
import com.peltero.persistencemodel.PChargeDiagnosisClient;

public class DefChargeDiagnosisAccess extends DefAccessBase implements ChargeDiagnosisAccess {

 /**
  * Each access instance makes its own client when it is constructed.
  */
 PChargeDiagnosisClient chargeDiagnosisClient = new PChargeDiagnosisClient();

 public DefChargeDiagnosisAccess(Session session) {
  super(session);
 }

 /**
  * createChargeDiagnosis
  * 
  * @return ChargeDiagnosis
  * @throws PelteRoException
  * @description instantiates an empty ChargeDiagnosis, and assigns a persistent identifier
  */
 public ChargeDiagnosis createChargeDiagnosis() throws PelteRoException {
  ChargeDiagnosis chargeDiagnosis = new ChargeDiagnosis();
  // The id is set before return, so callers get a diagnosis that already has its identifier.
  chargeDiagnosis.setId(chargeDiagnosisClient.getUniqueId());
  return chargeDiagnosis;
 }
}
