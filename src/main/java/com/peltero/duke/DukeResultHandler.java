package com.peltero.duke;

import com.peltero.central.Log;
import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoException;
import com.peltero.cerner.CernerResultHandler;
import com.peltero.datamodel.PKSyncObject;

/**
 * Result handler for the Duke backend: the Cerner result flow, with ids mapped from the
 * backend's mnemonics.
 */
public class DukeResultHandler extends CernerResultHandler {

    public DukeResultHandler() throws PelteRoException {
        super();
    }

    /**
     * Maps mnemonics to ids only on the "Duke" backend and only for objects whose id is still 0.
     */
    public void fixupObjectBeforeAddingToPKList(Log log, PKSyncObject o) throws PelteRoException {
        if (Mobilizer.getInstance().getBackendName().equals("Duke") && o.getIdNoException() == 0)
           DukeBackend.mapMnemonicsToIds(log, o);
    }
}
