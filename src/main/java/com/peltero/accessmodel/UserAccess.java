/*
 * Declares how User records are found by user name, id or position, listed, saved and added.
 */
package com.peltero.accessmodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.Position;
import com.peltero.datamodel.User;
import com.peltero.datamodel.UserList;

/**
 * The <code>UserAccess</code> interface represents the methods and access to
 * the User objects from the database
 */ 
public interface UserAccess
{
    /**
     * Only the user name lookup takes a SemanticStack; the other methods here take none.
     */
    public User findUserByUserName(String userName, SemanticStack st)
        throws PelteRoException;

    public User findUserById(long id)
        throws PelteRoException;

    public void saveUser(User user)
        throws PelteRoException;

    public UserList findUsersAll()
        throws PelteRoException;
 
    public UserList findUsersByPosition(Position position)
        throws PelteRoException;
 
   /**
    * One addUser overload takes first name, last name, user name and password strings, and the
    * other takes an already built User.
    */
   public void addUser(String firstName, String lastName, String username, 
                                                String password)
        throws PelteRoException;
	public void addUser(User user)
		throws PelteRoException;
}
