/*
 * Serves the web layer's user management: it looks up, filters, searches and saves personnel
 * records, and edits their department and back-office admin links and their login-attempt
 * counters. Lookups mostly go through one static cached list of all users, loaded lazily by
 * getCache and shared by every instance; saves and preference changes also patch that cache so
 * later reads see them. Id lists fetched from the accessor or persistence clients are turned into
 * full records by matching their sync repository ids against the cache. Database writes run inside
 * a Transaction that is ended on success and aborted in a finally block if any step throws.
 */
package com.peltero.web.services;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.DepartmentAccess;
import com.peltero.accessmodel.PKPersonnelAccess;
import com.peltero.accessmodel.UserAccess;
import com.peltero.backenddatahandler.BERepository;
import com.peltero.backenddatahandler.Backend;
import com.peltero.central.Log;
import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoInvalidObjectException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.Department;
import com.peltero.datamodel.DepartmentList;
import com.peltero.datamodel.Module;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.PKPersonnelList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.PKSyncObjectList;
import com.peltero.datamodel.Personnel;
import com.peltero.datamodel.PersonnelList;
import com.peltero.datamodel.PreferenceList;
import com.peltero.datamodel.User;
import com.peltero.persistencemodel.PJBackOfficeAdminClient;
import com.peltero.persistencemodel.PPKPersonnelClient;
import com.peltero.repository.PKPersistentObjectBase;
import com.peltero.repository.PKRepositoryException;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;
import com.peltero.repositoryobjects.PJDepartmentPKPersonnel;
import com.peltero.web.WebUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Each instance also holds per-view state (the list filter, the current user and the current
 * personnel list), while the user cache and comparator table are static and shared.
 */
public class UserService extends GenericService 
{
    //sort constants
    public static final String SORT_REQUIRES_ATTENTION = "R";
    public static final String SORT_COMPLETE = "C";
    public static final String SORT_LAST_NAME = "L";
    public static final String SORT_FIRST_NAME = "F";
    public static final String SORT_MIDDLE_NAME = "M";
    public static final String SORT_USER_NAME = "U";
    public static final String SORT_POSITION = "P";
    public static final String SORT_SUBLIST = "S";
    public static final String SORT_FULL_NAME = "Fu";

    /**
     * Maps each SORT_ code to its comparator; it is filled once by the static initializer below
     * and never changed afterwards.
     */
    private static final Map comparators = new HashMap();

    /**
     * Returns the one static table, so every instance sorts with the same comparators.
     */
    protected Map getComparators()
    {
        return comparators;
    }
    
    static
    {
        comparators.put(SORT_REQUIRES_ATTENTION, PKPersonnel.COMPARATOR_REQ_ATTN);
        comparators.put(SORT_COMPLETE, PKPersonnel.COMPARATOR_COMPLETE);
        comparators.put(SORT_LAST_NAME, Personnel.COMPARATOR_LAST_NAME);
        comparators.put(SORT_FIRST_NAME, Personnel.COMPARATOR_FIRST_NAME);
        comparators.put(SORT_FULL_NAME, Personnel.COMPARATOR_FULL_NAME);
        comparators.put(SORT_MIDDLE_NAME, Personnel.COMPARATOR_MIDDLE_NAME);
        comparators.put(SORT_USER_NAME, PKPersonnel.COMPARATOR_USERNAME);
        comparators.put(SORT_POSITION, PKPersonnel.COMPARATOR_POSITION);
        comparators.put(SORT_SUBLIST, new SublistComparator());
    }
    
    /**
     * Static, so every instance and session sees one list of all users; it is replaced as a whole
     * by initializeCache and updateCachedUser, and only updateCachedPref changes entries in place.
     */
    private static PKPersonnelList cache;
    
    //list filters: negative values select PAT access levels by bit, positive values select a position id
    public static final long FILTER_ALL = 0L;
    public static final long FILTER_PAT_ACCESS_0 = 0x8000000000000001L;
    public static final long FILTER_PAT_ACCESS_1 = 0x8000000000000002L;
    public static final long FILTER_PAT_ACCESS_2 = 0x8000000000000004L;
    public static final long FILTER_PAT_ACCESS_3 = 0x8000000000000008L;
    
    /**
     * Per-instance mode for filterArrayList: 0 keeps every viewable user, a negative value picks
     * PAT access levels by bit, a positive value picks a position id.
     */
    private long listFilter = FILTER_ALL;
    /**
     * Besides the setter, getListByDepartment fills this with the first user it finds while it is
     * still null.
     */
    private PKPersonnel currentUser = null;

    /**
     * @return Returns the currentUser.
     */
    public PKPersonnel getCurrentUser() 
    {
        return currentUser;
    }

    /**
     * @param NewUser The currentUser to set.
     */
    public void setCurrentUser(PKPersonnel NewUser) 
    {
        currentUser = NewUser;
    }
    
    /**
     * Clears every entry cached by the backend transport before reloading, so the reload is not
     * served from stale transport entries. Like the other synchronized static methods, it locks
     * the class, so it cannot interleave with getCache or a cache update.
     */
    public static synchronized void completelyInitializeCache(Session loginSession) throws PelteRoException
    {
    	BERepository.getInstance().getTransport().invalidateAllCacheEntries();
        initializeCache(loginSession);
    }
    
