package com.peltero.backenddatahandler;

import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.PKList;

import java.util.Iterator;

/**
 * Builds detail requests from an id list and walks the serialized response with an iterator.
 */
public interface BackendDetailHandler extends BackendHandler {
    /**
     * iterobj is typed Object, so each handler decides what it holds and must cast it itself.
     */
    BackendRequest createDetailRequest(BackendSession session, BackendArgs args, PKList idList, Object iterobj, SemanticStack ses) throws PelteRoException;

    Iterator getDetailIterator(BackendSession session, BackendArgs args, PKList idList) throws PelteRoException;

    /**
     * Declared to throw, so reading the chunk size can fail like a request.
     */
    int getChunkingSize() throws PelteRoException;

    /**
     * Returns whether the resulting detail lists from this handler
     * should be parallelized or not.
     * return true to parallelize;
     */
    boolean parallelizeDetails();

    /**
     * Return true if an empty detail shall be returned for a record that does not exists on server side
     */
    boolean getReturnEmptyDetailsForMissingIds();

    /**
     * Get programmatically determined XSLT file name for this getDetail call
     */
    String getDetailXsltPropertyName();
}
