/*
 * Has the same shape as PJPlProfileFilterClient and uses the same profile and data-filter clients,
 * but its join rows are PJPlProfileDataPopulator objects. Populators are therefore returned as
 * PlDataFilterList entries, and only the join row type separates them from filters.
 */
package com.peltero.persistencemodel;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.PlDataFilterList;
import com.peltero.datamodel.PlProfile;
import com.peltero.repository.PKJoinObjectBase;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PJPlProfileDataPopulator;

/**
 * Client join for PlProfile data populators
 */

public class PJPlProfilePopulatorClient extends PClientJoin {
  public PJPlProfilePopulatorClient() {
    super(new PPlProfileClient(), new PPlDataFilterClient());
  }

  public PlDataFilterList getPopulatorList(Transaction trans, PlProfile matchProfile) throws PelteRoException {
    // The right-hand client is PPlDataFilterClient here as well, so the result is cast to
    // PlDataFilterList.
    return (PlDataFilterList) getListByMatch(trans, matchProfile);
  }

  protected PKJoinObjectBase generateJoinObject() {
    return new PJPlProfileDataPopulator();
  }

  protected boolean isLhs(PKSyncObject pko) {
    return (pko instanceof PlProfile);
  }
}
