/*
 * Provides shared assembly for clinical-event subclasses that each sync one class through a
 * flagged persistence client. It takes the HUPL patients from the lists already assembled in this
 * run. It merges the CERNER and persistent backend lists for the subclass's class through the
 * inherited assembleListCommon. It then persists changed objects inside a "Persisting List" step
 * on the semantic stack.
 */
package com.peltero.syncengine;

import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKLists;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;
import com.peltero.persistencemodel.PClientFlagged;
import com.peltero.repository.Transaction;

public abstract class BESastHandler extends BEClinicalEventHandler implements BEClassHandler
{
	private Class syncObjectClass;
	private PClientFlagged client;
	static Class patientClass;

	public BESastHandler(Class syncObjectClass, PClientFlagged client)
	{
		this.syncObjectClass = syncObjectClass;
		this.client = client;
	}

	public PKList assembleList(Transaction trans, Session session, BELists beLists, PKLists assembled, PKList compIds, SemanticStack ss) throws PelteRoException {

		// The Patient list must already be in assembled; if getList returns null, the next line
		// throws NullPointerException.
		PatientList hupl = (PatientList) assembled.getList(BESastHandler.patientClass == null ? (BESastHandler.patientClass = BESastHandler.classForName("com.peltero.datamodel.Patient"))
				: BESastHandler.patientClass);
		hupl = hupl.getPatientList(Patient.HUPL);

		PKList cernerList = beLists.getLists(BETask.CERNER_BACKEND).getList(this.syncObjectClass);
		PKList allActivePersistList = beLists.getLists(BETask.PERSISTENT_BACKEND).getList(this.syncObjectClass);

		// The same client is given to the merge here and to persistChanged below, so both steps
		// work through one persistence client.
		PKList populated = this.assembleListCommon(trans, session, cernerList, allActivePersistList, hupl, this.client);

		SemanticStack ssPointer = ss.start("Persisting List");
		
		this.client.persistChanged(trans, populated);

		ssPointer.end();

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
