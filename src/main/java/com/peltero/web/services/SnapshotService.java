package com.peltero.web.services;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.DepartmentAccess;
import com.peltero.accessmodel.SnapshotAccess;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.ComponentDefinitionList;
import com.peltero.datamodel.Department;
import com.peltero.datamodel.DepartmentList;
import com.peltero.datamodel.Institution;
import com.peltero.datamodel.Owner;
import com.peltero.datamodel.PKAdminObjectStock;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.PKSyncObjectList;
import com.peltero.datamodel.Position;
import com.peltero.datamodel.Snapshot;
import com.peltero.datamodel.SnapshotList;
import com.peltero.datamodel.Sortable;
import com.peltero.web.WebUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Service for snapshots. Lists read for all snapshots, a user, a position or an institution are
 * cached under a kind key (0L, 1L, 2L, 3L), plus the owner id for the last three.
 */
public class SnapshotService extends GenericService {

    public static final String SORT_NAME = "A";
    public static final String SORT_HIDDEN = "H";
    public static final String SORT_SORTORDER = "S";
    
    /**
     * Shared by every instance and keyed by the SORT_ codes above; getComparators hands it to
     * GenericService for sorting.
     */
    private static final Map comparators = new HashMap();
    static {
        comparators.put(SORT_NAME, Snapshot.COMPARATOR_NAME);
        comparators.put(SORT_HIDDEN, PKAdminObjectStock.COMPARATOR_HIDDEN);
        comparators.put(SORT_SORTORDER, Sortable.COMPARATOR_SORTORDER);
    }
    
    protected Map getComparators() {
        return comparators;
    }
    
    /**
     * Held per service instance, so each instance tracks its own snapshot and component list being
     * edited.
     */
    private Snapshot currentSnapshot = null;
    public Snapshot getCurrentSnapshot() { return currentSnapshot; }
    public void setCurrentSnapshot(Snapshot newSnapshot) { currentSnapshot = newSnapshot; }  
    
    private ComponentDefinitionList currentCompList = null;
    public ComponentDefinitionList getCurrentComponents() { return currentCompList; }
    public void setCurrentComponents(ComponentDefinitionList currentCompList) { this.currentCompList = currentCompList; }

    public SnapshotList getList(Session loginSession) throws PelteRoException {
        // Key 0L with no owner id holds the full list; writes in this class reset only this entry.
        SnapshotList list = (SnapshotList) getCachedList(LIST_ALL);
        if (list == null) {
            SnapshotAccess snapshotAccess = Accessors.getInstance().getSnapshotAccess(loginSession);
            list = snapshotAccess.findSnapshotsAll();
            setCachedList(LIST_ALL, list);
        }
        return list;
    }

    /* 
     * This method may return a cached value.
     */
    public SnapshotList getList(Session loginSession, PKPersonnel pkPersonnel) throws PelteRoException {
        // Cached under kind 1L and the personnel id, so each user gets a separate entry. Writes
        // here clear only key 0L, so this entry is not reset by them.
        SnapshotList list = (SnapshotList) getCachedList(LIST_BY_USER, pkPersonnel.getId());
        if (list == null) {
            SnapshotAccess snapshotAccess = Accessors.getInstance().getSnapshotAccess(loginSession);
            list = snapshotAccess.findSnapshotsByUser(pkPersonnel);
            setCachedList(LIST_BY_USER, pkPersonnel.getId(), list);
        }
        return list;
    }

    /* 
     * This method may return a cached value.
     */
    public SnapshotList getList(Session loginSession, Position position) throws PelteRoException {
        // Kind 2L, keyed by position id.
        SnapshotList list = (SnapshotList) getCachedList(LIST_BY_POSITION, position.getId());
        if (list == null) {
            SnapshotAccess snapshotAccess = Accessors.getInstance().getSnapshotAccess(loginSession);
            list = snapshotAccess.findSnapshotsByPosition(position);
            setCachedList(LIST_BY_POSITION, position.getId(), list);
        }
        return list;
    }
    
