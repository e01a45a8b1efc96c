/*
 * Returns a fixed allergy definition list built in memory without any backend request: one
 * definition labelled All with parent id 0 and a single Allergy event code in event set 1. Each
 * run of execCallBack builds a new list, and exec returns it.
 */
package com.peltero.pcs;

import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.AllergyDefinition;
import com.peltero.datamodel.AllergyDefinitionList;
import com.peltero.datamodel.EventCode;
import com.peltero.datamodel.User;

/**
 * Get a list of AllergyDefinitionIds
 * 
 *
 */
public class GetAllergyDefinitionIdList extends PcsHandler implements PcsExec {

	/**
	 * Null until execCallBack runs.
	 */
	AllergyDefinitionList results;

	public GetAllergyDefinitionIdList(PcsBackend backend, User user) {
		super(backend);
	}

	public void execCallBack(SemanticStack ss) throws PelteRoException {
		// A single fixed allergy definition with one event code:
		results = new AllergyDefinitionList();
		AllergyDefinition def = new AllergyDefinition();
		def.setId(1);
		def.setLabel("All");
		def.setMeaning("All");
		def.setParentId(0);
		EventCode code = new EventCode();
		code.setId(1);
		code.setDisplay("Allergy");
		code.setEventSetId(1);
		code.setParentEventSetId(0);
		def.addEventCode(code);
		
		results.add(def);
	}

	public AllergyDefinitionList exec(SemanticStack ss) throws PelteRoException {
		PcsHandler.exec(this, ss);
		return results;
	}
}
