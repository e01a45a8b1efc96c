/*
 * Medication handler configured entirely through the CernerClinicalEventHandler constructor with
 * the RxKeeper application name, the medication event set, the Medication.xml definition, four
 * null arguments and 5000.
 */
package com.peltero.cerner;

import com.peltero.backenddatahandler.BackendDetailHandler;
import com.peltero.backenddatahandler.BackendIdHandler;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.MedicationList;
import com.peltero.utils.Configuration;
import com.peltero.xmltranslator.QueryDefinition;

class CernerMedicationHandler extends CernerClinicalEventHandler
		implements BackendIdHandler, BackendDetailHandler
{
	public CernerMedicationHandler() throws PelteRoException
	{
		super("Medication",
			MedicationList.class,
			Configuration.AppRxKeeper.getName(),
			Configuration.AppRxKeeperMedicationEventSet.getValue(),
			new QueryDefinition("Medication.xml"),
			null, null, null, null, 5000);
	}

	public boolean getUsingSyncMarks() 
	{
		// Read from configuration on each call rather than fixed at construction.
		return Configuration.AppRxKeeperSyncMarks.getValue();
	}	
}
