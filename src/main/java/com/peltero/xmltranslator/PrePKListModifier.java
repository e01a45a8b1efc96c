package com.peltero.xmltranslator;

import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.PKSyncObject;

/**
 * <p>Classes that implement this interface must provide the fixupObjectBeforeAddingToPKList
 * method</p>
 */
public interface PrePKListModifier {
    /**
     * Called for each PKSyncObject before it is added to the list or attached to its parent;
     * throwing aborts the whole list.
     */
    public void fixupObjectBeforeAddingToPKList(Log log, PKSyncObject o) throws PelteRoException;
}
