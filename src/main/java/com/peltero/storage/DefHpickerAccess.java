/*
 * Provides storage-backed access to a tree of Hpickers of one kind, which is fixed at construction
 * (0, 1 or 2). Each read or write runs in a transaction from the pool that is ended on success and
 * aborted from the finally block otherwise. Reads pass their results through pruneForViews, which
 * filters them by the user and department view set beforehand and merges a user's department-join
 * rows into the department Hpickers they shadow. Creation and moves do not persist anything; they
 * take owners from the parent or from the top-level owner set beforehand, and saveHpicker stores
 * the result. Recursive save and remove, and the cycle check, stop past a fixed depth.
 */
package com.peltero.storage;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.DepartmentAccess;
import com.peltero.accessmodel.HpickerAccess;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.Session;
import com.peltero.datamodel.Department;
import com.peltero.datamodel.DepartmentList;
import com.peltero.datamodel.Hpicker;
import com.peltero.datamodel.HpickerList;
import com.peltero.datamodel.Owner;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.PKSyncObjectList;
import com.peltero.persistencemodel.PHpickerClient;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;
import com.peltero.utils.Logic;

import java.util.Iterator;
import java.util.Map;

/** DefHpickerAccess is the default implementation of HpickerAccess for the Persistence
 * repository.
 * Users see the Hpickers of the departments which they belong to. Hpickers owned by a
 * user are only kept for that user; other Hpickers are checked against the department view.
 */

public class DefHpickerAccess extends DefAccessBase implements HpickerAccess {
    /**
     * Deepest level accepted by checkDepth: levels 0 through 100 pass and 101 throws, which bounds
     * recursion if parent links form a loop.
     */
    private static final int DEPTH_LIMIT = 100;
    private final PHpickerClient client;
    /**
     * Hpicker kind this instance serves; checkKind rejects objects of any other kind, and
     * createHpicker stamps it on new objects.
     */
    private final int kind;
    /**
     * Department ids, boxed as Long, that are visible to the current view, built by
     * setDepartmentView; null means pruneForViews applies no department filtering.
     */
    private Map departmentMap = null;
    /**
     * Top-level owner used when an Hpicker has no parent; the setters keep at most one of this and
     * userOwnerForTopLevel non-null, and setHpickerOwners prefers the user owner.
     */
    private Department departmentOwnerForTopLevel = null;
    /**
     * User whose view pruneForViews applies; null drops every personally owned and join Hpicker
     * and leaves department rows unconverted.
     */
    private PKPersonnel userView = null;
    private PKPersonnel userOwnerForTopLevel = null;

    public DefHpickerAccess(Session s, int kind) throws PelteRoException {
        super(s);
        this.kind = kind;
        // getClient throws for kinds outside 0..2, so construction fails before any access is
        // possible.
        this.client = getClient(kind);
    }

    public void setDepartmentView(DepartmentList dlist) throws PelteRoException {
        if (dlist == null) {
            departmentMap = null;
        } else {
            // Keys are department ids boxed as Long, so pruneForViews can test o.getDepartmentId()
            // with containsKey.
            departmentMap = dlist.createMap(new PKSyncObjectList.Mapper() {
                public Object getKey(PKSyncObject o) {
                    try {
                        return new Long(o.getId());
                    } catch (PelteRoException pke) {
                        // A department whose id cannot be read is keyed as -1 rather than aborting
                        // the whole map.
                        return new Long(-1);
                    }
                }
            });
        }
    }

    public void setUserView(PKPersonnel user) throws PelteRoException {
        this.userView = user;
        DepartmentAccess dAccess = Accessors.getInstance().getDepartmentAccess(session);
        // The department view is derived from the user's memberships, so call this again after
        // those memberships change to refresh the filtering.
        DepartmentList depts = dAccess.findDepartmentsByPKPersonnel(user);
        setDepartmentView(depts);
    }

    public void setDepartmentOwnerForTopLevel(Department dept) throws PelteRoException {
        this.departmentOwnerForTopLevel = dept;
        if (dept != null) {
            // Setting a department owner clears any user owner; passing null leaves the user owner
            // untouched.
            this.userOwnerForTopLevel = null;
        }
    }

