/*
 * Takes the Medication slot in both the id and the detail phase without contacting a backend, so
 * whatever list it is handed keeps its contents. It registers no list class.
 */
package com.peltero.codigent;

import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendDetailHandler;
import com.peltero.backenddatahandler.BackendIdHandler;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.cerner.CernerHandler;
import com.peltero.datamodel.PKList;

// builds no requests and translates nothing
public class CodigentMedicationHandler extends CernerHandler implements BackendIdHandler, BackendDetailHandler {
  public CodigentMedicationHandler() throws PelteRoException
  {
    super("Medication", 5000, null);
    // Ids that are missing from a result are not given empty detail objects.
    setReturnEmptyDetailsForMissingIds(false);
    setXsltPropertyNames(3L, null);
  }

  public void translate(BackendSession bsess, BackendRequest request, BackendResponse response,
                        PKList list, BackendArgs args, Object iterobj) throws PelteRoException
  {
  }

  public BackendRequest createDetailRequest(BackendSession bsess,
                                            BackendArgs args,
                                            PKList idlist,
                                            Object iterObj,
                                            SemanticStack ss)
      throws	PelteRoException
  {
    // Returning null here and from createIdRequest is the handler's whole behavior; no request is
    // ever produced for either phase.
    return null;
  }
  public BackendRequest createIdRequest(BackendSession bsess,
                                        BackendArgs args,
                                        Object iterObj)
      throws PelteRoException
  {
    return null;
  }
}
