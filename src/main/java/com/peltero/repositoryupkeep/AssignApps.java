/*
 * Associates each module found for the single institution with every personnel record that is
 * complete and has its HHPersonnel flag set, for the PALMOS and WINCE client types in turn. main
 * loads all personnel, filters that list in place, looks up the institution and calls
 * associateAllUsers once per client type with the same list. Every read and association shares one
 * transaction, which is ended only when all steps succeed and aborted otherwise.
 */
package com.peltero.repositoryupkeep;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.ModuleAccess;
import com.peltero.central.Log;
import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.control.ClientType;
import com.peltero.datamodel.Institution;
import com.peltero.datamodel.InstitutionList;
import com.peltero.datamodel.Module;
import com.peltero.datamodel.ModuleList;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.PKPersonnelList;
import com.peltero.persistencemodel.PPKPersonnelClient;
import com.peltero.repository.Transaction;
import com.peltero.utils.Logic;

import java.util.Iterator;

/**
 * AssignApps
 */
public class AssignApps {

    /**
     * Entry point
     * @param args
     */
    public static void main(String[] args) {
        // Declared outside the try so the finally block can reach it; it is reset to null right
        // after a successful end, so abort runs only when a step failed before commit.
        Transaction trans = null;
        try {
            
            // load the configuration information
            Mobilizer.getInstance().initialize(args, 21L);
            
            trans = new Transaction();
            trans.start();
            
            Session session = Mobilizer.getInstance().createSession("AssignApps");
            
            Accessors accessors = Accessors.getInstance();
            
            ModuleAccess moduleAccess = accessors.getModuleAccess(session);
            
            PKPersonnelList users = (PKPersonnelList) new PPKPersonnelClient().getAll(trans);
            
            Log.systemDebugln("Number of personnel: " + users.size());
            
            Iterator iter = users.iterator();
            while (iter.hasNext()) {
                PKPersonnel user = (PKPersonnel) iter.next();
                // Drops anyone not complete or without the HHPersonnel flag; removing through the
                // iterator keeps the walk over the same list valid.
                if ( user.getComplete() == false || user.getHHPersonnel() == false ) {
                    iter.remove();
                }
            }
            
            Log.systemDebugln("Number of completed handheld users: " + users.size());
            
            // going to associate all the applicable modules with each user
            // so we'll need to get the applicable modules
            
            InstitutionList insts = accessors.getInstitutionAccess(session).findInstitutionsAll(trans);
            
            // The condition holds only when exactly one institution is found, so zero or several
            // institutions stop the run before any association is made.
            Logic.assertTrue(insts.size() == 1, "No institution exists");
            
            Institution inst = (Institution) insts.getObjectByIndex(0);
            
            // Both calls reuse the filtered list and the open transaction, so a failure during the
            // WINCE pass leaves the PALMOS associations uncommitted and aborted as well.
            associateAllUsers(trans, moduleAccess, ClientType.PALMOS, inst, users);
            associateAllUsers(trans, moduleAccess, ClientType.WINCE, inst, users);
            
            trans.end();
            trans = null;
            
        } catch (Exception e ) {
            // Failures are printed, not rethrown, so main returns normally after the finally block
            // aborts the transaction.
            e.printStackTrace();
        } finally {
            if ( trans != null ) trans.abort();
        }
    }
    
    /**
     * 
     * @param trans
     * @param moduleAccess
     * @param clientType
     * @param inst
     * @param users
     * @exception PelteRoException
     */
    private static void associateAllUsers( Transaction trans, ModuleAccess moduleAccess, String clientType, Institution inst, PKPersonnelList users )
        throws PelteRoException {
        // An empty module list for a client type makes that pass do nothing.
        ModuleList modules = moduleAccess.findModulesForInstitution(trans, inst, clientType);
        
        Iterator iter = modules.iterator();
        while (iter.hasNext()) {
            Module module = (Module) iter.next();
            Log.systemDebugln("Assigning " + module.getVersion() + " " + module.getName());
            
            moduleAccess.associateModuleWithAll(trans, module, inst, users);
        }
    }
}
