/*
 * Builds the reference data set list for a sync run by copying the CERNER backend's
 * ReferenceDataSet entries into a new list. It then adds a charge header term to each code set
 * that a code-set charge header definition points to. Those definitions are read from the lists
 * already assembled in this run, so they must be assembled before this handler runs, or no terms
 * are added. Class objects are loaded by name on first use and cached in static fields.
 */
package com.peltero.syncengine;

import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.ChargeHeaderDefinition;
import com.peltero.datamodel.ChargeHeaderDefinitionList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKLists;
import com.peltero.datamodel.ReferenceDataSet;
import com.peltero.datamodel.ReferenceDataSetList;
import com.peltero.repository.Transaction;

import java.util.Iterator;

public class BEReferenceDataSetHandler implements BEClassHandler
{
	static Class referenceDataSetClass;
	static Class chargeHeaderDefinitionClass;

	public PKList assembleList(
		Transaction trans,
		Session session,
		BELists beLists,
		PKLists assembled,
		PKList rdss,
		SemanticStack ss)
		throws PelteRoException {

		ReferenceDataSetList populated = new ReferenceDataSetList ();
		// Only the CERNER backend supplies reference data sets here; the persistent backend is not
		// read.
		PKList cerner = beLists.getLists(BETask.CERNER_BACKEND).getList(
				referenceDataSetClass == null ? 
						(referenceDataSetClass = 
							BEReferenceDataSetHandler.classForName("com.peltero.datamodel.ReferenceDataSet")) :
							referenceDataSetClass);
		populated.addAll(cerner);

		// add special terms for charge header
		ChargeHeaderDefinitionList headerList = (ChargeHeaderDefinitionList)
			assembled.getList(chargeHeaderDefinitionClass == null ? 
					(chargeHeaderDefinitionClass
							= BEReferenceDataSetHandler.classForName("com.peltero.datamodel.ChargeHeaderDefinition"))
							: chargeHeaderDefinitionClass);
		// add the charge header term to each code set referenced by a header definition
		if (headerList != null) {
			Iterator iter = headerList.iterator();
			while (iter.hasNext()) { 
				ChargeHeaderDefinition def = (ChargeHeaderDefinition) iter.next();
				// Only definitions of the code-set field type name a code set; all other
				// definitions are passed over.
				if (def.getFieldType() == ChargeHeaderDefinition.TYPE_CODESET) { //code set type
					long codeSetId = def.getValueSetId();
					ReferenceDataSet codeSet = populated.getReferenceDataSetById(codeSetId);
					// A definition whose value set id, say 42, has no matching set aborts the
					// whole assembly with a critical exception naming 42, rather than skipping
					// that definition.
					if (codeSet == null) {
						throw new PelteRoCriticalException("Cannot populate charge header: code set not found: " + codeSetId);
					}
					// This runs once per matching definition, so a code set shared by two
					// definitions gets this call twice.
					codeSet.addTerm("ChargeHeaderDefinition");
				}
			}
			return populated;
		} else {
			return populated;
		}
	}
	
	// loads a class by name, rethrowing a missing class as NoClassDefFoundError
	static Class classForName(String className) {
		Class myClass = null;
		try {
			myClass = Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			// NoClassDefFoundError is an Error, so it is not declared and passes by catch blocks
			// for PelteRoException.
			throw new NoClassDefFoundError(e.getMessage());
		}
		return myClass;
	}
}
