/*
 * Handles clinical results by account, using MeditechResult.xml for both id and detail queries,
 * with separate key and detail transactions. The payload starts args.daysData days before the end
 * of today.
 */
package com.peltero.meditech;

import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendArgsDef;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.ResultList;
import com.peltero.datamodel.SetInstance;
import com.peltero.utils.PKTimestamp;

import java.util.Calendar;

public class MeditechResultHandler extends MeditechClinicalDataHandler {

	public MeditechResultHandler() throws PelteRoException {
		super("Result", 16, ResultList.class, IteratorType.ACCOUNTS);
	}

	String getDetailQueryDefinitionName() {
		return "MeditechResult.xml";
	}

	String getIdQueryDefinitionName() {
		return "MeditechResult.xml";
	}

	String getIdTransactionName() {
		return TransactionMap.TRANSACTION_RESULT_KEY;
	}

	String getDetailTransactionName() {
		return TransactionMap.TRANSACTION_RESULT;
	}

	String getPayloadValue(BackendSession bsess, BackendArgs bargs, PKList list) throws PelteRoException {
		BackendArgsDef.ClinicalEventArgs args = (BackendArgsDef.ClinicalEventArgs) bargs;
		PKTimestamp today = PKTimestamp.generateEndOfToday();
		PKTimestamp past = (PKTimestamp) today.clone();
		// For example, daysData 3 moves the start back three calendar days from the end of today;
		// the clone keeps today itself unchanged.
		past.add(Calendar.DATE, -args.daysData);
		return createDaysBackArgString(past, list, bsess);
	}
	
	/**
	 * Identifies each result by its backend mnemonic; the object must be a SetInstance.
	 */
	String getClinicalDataInstanceIdentifier(Object obj) {
		SetInstance inst = (SetInstance) obj;
		return inst.getBackendMnemonic();
	}
}