    /**
     * Every call goes to the accessor, so callers that loop over departments pay one lookup per
     * department.
     */
    public SnapshotList getList(Session loginSession, Department department) throws PelteRoException {
        // not cached
        SnapshotAccess snapshotAccess = Accessors.getInstance().getSnapshotAccess(loginSession);
        SnapshotList list = snapshotAccess.findSnapshotsByDepartment(department);
        return list;
    }
    
    /**
     * Returns the snapshots of all the given departments.
     */
    public SnapshotList getList(Session loginSession, DepartmentList depts) throws PelteRoException {
        // Results are appended in the iteration order of depts, and an empty list gives an empty
        // result. Each department is fetched uncached.
        SnapshotList results = new SnapshotList();
        for (Iterator i = depts.iterator(); i.hasNext(); ) {
            Department d = (Department) i.next();
            results.addAll(getList(loginSession, d));
        }
        return results;
    }
    
    public SnapshotList getList(Session loginSession, Institution institution) throws PelteRoException {
        // Kind 3L, keyed by institution id.
        SnapshotList list = (SnapshotList) getCachedList(LIST_BY_INSTITUTION, institution.getId());
        if (list == null) {
            SnapshotAccess snapshotAccess = Accessors.getInstance().getSnapshotAccess(loginSession);
            list = snapshotAccess.findSnapshotsByInstitution(institution);
            setCachedList(LIST_BY_INSTITUTION, institution.getId(), list);
        }
        return list;
    }

    /**
     * Saves the given list according to what is given for the owner types and
     * owner ids.
     * 
     * @param loginSession
     *            The session in to place these objects
     * @param snapshotList
     *            The list to place
     */
    public void saveList(Session loginSession, SnapshotList snapshotList) throws PelteRoException {
        SnapshotAccess snapshotAccess = Accessors.getInstance().getSnapshotAccess(loginSession);
        snapshotAccess.saveSnapshotList(snapshotList);
        // Drops the cached full list so the next getList(Session) reloads it.
        setCachedList(LIST_ALL, null);
    }

    /**
     * Saves the given snapshot according to what is given for the owner types and
     * owner ids.
     * 
     * @param loginSession
     *            The session in to place these objects
     * @param snapshot
     *            The snapshot to store
     */
    public void save(Session loginSession, Snapshot snapshot) throws PelteRoException {
        SnapshotAccess snapshotAccess = Accessors.getInstance().getSnapshotAccess(loginSession);
        snapshotAccess.saveSnapshot(snapshot);
        setCachedList(LIST_ALL, null);
    }

    /**
     * Requires: each element is a Snapshot.
     */
    public void saveList(Session loginSession, ArrayList snapshotArrayList) throws PelteRoException {
        // Copied into a SnapshotList because the accessor saves only that type.
        SnapshotList snapshotList = new SnapshotList();
        snapshotList.addAll(snapshotArrayList);

        SnapshotAccess snapshotAccess = Accessors.getInstance().getSnapshotAccess(loginSession);
        snapshotAccess.saveSnapshotList(snapshotList);
        setCachedList(LIST_ALL, null);
    }

    /**
     * The name is unique if no other snapshot in the active departments or of the institution has
     * the same name, ignoring case and an initial underscore.  So "_abc" and "abc" are not unique.
     * 
     * @param loginSession
     *            Session in which to perform search
     * @param name
     *            Name to check
     * @param id
     *            id of the snapshot this is for, 0 if new
     * @param inst Institution of the user
     * @return boolean unique
     * @throws PelteRoException
     *             incase something goes wrong
     */
    public boolean isNameUniqueInstitution(Session loginSession, final String name, final long id, Institution inst) throws PelteRoException {
        DepartmentAccess dAccess = Accessors.getInstance().getDepartmentAccess(loginSession);
        // Only active departments are searched, so a name used only in an inactive department
        // counts as free.
        DepartmentList depts = DepartmentService.getActiveDepartments(dAccess.findDepartmentsAll());
        SnapshotList snapshots = getList(loginSession, depts);
        snapshots.addAll(getList(loginSession, inst));
        return isNameUnique(snapshots, name, id);
    }

