/*
 * Links profiles to data filters through PJPlProfileDataFilter rows, with PlProfile as the
 * left-hand side. getFilterList returns the filters joined to the profile it is given.
 */
package com.peltero.persistencemodel;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.PlDataFilterList;
import com.peltero.datamodel.PlProfile;
import com.peltero.repository.PKJoinObjectBase;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PJPlProfileDataFilter;

/**
 * Client join for PlProfileFilters
 */

public class PJPlProfileFilterClient extends PClientJoin {
  public PJPlProfileFilterClient() {
    super(new PPlProfileClient(), new PPlDataFilterClient());
  }

  public PlDataFilterList getFilterList(Transaction trans, PlProfile matchProfile) throws PelteRoException {
    // The profile is the left side, so this reads from the PPlDataFilterClient side and casts the
    // result to PlDataFilterList.
    return (PlDataFilterList) getListByMatch(trans, matchProfile);
  }

  protected PKJoinObjectBase generateJoinObject() {
    return new PJPlProfileDataFilter();
  }

  protected boolean isLhs(PKSyncObject pko) {
    return (pko instanceof PlProfile);
  }
}
