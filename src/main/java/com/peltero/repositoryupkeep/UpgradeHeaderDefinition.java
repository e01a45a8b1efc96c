/*
 * Applies the charge header definitions in headerdefinition.txt to every institution, using
 * UpgradeAdminData's loop with institutions as parents. For each institution and line,
 * updateAdminObj looks for a record with the same sync id, owner type institution and that
 * institution's id. It persists the new definition only when none is found, so a rerun skips pairs
 * already present. main resolves this class by name and passes it to the shared runner.
 */
package com.peltero.repositoryupkeep;

import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.Owner;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PChargeHeaderDefinition;
import com.peltero.repositoryobjects.PInstitution;
import com.peltero.repositoryobjects.PKPersistentAdminObject;
import com.peltero.repositoryobjects.PKPersistentObject;

/**
  * This program adds the charge header definitions from the
  * headerdefinition.txt file to every institution that does not have them yet.
  * It can be rerun at any time.
  */

public class UpgradeHeaderDefinition extends UpgradeAdminData
{
	public UpgradeHeaderDefinition()
    {
        super("headerdefinition.txt", new PInstitution(), new PChargeHeaderDefinition());
	}
	
	public void updateAdminObj(Transaction trans, PKPersistentObject parent, PKPersistentAdminObject adminObj) throws PelteRoException
    {
		// Logged on every call, once per line per institution, whether or not anything is written.
		Log.systemDebugln("Loading header definitions");
		PChargeHeaderDefinition headerDef = (PChargeHeaderDefinition)adminObj;
        // A match prototype that holds only the three key fields, so the lookup finds this
        // definition for this institution only.
        PChargeHeaderDefinition match = new PChargeHeaderDefinition();
        match.setSyncId(headerDef.getSyncId());
        match.setOwnerType(Owner.TYPE_INSTITUTION);
        match.setInstitutionId(parent.getSyncId());
        if (adminClient.getByMatch(trans, match) == null)
        {
            // The owner fields are set on the record itself only when it is about to be persisted.
            headerDef.setInstitutionId(parent.getSyncId());
            headerDef.setOwnerType(Owner.TYPE_INSTITUTION);
            headerDef.persist(trans);
            Log.systemDebugln(new StringBuffer().append("Updated institution: ").append(parent.getSyncId()).append(" with header def: ").append(headerDef.getFieldName()).toString());
	    }
	}

    
    // cached class object, resolved by name on first use
    static Class headerDefinitionClass;
    
    public static void main(String[] args)
    {
        // Resolves the class once and stores it in the static field for later calls.
        UpgradeAdminData.run((headerDefinitionClass == null ? (headerDefinitionClass = loadClass("com.peltero.repositoryupkeep.UpgradeHeaderDefinition")) : headerDefinitionClass) , args);
    }
    static Class loadClass(String name)  {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // The checked exception becomes an Error, so it is not caught by the runner's
            // Exception handler.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
