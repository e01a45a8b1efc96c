package com.peltero.backenddatahandler.file;

import com.peltero.backenddatahandler.AbstractBackendHandler;
import com.peltero.central.PelteRoException;

/**
 * Base for file-backed handlers.  Adds nothing to AbstractBackendHandler
 * beyond its constructor.
 */
abstract public class FileHandler
        extends AbstractBackendHandler {

    /**
     * Passes every argument unchanged to AbstractBackendHandler; subclasses supply the name,
     * default size and list class.
     */
    public FileHandler(String dhName, int defaultSize, Class listCls) 
            throws PelteRoException {
        super(dhName, defaultSize, listCls);
    }
}
