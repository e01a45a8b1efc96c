/*
 * Fetches the ids of result definitions by treating the radiology, anatomic pathology and
 * microbiology event sets as code sets 5, 7 and 8. The constructor passes these numbers and the
 * flag true to the PcsEventSetAsCodeSetHandler base. execCallBack builds results through
 * createResultsForIdHandler, with createResultList supplying the list type. exec returns them
 * after PcsHandler.exec.
 */
package com.peltero.pcs;

import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.ResultDefinitionList;
import com.peltero.datamodel.SetDefinitionList;
import com.peltero.datamodel.User;

public class GetResultDefinitionIdList extends PcsEventSetAsCodeSetHandler
	implements XmlOperation, PcsExec
{
	private final User user;
	private ResultDefinitionList results;

	private static final int RADIOLOGY_CODESET = 5;
	private static final int ANATOMICPATHOLOGY_CODESET = 7;
	private static final int MICROBIOLOGY_CODESET = 8;
	/**
	 * Package-visible so that GetResultDefinitionList asks for the same three code sets.
	 */
	static final int [] codeSetNumbers = {
		RADIOLOGY_CODESET,
		ANATOMICPATHOLOGY_CODESET,
		MICROBIOLOGY_CODESET,
	};

	GetResultDefinitionIdList(PcsBackend backend, User user)
	{
		super(backend, codeSetNumbers, true);
		this.user = user;
	}

	protected SetDefinitionList createResultList()
	{
		return new ResultDefinitionList();
	}

	/**
	 * Adds nothing to the base fixup.
	 */
	public void fixupObjectBeforeAddingToPKList( Log log, PKSyncObject o )
		throws PelteRoException
	{
		//do the generic fixup from the eventsetascodeset handler
		super.fixupObjectBeforeAddingToPKList( log, o );
	}

	public void execCallBack(SemanticStack ss)
		throws PelteRoException
	{
		results = (ResultDefinitionList) createResultsForIdHandler(
			"ResultDefinitionIdList", ss);
	}

	ResultDefinitionList exec(SemanticStack ss)
		throws PelteRoException
	{
		PcsHandler.exec(this, ss);
		return results;
	}
}
