package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

import java.util.Collection;

/**
 * Lookup and save operations for PkUser. Finders take a PkContext, and most writes take the
 * PkTransaction they run in.
 */
public interface PkUserAccess {
    /**
     * Returns every user visible through the given context.
     */
    public Collection findUserAll(PkContext context) throws PelteRoException;

    /**
     * The only finder here that takes neither a PkContext nor a PkTransaction.
     */
    public Collection findUserByPosition() throws PelteRoException;

    /**
     * Takes both a transaction and a context, like findBackOfficeAdminByDepartment, whose trx is
     * where new objects are added.
     */
    public Collection findUserByModule(PkTransaction trx, PkModule module,
            PkContext context) throws PelteRoException;

    /*  Find a PkUser object by its username.
     *  @param username the username to look for.
     */
    public PkUser findUserByUsername(String username, PkContext context)
        throws PelteRoException;

    /*  Find a PkUser object by its id.
     *  @param id id of the internal PKSyncObject to look for.
     */
    public PkUser findUserById(long id, PkContext context)
        throws PelteRoException;

    /*
     * Finds a list of users by the list of userIds
     *
     * Params: usersToFetch - a Collection of PKUser objects containing which
     *  PKUser objects to fetch.
     * Returns: all the localUsers for the PKUsers provided by usersToFetch.
     */
    public Collection findUsersInList(Collection usersToFetch, PkContext context) throws PelteRoException;
    
    /*
     * Finds a list of users by the department they belong to
     *
     * Params: dept - the PKDepartment you would like to search by
     * Returns: the users of the department.
     */
    public Collection findUserByDepartment(PkDepartment dept, PkContext context) throws PelteRoException;

    /*
     * Finds a list of back office administrators by the department
     *
     * Params: trx - the PkTransaction to add new objects to.
     *         dept - the PKDepartment you would like to search by
     * Returns: all the back office administrators for the department.
     */
    public Collection findBackOfficeAdminByDepartment(PkTransaction trx, PkDepartment dept, PkContext context) 
        throws PelteRoException;
    
    /*
     * Save the PkUser instance into database.
     */
    public void saveUser(PkUser personnel)
                         throws PelteRoException;

    /*
     * Save the PkUser instance into database.
     */
    public void saveUser(PkTransaction trx, PkUser user)
                         throws PelteRoException;

    /*
     * Store the list of users in the database
     * @param user - the list of User objects to be stored
     */
    public void saveUserList( Collection user )
                              throws PelteRoException;


    /*
     * Save a user to a department.
     * @param user - the user to store
     */
    public void saveUserToDepartment( PkTransaction trx, PkUser user, PkDepartment dept )
                                      throws PelteRoException;

    /*
     * Delete a user from a department.
     * @param user - the user to delete
     * @param dept - the department
     */
    public void deleteUserFromDepartment( PkTransaction trx, PkUser user, PkDepartment dept )
                                          throws PelteRoException;
    
    /*
     * Save a back office administrator (user) to a department.
     * @param user - the user to store
     */
    public void saveBackOfficeAdminToDepartment( PkTransaction trx, PkUser user, PkDepartment dept )
                                      throws PelteRoException;

    /*
     * Delete a back office administrator (user) from a department.
     * @param user - the user to delete
     * @param dept - the department
     */
    public void deleteBackOfficeAdminFromDepartment( PkTransaction trx, PkUser user, PkDepartment dept )
                                          throws PelteRoException;

    
    /*
     * Delete a record in the PKUser Module relationship table
     * @param user - the user.
     * @param module - the module that no longer belong to the user.
     */
	public void deleteModuleFromUser( PkTransaction trx, PkUser user, PkModule module )
			throws PelteRoException;

	/*
     * Add a new module that the user can access.
     * @param user - the user.
     * @param module - the new module.
     */
	public void saveModuleToUser( PkTransaction trx, PkUser user, PkModule module )
			throws PelteRoException;

	/**
	 * Takes the transaction, the target user and the context together, unlike the finders, which
	 * take one or the other.
	 */
	public void assemble(PkTransaction trx, PkUser pkObject, PkContext context) throws PelteRoException;
}
