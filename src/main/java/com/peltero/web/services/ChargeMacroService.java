package com.peltero.web.services;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.ChargeMacroAccess;
import com.peltero.accessmodel.DepartmentAccess;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.Charge;
import com.peltero.datamodel.ChargeMacro;
import com.peltero.datamodel.ChargeMacroList;
import com.peltero.datamodel.Department;
import com.peltero.datamodel.DepartmentList;
import com.peltero.datamodel.Institution;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.PKSyncObjectList;
import com.peltero.web.WebUtils;
import com.peltero.web.viewer.ListEditBean;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Holds the macro, macro list, charge and editable list being worked on between requests. Macros
 * belong either to a user or to a department.
 */
public class ChargeMacroService extends GenericService {
	
	public static final String SORT_NAME = "N";
	public static final String SORT_HIDDEN = "H";
	
	/**
	 * Keys are the SORT_ constants; getComparators returns this shared static map.
	 */
	private static final Map comparators = new HashMap();
	
    static {
        comparators.put(SORT_NAME, ChargeMacro.COMPARATOR_NAME);
        comparators.put(SORT_HIDDEN, ChargeMacro.COMPARATOR_HIDDEN);
    }	
    
    private ChargeMacro currentMacro = null;
    
    private ChargeMacroList currentMacroList=null;
    
	private Charge currentCharge = null; 
	
    private ListEditBean currentEditableList = null;
	
	public Map getComparators() {
		return comparators;
	}

	/**
	 * @return Returns the currentMacro.
	 */
	public ChargeMacro getCurrentChargeMacro() {
		return currentMacro;
	}
	/**
	 * @param currentMacro The currentMacro to set.
	 */
	public void setCurrentChargeMacro(ChargeMacro currentMacro) {
		this.currentMacro = currentMacro;
	}	
	/**
	 * @return the currentCharge
	 */
	public Charge getCurrentCharge() {
		return currentCharge;
	}
	/**
	 * @return the currentMacroList
	 */
	public ChargeMacroList getCurrentMacroList() {
		return currentMacroList;
	}
   
    /**
     * @param currentMacroList the currentMacroList to set
     */
    public void setCurrentMacroList(ChargeMacroList currentMacroList) {
        this.currentMacroList = currentMacroList;
    }
	/**
	 * @param currentCharge the currentCharge to set
	 */
	public void setCurrentCharge(Charge currentCharge) {
		this.currentCharge = currentCharge;
	}   
	/**
     * @return the currentEditableList
     */
    public ListEditBean getCurrentEditableList() {
        return currentEditableList;
    }
    /**
     * @param currentEditableList the currentEditableList to set
     */
    public void setCurrentEditableList(ListEditBean currentEditableList) {
        this.currentEditableList = currentEditableList;
    }    
	/**
	 * Creates a new, empty charge macro for the given user.
	 * @param loginSession the user session
	 * @param user the user to whom the macro belongs.
	 * @return a new, empty charge macro.
	 * @throws PelteRoException if an error occurs
	 */
	public ChargeMacro createChargeMacro(Session loginSession, PKPersonnel user) throws PelteRoException {
		return getAccessor(loginSession).createChargeMacro(user);
	}
	/**
	 * Creates a new, empty charge macro for the given department.
	 * @param loginSession the user session
	 * @param dept the department to which the macro belongs.
	 * @return a new, empty charge macro.
	 * @throws PelteRoException if an error occurs
	 */	
	public ChargeMacro createChargeMacro(Session loginSession, Department dept) throws PelteRoException {
		return getAccessor(loginSession).createChargeMacro(dept);
	}	
	/**
	 * Fetches the ChargeMacro with the given id from the list of macros for the given user.
	 * @param loginSession the user session
	 * @param id the id of the macro
	 * @param user the user to whom the macro belongs
	 * @return the ChargeMacro with the given id that belongs to the specified user.
	 * @throws PelteRoException if an error occurs
	 */
	public ChargeMacro getChargeMacroById(Session loginSession, long id, PKPersonnel user)
		throws PelteRoException {
		// Loads every macro of the user and picks the one with this id, rather than querying by
		// id. What happens when the id is absent depends on getObjectById.
		return (ChargeMacro)getAccessor(loginSession).findChargeMacrosByUser(user).getObjectById(id);
	}
	/**
	 * Fetches the ChargeMacro with the given id from the list of macros for the given department.
	 * @param loginSession the user session
	 * @param id the id of the macro
	 * @param dept the department to whom the macro belongs
	 * @return the ChargeMacro with the given id that belongs to the specified department.
	 * @throws PelteRoException if an error occurs
	 */
	public ChargeMacro getChargeMacroById(Session loginSession, long id, Department dept)
		throws PelteRoException {
		// Same as the user overload, but searches the department's whole macro list.
		return (ChargeMacro)getAccessor(loginSession).findChargeMacrosByDepartment(dept).getObjectById(id);
	}	