    /**
     * The name is unique if no other snapshot of the user has the same name,
     * ignoring case and an initial underscore.  So "_abc" and "abc" are not unique.
     * 
     * @param loginSession
     *            Session in which to perform search
     * @param name
     *            Name to check
     * @param id
     *            id of the snapshot this is for, 0 if new
     * @param user User that is creating the snapshot
     * @return boolean unique
     * @throws PelteRoException
     *             incase something goes wrong
     */
    public boolean isNameUniqueUser(Session loginSession, final String name, final long id, PKPersonnel user) throws PelteRoException {
        SnapshotList snapshots = getList(loginSession, user);
        return isNameUnique(snapshots, name, id);
    }
    
    /** Independent of owner */
    private boolean isNameUnique(SnapshotList snapshots, String name, final long id) throws PelteRoException{
        // trim off the hidden indicator, if there is one
        final String trimName = WebUtils.trimInitialUnderscore(name);
        // A snapshot with the same id as the argument is not a clash, so saving a snapshot under
        // its own name passes. With id 0, every existing snapshot is compared.
        return !snapshots.containsMatch(new PKSyncObjectList.Match() {
            public boolean match(PKSyncObject obj) throws PelteRoException {
                // Both sides are trimmed, so "_Rounds" against "rounds" becomes "Rounds" against
                // "rounds", and equalsIgnoreCase makes them a clash.
                String thisName = WebUtils.trimInitialUnderscore(((Snapshot)obj).getName());
                return thisName.equalsIgnoreCase(trimName) && ((Snapshot)obj).getId() != id;
            }
        });
    }



    /**
     * Creates a new Snapshot under the given owner.
     * @param loginSession session user is logged into
     * @param pkpersonnel user
     * @return snapshot new snapshot
     */
    public Snapshot createSnapshot(Session loginSession, PKPersonnel pkpersonnel) throws PelteRoException {
        SnapshotAccess snapshotAccess = Accessors.getInstance().getSnapshotAccess(loginSession);
        return snapshotAccess.createSnapshot(pkpersonnel);           
    }

    /**
     * Creates a new Snapshot under the given owner.
     * @param loginSession session user is logged into
     * @param position position
     * @return snapshot new snapshot
     */
    public Snapshot createSnapshot(Session loginSession, Position position) throws PelteRoException {
        SnapshotAccess snapshotAccess = Accessors.getInstance().getSnapshotAccess(loginSession);
        return snapshotAccess.createSnapshot(position);        
    }

    /**
     * Creates a new Snapshot under the given owner.
     * @param loginSession session user is logged into
     * @param department department
     * @return snapshot new snapshot
     */
    public Snapshot createSnapshot(Session loginSession, Department department) throws PelteRoException {
        SnapshotAccess snapshotAccess = Accessors.getInstance().getSnapshotAccess(loginSession);
        return snapshotAccess.createSnapshot(department);        
    }

    /**
     * Deletes a snapshot.
     * @param loginSession the session this is in
     * @param snapshot the snapshot to delete
     */
    public void deleteSnapshot(Session loginSession, Snapshot snapshot) throws PelteRoException {
        SnapshotAccess snapshotAccess = Accessors.getInstance().getSnapshotAccess(loginSession);
        snapshotAccess.deleteSnapshot(snapshot);
        setCachedList(LIST_ALL, null);        
    }   
    
    /**
     * Returns the given snapshot's name without its initial underscore if the
     * snapshot's owner type is 3 (personnel), otherwise the name unchanged.
     */
    public static String getTrimName(Snapshot s) {
        // Only owner type 3 has its underscore stripped. "_abc" shows as "abc" for type 3 and
        // stays "_abc" for any other type.
        if (s.getOwnerType() != Owner.TYPE_PERSONNEL)
            return s.getName();
        return WebUtils.trimInitialUnderscore(s.getName());
    }    
}
