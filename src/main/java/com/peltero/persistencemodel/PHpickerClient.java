/*
 * Persistence client for Hpicker tree nodes of one kind, fixed at construction through ClientKind.
 * Each query starts from generatePersistentObject, which presets KIND. It adds the fields to
 * filter on and hands the match to the inherited getByMatch or getListByMatch. getMergedList joins
 * the department and personal lists, then lays department joins over them, which hide nodes or
 * change their sort order. submitIt stores personal or department-join nodes sent by a user and
 * reuses the repository id, version and owner of an earlier copy with the same sync user, sync id
 * and owner type. Hpickers have no child objects, so the child hooks do nothing.
 */
package com.peltero.persistencemodel;

import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.Department;
import com.peltero.datamodel.DepartmentList;
import com.peltero.datamodel.Hpicker;
import com.peltero.datamodel.HpickerList;
import com.peltero.datamodel.Owner;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PHpicker;
import com.peltero.repositoryobjects.PKPersistentObject;
import com.peltero.utils.Logic;

import java.util.Iterator;

public class PHpickerClient extends PClientAdmin {
    /**
     * Set by each constructor; supplies the node class, list class and kind value used by every
     * factory method and query.
     */
    private ClientKind clientKind;
	
    public PHpickerClient (Class cl) throws PelteRoException {
        clientKind = ClientKind.lookupByClass(cl);
    }

    public PHpickerClient (int kind) throws PelteRoException {
        clientKind = ClientKind.lookupByKind(kind);
    }

    protected void removeChildObjects(Transaction trans, PKSyncObject pkobj) throws PelteRoException {
        // Hpickers have no children!
    }

    /**
     * Only the hidden flag and sort order are taken from the join record; all other fields of the
     * target stay as they are.
     */
    protected void overrideJoinFields(PKSyncObject to, PKSyncObject from) {
        Hpicker posHpicker = (Hpicker) to;
        Hpicker joinHpicker = (Hpicker) from;
        posHpicker.setHidden(joinHpicker.getHidden());
        posHpicker.setSortOrder(joinHpicker.getSortOrder());
    }

    protected void persistChildObjects(Transaction trans, PKSyncObject pkobj) throws PelteRoException {
        // Hpickers have no children!
    }
    
    protected void populateChildObjects(Transaction trans, PKSyncObject pkobj) throws PelteRoException {
        // Hpickers have no children!
    }
    
    public HpickerList findHpickersByDepartment(Transaction trans,
                                                Department department)
        throws PelteRoException {
        // KIND is already preset by generatePersistentObject, so only hpickers of this client's
        // kind match.
        PHpicker match = (PHpicker) generatePersistentObject();
        match.setDepartmentId(department.getId());
        // Requiring OWNERTYPE to be a department excludes personal and join records that carry the
        // same department id.
        match.setValue("OWNERTYPE", Owner.TYPE_DEPARTMENT);
        return (HpickerList) getListByMatch(trans, match);
    }
    
    
    public Hpicker getBranch(Transaction trans, long parentId, String description, int ownerType, long ownerId)
        throws PelteRoException {
        PHpicker match = (PHpicker) generatePersistentObject();
        match.setValue("KIND", clientKind.kind);
        match.setValue("PARENTID", parentId);
        match.setValue("DESCRIPTION", description);
        match.setValue("OWNERTYPE", ownerType);
        // ISBRANCH is 1 here and 0 in getLeaf; the two methods differ in nothing else.
        match.setValue("ISBRANCH", 1L);
        // Only department owners are supported; any other owner type, for example TYPE_PERSONNEL,
        // throws before any query runs.
        switch (ownerType) {
        case Owner.TYPE_DEPARTMENT:
            match.setValue("DEPARTMENTID", ownerId);
            break;
        default:
            throw new PelteRoException("Type not handled: " + ownerType);
        }
        return (Hpicker) getByMatch(trans, match, false);
    }
    
    
    public Hpicker getLeaf(Transaction trans, long parentId, String description, int ownerType, long ownerId)
        throws PelteRoException {
        PHpicker match = (PHpicker) generatePersistentObject();
        match.setValue("KIND", clientKind.kind);
        match.setValue("PARENTID", parentId);
        match.setValue("DESCRIPTION", description);
        match.setValue("OWNERTYPE", ownerType);
        match.setValue("ISBRANCH", 0L);
        switch (ownerType) {
        case Owner.TYPE_DEPARTMENT:
            match.setValue("DEPARTMENTID", ownerId);
            break;
        default:
            throw new PelteRoException("Type not handled: " + ownerType);
        }
        return (Hpicker) getByMatch(trans, match, false);
    }

