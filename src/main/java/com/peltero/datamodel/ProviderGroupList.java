/*
 * A list of provider groups whose add swallows rejected inserts. A null or base-rejected object is
 * logged at debug level instead of raising PelteRoIllegalArgumentException. The element class is
 * loaded once by reflection and cached in a static field for later instances.
 */
package com.peltero.datamodel;

import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;

public class ProviderGroupList extends PKSortedArrayList {
    static java.lang.Class<?> providerGroupClass = null;

    public ProviderGroupList() {
        super(providerGroupClass !=
              null ? providerGroupClass :
              (providerGroupClass =
               classForName("com.peltero.datamodel.ProviderGroup")));
    }

    /**
     * Any PelteRoIllegalArgumentException, including the one thrown here for null, is caught and
     * logged, so callers never see it. Other PelteRoExceptions from super.add still propagate.
     */
    public void add(PKSyncObject obj) throws PelteRoException {
        try {
            if (obj == null) {
                throw new PelteRoIllegalArgumentException("ProviderGroupList.add: obj is null");
            }
            super.add(obj);
        } catch (PelteRoIllegalArgumentException exc) {
            // a rejected provider group is logged and skipped instead of failing
            Log.rawDebugln("Duplicate provider group not added to list: " +
                            obj);
        }
    }

    static java.lang.Class<?> classForName(String className) {
        try {
            return java.lang.Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
