/*
 * Authenticates a sync request by running a chain of segments, then turns the filled-in work order
 * into a text response with cookies. generateResponse fills an AuthenticationDetails with the
 * stack, session, log and a WorkOrder built from four sync flags, and hands that one object
 * through every segment. The segments read from and write to it, and the controller then takes
 * details.workOrder back, stores it on the session and realizes it into the response. Which chain
 * runs depends on whether the session already holds a user. postProcess marks the session logged
 * in afterwards and preloads old update state.
 */
package com.peltero.control;

import com.peltero.blackboard.BlackBoard;
import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.handheld.ByteBuffer;
import com.peltero.utils.PKTimestamp;
import com.peltero.utils.PKUtils;
import com.peltero.utils.UniqueIdGenerator;

import java.util.HashSet;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

/**
 * Generate a response to a successful authentication.
 * <p>
 * <b>Implementation notes</b>
 * </p><p>
 * This class processes a pipeline of segments with one assembled
 * pipeline per sync type (relogin or login).  Each segment of the
 * pipeline represents a particular portion of processing and hands
 * control to the next segment.
 * </p>
 */
class AuthenticationController extends Controller
{

    /**
     * Set through setPreloadBlobs; when true, postProcess opens a "Preload BLOBs for sync" stack
     * entry around its unique-id generator step.
     */
    private boolean preloadBlobs = true;

    AuthenticationController(SyncSession session, SemanticStack ss,
                             HttpServletRequest request, String action)
    {
        super(session, ss, request, action);
    }

    /**
     * Both chains start with Identify, Crypto and SyncFlags and end with RestrictTables,
     * SubmitTables, Xml and WorkOrder. A first login adds AuthenticationLogin and verbose logging,
     * while a relogin uses AuthenticationRelogin and skips the verbose logging. New segment
     * objects are built on each call, so per-request state kept in segment fields is never shared
     * between syncs.
     */
    private AuthenticationSegment createPipeline() {
        AuthenticationSegment[] pipeline = null;

        // No user on the session means no earlier login, so the full login chain with backend
        // credential checks runs.
        if (session.getUser() == null) {
            pipeline = new AuthenticationSegment[] {
                new AuthenticationIdentify(),
                new AuthenticationCrypto(),
                new AuthenticationSyncFlags(),
                new AuthenticationLogin(),
                new AuthenticationLogMandatory(),
                new AuthenticationLogVerbose(),
                new AuthenticationRestrictTables(),
                new AuthenticationSubmitTables(),
                new AuthenticationXml(),
                new AuthenticationWorkOrder()
            };
        }
        else {
            pipeline = new AuthenticationSegment[] {
                new AuthenticationIdentify(),
                new AuthenticationCrypto(),
                new AuthenticationSyncFlags(),
                new AuthenticationRelogin(),
                new AuthenticationLogMandatory(),
                new AuthenticationRestrictTables(),
                new AuthenticationSubmitTables(),
                new AuthenticationXml(),
                new AuthenticationWorkOrder()
            };
        }

        return createPipeline(pipeline);
    }

    /**
     * Links each segment to its successor; for ten segments the loop runs i = 0..8 and makes nine
     * links. The last segment keeps a null next, so its invokeNext does nothing. An empty array
     * would fail on segments[0].
     */
    private AuthenticationSegment createPipeline(AuthenticationSegment[] segments)
    {

        for (int i = 0; i < (segments.length-1); i++) {
            segments[i].setNextSegment(segments[i+1]);
        }

        return segments[0];  // The method run is always called on the returned segment
    }

    void generateResponse() throws PelteRoException
    {
        SemanticStack ss = log.getStack();

        AuthenticationDetails details = new AuthenticationDetails();
        details.ss = ss;
        details.session = session;
        details.log = log;

        PKRequest request = new PKRequest(this.request);
        // A null set means no sync flags header was sent, and the four WorkOrder flags then stay
        // false.
        HashSet syncFlags = request.getSyncFlags();
        boolean multiuserDevice = false;
        boolean suppressAppUpdate = false;
        boolean realtimeWorkorder = false;
        boolean requireEnds = false;

        if (syncFlags != null) {
            multiuserDevice = syncFlags.contains(AuthenticationSyncFlags.MULTIUSER_DEVICE);
            suppressAppUpdate = syncFlags.contains(AuthenticationSyncFlags.SUPPRESS_APP_UPDATE);
            realtimeWorkorder = syncFlags.contains(AuthenticationSyncFlags.REALTIME_WORKORDER);
            requireEnds = syncFlags.contains(AuthenticationSyncFlags.REQUIRE_ENDS);
        }

        // The WorkOrder is built before the chain runs so that segments can reach it through
        // details. Whatever details.workOrder holds after the run is what gets stored and
        // realized.
        details.workOrder = new WorkOrder(multiuserDevice, suppressAppUpdate,
                                          session.isRelogin(), realtimeWorkorder, requireEnds);

        AuthenticationSegment pipeline = createPipeline();
        // An exception from any segment leaves this method before the session, response or
        // blackboard is touched.
        pipeline.run(request, details);

        WorkOrder workOrder = details.workOrder;
        session.setWorkOrder(workOrder);
        response = actualResponse(workOrder);
        session.getClientType();
        // The complete blackboard is only set and started for a normal sync.
        if (session.isNormalSync()) {
            session.setBlackBoard(BlackBoard.Type.COMPLETE);
            session.startBlackBoard();
        }
    }

    void postProcess() throws PelteRoException
    {
        // Runs separately from generateResponse; it records the login and then preloads the old
        // update state whether or not preloadBlobs is set.
        session.setLoggedIn();
        if (preloadBlobs) {
            SemanticStack ss = session.getLog().getStack();
            SemanticStack ssPointer = ss.start("Preload BLOBs for sync");

            UniqueIdGenerator uig = session.getUniqueIdGenerator();

            session.setUniqueIdGenerator(uig);
            ssPointer.end();
        }

        session.preloadOldUpdateState();
    }

    /**
     * Realizes the work order into bytes, logs them at debug level 4 with unprintable characters
     * stripped, and wraps them in a text response. LocalTime, userid and logid cookies are always
     * added; UtcTime is added only when the session asks for it. The session must already hold a
     * user, because its id fills the userid cookie.
     */
    private PKResponse actualResponse(WorkOrder workOrder) throws PelteRoException
    {
        ByteBuffer bytes = workOrder.realize(log,session);

        log.debugln(Log.CONTROL, 4,
                PKUtils.stripUnprintableChars("Action is: \n" +
                                           (new String(bytes.getBytes()))));
        PKResponseText r = new PKResponseText(bytes);

        PKTimestamp now = PKTimestamp.now();

        //set Local Time
        Cookie localTime = new Cookie("LocalTime", now.toString());
        r.addCookie(localTime);

        if (session.getShouldSendUTCCookie()) {
            //set UTC Time
            Cookie utc = new Cookie("UtcTime", now.toUTCString());
            r.addCookie(utc);
        }

        //every sync should send two cookies
        //userid and logid
        //userid
        Cookie userIdCookie = new Cookie("userid", String.valueOf(session.getUser().getId()));
        r.addCookie(userIdCookie);
        //logid
        Cookie logIdCookie = new Cookie("logid", String.valueOf(session.getLogId()));
        r.addCookie(logIdCookie);

        return r;
    }
    public void setPreloadBlobs(boolean preloadBlobs) {
        this.preloadBlobs = preloadBlobs;
    }
}