    public HpickerList getLeavesByTypeAndReference(Transaction trans, long type, long reference)
        throws PelteRoException {
        PHpicker match = (PHpicker) generatePersistentObject();
        match.setValue("KIND", clientKind.kind);
        match.setValue("ISBRANCH", 0L);
        match.setValue("TYPE", type);
        match.setValue("REFERENCE", reference);
        return (HpickerList) getListByMatch(trans, match);
    }
    
    /**
     * No ISBRANCH filter is set, so both branches and leaves under parentId are returned.
     */
    public HpickerList getSubNodes(Transaction trans, long parentId)
        throws PelteRoException {
        PHpicker match = (PHpicker) generatePersistentObject();
        match.setValue("KIND", clientKind.kind);
        match.setValue("PARENTID", parentId);
        return (HpickerList) getListByMatch(trans, match);
    }

    /**
     * Returns every node of this kind with the given sync id, whatever its owner type.
     */
    public HpickerList getAnyNodes(Transaction trans, long syncId)
        throws PelteRoException {
        PHpicker match = (PHpicker) generatePersistentObject();
        match.setValue("KIND", clientKind.kind);
        match.setSyncId(syncId);
        return (HpickerList) getListByMatch(trans, match);
    }

    /**
     * For each join whose id is found in results, a hidden join hides that entry and any other
     * join copies its sort order; joins with no match are ignored. Example: joins 5 (hidden) and 7
     * (sort 3) against results holding only 5 hide 5, skip 7, and return true.
     */
    private boolean getMergedListHelper(PKList results, PKList joins)
        throws PelteRoException {
        boolean foundHidden = false;
        Iterator iter = joins.iterator();
        while (iter.hasNext()) {
            Hpicker join = (Hpicker) iter.next();
            Hpicker target = (Hpicker) results.getObjectById(join.getId());
            if (target != null) {
                if (join.getHidden()) {
                    target.setHidden(true);
                    foundHidden = true;
                } else {
                    target.setSortOrder(join.getSortOrder());
                }
            }
        }
        return foundHidden;
    }

    /**
     * Appends each hpicker that is not hidden to visible, keeping the order of source.
     */
    private void removeHidden(PKList source, HpickerList visible)
        throws PelteRoException {
        Iterator iter = source.iterator();
        while (iter.hasNext()) {
            Hpicker hpicker = (Hpicker) iter.next();
            if (! hpicker.getHidden()) {
                visible.add(hpicker);
            }
        }
    }

    // Builds a list from the department and personal hpickers, then applies the
    // department joins, which either flag hpickers as hidden or set their sort
    // order.  If any were hidden, only the visible hpickers are returned.
    public PKList getMergedList(Transaction trans, 
                                PKPersonnel user, 
                                DepartmentList departmentList)
        throws PelteRoException {
        // The result holds each department's list in departmentList order, then the user's
        // personal list, before the joins are applied.
        PKList result = generatePKList();
        Iterator iter = departmentList.iterator();
        while (iter.hasNext()) {
            Department dept = (Department) iter.next();
            result.addAll(getListForDepartment(trans, dept, false));
        }
        result.addAll(getListForPKPersonnel(trans, user, false));
        boolean foundHidden = 
            getMergedListHelper(result, getDepartmentJoin(trans, user, false));
        // Filtering is done only when a join hid an entry; otherwise the list is returned whole,
        // carrying any sort orders the joins set.
        if (foundHidden) {
            HpickerList visible = (HpickerList) generatePKList();
            removeHidden(result, visible);
            return visible;
        } else {
            return result;
        }
    }


