package com.peltero.xmltranslator;

import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.PKSyncObject;

/**
 * <p>Default PKListModifier</p>
 */
public class EmptyModifier implements PrePKListModifier {
    /**
     * fixupObjectBeforeAddingToPKList
     *
     * @param log Log
     * @param o   PKSyncObject
     */
    public void fixupObjectBeforeAddingToPKList(Log log, PKSyncObject o) throws
            PelteRoException {
    }
}
