/*
 * Answers provider group queries for the session's user by passing them to the session's back-end
 * data handler, which is captured once when the instance is built.
 */
package com.peltero.storage;

import com.peltero.accessmodel.ProviderGroupAccess;
import com.peltero.backenddatahandler.BEData;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.ProviderGroupList;

public class DefProviderGroupAccess extends DefAccessBase implements ProviderGroupAccess {
  private BEData beData = null;

  public DefProviderGroupAccess (Session session){	super(session);
    // The handler is read only here, so a back-end object set on the session later is not seen by
    // this instance.
    beData = session.getBEData();
  }

  public ProviderGroupList findProviderGroupsAll(SemanticStack ss) throws PelteRoException{
    return beData.getProviderGroupList(session.getUser(), ss);
  }

  public ProviderGroupList findProviderGroupsForPKPersonnel(PKPersonnel pkpersonnel, SemanticStack ss)
      throws PelteRoException {
    return beData.getProviderGroupListForPKPersonnel(session.getUser(), pkpersonnel, ss);
  }

}
