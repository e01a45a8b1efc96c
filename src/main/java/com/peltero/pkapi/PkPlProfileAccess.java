/*
 * Declares profile storage keyed by an owner, either a user or a department: create, save, delete,
 * list by owner, find by owner and long id, and list stock profiles. None of these methods takes a
 * PkContext.
 */
package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

public interface PkPlProfileAccess {


    /**
     * The create and find overloads differ only in the owner type, user or department.
     */
    PkPlProfile createPlProfile(PkUser user)
           throws PelteRoException;


    PkPlProfile createPlProfile(PkDepartment department)
           throws PelteRoException;


    void savePlProfile(PkPlProfile plProfile)
           throws PelteRoException;

    void deletePlProfile(PkPlProfile plProfile)
           throws PelteRoException;


    java.util.Collection findProfilesByDept(PkDepartment department)
           throws PelteRoException;


    java.util.Collection findProfilesByUser(PkUser user)
           throws PelteRoException;



    PkPlProfile findProfileById(PkDepartment Department,
                                long profileId)
           throws PelteRoException;


    PkPlProfile findProfileById(PkUser user, long profileId)
           throws PelteRoException;


    java.util.Collection findAllStockProfiles()
           throws PelteRoException;

}