    public void setUserOwnerForTopLevel(PKPersonnel user) throws PelteRoException {
        this.userOwnerForTopLevel = user;
        if (user != null) {
            // The same exclusivity applies the other way round: a non-null user owner clears the
            // department owner.
            this.departmentOwnerForTopLevel = null;
        }
    }

    public HpickerList getAllHpickersForUser(PKPersonnel user) throws PelteRoException {
        HpickerList all = new HpickerList();
        Transaction trans = null;
        try {
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();
            // Only kinds 0 and 1 are gathered here, each through its own client, and both are read
            // in the same transaction.
            PHpickerClient client = new PHpickerClient(0);
            all.addAll(client.getIDList(trans, user, Owner.TYPE_ALL_OWNER_TYPES));
            client = new PHpickerClient(1);
            all.addAll(client.getIDList(trans, user, Owner.TYPE_ALL_OWNER_TYPES));

            trans.end();
            // Clearing trans after end() means the finally block aborts only when an exception
            // left the transaction open; the other methods follow the same pattern.
            trans = null;
            return all;
        } finally {
            if (null != trans) {
                trans.abort();
            }
        }
    }

    public HpickerList getAllHpickersForUserAndKind(PKPersonnel user, int kind)
            throws PelteRoException {
        HpickerList all = new HpickerList();
        Transaction trans = null;
        try {
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();
            PHpickerClient client = new PHpickerClient(kind);
            all.addAll(client.getIDList(trans, user, Owner.TYPE_ALL_OWNER_TYPES));
            trans.end();
            trans = null;
            return all;
        } finally {
            if (null != trans) {
                trans.abort();
            }
        }
    }

    public HpickerList getAllHpickersForDeptAndKind(Department d, int kind)
            throws PelteRoException {
        HpickerList all = new HpickerList();
        Transaction trans = null;
        try {
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();
            PHpickerClient client = new PHpickerClient(kind);
            all.addAll(client.getListForDepartment(trans, d, false));
            trans.end();
            trans = null;
            return all;
        } finally {
            if (null != trans) {
                trans.abort();
            }
        }
    }

    public Hpicker getHpicker(long syncid) throws PelteRoException {

        Transaction trans = TransactionPool.getInstance().getTransaction();
        try {
            trans.start();
            HpickerList result = client.getAnyNodes(trans, syncid);
            // Pruning happens before counting, so an Hpicker hidden by the current view is
            // reported as null rather than as found.
            pruneForViews(result);
            trans.end();
            trans = null;
            int s = result.size();
            // Zero matches return null, one match is returned, and two or more throw as a sign of
            // duplicate sync ids.
            if (s == 0) {
                return null;
            } else if (s != 1) {
                throw new PelteRoIllegalArgumentException("Found more than one hpicker for syncid " + syncid + ". Possibly corrupted db.");
            } else {
                return (Hpicker) result.getObjectByIndex(0);
            }
        } finally {
            if (trans != null) {
                trans.abort();
            }
        }
    }