    /**
     * Swaps in a new list of all users from the accessor; it is called on first use, after addUser
     * and after a full reset.
     */
    public static synchronized void initializeCache(Session loginSession) throws PelteRoException
    {
        long before = System.currentTimeMillis();
        loginSession.getLog().debugln(Log.WEB, 4, "Initializing WEB user cache...");
        
        cache = getAccessor(loginSession).findPKPersonnelAll(loginSession.getLog().getStack());
        
        loginSession.getLog().debugln(Log.WEB, 4, 
                "Cached " + cache.size() + " users [" + (System.currentTimeMillis() - before) + "]");
    }
    
    /**
     * Loads the cache lazily on first use. The returned list is the shared cache itself, so a
     * caller that changes it changes what every other caller sees.
     */
    private static synchronized PKPersonnelList getCache(Session loginSession) throws PelteRoException
    {
        long before = System.currentTimeMillis();
        loginSession.getLog().debugln(Log.WEB, 2, "Retrieving WEB user cache");
        
        if (null == cache)
            initializeCache(loginSession);
        
        loginSession.getLog().debugln(Log.WEB, 2,
                "Found " + (null == cache ? 0 : cache.size()) + " users in user cache " +
                "[" + (System.currentTimeMillis() - before) + "]");
        
        return cache;
    }
    
    /**
     * The three sync methods below only hand the user to the session's PKPersonnel accessor and
     * return its answer.
     */
    public boolean willFullSync(Session loginSession, PKPersonnel user) throws PelteRoException
    {
        PKPersonnelAccess accessor = Accessors.getInstance().getPKPersonnelAccess(loginSession);
        return accessor.willFullSync(user);
    }
    
    public void forceFullSync(Session loginSession, PKPersonnel user) throws PelteRoException
    {
        PKPersonnelAccess accessor = Accessors.getInstance().getPKPersonnelAccess(loginSession);
        accessor.forceFullSync(user);
    }
    
    public boolean canForceFullSync(Session loginSession, PKPersonnel user) throws PelteRoException
    {
        PKPersonnelAccess accessor = Accessors.getInstance().getPKPersonnelAccess(loginSession);
        return accessor.canForceFullSync(user);
    }
    
    /**
     * After the user is added, the whole cache is rebuilt so that the new user appears in later
     * list calls.
     */
    public void addUser(Session loginSession, User user) throws PelteRoException
    {
        UserAccess userAccess = Accessors.getInstance().getUserAccess(loginSession);
        userAccess.addUser(user);
        
        initializeCache(loginSession);
    }

    /**
     * Adds the user's description to the message when the lookup by id fails, keeping the original
     * exception as the cause.
     */
    public PKPersonnel editUser(Session loginSession, PKPersonnel user) throws PelteRoException
    {
        PKPersonnel p = null;
        try
        {
            p = editUser(loginSession, user.getId());
        }
        catch (PelteRoException e)
        {
            throw new PelteRoException("Could not find user " + user, e);
        }
        
        return p;
    }
    
    /**
     * Reads the user from the accessor, not from the cache, so the caller gets a record that is
     * separate from the cached one; a missing id raises an exception instead of returning null.
     */
    public PKPersonnel editUser(Session loginSession, long id) throws PelteRoException 
    {
        loginSession.getLog().debugln(Log.WEB, 3,
        		"Retrieving user: " + id + " for edit");

        PKPersonnel p = getAccessor(loginSession).findPKPersonnelById(id, loginSession.getLog().getStack());

        if (null == p)
            throw new PelteRoException("Could not find user " + id);
        
        return p;
    }
    
    /**
     * Fills in the user's related data from its declarable account relationship list within one
     * pooled transaction. Setting trans to null after end() means the finally block aborts only
     * when start, assemble or end threw.
     */
    public static void assembleUser(Session loginSession, PKPersonnel user) throws PelteRoException
    {
        Transaction trans = null;
        try
        {
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();
            
            getAccessor(loginSession).assemble(trans, user, user.getDeclarableAccountPrsnlRelationshipList());
            
            trans.end();
            trans = null;
        }
        finally
        {
            if (null != trans)
                trans.abort();
        }
    }
    
    /**
     * Clearing the sign bit is needed: every FILTER_PAT_ACCESS_ constant has it set, so an
     * unmasked negative filter would match every level. For example, filter 0x8000000000000005
     * (levels 0 and 2) masks to 5; level 2 gives 5 & 4 = 4, which is included, and level 1 gives 5
     * & 2 = 0, which is not.
     */
    private boolean accessIncluded(int accessLevel, long filter)
    {
        filter &= 0x7FFFFFFFFFFFFFFFL;
    
        switch (accessLevel)
        {
            case 0:
                return ((filter & FILTER_PAT_ACCESS_0) != 0);
            case 1:
                return ((filter & FILTER_PAT_ACCESS_1) != 0);
            case 2:
                return ((filter & FILTER_PAT_ACCESS_2) != 0);
            case 3:
                return ((filter & FILTER_PAT_ACCESS_3) != 0);
            // Levels outside 0 to 3 are never included by a bit filter.
            default:
                return false;
        }
    }
    
    /**
     * With filter false this returns the shared cache list unchanged; with filter true it returns
     * a new list limited by listFilter and by what the session user may view.
     */
    public PKPersonnelList getList(Session loginSession, boolean filter) throws PelteRoException
    {
        PKPersonnelList list = getCache(loginSession);
        
        if (filter)
        {
            ArrayList al = list.toArrayList();
            
            list = filterArrayList(al, loginSession.getUser());
        }
        
        return list;
    }
    
