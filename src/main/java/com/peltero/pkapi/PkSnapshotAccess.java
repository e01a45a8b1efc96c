package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

import java.util.Collection;

/**
 * Finds, creates, saves and deletes PkSnapshot objects, and no method takes a PkContext or
 * PkTransaction. Lookups work by user, institution or department, but creation only for a user or
 * a department.
 */
public interface PkSnapshotAccess {

    /** Finds a snapshot by name.
     *
     * @param name
     */
    public PkSnapshot findSnapshotByName(String name) throws PelteRoException;

    /** Returns the snapshot associated with the given snapshot id.
     *
     * @param snapshotId
     */
    public PkSnapshot findSnapshotById(long snapshotId) throws PelteRoException;

    /** Returns all of the snapshots for the given user.
     *
     */
    public Collection findSnapshotsByUser(PkUser user) throws PelteRoException;

    /** Gets all of the snapshots for the given institution.
     *
     * @return collection of snapshots
     * @throws PelteRoException
     */
    public Collection findSnapshotsByInstitution(PkInstitution institution) throws PelteRoException;

    /** Gets all of the snapshots for the given department.
     *
     * @return collection of snapshots
     * @throws PelteRoException
     */
    public Collection findSnapshotsByDepartment(PkDepartment department) throws PelteRoException;

    /** Returns all the snapshots on the server. This method returns a list of PkSnapshot objects.
     *
     */
    public Collection findSnapshotsAll() throws PelteRoException;

    /** Saves the snapshot to the server.
     *
     * @param snapshot
     */
    public void saveSnapshot(PkSnapshot snapshot) throws PelteRoException;

    /** Saves the list of snapshots to the server.
     *
     * @param snapshots
     */
    public void saveSnapshotList(Collection snapshots) throws PelteRoException;

    /** Creates a snapshot for the given user.
     *
     * @param user
     * @throws PelteRoException
     */
    public PkSnapshot createSnapshot(PkUser user) throws PelteRoException;

    /** Creates a snapshot for the given department.
     *
     * @param department
     * @throws PelteRoException
     */
    public PkSnapshot createSnapshot(PkDepartment department) throws PelteRoException;

    /** Deletes the given snapshot.
     *
     * @param snapshot
     */
    public void deleteSnapshot(PkSnapshot snapshot) throws PelteRoException;
}
