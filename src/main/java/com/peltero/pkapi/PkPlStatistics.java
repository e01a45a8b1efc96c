package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

/**
 * Four list sizes as int, returned by PkPatientAccess.previewPatientList. Each getter declares
 * PelteRoException.
 */
public interface PkPlStatistics {
    public int getBackendHuplSize()
                              throws PelteRoException;
    public int getFilteredHuplSize()
                              throws PelteRoException;
    public int getPopulatedHuplSize()
                              throws PelteRoException;
    public int getHplSize()
                              throws PelteRoException;
}