    /**
     * Always applies the filter.
     */
    public PKPersonnelList getList(Session loginSession, SemanticStack ss) throws PelteRoException
    {
        return getList(loginSession, true);
    }
    
    /**
     * The accessor returns users tied to the module; they are resolved to full cached records by
     * sync repository id.
     */
    public PKPersonnelList getListByModule(Session loginSession, Module app, SemanticStack ss) throws PelteRoException
    {
        PKPersonnelList idList = getAccessor(loginSession).findPKPersonnelIdsByModule(app, ss);
        
        return getListBySyncRepIdList(loginSession, idList);        
    }
    
    /**
     * Served from the cache, so it reflects the last load or cache update, not a fresh read.
     */
    public PKPersonnel getUser(Session loginSession, long userId, SemanticStack ss) throws PelteRoException
    {
        return getCache(loginSession).getPKPersonnelById(userId);
    }

    /**
     * Goes straight to the accessor and does not consult the cache.
     */
    public PKPersonnel getUserByUserName(Session loginSession, String userName) throws PelteRoException
    {
        return getAccessor(loginSession).findPKPersonnelByUsername(userName, loginSession.getLog().getStack());
    }
    
    public PKPersonnel getUserFromPKPersonnel(Session loginSession, PKPersonnel p) throws PelteRoException {
        return getUserByUserName(loginSession, p.getUserName());
    }

    /**
     * Matches on getSyncId, unlike getListBySyncRepIdList, which matches on sync repository id.
     * The result keeps the cache's order, not the order of idList.
     */
    public PKPersonnelList getListByIdList(Session loginSession, final PKPersonnelList idList) throws PelteRoException 
    {
        return (PKPersonnelList)
            getCache(loginSession).getMatchList(new PKPersonnelList(), new PKSyncObjectList.Match() 
        {
            public boolean match(PKSyncObject obj) throws PelteRoException
            {
                return idList.contains(obj.getSyncId());
            }
        });
    }
    
    /**
     * Builds a map keyed by each id object's sync repository id, then keeps the cached users whose
     * repository id is a key. Only membership counts, so duplicate ids in idList yield each user
     * once.
     */
    public PKPersonnelList getListBySyncRepIdList(Session loginSession, final PKPersonnelList idList) throws PelteRoException 
    {
        final Map idMap = idList.createMap(new PKSyncObjectList.Mapper()
                        {
                            public Object getKey(PKSyncObject obj) 
                            {
                                return new Long(obj.getSyncRepositoryId());
                            }

                        });
        
        return (PKPersonnelList)
                    getCache(loginSession).getMatchList(new PKPersonnelList(), new PKSyncObjectList.Match() 
        {
            public boolean match(PKSyncObject obj) throws PelteRoException
            {
                return (null != idMap.get(new Long(obj.getSyncRepositoryId())));
            }
        });
    }

    /**
     * Groups the given departments by user using the department-user join records: the left id is
     * a department's repository id and the right id a user's. Returns null when there are no join
     * records at all, but an empty map when records exist and none link the given departments to
     * the given users.
     */
    public Map getUserDepartmentListMap(Session loginSession, DepartmentList depts, PKPersonnelList users) throws PelteRoException
    {
        final Map results = new HashMap();
        
        Vector joinRecs = getJoinRecords();
        
        if (null == joinRecs || joinRecs.isEmpty())
            return null;
        
        final Map deptMap = createSyncRepositoryMap(depts);
        final Map userMap = createSyncRepositoryMap(users);

        Iterator i = joinRecs.iterator();
        while (i.hasNext())
        {
            PJDepartmentPKPersonnel perObj = (PJDepartmentPKPersonnel) i.next();
            
            Department dept = (Department) deptMap.get(new Long(perObj.getLhsId()));
            // Records whose department or user is not in the lists passed in are skipped.
            if (null == dept)
                continue;
            
            PKPersonnel user = (PKPersonnel) userMap.get(new Long(perObj.getRhsId()));
            if (null == user)
                continue;
            
            DepartmentList userDepts = (DepartmentList) results.get(user);
            if (null == userDepts)
                userDepts = new DepartmentList();
            
            userDepts.add(dept);
            
            // Putting the list back is what stores a newly created list; for an existing one it
            // replaces the entry with the same object.
            results.put(user, userDepts);
        }
        
        return results;
    }
    
