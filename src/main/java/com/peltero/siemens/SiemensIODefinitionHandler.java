/*
 * Handler for IO definitions whose translate does nothing, so it adds no entries to the result
 * list; it also holds the static defs list, which every instance shares.
 */
package com.peltero.siemens;

import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.IODefinitionList;
import com.peltero.datamodel.PKList;

/**
 * Handler class for IO definitions from the Siemens backend.
 */
public class SiemensIODefinitionHandler extends SiemensHandler {

    

    public static IODefinitionList defs =
	new IODefinitionList();

	static Class vitalDefinitionListClass;
	
    public SiemensIODefinitionHandler()
	throws PelteRoException {

	// Empty base name, default chunking size 50000, and VitalDefinitionList as the list class.
	super("", 50000, (vitalDefinitionListClass == null ? (vitalDefinitionListClass = loadClass("com.peltero.datamodel.VitalDefinitionList")) : vitalDefinitionListClass));
    }

	/**
	 * Leaves list as it is, whatever the response holds.
	 */
	public void translate(BackendSession bsess, BackendRequest request, BackendResponse response, PKList list, BackendArgs args,Object iterObj) 
	throws PelteRoException {
		
	}
    /**
     * Turns ClassNotFoundException into NoClassDefFoundError so the constructor's super call needs
     * no try block.
     */
    static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException cnfe) {
			throw new NoClassDefFoundError(cnfe.getMessage());
		}
	}
}
