/*
 * Connects the flagged handler's client factory to clinical-event clients: newClient is final and
 * returns whatever a subclass's newClinicalEventClient creates.
 */
package com.peltero.subhandlers;

import com.peltero.persistencemodel.PClientPersonal;
import com.peltero.persistencemodel.PClinicalEventClient;

public abstract class ClinicalEventHandler extends FlaggedHandler
{

	protected final PClientPersonal newClient()
	{
		return newClinicalEventClient();
	}
	
	protected abstract PClinicalEventClient newClinicalEventClient();
}
