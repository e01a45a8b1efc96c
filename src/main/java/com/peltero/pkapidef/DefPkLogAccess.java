package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkContext;
import com.peltero.pkapi.PkDepartment;
import com.peltero.pkapi.PkLogAccess;
import com.peltero.pkapi.PkUser;
import com.peltero.storage.DefLogAccess;
import com.peltero.utils.PKTimestamp;

import java.util.Collection;

/**
 * Pk API view of DefLogAccess. The query methods cache their converted results per method name and
 * arguments. The handheld status and last-time lookups go to storage on every call.
 */
public class DefPkLogAccess extends AccessBase implements PkLogAccess
{
    final DefLogAccess logaccess;

    public DefPkLogAccess(DefLogAccess logaccess, Session asession, PkAccessPolicy policy)
    {
        super(asession, policy);
        this.logaccess = logaccess;
    }

    /**
     * Package-private way back to the wrapped storage access object, for other classes in this
     * package.
     */
    DefLogAccess fromPk()
    {
        return logaccess;
    }

    /**
     * Returns the session context this API access object was retrieved
     * through.
     * 
     * @return the session context.
     */
    public Session getSession()
    {
        return asession;
    }

    /**
     * return logentries for the last login session for a given user.
     * 
     * @param user 
     *         A PkUser object to lookup logentries by. 
     * @param sessionType
     *         session type. 
     * @return list of log entries 
     * @throws PelteRoException 
     */
    public Collection findLogEntriesForLastSession(PkUser user, String sessionType) throws PelteRoException
    {
        // The key holds the method name and every argument. A new query parameter must also be
        // added here, or calls that differ only in it would share one cached result.
        CacheableKey cacheKey = 
            createKey("findLogEntriesForLastSession").add(user).add(sessionType);

        // The same flag is passed to the matching putCacheableResult below. Keep the two in step
        // so a stored result is found again.
        Collection result = getCacheableResult(cacheKey, true);

        // Null means a cache miss. A null query result is never stored, so such a query goes back
        // to storage on each call.
        if (result != null)
            return result;

        // Storage results are wrapped with this object's session and policy before caching, so the
        // cached collection already holds Pk objects.
        result = UtilBase.toPkCollection(
            logaccess.findLogEntriesForLastSession(DefPkUtil.fromPkUser(user), sessionType), asession, policy);

        if (result != null)
            putCacheableResult(cacheKey, result, true);

        return result;
    }

    /**
     * find the logentries by session id. 
     * 
     * @param sessionId 
     *         the id of the session to look entries up by.
     * @return list of log entries.
     * @throws PelteRoException 
     */
    public Collection findLogEntriesForSession(long sessionId) throws PelteRoException
    {
        CacheableKey cacheKey = createKey("findLogEntriesForSession").add(sessionId);

        Collection result = getCacheableResult(cacheKey, true);

        if (result != null)
            return result;

        result = UtilBase.toPkCollection(logaccess.findLogEntriesForSession(sessionId), asession, policy);

        if (result != null)
            putCacheableResult(cacheKey, result, true);

        return result;
    }

    /**
     * find all sessions by session type and time range.
     * 
     * @param sessionType
     *         session type. 
     * @param start
     *         PKTimestamp beginTimeStamp
     * @param end
     *         PKTimestamp endTimeStamp 
     * @return list of sessions. 
     * @throws PelteRoException
     */
    public Collection findAllSessions(String sessionType, PKTimestamp start, PKTimestamp end) throws PelteRoException
    {
        CacheableKey cacheKey = createKey("findAllSessions").add(sessionType).add(start).add(end); 

        Collection result = getCacheableResult(cacheKey, true); 

        if (result != null)
            return result; 

        result = UtilBase.toPkCollection( 
            logaccess.findAllSessions(sessionType, start, end), asession, policy); 

        if (result != null)
            putCacheableResult(cacheKey, result, true);

        return result;
    }

    /**
     * find sessions for a department by session type and time range.
     * 
     * @param dept
     *         the department.
     * @param sessionType
     *         session type. 
     * @param start
     *         PKTimestamp beginTimeStamp
     * @param end
     *         PKTimestamp endTimeStamp 
     * @param ctx
     *         present session owner context. 
     * @return list of sessions.
     * @throws PelteRoException
     */
    public Collection findSessionsForDepartment(PkDepartment dept, String sessionType, PKTimestamp start, PKTimestamp end, PkContext ctx) throws PelteRoException
    {
        // ctx is passed to the query but is not part of the key. Calls that differ only in context
        // therefore return the same cached result.
        CacheableKey cacheKey = createKey("findSessionsForDepartment").add(dept).add(sessionType).add(start).add(end); 

        Collection result = getCacheableResult(cacheKey, true); 

        if (result != null)
            return result; 

        result = UtilBase.toPkCollection( 
            logaccess.findSessionsForDepartment(DefPkUtil.fromPkDepartment(dept), sessionType, start, end, DefPkUtil.fromPkContext(ctx)), asession, policy);

        if (result != null)
            putCacheableResult(cacheKey, result, true); 

        return result; 
    }

    /**
     * find sessions for a user by session type and time range. 
     * 
     * @param user 
     *         the user to look sessions up for. 
     * @param sessionType
     *         session type. 
     * @param start
     *         PKTimestamp beginTimeStamp
     * @param end
     *         PKTimestamp endTimeStamp 
     * @return list of sessions.
     * @throws PelteRoException 
     */
    public Collection findSessionsForUser(PkUser user, String sessionType, PKTimestamp start, PKTimestamp end) throws PelteRoException
    {
        CacheableKey cacheKey = createKey("findSessionsForUser").add(user).add(sessionType).add(start).add(end); 

        Collection result = getCacheableResult(cacheKey, true); 

        if (result != null)
            return result; 

        result = UtilBase.toPkCollection( 
            logaccess.findSessionsForUser(DefPkUtil.fromPkUser(user), sessionType, start, end), asession, policy);

        if (result != null)
            putCacheableResult(cacheKey, result, true); 

        return result; 
    }

    /**
     * returns the handheld battery level for a given user. 
     * 
     * @param user
     *         the user.
     * @return battery level.
     * @throws PelteRoException
     */
    public int getHHBatteryLevel(PkUser user) throws PelteRoException
    {

        // Not cached: each call reads the current level from storage.
        int result = logaccess.getHHBatteryLevel(DefPkUtil.fromPkUser(user));

        return result; 
    }

    /**
     * returns the handheld memory level for a given user.
     * 
     * @param user
     *        the user.
     * @return memory level.
     * @throws PelteRoException
     */
    public int getHHMemoryLevel(PkUser user) throws PelteRoException
    {

        int result = logaccess.getHHMemoryLevel(DefPkUtil.fromPkUser(user));

        return result; 
    }

    /**
     * Delegates directly without caching, like the handheld level lookups.
     */
    public PKTimestamp getLastSyncTime(PkUser user) throws PelteRoException
    {
        PKTimestamp result =  logaccess.getLastSyncTime(DefPkUtil.fromPkUser(user));

        return result; 
    }

    public PKTimestamp getLastWebSessionTime(PkUser user) throws PelteRoException
    {
        PKTimestamp result = logaccess.getLastWebSessionTime(DefPkUtil.fromPkUser(user)); 

        return result; 
    }
}
