package com.peltero.accessmodel;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.ChargeMacro;
import com.peltero.datamodel.ChargeMacroList;
import com.peltero.datamodel.Department;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.repository.Transaction;

/**
 * Macros are owned by a person or a department. User lookups also include department and
 * institution macros, so their results can overlap the department lookup.
 */
public interface ChargeMacroAccess {

    public ChargeMacro createChargeMacro(PKPersonnel pkp)
    	throws PelteRoException;
    
    public ChargeMacro createChargeMacro(Department dpt)
	throws PelteRoException;
    
    public ChargeMacro findChargeMacroById(long id)
    	throws PelteRoException;

    // includes macros created by the specified user, as well as department and institution
    // level macros available to that user from their department
    public ChargeMacroList findChargeMacrosByUser(PKPersonnel pkp)
    	throws PelteRoException;

    // includes macros created at the department level
    public ChargeMacroList findChargeMacrosByDepartment(Department dept)
    	throws PelteRoException;

    /**
     * Returns every macro regardless of owner.
     */
    public ChargeMacroList findChargeMacrosAll()
		throws PelteRoException;

	public void saveChargeMacro(ChargeMacro macro)
    	throws PelteRoException;

    /**
     * Save has no Transaction overload, unlike deleteChargeMacro.
     */
    public void saveChargeMacroList(ChargeMacroList macros)
    	throws PelteRoException;

	public void deleteChargeMacro(ChargeMacro macro)
	throws PelteRoException;
	
    public void deleteChargeMacro(Transaction txn, ChargeMacro macro)
	throws PelteRoException;
	
}
