package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

import java.util.Collection;

/**
 * 
 * Provide means for modifying and querying hpickers.
 * 
 */
public interface PkHpickerAccess {

    /**
     * Set the current department for view.
     */
    public void setDepartmentView(Collection departments) throws PelteRoException;

    /**
     * Set the Pk User in view.
     */
    public void setUserView(PkUser user) throws PelteRoException;

    /**
     * Set the departments owning the top level.
     */
    public void setDepartmentOwnerForTopLevel(PkDepartment department) throws PelteRoException;

    /**
     * Set the user owning top level.
     */
    public void setUserOwnerForTopLevel(PkUser user) throws PelteRoException;

    /**
     * Return the list of Hpickers matching with given parent. If parent is null,
     * return all top level beans satisfying departments or user criteria.
     */
    public Collection getHpickers(PkHpicker parent) throws PelteRoException;

    /**
     * Returns an Hpicker with a given ID
     */
    public PkHpicker getHpicker(long id) throws PelteRoException;

    /**
     * Create a Pk Hpicker without a specified id.
     */
    public PkHpicker createHpicker(PkHpicker parent) throws PelteRoException;

    /**
     * Move the Pk Hpicker referenced by hpicker to under the Pk Hpicker referenced
     * by target.
     */
    public void moveHpicker(PkHpicker hpicker, PkHpicker target) throws PelteRoException;

    /**
     * Removes a given hpicker from the hpicker tree. If recusrsive is set to
     * false, the orphaned children of an hpicker will be reparented. In this case,
     * reparenting means that the children of a given hpicker are assigned to have
     * the same parent as hpicker.
     */
    public void removeHpicker(PkHpicker hpicker, boolean recursive) throws PelteRoException;

    /**
     * Find the Pk Hpicker with a given ID. Returns NULL if the given Pk Hpicker does not exist.
     */
    public PkHpicker findHpickerById(long id) throws PelteRoException;

    /**
     * Find the Pk Hpicker with a given ID and against the given user transaction.
     * Returns NULL if the given Pk Hpicker does not exist. Parameter userTransaction
     * can be NULL in this case.
     */
    public PkHpicker findHpickerById(PkTransaction userTransaction, long id) throws PelteRoException;

    /**
     * Save the hpicker and sub items. If recursive is true, the hpickers children
     * are saved as well; otherwise, only the given hpicker shall get saved.
     */
    public void saveHpicker(PkHpicker hpicker, boolean recursive) throws PelteRoException;

    /**
     * Save the Pk Hpicker and sub items against a given user transaction. If
     * recursive is true, the hpickers children are saved as well; otherwise, only
     * the given hpicker shall get saved. Parameter hTrx can be NULL which
     * signifies a hpicker update outside a user transaction.
     */
    public void saveHpicker(PkTransaction hTrx, PkHpicker hpicker, boolean recursive) throws PelteRoException;

    /**
     * Save the list of Pk Hpickers provided.
     */
    public void saveHpickerList(Collection hpickers) throws PelteRoException;
}
