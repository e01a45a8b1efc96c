/*
 * Adapts the inherited clinical-event submission to results by supplying a result persistence
 * client, and lets a backend repository setting replace the whole batch step.
 */
package com.peltero.subhandlers;

import com.peltero.backenddatahandler.BERepository;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.ResultList;
import com.peltero.persistencemodel.PClinicalEventClient;
import com.peltero.persistencemodel.PResultClient;
import com.peltero.repository.Transaction;

/**
 * Handles the submissions for results.
 */
public class ResultHandler extends ClinicalEventHandler {

	protected PClinicalEventClient newClinicalEventClient() {
		return new PResultClient();
	}

	public void processBatch(Transaction trans) throws PelteRoException, InterruptedException {

		// When this is set, the inherited batch processing is skipped entirely, and the
		// viewed-status path is given a fresh empty result list.
		if (BERepository.getInstance().useViewedStatusFromBackend()) {
			submitViewedToBackend(trans, new ResultList(), "ClinicalEvents");
		} else {
			super.processBatch(trans);
		}
	}
}
