package com.peltero.control;

import com.peltero.central.Log;
import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Identify the caller by name and environment.
 * 
 * <p>
 * <b>Implementation Notes</b>
 *
 * Reads the following parameters from the front end.
 * <ol>
 * <li>User Name</li>
 * <li>Password</li>
 * <li>Client Type</li>
 * <li>Protocol Version</li>
 * <li>Sync ID</li>
 * </ol>
 * Assigns the following parameters to the current log.
 * <ol>
 * <li>Synchronization Type</li>
 * <li>Client Platform</li>
 * <li>Mobilizer Server Name and IP address</li>
 * <li>Mobilizer URL</li>
 * <li>Log location</li>
 * <li>Client IP address</li>
 * <li>Client Serial Number</li>
 *
 */
class AuthenticationIdentify extends AuthenticationSegment
{
    /**
     * Must run first in both pipelines, since it sets the user name, password and client type that
     * later segments read.
     */
    protected void invoke(PKRequest request, AuthenticationDetails details)
        throws PelteRoException
    {   
        Log log = details.log;
        SyncSession session = details.session;

        details.userName = request.getUserName();
        details.password = request.getPassword();
        String clientType = request.getClientType();

        // A request without a client type is treated as the Palm OS platform.
        if (clientType == null) {
            // Default to the Palm OS platform
            clientType = ClientType.Platform.PALMOS.toString();
        }

        session.setClientType(ClientType.parseClientType(clientType));
        session.setProtocolVersion(request.getProtocolVersion());

        log.setUserName(details.userName);
        log.entry("Type", log.getType());

        ClientType clientOs = session.getClientType();
        //set Hand Held platform
        log.entry("Handheld Client", clientOs.getPlatform().toString());
        //Server Name and IP address
        try {
            // Failing to resolve the local host aborts the whole authentication with a critical
            // exception, not just this log entry.
            InetAddress mobyAdd = InetAddress.getLocalHost();
            log.entry("Mobilizer Address", (new StringBuffer()).append(mobyAdd.getHostName()).append(", ").append(mobyAdd.getHostAddress()).toString());
        } catch (UnknownHostException e) {
            // If we can't resolve our own Mobilizer address, it is a serious problem.
            throw new PelteRoCriticalException("Trouble parsing mobilizer address for logging.");
        }

        //set mobilizer url
        log.entry("Mobilizer URL", request.getUrl());
        //set location of log file
        log.entry("Log Location", log.getFilename());
        //set clients IP
        log.entry("Client IP Address", request.getRemoteAddr());
        //client serial number
        log.entry("Serial Number", request.getDeviceId());

        // A request without a sync id leaves any id already on the session in place.
        String syncId = request.getSyncId();
        if(syncId!=null) {
            session.setSyncId(syncId);
        }
        
        invokeNext(request, details);
    }
}