	/**
	 * Fetches the list of all charge macros.
	 * @param loginSession the user's session
	 * @return the list of charge macros.
	 * @throws PelteRoException if an error occurs
	 */
	public ChargeMacroList getList(Session loginSession) throws PelteRoException {
		return getAccessor(loginSession).findChargeMacrosAll();
	}
	/**
	 * Fetches the list of charge macros for the given user.
	 * @param loginSession the user's session
	 * @param user the user to whom the macros belong
	 * @return the list of charge macros.
	 * @throws PelteRoException if an error occurs
	 */
	public ChargeMacroList getList(Session loginSession, PKPersonnel user)
		throws PelteRoException {
		return getAccessor(loginSession).findChargeMacrosByUser(user);
	}
	/**
	 * Fetches the list of charge macros for the given department.
	 * @param loginSession the user's session
	 * @param dept the department to which the macros belong
	 * @return the list of charge macros.
	 * @throws PelteRoException if an error occurs
	 */
	public ChargeMacroList getList(Session loginSession, Department dept)
		throws PelteRoException {
		return getAccessor(loginSession).findChargeMacrosByDepartment(dept);
	}
	/**
	 * Concatenates each department's macros in iteration order, with one accessor call per
	 * department. Duplicates are kept, and an empty list gives an empty result. depts must not be
	 * null.
	 */
	public ChargeMacroList getList(Session loginSession, DepartmentList depts) 
		throws PelteRoException {
		ChargeMacroList results = new ChargeMacroList();
		Iterator i = depts.iterator();
		while (i.hasNext()) {
			Department d = (Department)i.next();
			results.addAll(getList(loginSession, d));
		}
		return results;
	}

	/**
	 * Saves the given charge macro to the server.
	 * @param loginSession the user session
	 * @param macro the macro to be updated/added.
	 * @throws PelteRoException if an error occurs
	 */
	public void saveChargeMacro(Session loginSession, ChargeMacro macro)
		throws PelteRoException {
	    getAccessor(loginSession).saveChargeMacro(macro);
	}
	/**
	 * Saves the list of charge macros to the server.
	 * @param loginSession the user session
	 * @param list the macros to be updated/added.
	 * @throws PelteRoException if an error occurs
	 */	
	public void saveChargeMacroList(Session loginSession, ChargeMacroList list)
		throws PelteRoException {
	    getAccessor(loginSession).saveChargeMacroList(list);
	}	
	
	/**
	 * Deletes the specified macro from the server.
	 * @param loginSession the user session
	 * @param macro the macro to delete
	 * @throws PelteRoException if an error occurs
	 */
	public void deleteChargeMacro(Session loginSession, ChargeMacro macro)
		throws PelteRoException {
	    getAccessor(loginSession).deleteChargeMacro(macro);
	}	
	
	/**
     * Checks whether no other charge macro of an active department has the given name.
     * @return true if the name is unique
     */
    public boolean isNameUniqueInstitution(Session loginSession, String name, long id, Institution inst)
        throws PelteRoException
    {
	    // pull all charge macros that belong to active departments
		DepartmentAccess dAccess = Accessors.getInstance().getDepartmentAccess(loginSession);
		// Only active departments are searched, so a macro of an inactive department never blocks
		// a name.
		DepartmentList depts = DepartmentService.getActiveDepartments(dAccess.findDepartmentsAll());

        ChargeMacroList macros = getList(loginSession, depts);
        return isNameUnique(macros, name, id);
    }

    public boolean isNameUniqueUser(Session loginSession, String name, long id, PKPersonnel user)
        throws PelteRoException
    {
        ChargeMacroList macros = getList(loginSession, user);
        return isNameUnique(macros, name, id);
    }

    /**
     * Checks whether no macro other than the one with the given id has the same name,
     * ignoring case and a leading underscore.
     * @param macros the macros to check against
     * @param name the name to check
     * @param id the id of the macro being named
     * @return true if the name is unique
     * @throws PelteRoException if an error occurs
     */
    private boolean isNameUnique(ChargeMacroList macros, final String name, final long id)
        throws PelteRoException
    {
        // A null list counts as unique.
        if (null == macros) {
            return true;
        }
        // A leading underscore and case are ignored, so "_Rounds" conflicts with "rounds".
        final String trimName = WebUtils.trimInitialUnderscore(name);
        return !macros.containsMatch(new PKSyncObjectList.Match()
        {
            public boolean match(PKSyncObject obj) throws PelteRoException
            {
                String thisName = WebUtils.trimInitialUnderscore(((ChargeMacro)obj).getName());
                // The macro with the same id is excluded, so re-saving an existing macro under its
                // current name passes.
                return (thisName.equalsIgnoreCase(trimName) &&
                        ((ChargeMacro)obj).getId() != id);
            }
        });
    }
    
	private ChargeMacroAccess getAccessor(Session loginSession) throws PelteRoException {
		return Accessors.getInstance().getChargeMacroAccess(loginSession, false);
	}
}
