package com.peltero.control;

import com.peltero.central.Log;
import com.peltero.central.SemanticStack;

/**
 * Exchange data needed during an authentication as an object rather
 * than argument data.  This reduces the number of arguments passed
 * between methods.
 */
class AuthenticationDetails
{
    /**
     * Filled by AuthenticationIdentify; AuthenticationCrypto may replace the password before login
     * uses it.
     */
    String userName;
    String password;
    SyncSession session;
    Log log;
    SemanticStack ss;
    WorkOrder workOrder;
}
