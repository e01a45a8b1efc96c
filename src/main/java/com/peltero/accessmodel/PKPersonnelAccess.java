/*
 * Declares the data-access contract for PKPersonnel. Finders return single users or
 * PKPersonnelList results by username, id, department, module or an existing PersonnelList. Save
 * methods cover single users and lists, and further methods add or remove a user's link to a
 * Department or Module. Many methods take a caller-supplied Transaction and a SemanticStack of
 * filters or options alongside their keys. A separate group deals with a user's full-sync state.
 * Most methods declare PelteRoException; findOtherPersonnel declares only
 * PelteRoCriticalException.
 */
package com.peltero.accessmodel;

import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.Department;
import com.peltero.datamodel.Module;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.PKPersonnelList;
import com.peltero.datamodel.PersonnelList;
import com.peltero.datamodel.ReferenceDataValueList;
import com.peltero.repository.Transaction;

/**
 * represents all the methods that can be used to find PKPersonnel with Patient Keeper or 
 * the methods that can be used to store PKPersonnel in Patient Keeper. This is the 
 * interface between our DataModel and our DataAccess classes
 */
public interface PKPersonnelAccess {
    
    public PKPersonnelList findPKPersonnelAll(SemanticStack filters) 
        throws PelteRoException;

    /**
     * Takes no arguments at all, neither filters nor a position, unlike the other finders here.
     */
    public PKPersonnelList findPKPersonnelByPosition()
        throws PelteRoException;
    
    public PKPersonnelList findPKPersonnelByModule(Transaction t, 
                     Module mod, SemanticStack options)
        throws PelteRoException;
    
    /**
     * Username lookup returns one PKPersonnel rather than a list, as does the id lookup below.
     */
    public PKPersonnel findPKPersonnelByUsername(String userName, SemanticStack options)
        throws PelteRoException;
    
    public PKPersonnel findPKPersonnelById(long user_id, SemanticStack options) 
        throws PelteRoException;

    public PKPersonnelList findPKPersonnelsInList(PersonnelList personnelList, 
                                                         SemanticStack options)
        throws PelteRoException;

    /**
     * Two overloads save one user: this one takes no Transaction, and the next takes a
     * caller-supplied one.
     */
    public void savePKPersonnel(PKPersonnel personnel) throws PelteRoException;

    public void savePKPersonnel(Transaction t, PKPersonnel personnel) 
        throws PelteRoException;

    public void savePKPersonnelList(PKPersonnelList usersList) throws PelteRoException;

    /**
     * The department pair and the back-office-admin pair below each come as a save and a delete
     * with the same Transaction, PKPersonnel and Department arguments.
     */
    public void savePKPersonnelToDepartment(Transaction t, PKPersonnel pkpers, Department dept)
	throws PelteRoException;

    public void deletePKPersonnelFromDepartment(Transaction t, PKPersonnel pkpers, Department dept)
	throws PelteRoException;

    public void saveBackOfficeAdminToDepartment(Transaction t, PKPersonnel pkpers, Department dept)
	throws PelteRoException;
    
    public void deleteBackOfficeAdminFromDepartment(Transaction t,
                                      PKPersonnel pkpers,
                                      Department dept)
	throws PelteRoException;

    public PKPersonnelList findPKPersonnelByDepartment(Department dept,
                                                       SemanticStack options)
	throws PelteRoException;

    public PKPersonnelList findBackOfficeAdminByDepartment(Transaction t,
							   Department dept,
                                                           SemanticStack
                                                               options)
	throws PelteRoException;

    /**
     * deleteModuleFromPKPersonnel and saveModuleToPKPersonnel both take the Transaction first,
     * then the user, then the Module.
     */
    public void deleteModuleFromPKPersonnel(Transaction transaction,
                                            PKPersonnel pkpers,
                                            Module module)
	throws PelteRoException;

    public void saveModuleToPKPersonnel(Transaction transaction,
                                        PKPersonnel pkpers,
                                        Module module)
	throws PelteRoException;

    /**
     * This overload takes SemanticStack options. The assemble overload below takes a
     * ReferenceDataValueList of relationship codes instead.
     */
    public void assemble(Transaction transaction,
			 PKPersonnel pkpers,
                         SemanticStack options)
	throws PelteRoException;

    public PKPersonnelList findPKPersonnelIdsByDepartment(Department dept,
                                                          SemanticStack options)
	throws PelteRoException;

    /**
     * Declares only PelteRoCriticalException, not PelteRoException, so callers handle
     * a different checked type here.
     */
    public PersonnelList findOtherPersonnel(Transaction transaction)
	throws PelteRoCriticalException;

    /**
     * Declares PelteRoCriticalException in addition to PelteRoException.
     */
    public void assemble(Transaction transaction,
			 PKPersonnel pkpers,
			 ReferenceDataValueList relationshipIds)
	throws PelteRoException, PelteRoCriticalException ;

    /**
     * forceFullSync returns nothing, while canForceFullSync and willFullSync below return a
     * boolean for the same PKPersonnel argument.
     */
    public void forceFullSync(PKPersonnel pkpers)
	throws PelteRoException;

    public boolean canForceFullSync(PKPersonnel pkpers)
	throws PelteRoException;

    public boolean willFullSync(PKPersonnel pkpers)
	throws PelteRoException;


    /**
     * Takes no Transaction, unlike findPKPersonnelByModule, though both take a Module and
     * SemanticStack options.
     */
    public PKPersonnelList findPKPersonnelIdsByModule
                                         (Module mod, SemanticStack options)
        throws PelteRoException;

}
