package com.peltero.accessmodel;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.ChargeHeaderDefinition;
import com.peltero.datamodel.ChargeHeaderDefinitionList;
import com.peltero.datamodel.Department;
import com.peltero.datamodel.Institution;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.repository.Transaction;

/**
 * Definitions are owned by an institution, a department or a person, or by nobody.
 * Institution-level ones are shared with all personnel of that institution, and unowned ones pass
 * the ownership check in both by-id lookups. Each query includes a different set of levels, so
 * choose the method by the visibility needed. The by-type forms without an owner apply no
 * ownership filter.
 */
public interface ChargeHeaderDefinitionAccess {
    
    // find single charge header definition by id, only if owned by the
    // specified institution or it is not owned at all
    public ChargeHeaderDefinition findChargeHeaderDefinitionById(long id, Institution inst)
    	throws PelteRoException;

    // find single charge header definition by id, only if owned by the
    // specified personnel or it is not owned at all
    public ChargeHeaderDefinition findChargeHeaderDefinitionById(long id, PKPersonnel pkp)
    	throws PelteRoException;

    // find the charge header definitions that apply to patients placed by the
    // specified personnel. includes shared definitions available to all personnel
    // from the institution, as well as those specific to personnel or the
    // department in which the patient is placed
    public ChargeHeaderDefinitionList findChargeHeaderDefinitionsByUser(PKPersonnel pkp)
    	throws PelteRoException;

    // finds the charge header definitions of a specified type
    public ChargeHeaderDefinitionList findChargeHeaderDefinitionsByType(long type)
    	throws PelteRoException;
    
    // finds the charge header definitions of a specified type that apply to patients placed
    // at the specified institution. includes shared definitions available to all personnel
    // from the institution, but not those specific to personnel or a department
    public ChargeHeaderDefinitionList findChargeHeaderDefinitionsByType(long type, Institution institution)
		throws PelteRoException;

    // finds the charge header definitions of a specified type that apply to patients placed
    // by the specified personnel. includes shared definitions available to all personnel
    // from the institution, as well as those specific to personnel or the department
    // in which the patient is placed
    public ChargeHeaderDefinitionList findChargeHeaderDefinitionsByType(long type, PKPersonnel pkp)
    	throws PelteRoException;

    // find the charge header definitions owned by the specified department. includes
    // only definitions owned by the department, not shared from the institution level
    public ChargeHeaderDefinitionList findChargeHeaderDefinitionsByDepartment(Department dept)
		throws PelteRoException;

    // find the charge header definitions owned by the specified institution. includes
    // only definitions shared from the institution, not owned at the department level
    public ChargeHeaderDefinitionList findChargeHeaderDefinitionsByInstitution(Institution inst)
    	throws PelteRoException;

    /**
     * Transaction form, so the save can join a larger unit of work; the overload below commits on
     * its own.
     */
    public void saveChargeHeaderDefinition(Transaction trans, ChargeHeaderDefinition header)
	throws PelteRoException;

    public void saveChargeHeaderDefinition(ChargeHeaderDefinition header)
    	throws PelteRoException;

    /**
     * List form of the save, with the same Transaction and standalone variants.
     */
    public void saveChargeHeaderDefinitionList(Transaction trans, ChargeHeaderDefinitionList headers)
	throws PelteRoException;

    public void saveChargeHeaderDefinitionList(ChargeHeaderDefinitionList headers)
    	throws PelteRoException;

    // create new charge header definition owned by a department or an individual
    public ChargeHeaderDefinition createChargeHeaderDefinition(PKPersonnel pkp)
    	throws PelteRoException;
    
    // create new charge header definition owned by a department
    public ChargeHeaderDefinition createChargeHeaderDefinition(Department department)
	throws PelteRoException;
    
    // create new charge header definition owned by an institution
    public ChargeHeaderDefinition createChargeHeaderDefinition(Institution institution)
    	throws PelteRoException;

    /**
     * Standalone delete; the overload below takes a caller-supplied Transaction.
     */
    public void deleteChargeHeaderDefinition(ChargeHeaderDefinition header)
    	throws PelteRoException;

    public void deleteChargeHeaderDefinition(Transaction txn, ChargeHeaderDefinition header)
	throws PelteRoException;
}
