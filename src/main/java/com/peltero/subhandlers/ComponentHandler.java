/*
 * Handles flagged component submissions through a PComponentClient. When the backend repository
 * supplies viewed status, a batch is sent to the backend as viewed updates under the name used
 * there; otherwise the flagged handler's normal batch processing runs. When attributes are copied,
 * the submitted annotation is carried over to the persisted component.
 */
package com.peltero.subhandlers;

import com.peltero.backenddatahandler.BERepository;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.Component;
import com.peltero.datamodel.ComponentList;
import com.peltero.datamodel.PKFlagged;
import com.peltero.persistencemodel.PClinicalEventClient;
import com.peltero.persistencemodel.PComponentClient;
import com.peltero.repository.Transaction;

public class ComponentHandler extends ClinicalEventHandler
{
	protected PClinicalEventClient newClinicalEventClient()
	{
		return new PComponentClient();
	}

	public void processBatch(Transaction trans) throws PelteRoException,InterruptedException 
	{
		if (BERepository.getInstance().useViewedStatusFromBackend()) {
			submitViewedToBackend(trans, new ComponentList(),
					"NumericLabResults");
		} else {
			super.processBatch(trans);
		}
	}

	protected void copyAttributes(PKFlagged persisted, PKFlagged submitted)
			throws PelteRoException {
		super.copyAttributes(persisted, submitted);

		Component writable = (Component) persisted;
		Component readable = (Component) submitted;
		String annotation = readable.getAnnotation();
		// A null annotation is stored as an empty string.
		writable.setAnnotation(annotation == null ? "" : annotation);
	}
}