    /**
     * Same join walk as getUserDepartmentListMap, but keyed by department with its list of users,
     * and with the same null-versus-empty rule.
     */
    public Map getDepartmentPKPersonnelListMap(Session loginSession, DepartmentList depts, PKPersonnelList users) throws PelteRoException
    {
        final Map results = new HashMap();
        
        Vector joinRecs = getJoinRecords();
        
        if (null == joinRecs || joinRecs.isEmpty())
            return null;
        
        final Map deptMap = createSyncRepositoryMap(depts);
        final Map userMap = createSyncRepositoryMap(users);

        Iterator i = joinRecs.iterator();
        while (i.hasNext())
        {
            PJDepartmentPKPersonnel perObj = (PJDepartmentPKPersonnel) i.next();
            
            Department dept = (Department) deptMap.get(new Long(perObj.getLhsId()));
            if (null == dept)
                continue;
            
            PKPersonnel user = (PKPersonnel) userMap.get(new Long(perObj.getRhsId()));
            if (null == user)
                continue;
            
            PKPersonnelList deptUsers = (PKPersonnelList) results.get(dept);
            if (null == deptUsers)
                deptUsers = new PKPersonnelList();
            
            deptUsers.add(user);
            
            results.put(dept, deptUsers);
        }
        
        return results;
    }
    
    
    /**
     * Loads the join records matching a newly built PJDepartmentPKPersonnel template inside a
     * pooled transaction; the callers filter them by the lists they are given.
     */
    private Vector getJoinRecords() throws PKRepositoryException
    {
        Vector joinRecs = null;
        Transaction trans = null;
        
        try
        {
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();
            
            PJDepartmentPKPersonnel match = new PJDepartmentPKPersonnel();
            joinRecs = PKPersistentObjectBase.getMatchingPersistentObjects(trans, match, null);
            
            trans.end();
            trans = null;
        }
        finally
        {
            if (null != trans)
                trans.abort();
        }
        
        return joinRecs;
    }    
    
    /**
     * Keys each object by its sync repository id so that join record ids, which are compared the
     * same way, can look it up.
     */
    private Map createSyncRepositoryMap(PKSyncObjectList list) throws PelteRoException
    {
        return list.createMap(new PKSyncObjectList.Mapper() 
        {
            public Object getKey(PKSyncObject obj) 
            {
                return new Long(obj.getSyncRepositoryId());
            }
        });
    }

    /**
     * Compares the decimal text of each cached sync id with the strings given, so "12" matches
     * sync id 12 but "012" does not match it.
     */
    public PKPersonnelList getListByIdList(Session loginSession, String[] idList) throws PelteRoException
    {
        final List ids = Arrays.asList(idList);
        
        return (PKPersonnelList)
            getCache(loginSession).getMatchList(new PKPersonnelList(), new PKSyncObjectList.Match() 
        {
            public boolean match(PKSyncObject obj) throws PelteRoException 
            {                
                return ids.contains(String.valueOf(obj.getSyncId()));
            }
        });
    }
    
    /**
     * Resolves the department's members to cached records. It also sets currentUser to the first
     * member when none is set yet, so an empty department leaves it untouched.
     */
    public PKPersonnelList getListByDepartment(Session loginSession, Department group, SemanticStack ss) throws PelteRoException
    {
        PKPersonnelList idList = getAccessor(loginSession).findPKPersonnelIdsByDepartment(group, ss);
         
        PKPersonnelList list = getListBySyncRepIdList(loginSession, idList);
        
        if (currentUser == null && !list.isEmpty())
            currentUser = list.getPKPersonnelByIndex(0);
        
        return list;
    }
    
    /**
     * Merges the users of every department of the session user. It returns null, not an empty
     * list, when that user has no departments; the filter applies only when a list was built.
     */
    public PKPersonnelList getListByUsersDeptsAndFilter(Session loginSession, SemanticStack ss, boolean filter) throws PelteRoException
    {
        PKPersonnelList list = null;
        
        DepartmentList deptList = loginSession.getUser().getDepartmentList();

        if (deptList != null && deptList.size() > 0)
            list = getListByDepartmentList(loginSession, deptList, ss);
        
        if (filter && list != null)
        {
            ArrayList al = list.toArrayList();
            
            list = filterArrayList(al, loginSession.getUser());
        }
        
        return list;
    }
    
    /**
     * Gathers the member ids of every department, then keeps each cached user whose sync
     * repository id is not among them. One accessor call is made per department.
     */
    public PKPersonnelList getUsersWithNoDepartment(Session loginSession) throws PelteRoException
    {
        DepartmentAccess deptAccess = Accessors.getInstance().getDepartmentAccess(loginSession);
        DepartmentList depts = deptAccess.findDepartmentsAll();

        
        final PKPersonnelList userIdList = new PKPersonnelList();
        
        for (Iterator i = depts.iterator(); i.hasNext();)
        {
            Department dept = (Department) i.next();
            
            PKPersonnelList deptUsers = getAccessor(loginSession).findPKPersonnelIdsByDepartment(dept, loginSession.getLog().getStack());
            
            WebUtils.safeAddAll(userIdList, deptUsers);
        }
        
        final Map idMap = userIdList.createMap(new PKSyncObjectList.Mapper()
        {
            public Object getKey(PKSyncObject obj) 
            {
                return new Long(obj.getSyncRepositoryId());
            }

        });
        
        PKPersonnelList results = (PKPersonnelList)
        getCache(loginSession).getMatchList(new PKPersonnelList(), new PKSyncObjectList.Match() 
        {
            public boolean match(PKSyncObject obj) throws PelteRoException 
            {
                return (null == idMap.get(new Long(obj.getSyncRepositoryId())));
            }
        });
        
        return results;
    }
    
