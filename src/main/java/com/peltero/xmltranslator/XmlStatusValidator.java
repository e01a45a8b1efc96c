/*
 * Checks the status in a backend response or an XML element and throws PelteRoException according
 * to a bit mask.
 */
package com.peltero.xmltranslator;

import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.central.Log;
import com.peltero.central.PelteRoException;

import org.w3c.dom.Element;

public interface XmlStatusValidator
{
    // define bits for masks
    public final long EMPTY_MASK        = 0b00000000000000000000000000000000;
    /**
     * Each flag is a single bit, so masks combine with |; NO_DATA_IS_ERROR | IGNORE_WARNING gives
     * 5.
     */
    public final long NO_DATA_IS_ERROR  = 0b00000000000000000000000000000001;
    public final long WARNING_IS_ERROR  = 0b00000000000000000000000000000010;
    public final long IGNORE_WARNING    = 0b00000000000000000000000000000100;

    public void validate(Log log, BackendRequest request, BackendResponse response, long mask) throws PelteRoException;

    public void validate(Log log, String id, Element element, long mask) throws PelteRoException;
}