    private void pruneForViews(HpickerList result) throws PelteRoException {
        // Collects the viewing user's own join rows; they are removed from result and later
        // applied over the department Hpicker with the same id.
        HpickerList departmentJoins = (HpickerList) client.generatePKList();
        Iterator iter = result.iterator();
        while (iter.hasNext()) {
            Hpicker o = (Hpicker) iter.next();
            // There are three cases: personally owned rows survive only for their owner, join rows
            // always leave the list, and other rows are dropped when their department is absent
            // from departmentMap.
            if (o.getOwnerType() == Owner.TYPE_PERSONNEL) {
                // user owned: only kept for that user
                if (userView != null && userView.getId() == o.getOwnerId() ) {
                    ; // pass
                } else {
                    iter.remove();
                }
                continue;
            } else if (o.getOwnerType() == Owner.TYPE_DEPARTMENT_JOIN) {
                // join to treepicker, remove and merge in fields
                iter.remove();
                // A join row is kept for merging only when its sync user is the viewing user.
                if (userView != null && userView.getId() == o.getSyncUserId()) {
                    departmentJoins.add(o);
                } // else remove altogether
                continue;
            } else if (departmentMap != null) {
                Long deptid = new Long(o.getDepartmentId());
                if (! departmentMap.containsKey(deptid)) {
                    iter.remove();
                    // Nulling o skips the conversion below for a row that has already been
                    // removed.
                    o = null;
                }
            }
            // With a user view, each surviving department Hpicker becomes a join row for that
            // user, with repository id and version reset to 0, until overrideJoinFields copies any
            // stored join's values over it.
            if (userView != null && o != null) {
                o.setSyncRepositoryId(0);
                o.setSyncVersion(0);
                o.setOwnerType(Owner.TYPE_DEPARTMENT_JOIN);
                o.setSyncUserId(userView.getId());
            }
        }
        if (departmentJoins.size() > 0) {
            overrideJoinFields(result, departmentJoins);
        }
    }

    public HpickerList getHpickers(Hpicker parent) throws PelteRoException {
        if (parent != null) {
            checkKind(parent, "getHpickers");
        }
        Transaction trans = TransactionPool.getInstance().getTransaction();
        try {
            trans.start();
            // Parent id 0 stands for the top level, so a null parent lists the top-level Hpickers.
            long parentid = 0;
            if (parent != null) {
                parentid = parent.getSyncId();
            }
            HpickerList result = client.getSubNodes(trans, parentid);
            trans.end();
            trans = null;
            pruneForViews(result);
            return result;
        } finally {
            if (trans != null) {
                trans.abort();
            }
        }
    }

    /** departmentJoins contains any joins to treepickers in the department join.
     * Override the fields of the matching Hpickers in result with the join fields.
     */
    private void overrideJoinFields(HpickerList result, HpickerList departmentJoins) throws PelteRoException {
        Iterator iter = departmentJoins.iterator();
        while (iter.hasNext()) {
            Hpicker join = (Hpicker) iter.next();
            // Targets are matched by id; a join whose Hpicker was pruned or is absent is ignored.
            Hpicker target = (Hpicker) result.getObjectById(join.getId());
            if (target != null) {
                target.setSyncRepositoryId(join.getSyncRepositoryId());
                target.setSyncVersion(join.getSyncVersion());
                // Targets are expected to be department rows that pruneForViews converted to join
                // rows; that conversion needs userView to be set, and so does collecting any join.
                Logic.assertTrue(target.getOwnerType() == Owner.TYPE_DEPARTMENT_JOIN, "owner type " + target.getOwnerType() + " not allowed");
                target.setOwnerType(Owner.TYPE_DEPARTMENT_JOIN);
                target.setSyncUserId(join.getSyncUserId());

                // Apart from the sync bookkeeping, only the hidden flag and the sort order come
                // from the user's join; every other field keeps the department Hpicker's value.
                target.setHidden(join.getHidden());
                target.setSortOrder(join.getSortOrder());
            }
        }
    }

    public Hpicker createHpicker(Hpicker parent) throws PelteRoException {
        if (parent != null) {
            checkKind(parent, "createHpicker");
            // Only branch nodes (getIsBranch nonzero) may have children.
            if (parent.getIsBranch() == 0) {
                throw new PelteRoException("parent must be branch");
            }
        }
        // The new Hpicker gets a fresh sync id and its owners but is not persisted here; the
        // caller saves it with saveHpicker.
        Hpicker h = (Hpicker) client.generatePKSyncObject();
        h.setSyncId(client.getUniqueId());
        setHpickerOwners(h, parent);
        long parentid = 0;
        if (parent != null) {
            parentid = parent.getSyncId();
        }
        h.setKind(kind);
        h.setParentId(parentid);
        return h;
    }