    /**
     * Reads the department's admin ids from PJBackOfficeAdminClient in its own pooled transaction,
     * resolves them against the cache, and then keeps only users at PAT access level 2.
     */
    public PKPersonnelList getBackOfficeAdmins(Session loginSession, Department dept) throws PelteRoException
    {
        PJBackOfficeAdminClient client = new PJBackOfficeAdminClient();
        
        PKPersonnelList idList = null;
        
        Transaction trans = null;
        try
        {
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();
            
            idList = client.getPKPersonnelIdList(trans, dept);
            
            trans.end();
            trans = null;
        }
        finally
        {
            if (null != trans)
                trans.abort();
        }
        
        PKPersonnelList admins = getListBySyncRepIdList(loginSession, idList);
        
        return (PKPersonnelList) 
        	admins.getMatchList(new PKPersonnelList(), new PKSyncObjectList.Match() 
        {
            public boolean match(PKSyncObject obj) throws PelteRoException 
            {
                return (((PKPersonnel)obj).getPATAccessLevel() == 2);
            }
        });
    }
        
    /**
     * Appends the users of each department in turn; a user in two departments is added once per
     * department. Each getListByDepartment call may also set currentUser.
     */
    public PKPersonnelList getListByDepartmentList(Session loginSession, DepartmentList dList, SemanticStack ss) throws PelteRoException
    {
        PKPersonnelList bigList = new PKPersonnelList();
        
        for (Iterator iter = dList.iterator(); iter.hasNext();) 
        {
            Department d = (Department) iter.next();
            
            PKPersonnelList list = getListByDepartment(loginSession, d, ss);
            
            WebUtils.safeAddAll(bigList, list);
        }
        
        return bigList;
    }
    
    /**
     * Level 3 sees only itself; level 2 sees the users of its back-office departments; any other
     * level gets the filtered full list, where filterArrayList still hides users whose level is
     * lower than the viewer's.
     */
    public PKPersonnelList getListByPATAccessLevel(Session loginSession, PKPersonnel user, SemanticStack ss) throws PelteRoException
    {
        PKPersonnelList list = null;
        
        if (user.getPATAccessLevel() == 3)
        {
            list = new PKPersonnelList();
            list.add(user);
        }
        else if (user.getPATAccessLevel() == 2)
        {
            DepartmentList dList = getBackOfficeDepartmentList(loginSession, user);
            
            list = getListByDepartmentList(loginSession, dList, ss);
        }
        else
        {
            list = getList(loginSession, ss);
        }
        
        return list;
    }
    
    /**
     * Reads the user's back-office departments within a pooled transaction that is aborted if the
     * read throws.
     */
    public DepartmentList getBackOfficeDepartmentList(Session loginSession, PKPersonnel personnel) throws PelteRoException
    {
        DepartmentList dList = null;
        
        Transaction trans = null;
        try
        {
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();
            
            dList = personnel.getBackOfficeDepartmentList(trans);
            
            trans.end();
            trans = null;
        }
        finally
        {
            if (null != trans)
                trans.abort();
        }
        
        return dList;
    }
    
    /**
     * Starts from the filtered list, so only admins that the session user may view are returned.
     */
    public PKPersonnelList getAdminAll(Session loginSession, SemanticStack ss) throws PelteRoException
    {
        PKPersonnelList allUsers = getList(loginSession, ss);
        PKPersonnelList admins = getAdmins(allUsers);
        return admins;
    }
    
    /**
     * Treats PAT access level 2 as admin, the same test getBackOfficeAdmins uses.
     */
    private PKPersonnelList getAdmins(final PKPersonnelList all) throws PelteRoException
    {
        return (PKPersonnelList) 
    	all.getMatchList(new PKPersonnelList(), new PKSyncObjectList.Match() 
        {
            public boolean match(PKSyncObject obj) throws PelteRoException
            {
                return (((PKPersonnel)obj).getPATAccessLevel() == 2);
            }
        });
    }
    
    /**
     * Makes the user's departments equal depts in one transaction. For old {A,B} and new {B,C}: C
     * is added, B is removed from oldDepts, and the A that remains is deleted. oldDepts comes from
     * the department accessor outside the transaction and is changed as the loop runs. A
     * department listed twice in depts that is not in oldDepts is added twice.
     */
    public void setDepartmentList(Session loginSession, PKPersonnel user, DepartmentList depts) throws PelteRoException
    {
        DepartmentAccess deptAccess = Accessors.getInstance().getDepartmentAccess(loginSession);
        DepartmentList oldDepts = deptAccess.findDepartmentsByPKPersonnel(user);

        Transaction trans = null;
        try
        {        
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();
            
            for (Iterator i = depts.iterator(); i.hasNext();) 
            {
                Department dept = (Department) i.next();
                
                if (!oldDepts.contains(dept))
                     addUserToDepartment(loginSession, user, dept, trans);
                else
                    oldDepts.remove(dept);
            }
            
            for (Iterator i = oldDepts.iterator(); i.hasNext();) 
            {
                Department dept = (Department) i.next();
                
                removeUserFromDepartment(loginSession, user, dept, trans);
            }
            
            trans.end();
            trans = null;
        }
        finally
        {
            if (null != trans)
                trans.abort();
        }
    }
    
    /**
     * Wraps the transactional variant in its own pooled transaction, for callers that make one
     * change.
     */
    public void addUserToDepartment(Session loginSession, PKPersonnel user, Department group) throws PelteRoException
    {
        Transaction trans = null;
        try
        {
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();
            
            addUserToDepartment(loginSession, user, group, trans);
            
            trans.end();
            trans = null;
        }
        finally
        {
            if (null != trans)
                trans.abort();
        }
    }
    
    /**
     * Writes through the caller's transaction and does not end it, so several changes can commit
     * or abort together.
     */
    public void addUserToDepartment(Session loginSession, PKPersonnel user, Department group, Transaction trans) throws PelteRoException
    {
    	getAccessor(loginSession).savePKPersonnelToDepartment(trans, user, group);
    }
    
