/*
 * Declares how Snapshot records are found, created, saved and deleted, with finders keyed by name,
 * id, owning user, position, institution or department, and creation overloads chosen by the
 * parent type passed in.
 */
package com.peltero.accessmodel;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.Department;
import com.peltero.datamodel.Institution;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.Position;
import com.peltero.datamodel.Snapshot;
import com.peltero.datamodel.SnapshotList;

/**
 * The <code>SnapshotAccess</code> interface is an access
 * object interface to all snapshot access methods. The snapshot method
 * calls have different method signatures based on which kind of parent
 * we are dealing with.
 */

public interface SnapshotAccess
{
    public Snapshot findSnapshotByName(String name)
        throws PelteRoException;
    public Snapshot findSnapshotById(long key)
        throws PelteRoException;
    public SnapshotList findSnapshotsByUser(PKPersonnel pkpersonnel)
        throws PelteRoException;
    public SnapshotList findSnapshotsByPosition(Position position)
        throws PelteRoException;
    public SnapshotList findSnapshotsByInstitution(Institution inst)
        throws PelteRoException;
    public SnapshotList findSnapshotsByDepartment(Department dept)
        throws PelteRoException;
    public SnapshotList findSnapshotsAll()
        throws PelteRoException;
    public void saveSnapshot(Snapshot snapshot)
        throws PelteRoException;
    /**
     * Saves a whole SnapshotList in one call, next to the single-snapshot save above.
     */
    public void saveSnapshotList(SnapshotList snapshots)
        throws PelteRoException;
    /**
     * Creation is declared for three parent types, PKPersonnel, Position and Department, and Java
     * picks the overload from the argument's static type, so a variable declared as a wider type
     * will not compile against these methods.
     */
    public Snapshot createSnapshot(PKPersonnel pkpersonnel)
        throws PelteRoException;
    public Snapshot createSnapshot(Position position)
        throws PelteRoException;
    public Snapshot createSnapshot(Department dept)
        throws PelteRoException;
    public void deleteSnapshot(Snapshot snapshot)
        throws PelteRoException;
}
