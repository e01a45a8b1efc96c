/*
 * Declares the action side of a backend handler: build a request from the arguments and the
 * original id list, then check the response against those arguments.
 */
package com.peltero.backenddatahandler;

import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.PKList;

public interface BackendActionHandler extends BackendHandler {

    BackendRequest createActionRequest(BackendSession session, BackendArgs args, PKList origRequestList, SemanticStack ses) throws PelteRoException;

    void validateResponse(BackendSession session, BackendRequest request, BackendResponse response, BackendArgs args) throws PelteRoException;
}
