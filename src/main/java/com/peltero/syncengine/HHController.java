/*
 * Abstract base for handheld sync controllers: subclasses build the update response, optionally
 * compressed, and accept a timing-test flag.
 */
package com.peltero.syncengine;

import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoLogException;
import com.peltero.control.PKResponse;

public abstract class HHController {
    public abstract PKResponse update(boolean isCompressionMode)throws PelteRoException, PelteRoLogException, PelteRoCriticalException;
    public abstract void setTimingTest(boolean timingTest);
}
