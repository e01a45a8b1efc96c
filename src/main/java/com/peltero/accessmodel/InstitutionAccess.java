/*
 * Declares Institution lookup by name or id, find-all, single and list saves, and adding or
 * removing a Module on an Institution.
 */
package com.peltero.accessmodel;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.Institution;
import com.peltero.datamodel.InstitutionList;
import com.peltero.datamodel.Module;
import com.peltero.repository.Transaction;

public interface InstitutionAccess
{
    public Institution findInstitutionByName(String name) throws PelteRoException;
    public Institution findInstitutionById(long id) throws PelteRoException;
    public void saveInstitution(Institution institute) throws PelteRoException;
    public void saveInstitutionList(InstitutionList instituteList) throws PelteRoException;
    public InstitutionList findInstitutionsAll() throws PelteRoException;
    /**
     * Transaction overload of find-all, so the read can run inside a caller's transaction.
     */
    public InstitutionList findInstitutionsAll(Transaction t) throws PelteRoException;
    /**
     * Both Module methods take a Transaction, so each add or remove is made inside the caller's
     * transaction.
     */
    public void saveModuleToInstitution(Transaction t, Institution inst, Module m) throws PelteRoException;
    public void deleteModuleFromInstitution(Transaction t, Institution inst, Module module) throws PelteRoException;
}
