/*
 * Fetches note definition ids by handling event sets as code sets, passing code set 9 to the
 * inherited handler and building the results as a NoteDefinitionList. exec runs the callback and
 * returns that list.
 */
package com.peltero.pcs;

import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.NoteDefinitionList;
import com.peltero.datamodel.SetDefinitionList;

public class GetNoteDefinitionIdList extends PcsEventSetAsCodeSetHandler {

	private NoteDefinitionList results;

	public GetNoteDefinitionIdList(PcsBackend backend) {
		super(backend, codeSetNumbers, true);
	}

	protected SetDefinitionList createResultList() {
		return (new NoteDefinitionList());
	}

	public void execCallBack(SemanticStack ss) throws PelteRoException {
		results= (NoteDefinitionList) createResultsForIdHandler
		("NoteDefinitionIdList", ss);
	}

	NoteDefinitionList exec(SemanticStack ss) throws PelteRoException {
		PcsHandler.exec(this,ss);
		return results;
	}
	
	//Constants
	private final static int NOTEDEFINITION_CODESET = 9;
	/**
	 * Passed to the superclass constructor; being static, it is available before the instance
	 * exists.
	 */
	static final int[] codeSetNumbers = { NOTEDEFINITION_CODESET };
}