    /**
     * Creates a new Transaction directly, not one from the pool, and aborts it if the save throws.
     */
    public void addAdminToDepartment(Session loginSession, PKPersonnel user, Department dept) throws PelteRoException
    {
        Transaction trans = null;
        
        try
        {
            trans = new Transaction();
            trans.start();
            addAdminToDepartment(trans, loginSession, user, dept);
            trans.end();
            trans = null;    
        }
        finally
        {
            if (null != trans)
                trans.abort();
        }
    }

    public void addAdminToDepartment(Transaction trans, Session loginSession, PKPersonnel user, Department dept) throws PelteRoException
    {
        getAccessor(loginSession).saveBackOfficeAdminToDepartment(trans, user, dept);
    }
    
    /**
     * Makes the department's admins equal admins inside one new Transaction. The existing set
     * comes from getBackOfficeAdmins, which reads in its own pooled transaction and counts only
     * users at PAT level 2, so an admin link held by a user at another level is neither seen as
     * present nor removed.
     */
    public void setDepartmentAdmins(Session loginSession, Department dept, PKPersonnelList admins, SemanticStack ss) throws PelteRoException
    {
        Transaction trans = null;
        try
        {                
            trans = new Transaction();
            trans.start();
            
            PKPersonnelList oldAdmins = getBackOfficeAdmins(loginSession, dept);            
            
            for (Iterator i = admins.iterator(); i.hasNext();) 
            {
                PKPersonnel user = (PKPersonnel) i.next();
                if (!oldAdmins.contains(user))
                     addAdminToDepartment(trans, loginSession, user, dept);
            }
            
            for (Iterator i = oldAdmins.iterator(); i.hasNext();) 
            {
                PKPersonnel user = (PKPersonnel) i.next();
                if (!admins.contains(user))
                    removeAdminFromDepartment(trans, loginSession, user, dept);
            } 
            
            trans.end();
            trans = null;
        }
        finally
        {
            if (null != trans)
                trans.abort();
        }
    }
    
    /**
     * Makes the department's members equal users in one new Transaction: it adds those missing and
     * removes those no longer listed. Reading the old members through getListByDepartment may also
     * set currentUser.
     */
    public void setDepartmentUsers(Session loginSession, Department dept, PKPersonnelList users, SemanticStack ss) throws PelteRoException
    {
        Transaction trans = null;
        try
        {                
            trans = new Transaction();
            trans.start();
            
            PKPersonnelList oldUsers = getListByDepartment(loginSession, dept, ss);
            
            for (Iterator i = users.iterator(); i.hasNext();) 
            {
                PKPersonnel user = (PKPersonnel) i.next();
                if (!oldUsers.contains(user))
                     addUserToDepartment(loginSession, user, dept, trans);
            }
            
            for (Iterator i = oldUsers.iterator(); i.hasNext();) 
            {
                PKPersonnel user = (PKPersonnel) i.next();
                if (!users.contains(user))
                    removeUserFromDepartment(loginSession, user, dept, trans);
            }
            
            trans.end();
            trans = null;
        }
        finally
        {
            if (null != trans)
                trans.abort();
        }
    }
    
    /**
     * The transactional variant below leaves ending or aborting to its caller; this one commits
     * its own pooled transaction.
     */
    public void removeUserFromDepartment(Session loginSession, PKPersonnel user, Department group) throws PelteRoException
    {
        Transaction trans = null;   
        try
        {
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();
            
            removeUserFromDepartment(loginSession, user, group, trans);
            
            trans.end();
            trans = null;
        }
        finally
        {
            if (null != trans)
                trans.abort();
        }
    }
    
    public void removeUserFromDepartment(Session loginSession, PKPersonnel user, Department group, Transaction trans) throws PelteRoException
    {
    	getAccessor(loginSession).deletePKPersonnelFromDepartment(trans, user, group);
    }
    
    /**
     * Like addAdminToDepartment, it creates a new Transaction rather than taking one from the
     * pool.
     */
    public void removeAdminFromDepartment(Session loginSession, PKPersonnel user, Department dept) throws PelteRoException
    {
        Transaction trans = null;
        
        try
        {
            trans = new Transaction();
            trans.start();
            removeAdminFromDepartment(trans, loginSession, user, dept);
            trans.end();
            trans = null;
        }
        finally
        {
            if (null != trans)
                trans.abort();
        }
    }

    public void removeAdminFromDepartment(Transaction trans, Session loginSession, PKPersonnel user, Department dept) throws PelteRoException
    {
        getAccessor(loginSession).deleteBackOfficeAdminFromDepartment(trans, user, dept);
    }
    
    /**
     * Saves the whole list through the accessor in one call and then updates the cache for each
     * user, one at a time.
     */
    public static void saveUserList(Session loginSession, PKPersonnelList users) throws PelteRoException
    {
        long before = System.currentTimeMillis();
        loginSession.getLog().debugln(Log.WEB, 2, 
                "Saving user list with " + users.size() + " users");
        
        getAccessor(loginSession).savePKPersonnelList(users);
        
        loginSession.getLog().debugln(Log.WEB, 2, 
                "User list saved [" + (System.currentTimeMillis() - before) + "]");
        
        //iterate over a copy so the cache updates cannot disturb the caller's list
        PKPersonnelList temp = new PKPersonnelList();
        temp.addAll(users);
        for (Iterator i = temp.iterator(); i.hasNext();) 
        {
            PKPersonnel user = (PKPersonnel) i.next();
            updateCachedUser(loginSession, user);
            
        }
    }
    
