package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

import java.util.Collection;

/**
 * 
 * Retrieve department entity objects from persistent storage.
 * 
 */
public interface PkDepartmentAccess {

    /**
     * Retrieves the PK Department that has a given ID
     * @throws PelteRoException 
     */
    public PkDepartment findDepartmentById(long id) throws PelteRoException;

    /**
     * Retrieves all departments
     */
    public Collection findDepartmentsAll() throws PelteRoException;

    /**
     * Gets a list of departments belonging to a given user
     */
    public Collection findDepartmentsByUser(PkUser user) throws PelteRoException;

    /**
     * Creates a new department
     */
    public PkDepartment createDepartment() throws PelteRoException;

    /** 
     * Synchronizes PkDepartment with persistent store
     */
    public void saveDepartment(PkDepartment department) throws PelteRoException;

    /**
     * Permanently deletes a department from the database
     */
    public void deleteDepartment(PkDepartment department) throws PelteRoException;
}
