/*
 * Extends the Cerner blackboard's task chains with Meditech-specific ordering: after the base
 * chain is built, selected links receive extra precondition links that name a task class and the
 * data type it must have produced. Task and data classes are resolved by name on first use and
 * cached in the static fields, so each lookup normally runs once. A class that cannot be found
 * surfaces as a NoClassDefFoundError rather than a checked exception.
 */
package com.peltero.meditech;

import com.peltero.blackboard.Chain;
import com.peltero.blackboard.Link;
import com.peltero.central.PelteRoException;
import com.peltero.cerner.CernerBlackBoard;
import com.peltero.control.SyncSession;

public class MeditechBlackboard extends CernerBlackBoard
{
	/**
	 * Lazily filled caches of resolved classes; null means the class has not been looked up yet.
	 */
	static Class submitTaskClass;
	static Class getDataTaskClass;
	static Class personnelListClass;
	static Class referenceDataSetListClass;
	static Class getHuplTaskClass;
	static Class getIdsTaskClass;
	static Class applyBizLogicTaskClass;
	static Class patientListClass;


	public MeditechBlackboard (SyncSession session) throws PelteRoException
	{
		super(session);
	}

	public Chain createAccountChain (Class listType) throws PelteRoException
	{
		Chain c = super.createAccountChain (listType);
		Link l = null;
		// The submit link must wait until GetDataTask has produced the PersonnelList.
		l = c.getLink ((submitTaskClass == null)? (submitTaskClass = classForName("com.peltero.submit.SubmitTask")) : submitTaskClass);
		l.addPreconditionLink ((getDataTaskClass == null)? (getDataTaskClass = classForName("com.peltero.syncengine.GetDataTask")) : getDataTaskClass, (personnelListClass == null)? (personnelListClass = classForName("com.peltero.datamodel.PersonnelList")) : personnelListClass);
		
		// now add a dependency on the reference data sets from GetDataTask
		l = c.getLink ((getDataTaskClass == null)? (getDataTaskClass = classForName("com.peltero.syncengine.GetDataTask")) : getDataTaskClass);
		l.addPreconditionLink ((getDataTaskClass == null)? (getDataTaskClass = classForName("com.peltero.syncengine.GetDataTask")) : getDataTaskClass,
				(referenceDataSetListClass == null)? (referenceDataSetListClass = classForName("com.peltero.datamodel.ReferenceDataSetList")) : referenceDataSetListClass);
		return c;
	}

	public Chain createPatientChain (Class listType) throws PelteRoException
	{
		Chain c = super.createPatientChain (listType);
		Link l = null;
		// The HUPL link must wait until GetDataTask has produced the ReferenceDataSetList.
		l = c.getLink ((getHuplTaskClass == null)? (getHuplTaskClass = classForName("com.peltero.syncengine.GetHuplTask")) : getHuplTaskClass);
		l.addPreconditionLink ((getDataTaskClass == null)? (getDataTaskClass = classForName("com.peltero.syncengine.GetDataTask")) : getDataTaskClass,
				(referenceDataSetListClass == null)? (referenceDataSetListClass = classForName("com.peltero.datamodel.ReferenceDataSetList")) : referenceDataSetListClass);
		return c;
	}

	private Chain addAccountDependency (Chain c, Class listType) throws PelteRoException
	{
		// Makes the GetIDsTask link wait for the PatientList from ApplyBizLogicTask; the chain is
		// changed in place and also returned.
		Link l = c.getLink ((getIdsTaskClass == null)? (getIdsTaskClass = classForName("com.peltero.syncengine.GetIDsTask")) : getIdsTaskClass);
		l.addPreconditionLink ((applyBizLogicTaskClass == null)? (applyBizLogicTaskClass = classForName("com.peltero.syncengine.ApplyBizLogicTask")) : applyBizLogicTaskClass,
				(patientListClass == null)? (patientListClass = classForName("com.peltero.datamodel.PatientList")) : patientListClass);
		return c;
	}

	static Class classForName (String className)
	{
		try {
			return Class.forName (className);
		}
		catch (ClassNotFoundException e) {
			// Rethrowing as an unchecked Error lets callers use the lookup inline in expressions
			// without catch blocks.
			throw new NoClassDefFoundError (e.getMessage ());
		}
	}
}
