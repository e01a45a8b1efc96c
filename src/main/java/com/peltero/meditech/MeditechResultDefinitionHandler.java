/*
 * Handles result definitions through the code-set-as-set-definition handler, using the result
 * category code set id and the result-definition transaction for id requests.
 */
package com.peltero.meditech;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.ResultDefinitionList;

public class MeditechResultDefinitionHandler extends MeditechCodeSetAsSetDefinitionHandler {
	
	private static int RESULT_CATEGORY_CODESET_ID = 264;
	
	public MeditechResultDefinitionHandler() throws PelteRoException {
		super("ResultDefinition", ResultDefinitionList.class, RESULT_CATEGORY_CODESET_ID);
	}

	String getIdTransactionName() {
		return TransactionMap.TRANSACTION_RESULTDEFINITION;
	}

}
