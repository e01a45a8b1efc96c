/*
 * Builds the vital definition list by copying every entry of the CERNER backend's VitalDefinition
 * list into a new VitalDefinitionList. The persistent backend is not read.
 */
package com.peltero.syncengine;

import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKLists;
import com.peltero.datamodel.VitalDefinitionList;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PVitalDefinition;

public class BEVitalDefinitionHandler implements BEClassHandler
{
	static Class vitalDefinitionClass;

	/**
	 * Dynamically load any custom vitals that we've received from cerner.
	 */
	public PKList assembleList(
		Transaction trans,
		Session session,
		BELists beLists,
		PKLists assembled,
		PKList vitalDefList,
		SemanticStack ss) throws PelteRoException {

		new PVitalDefinition();
		VitalDefinitionList populated = new VitalDefinitionList();

		// The cast requires the CERNER backend to hold its vital definitions as a
		// VitalDefinitionList; any other list type throws ClassCastException.
		VitalDefinitionList cernerList = (VitalDefinitionList) beLists.getLists(
			BETask.CERNER_BACKEND).getList(
				vitalDefinitionClass == null ? (vitalDefinitionClass = 
						BEVitalDefinitionHandler.classForName("com.peltero.datamodel.VitalDefinition")): vitalDefinitionClass);

		// The returned list is a separate object from the backend list.
		populated.addAll(cernerList);
		return populated;
	}

	// loads a class by name, rethrowing a missing class as NoClassDefFoundError
	static Class classForName(String className) {
		Class myClass = null;
		try {
			myClass = Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
		return myClass;
	}
}