    public PKSyncObject generatePKSyncObject () {
        try {
            // Reflection needs an accessible no-argument constructor; any failure is rethrown as
            // an unchecked RuntimeException.
            Hpicker result = (Hpicker) clientKind.cl.newInstance();
            result.setKind(clientKind.kind);
            return result;
        } catch (Exception e) {
            throw new RuntimeException("Hpicker configuration error: " + e);
        }
    }

    public PKList generatePKList () {
        try {
            return (HpickerList) clientKind.listcl.newInstance();
        } catch (Exception e) {
            throw new RuntimeException("Hpicker configuration error: " + e);
        }
    }

    public PKPersistentObject generatePersistentObject () {
        try {
            PHpicker object = new PHpicker ();
            object.setValue("KIND", clientKind.kind);
            return object;
        } catch (Exception e) {
            throw new RuntimeException("Hpicker configuration error: " + e);
        }
    }

    /**
     * Returns true only when a new node was stored with a resolved owner; it returns false after
     * updating an earlier copy, or when a new join has no department, in which case nothing is
     * persisted.
     */
    public boolean submitIt(Transaction trans,
                            PKPersonnel user,
                            PKSyncObject obj)
        throws PelteRoCriticalException {
        try {
            Hpicker picker = (Hpicker) obj;
            // The special root id must never be submitted or used as a parent, and the node's sync
            // user must be the submitting user.
            Logic.assertTrue(picker.getId() != Hpicker.SPECIAL_ROOT_ID);
            Logic.assertTrue(picker.getParentId() != Hpicker.SPECIAL_ROOT_ID);
            Logic.assertTrue(user.getId() == picker.getSyncUserId());
            int ownerType = picker.getOwnerType();
            if (ownerType == Owner.TYPE_PERSONNEL || ownerType == Owner.TYPE_DEPARTMENT_JOIN) {
                PHpicker match = (PHpicker) generatePersistentObject();
                match.setSyncUserId(user.getId());
                match.setSyncId(picker.getSyncId());
                match.setOwnerType(ownerType);
                // An earlier copy is looked up by submitting user, sync id and owner type.
                Hpicker previous = (Hpicker) getByMatch(trans, match, false);
                if (previous == null) {
                    if (ownerType == Owner.TYPE_PERSONNEL) {
                        picker.setOwnerId(user.getId());
                        persistIt(trans, picker);
                        return true;
                    } else {
                        // A new join takes its owner from the department-owned hpicker with the
                        // same sync id; 0 means none was found and the join is dropped.
                        long departmentId = recoverDepartmentId(trans, picker.getSyncId());
                        if (departmentId > 0) {
                            picker.setOwnerId(departmentId);
                            persistIt(trans, picker);
                            return true;
                        } else {
                            return false;
                        }
                    }
                } else {
                    // The stored record keeps the repository id, version and owner of the earlier
                    // copy; only the other submitted fields change.
                    picker.setSyncRepositoryId(previous.getSyncRepositoryId());
                    picker.setSyncVersion(previous.getSyncVersion());
                    picker.setOwnerId(previous.getOwnerId());
                    persistIt(trans, picker);
                    return false;
                }
            } else {
                throw new PelteRoCriticalException("assertion failure: unexpected owner type: "
                                                         + ownerType);
            }
        } catch (PelteRoCriticalException ex) {
            throw ex;
        } catch (PelteRoException ex) {
            throw new PelteRoCriticalException(ex);
        }
    }

    /**
     * Returns the department id of the department-owned hpicker of this kind with the given sync
     * id, or 0 when there is none.
     */
    private long recoverDepartmentId(Transaction trans, long pickerSyncId)
        throws PelteRoException {
        PHpicker match = (PHpicker) generatePersistentObject();
        match.setSyncId(pickerSyncId);
        match.setOwnerType(Owner.TYPE_DEPARTMENT);
        Hpicker picker = (Hpicker) getByMatch(trans, match, false);
        return picker == null ? 0 : picker.getDepartmentId();
    }
}
