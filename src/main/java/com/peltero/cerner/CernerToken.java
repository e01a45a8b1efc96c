package com.peltero.cerner;

import com.peltero.backenddatahandler.AccountPatientCacheToken;
import com.peltero.backenddatahandler.BELoginToken;
import com.peltero.backenddatahandler.BackendToken;
import com.peltero.backenddatahandler.ComponentPanelDefinitionCacheToken;

/**
 * A token is an object which maintains state between requests for
 * this backend.  Backends may maintain a token made of whatever objects
 * are needed to reduce repeated back-end client-side operations.
 *
 */
public interface CernerToken extends BackendToken, BELoginToken,  AccountPatientCacheToken, ComponentPanelDefinitionCacheToken {
}