    /**
     * Saves through the accessor and then replaces the cached copy, which may re-assemble the
     * session user.
     */
    public static void saveUser(Session loginSession, PKPersonnel pkpersonnel) throws PelteRoException
    {
        getAccessor(loginSession).savePKPersonnel(pkpersonnel);
        
        updateCachedUser(loginSession, pkpersonnel);
    }
    
    /**
     * Builds a new list (copy, remove the old equal entry, append the saved one) and swaps it in,
     * so lists that callers got earlier are not changed. The saved user moves to the end of the
     * cache. If the cache has never been loaded, it stays unloaded.
     */
    private static synchronized void updateCachedUser(Session loginSession, PKPersonnel pkpersonnel) throws PelteRoException
    {
        if (null != cache)
        {
            //will update cache if equals and hashCode are working
            PKPersonnelList updated = new PKPersonnelList();
            updated.addAll(cache);
            updated.remove(pkpersonnel);
            updated.add(pkpersonnel);
            cache = updated;
            
            loginSession.getLog().debugln(Log.WEB, 2, 
                    "WEB user cache updated with saved user: " + pkpersonnel);
        }
        
        // Comparing sync ids catches the session's own user even when a different object was
        // saved.
        if(loginSession.getUser().getSyncId() == pkpersonnel.getSyncId()){
        	//re-assemble the session's own user when it was the one saved
        	assembleUser(loginSession, loginSession.getUser());
        }
    }
    
    /**
     * Passes the acting session user, the new user data and the old username to the backend's
     * modifyUser.
     */
    public void saveBackendUser(Session loginSession, User user, String oldUsername) throws PelteRoException 
    {
    	Backend backend = BERepository.getInstance().createBackend(loginSession);
        backend.modifyUser(loginSession.getUser(), user, oldUsername, loginSession.getLog().getStack());
    }
    
    public void setListFilter(long f) { listFilter = f; }

    public long getListFilter() { return listFilter; }
    
    /**
     * Applies listFilter and then hasViewAccess to each user. For example, a viewer at level 2
     * with listFilter FILTER_PAT_ACCESS_2 keeps only level-2 users, while a positive filter of 7
     * keeps viewable users whose position id is 7.
     */
    private PKPersonnelList filterArrayList(ArrayList al, PKPersonnel user) throws PelteRoException
    {
        PKPersonnelList list = new PKPersonnelList();
        
        if (listFilter == FILTER_ALL)
        {
            for (Iterator iter = al.iterator(); iter.hasNext();) 
            {
                PKPersonnel p = (PKPersonnel) iter.next();
                
                if (hasViewAccess(user, p))
                {
                    list.add(p);
                }
            }
            
            return list;
        }
        
        if (listFilter < 0)
        {
            for (Iterator iter = al.iterator(); iter.hasNext();) 
            {
                PKPersonnel p = (PKPersonnel) iter.next();
                
                if (accessIncluded(p.getPATAccessLevel(), listFilter) && hasViewAccess(user, p))
                {
                    list.add(p);
                }
            }
            
            return list;
        }
        
        for (Iterator iter = al.iterator(); iter.hasNext();) 
        {
            PKPersonnel p = (PKPersonnel) iter.next();

            if ((p.getPositionId() == listFilter) && hasViewAccess(user, p))
            {
                list.add(p);
            }
        }
            
        return list;
    }
    
    /**
     * A lower PAT level views more: a level-0 viewer sees every level, and a level-2 viewer sees
     * levels 2 and 3 only.
     */
    private boolean hasViewAccess(PKPersonnel u1, PKPersonnel u2) throws PelteRoInvalidObjectException
    {
        return u1.getPATAccessLevel() <= u2.getPATAccessLevel();
    }
    
    /**
     * Returns a new list of the entries that UserMatch accepts, in their original order.
     */
    public PKPersonnelList searchPKPersonalList(PKPersonnelList list, String searchText) throws PelteRoException
    {
    	return (PKPersonnelList)list.getMatchList(new PKPersonnelList(), new UserMatch(searchText));
    }
    
    public PersonnelList searchPersonnelList(PersonnelList list, String searchText) throws PelteRoException
    {
    	return (PersonnelList)list.getMatchList(new PersonnelList(), new UserMatch(searchText));
    }
    
    /**
     * The result is returned inside the try after trans is cleared, so the finally block aborts
     * only when the lookup or end() threw.
     */
    public PersonnelList getOtherPersonnel(Session loginSession) throws PelteRoCriticalException, PKRepositoryException 
    {
    	
        Transaction trans = null;
        try
        {
        	trans = TransactionPool.getInstance().getTransaction();
        	trans.start();
        	
        	PersonnelList results = getAccessor(loginSession).findOtherPersonnel(trans);
        	
        	trans.end();
        	trans = null;
        	
        	return results;
        }
        finally
        {
        	if(null!=trans) trans.abort();
        }
	}
    
