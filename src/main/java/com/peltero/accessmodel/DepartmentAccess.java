/*
 * Declares Department lookup by id, all at once, or by PKPersonnel, plus create, save and delete
 * of single departments.
 */
package com.peltero.accessmodel;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.Department;
import com.peltero.datamodel.DepartmentList;
import com.peltero.datamodel.PKPersonnel;

public interface DepartmentAccess
{
    public Department findDepartmentById(long id) throws PelteRoException;
    public DepartmentList findDepartmentsAll() throws PelteRoException;
    public DepartmentList findDepartmentsByPKPersonnel(PKPersonnel user) throws PelteRoException;
    /**
     * Takes no arguments, unlike createFilter and createHpicker, which take an owner or a parent.
     */
    public Department createDepartment() throws PelteRoException;

    public void saveDepartment(Department department) throws PelteRoException;
    
    public void deleteDepartment(Department department) throws PelteRoException;
}
