/*
 * Fetches full result definitions for the same three code sets as GetResultDefinitionIdList,
 * passing false to the base handler. exec returns an empty list without contacting the backend
 * when idList is empty. Otherwise execCallBack builds results through
 * createResultsForDetailHandler and gives each definition an EventCode carrying its own id.
 * createRoot overrides the base hook to collapse the list and insert a root.
 */
package com.peltero.pcs;

import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.EventCode;
import com.peltero.datamodel.EventSetList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.ReferenceDataSet;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.datamodel.ResultDefinition;
import com.peltero.datamodel.ResultDefinitionList;
import com.peltero.datamodel.SetDefinitionList;
import com.peltero.datamodel.User;

import java.util.Iterator;

public class GetResultDefinitionList extends PcsEventSetAsCodeSetHandler
	implements XmlOperation, PcsExec
{
	private ResultDefinitionList results;
	private final ResultDefinitionList idList;

	public GetResultDefinitionList(PcsBackend backend, User user,
		ResultDefinitionList idList)
	{
		super(backend, GetResultDefinitionIdList.codeSetNumbers, false);
		this.idList = idList;
	}

	protected SetDefinitionList createResultList()
	{
		return new ResultDefinitionList();
	}

	public void fixupObjectBeforeAddingToPKList( Log log, PKSyncObject o )
	throws PelteRoException
	{
		super.fixupObjectBeforeAddingToPKList(log, o);

		if ( o instanceof ReferenceDataValue ) {
			ReferenceDataValue rdv = (ReferenceDataValue) o;
		}
	}

	public void execCallBack(SemanticStack ss)
		throws PelteRoException
	{
		results = 
			(ResultDefinitionList) createResultsForDetailHandler(
				"ResultDefinitionList", true, ss);
		// each definition gets an event code with its own id
		Iterator i = results.iterator();
		while(i.hasNext()) {
			ResultDefinition definition = (ResultDefinition) i.next();
			definition.addEventCode(new EventCode( definition.getId()));
		}
	}

	/**
	 * The list must be an EventSetList, or the cast throws. The result is 0 whatever codeSet is
	 * passed.
	 */
	protected long createRoot(SetDefinitionList list, ReferenceDataSet codeSet)
	throws PelteRoException
	{
		((EventSetList)list).collapseAndInsertRoot();
		return 0;
	}

	public ResultDefinitionList exec(SemanticStack ss)
	throws PelteRoException
	{
		// When idList is empty, a new ResultDefinitionList is returned and PcsHandler.exec never
		// runs, so no request is sent.
		if ( idList.size() < 1 )
			return (ResultDefinitionList) createResultList();
		PcsHandler.exec(this, ss);
		return results;
	}
}