    /**
     * Combines the unfiltered cached users with the other personnel from the accessor.
     */
    public PersonnelList getAllPersonnel(Session loginSession) throws PelteRoException 
    {
		PersonnelList results = new PersonnelList();
		
		WebUtils.safeAddAll(results, getList(loginSession, false));
		WebUtils.safeAddAll(results, getOtherPersonnel(loginSession));
		
		return results;
	}
        
    /**
     * Reads the attempt counter from the preferences of the object passed in, which may be a
     * different instance from the cached one.
     */
    public int getLoginAttempts(Session loginSession, PKPersonnel user) throws PelteRoException
    {
        PreferenceList prefs = user.getPreferenceList();
        return prefs.getIntPreference("WebLoginAttempts");
    }
    
    /**
     * Reads the count, adds one and stores it, persisting through setLoginAttempts.
     */
    public void incrementLoginAttempts(Session loginSession, PKPersonnel user) throws PelteRoException
    {
        setLoginAttempts(loginSession, user, getLoginAttempts(loginSession, user) + 1);
    }
    
    /**
     * Sets the counter on the given user and on its cached copy, then persists the given user with
     * PPKPersonnelClient in a pooled transaction. The cached copy is updated before the write, so
     * it keeps the new value even if persisting fails.
     */
    public void setLoginAttempts(Session loginSession, PKPersonnel user, int loginAttempts) throws PelteRoException 
    {
        PreferenceList prefs = user.getPreferenceList();
        prefs.setIntPreference("WebLoginAttempts", loginAttempts);
        updateCachedPref(user, "WebLoginAttempts", "" + loginAttempts);

        Transaction trans = null;
        try {
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();
            PPKPersonnelClient personnelClient = new PPKPersonnelClient();
            personnelClient.persistIt(trans, user);
            trans.end();
            trans = null;
        } finally {
            if (null != trans) trans.abort();
        }
    }
    
    /**
     * Unlike updateCachedUser, this changes the cached object in place; a user with no cached
     * entry is ignored.
     */
    public static synchronized void updateCachedPref(PKPersonnel user, String prefName, String prefValue) throws PelteRoException {
        if ((null != cache) && (null != cache.getPKPersonnelById(user.getId()))) {
            PKPersonnel cacheUser = cache.getPKPersonnelById(user.getId());
            PreferenceList cachePrefs = cacheUser.getPreferenceList();
            cachePrefs.setAnyPreference(prefName, prefValue);
        }
    }
    
    /**
     * Updates the given user and its cached copy and then saves through the accessor, which,
     * unlike setLoginAttempts, opens no transaction here.
     */
    public void setSyncLoginAttempts(Session loginSession, PKPersonnel user, int attempts) throws PelteRoException
    {
        user.getPreferenceList().setIntPreference("SyncLoginAttempts", attempts);
        updateCachedPref(user, "SyncLoginAttempts", String.valueOf(attempts));
        getAccessor(loginSession).savePKPersonnel(user);
    }
    
    /**
     * Reloads the user by id first, so the reset is written onto a fresh copy, not the caller's
     * object; an unknown id throws before anything is written.
     */
    public void resetLoginAttempts(Session loginSession, PKPersonnel user) throws PelteRoException
    {
        user = editUser(loginSession, user);
        setLoginAttempts(loginSession, user, 0);
    }
    
    /**
     * Each call asks the Accessors singleton for the accessor bound to this session; no accessor
     * is kept.
     */
    private static PKPersonnelAccess getAccessor(Session loginSession)
    {
    	return Accessors.getInstance().getPKPersonnelAccess(loginSession);
    }
    
    /**
     * Matches a user when the trimmed search text appears, ignoring case, in the full, first,
     * middle or last name, or in the username of a PKPersonnel. For example, "  smi " matches
     * "Smith". Null names are skipped, and blank text matches any user that has at least one
     * non-null name.
     */
    public static class UserMatch implements PKSyncObjectList.Match {
        
        private final String searchText;

		public UserMatch(String searchText) {
			
			this.searchText = searchText;
		}
		
		public boolean match(PKSyncObject obj) throws PelteRoException
		{
			boolean retVal = false;
			Personnel user = (Personnel) obj;
			retVal = ((user.getFullName() != null && 
				   user.getFullName().toLowerCase().indexOf(searchText.trim().toLowerCase()) != -1)
				   || (user.getFirstName() != null && 
				   user.getFirstName().toLowerCase().indexOf(searchText.trim().toLowerCase()) != -1)
				   || (user.getMiddleName() != null &&
				   user.getMiddleName().toLowerCase().indexOf(searchText.trim().toLowerCase()) != -1)
				   || (user.getLastName() != null && 
				   user.getLastName().toLowerCase().indexOf(searchText.trim().toLowerCase()) != -1));
			// The username is checked apart from the name test so that plain Personnel entries,
			// which are not PKPersonnel, skip it.
			if (user instanceof PKPersonnel && user.getUserName() != null
					&& ((PKPersonnel) user).getUserName().toLowerCase().indexOf(searchText.trim().toLowerCase()) != -1) 
				retVal = true;
			return retVal;
		}
    }
    
    public PersonnelList getCurrentPersonnelList() {
		return currentPersonnelList;
	}

	public void setCurrentPersonnelList(PersonnelList currentPersonnelList) {
		this.currentPersonnelList = currentPersonnelList;
	}
	
	/**
	 * Per-instance; this class only stores and returns it.
	 */
	private PersonnelList currentPersonnelList = null;
}