    private void setHpickerOwners(Hpicker h, Hpicker parent) throws PelteRoException {
        if (parent != null) {
            // A child inherits owner type, owner id and sync user from its parent, so a whole
            // subtree can share one owner.
            h.setOwnerType(parent.getOwnerType());
            h.setOwnerId(parent.getOwnerId());
            h.setSyncUserId(parent.getSyncUserId());
        } else {
            // Without a parent, the user owner takes precedence; otherwise the department owner is
            // used with sync user 0, and with neither set the call throws.
            if (this.userOwnerForTopLevel != null) {
                h.setOwnerType(Owner.TYPE_PERSONNEL);
                h.setOwnerId(userOwnerForTopLevel.getId());
                h.setSyncUserId(userOwnerForTopLevel.getId());
            } else {
                if (departmentOwnerForTopLevel == null) {
                    throw new PelteRoException("no owner set for top level hpicker");
                }
                h.setOwnerType(Owner.TYPE_DEPARTMENT);
                h.setOwnerId(departmentOwnerForTopLevel.getId());
                h.setSyncUserId(0);
            }
        }
    }

    public void moveHpicker(Hpicker hPicker, Hpicker newParent) throws PelteRoException {
        Transaction trans = null;
        try {
            trans = TransactionPool.getInstance().getTransaction();
            checkKind(hPicker, "moveHpicker");
            if (newParent != null) {
                checkKind(newParent, "moveHpicker");
            }
            // A node can only be moved under a parent of its own kind.
            if (newParent != null && hPicker.getKind() != newParent.getKind()) {
                throw new PelteRoException("moveHpicker: incompatible hpicker kinds");
            }
            long newParentId = 0;
            if (newParent == null) {
                // move to top level
            } else {
                // The cycle check runs before hPicker is mutated, so a rejected move leaves hPicker unchanged.
                checkNotAncestor(trans, hPicker, newParent, "moveHpicker");
                newParentId = newParent.getSyncId();
            }
            // Only the in-memory object changes, and the caller must save it; the parent id is set
            // before the owners, so if setHpickerOwners throws for lack of a top-level owner, the
            // new parent id stays set.
            hPicker.setParentId(newParentId);
            setHpickerOwners(hPicker, newParent);
        } finally {
            if (trans != null) {
                trans.abort();
            }
        }
    }

    /** Remove the hpicker.
     */
    public void removeHpicker(Hpicker h, boolean recursive) throws PelteRoException {
        checkKind(h, "removeHpicker");
        Transaction trans = null;
        try {
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();
            // Level 0 starts the depth count that checkDepth bounds at each recursion step.
            removeHpicker(trans, client, h, recursive, 0);
            trans.end();
            trans = null;
        } finally {
            if (trans != null) {
                trans.abort();
            }
        }
    }

    private void removeHpicker(Transaction trans, PHpickerClient client, Hpicker h, boolean recursive, int level) throws PelteRoException {
        checkDepth(h, level, "removeHpicker");
        // The node is removed before its children are fetched, all in the caller's transaction, so
        // a failure midway aborts the whole removal.
        client.remove(trans, h);
        if (recursive) {
            HpickerList children = client.getSubNodes(trans, h.getId());
            Iterator iter = children.iterator();
            while (iter.hasNext()) {
                Hpicker child = (Hpicker) iter.next();
                removeHpicker(trans, client, child, recursive, level + 1);
            }
        }
    }

    public Hpicker findHpickerById(long id) throws PelteRoException {
        Transaction trans = null;
        try {
            trans = TransactionPool.getInstance().getTransaction();
            return findHpickerById(trans, id);
        } finally {
            if (trans != null) {
                trans.abort();
            }
        }
    }

    public Hpicker findHpickerById(Transaction trans, long id) throws PelteRoException {
        // Looks up by sync id within the caller's transaction and neither starts nor ends it.
        return (Hpicker) client.getBySyncID(trans, id);
    }

    public Hpicker findHpickerById(Department dept, long id) throws PelteRoException {
        Hpicker result = null;
        Transaction trans = null;
        try {
            trans = TransactionPool.getInstance().getTransaction();
            trans.start();
            result = (Hpicker) client.getByDeptAndSyncId(trans, dept, id, false);
            trans.end();
            trans = null;
        } finally {
            if (null != trans) {
                trans.abort();
            }
        }
        return result;
    }

