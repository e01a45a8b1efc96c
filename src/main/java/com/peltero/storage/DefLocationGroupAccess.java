package com.peltero.storage;

import com.peltero.accessmodel.LocationGroupAccess;
import com.peltero.backenddatahandler.BEData;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.ReferenceDataSet;
import com.peltero.datamodel.ReferenceDataSetList;

/**
 * This class implements the access interface for Location Groups.
 * It simply picks up the location group refdata set from the backend.
 *
 * It validates that at most one set is returned.
 */
public class DefLocationGroupAccess extends DefAccessBase 
  implements LocationGroupAccess {
  
  /**
   * Instantiate the locationgroup access class.
   */
  public DefLocationGroupAccess(Session session) {
    super(session);
  }
  
  /**
   * Obtain a location group refdata set
   * @return ReferenceDataSet What 'should' be the 'Location' group.
   * This may return null if there is nothing defined in the
   * local backend.
   */
  public ReferenceDataSet findLocationGroups(BEData bedata, SemanticStack ss)
    throws PelteRoException {
    // The user comes from the session, not from the caller.
    ReferenceDataSetList list = bedata.getLocationGroupList(session.getUser(), ss);
    // More than one set is an error rather than a reason to pick one.
    if (null != list && list.size() > 1) {
      throw new PelteRoException(
          "Backend Error: unexpected number of location group sets returned: "+
            list.size()
          );
    }
    // A null list and an empty list both end in a null return; exactly one set is returned as is.
    if (null != list && list.size() == 1)
      return list.getReferenceDataSetByIndex(0);
    return null;
  }
}
