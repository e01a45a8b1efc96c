/*
 * Declares access to a tree of Hpicker nodes, each placed under a parent. Nodes can be listed as
 * children of a parent, fetched by id, created under a parent, moved to a new parent, removed, or
 * saved with or without their children. The setDepartmentView, setUserView,
 * setDepartmentOwnerForTopLevel and setUserOwnerForTopLevel methods are void setters that take no
 * node argument. Extra queries filter by user or department together with an int kind.
 */
package com.peltero.accessmodel;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.Department;
import com.peltero.datamodel.DepartmentList;
import com.peltero.datamodel.Hpicker;
import com.peltero.datamodel.HpickerList;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.repository.Transaction;

public interface HpickerAccess
{
    public void setDepartmentView(DepartmentList departmentList) throws PelteRoException;
    public void setUserView(PKPersonnel user) throws PelteRoException;
    public void setDepartmentOwnerForTopLevel(Department department) throws PelteRoException;
    public void setUserOwnerForTopLevel(PKPersonnel user) throws PelteRoException;
    public HpickerList getHpickers(Hpicker parent) throws PelteRoException;
    public Hpicker getHpicker(long id) throws PelteRoException;
    public Hpicker createHpicker(Hpicker parent) throws PelteRoException;
    public void moveHpicker(Hpicker hPicker,Hpicker newParent) throws PelteRoException;
    /**
     * The recursive flag selects whether the node's descendants are removed along with it.
     */
    public void removeHpicker(Hpicker hPicker, boolean recursive) throws PelteRoException;
    public Hpicker findHpickerById(long id) throws PelteRoException;
    public Hpicker findHpickerById(Transaction transaction, long id) throws PelteRoException;
    /**
     * saveChildren, and saveALl in the Transaction overload below, choose whether the node's
     * children are saved along with it.
     */
    public void saveHpicker(Hpicker hpicker, boolean saveChildren) throws PelteRoException;
    public void saveHpicker(Transaction t, Hpicker p, boolean saveALl) throws PelteRoException;
    public void saveHpickerList(HpickerList p) throws PelteRoException;

    public HpickerList getAllHpickersForUser(PKPersonnel user) throws PelteRoException;
    /**
     * Department-scoped overload of findHpickerById, alongside the plain and Transaction forms.
     */
    public Hpicker findHpickerById(Department department, long id) throws PelteRoException;
    public HpickerList getAllHpickersForUserAndKind(PKPersonnel user, int kind) throws PelteRoException;
    public HpickerList getAllHpickersForDeptAndKind(Department department, int kind) throws PelteRoException;

}