    public void saveHpicker(Hpicker h, boolean recursive)
            throws PelteRoException {
        Transaction t = null;
        try {
            t = TransactionPool.getInstance().getTransaction();
            t.start();
            saveHpicker(t, h, recursive);
            t.end();
            t = null;
        } finally {
            if (t != null) {
                t.abort();
            }
        }
    }

    public void saveHpicker(Transaction trans, Hpicker h, boolean recursive)
            throws PelteRoException {
        checkKind(h, "saveHpicker");
        // h is passed both as the node and as treetop, so a recursive save gives every descendant
        // the owners of h.
        saveHpicker(trans, client, h, h, recursive, 0);
    }

    public void saveHpickerList(HpickerList list)
            throws PelteRoException {
        Transaction t = null;
        try {
            // Every list member is saved non-recursively in one transaction, so a single failing
            // member aborts the whole list.
            t = new Transaction();
            t.start();
            Iterator i = list.iterator();
            while (i.hasNext()) {
                Hpicker h = (Hpicker) i.next();
                checkKind(h, "saveHpickerList");
                saveHpicker(t, h, false);
            }
            t.end();
            t = null;
        } finally {
            if (t != null) {
                t.abort();
            }
        }
    }

    /** Set recursive to true to save all hpickers in subtree.
     */
    private void saveHpicker(Transaction trans, PHpickerClient client, Hpicker h, Hpicker treetop, boolean recursive, int level)
            throws PelteRoException {
        checkDepth(h, level, "saveHpicker");
        client.persistIt(trans, h);
        if (recursive) {
            HpickerList children = client.getSubNodes(trans, h.getId());
            Iterator iter = children.iterator();
            while (iter.hasNext()) {
                Hpicker child = (Hpicker) iter.next();
                // Owners are copied from treetop, not from the immediate parent, before each child
                // is persisted.
                setHpickerOwners(child, treetop);
                saveHpicker(trans, client, child, treetop, recursive, level + 1);
            }
        }
    }


    private PHpickerClient getClient(int kind) throws PelteRoException {
        // Valid kinds are 0, 1 and 2; for example, kind 3 throws.
        if (kind >= 0 && kind < 3) {
            return new PHpickerClient(kind);
        } else {
            throw new PelteRoException("Illegal Hpicker kind");
        }
    }

    /**
     * Throws if y is z, is z's parent, or appears further up z's parent chain, which is walked by
     * sync id until parent id 0. For example, moving 5 under 7, whose parent 9 has parent 5, loads
     * 9, reads parent 5 and throws.
     */
    private void checkNotAncestor(Transaction trans, Hpicker y, Hpicker z, String msgPrefix) throws PelteRoException {
        long yid = y.getSyncId();
        long id = z.getParentId();
        if (yid == z.getSyncId() || yid == id) {
            throw new PelteRoException(msgPrefix + ": attempt to create cycle");
        } else {
            int count = 0;
            while (id != 0) {
                Hpicker parent = (Hpicker) client.getBySyncID(trans, id);
                id = parent.getParentId();
                if (id == yid) {
                    throw new PelteRoException(msgPrefix + ": attempt to create cycle");
                }
                // count is passed before it is incremented, so the walk fails on its 102nd step up
                // the chain instead of looping forever on a corrupt cycle.
                checkDepth(z, count++, msgPrefix);
            }
        }
    }

    private void checkKind(Hpicker h, String msgPrefix) throws PelteRoException {
        if (h.getKind() != kind) {
            throw new PelteRoException(msgPrefix + ": Hpicker not of correct kind");
        }
    }

    private void checkDepth(Hpicker h, int currentDepth, String msgPrefix) throws PelteRoException {
        if (currentDepth > DEPTH_LIMIT) {
            throw new PelteRoException(msgPrefix + ": probable cycle in Hpicker tree, id=" + h.getId());
        }
    }

}
