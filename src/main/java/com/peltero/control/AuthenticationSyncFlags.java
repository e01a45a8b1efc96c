/*
 * Turns the sync flags header into session settings. Each recognised flag found in the request's
 * set switches on its session setter and adds its own SYNC_FLAG log entry. For example, the set
 * {"suppress_logout", "use_checksums"} sets two session flags and writes two entries. Strings that
 * match no constant are ignored.
 */
package com.peltero.control;

import com.peltero.central.PelteRoException;

import java.util.HashSet;

/**
 * Activates flags according to what is requested within the sync flags header.
 * <p>
 * <b>Implementation Notes</b>
 *
 * @see com.peltero.control.SyncSession#setSuppressLogout
 * @see com.peltero.control.SyncSession#setSuppressAppUpdate
 * @see com.peltero.control.SyncSession#setMultiuserDevice
 *
 */

public class AuthenticationSyncFlags extends AuthenticationSegment
{
    /**
     * These values are the exact strings matched against the header set. The controller also uses
     * four of them when it builds the WorkOrder.
     */
    public static final String MULTIUSER_DEVICE = "multiuser_device";
    public static final String SUPPRESS_APP_UPDATE = "suppress_appupdate";
    public static final String SUPPRESS_LOGOUT = "suppress_logout";
    public static final String REALTIME_WORKORDER = "realtime_workorder";
    public static final String REQUIRE_ENDS = "require_ends";
    public static final String TABLELEVEL_SYNCSTAMPS = "tablelevel_syncstamps";
    public static final String USE_CHECKSUMS = "use_checksums";
    public static final String SUPPRESS_NATIVE_DSHEAPS = "suppress_native_dsheaps";

    protected void invoke(PKRequest request,
                          AuthenticationDetails details) throws PelteRoException
    {
        SyncSession session = details.session;
        HashSet flags = request.getSyncFlags();
        // With no header, the set is null and no session flag is touched. Flags are only ever set
        // to true here, never cleared.
        if (flags != null) {
            if (flags.contains(SUPPRESS_LOGOUT)) {
                session.setSuppressLogout(true);
                session.getLog().entry("SYNC_FLAG", SUPPRESS_LOGOUT);
            }

            if (flags.contains(SUPPRESS_APP_UPDATE)) {
                session.setSuppressAppUpdate(true);
                session.getLog().entry("SYNC_FLAG", SUPPRESS_APP_UPDATE);
            }

            if (flags.contains(MULTIUSER_DEVICE)) {
                session.setMultiuserDevice(true);
                session.getLog().entry("SYNC_FLAG", MULTIUSER_DEVICE);
            }

            if (flags.contains(REALTIME_WORKORDER)) {
                session.setRealtimeWorkorder(true);
                session.getLog().entry("SYNC_FLAG", REALTIME_WORKORDER);
            }

            if (flags.contains(REQUIRE_ENDS)) {
                session.setRequireEnds(true);
                session.getLog().entry("SYNC_FLAG", REQUIRE_ENDS);
            }

            if (flags.contains(TABLELEVEL_SYNCSTAMPS)) {
                session.setTablelevelSyncstamps(true);
                session.getLog().entry("SYNC_FLAG", TABLELEVEL_SYNCSTAMPS);
            }

            if (flags.contains(USE_CHECKSUMS)) {
                session.setUseChecksums(true);
                session.getLog().entry("SYNC_FLAG", USE_CHECKSUMS);
            }

            if (flags.contains(SUPPRESS_NATIVE_DSHEAPS)) {
                session.setSuppressNativeDsheaps(true);
                session.getLog().entry("SYNC_FLAG", SUPPRESS_NATIVE_DSHEAPS);
            }
        }
        // The next segment is called whether or not any flag was present.
        invokeNext(request, details);
    }
}
