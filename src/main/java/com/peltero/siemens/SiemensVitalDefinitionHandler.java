/*
 * Registers a Siemens handler for vital definitions with an empty name, 50000 and the
 * VitalDefinitionList class. The static defs list is shared by every instance.
 */
package com.peltero.siemens;

import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.VitalDefinitionList;

public class SiemensVitalDefinitionHandler extends SiemensHandler {

	public static VitalDefinitionList defs = new VitalDefinitionList();

	public SiemensVitalDefinitionHandler() throws PelteRoException {
		super("", 50000, 
			(vitalDefinitionListClass != null) 	? vitalDefinitionListClass : 
												(vitalDefinitionListClass = classForName("com.peltero.datamodel.VitalDefinitionList"))
		);
	}	

	public void translate(BackendSession bsess, BackendRequest request, BackendResponse response,
						  PKList list, BackendArgs args, Object iterobj) throws PelteRoException {
	}

	/**
	 * Resolved by the first constructor call and reused afterwards.
	 */
	private static Class vitalDefinitionListClass = null;

	/**
	 * Wrapping ClassNotFoundException in an unchecked NoClassDefFoundError lets this be called
	 * inside the super(...) argument.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
