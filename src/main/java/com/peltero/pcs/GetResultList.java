/*
 * Fetches full results for a list of result ids with a GetClinicalEvents request keyed by event
 * mnemonics. execCallBack sends the request only when idList is non-empty and falls back to an
 * empty list. fixupObjectBeforeAddingToPKList skips values that have no mnemonic and runs the base
 * fixup. For each Result it then resolves patient, account and event code ids through temporary
 * objects, and rewrites each report body through parseSortOf.
 */
package com.peltero.pcs;

import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.Account;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.datamodel.Result;
import com.peltero.datamodel.ResultList;
import com.peltero.utils.SimpleXmlBuilder;
import com.peltero.utils.UniqueIdGenerator;

import java.util.Iterator;
import java.util.List;

public class GetResultList extends PcsKeyedHandler implements XmlOperation, PcsExec
{
	private ResultList results = null;
	private final ResultList idList;

	public GetResultList(PcsBackend backend, ResultList idList)
	{
		super(backend);
		this.idList = idList;
	}

	public String getQueryFileName()
	{
		return "Result.xml";
	}

	public PKList createPKList()
	{
		return new ResultList();
	}

	public PKList getIdList()
	{
		return idList;
	}

	/**
	 * Each result id in the range from start to end, end excluded, is mapped to its mnemonic
	 * string through UniqueIdGenerator, using the result's remap type.
	 */
	public String createXmlRequest(List ids, int start, int end)
		throws PelteRoException
	{
		SimpleXmlBuilder xml = makeEmptyXmlRequest("GetClinicalEvents");
		xml.start("EventMnemonics");
		
		for(int i = start; i < end; i++) {
			Result result = (Result) ids.get(i);
			xml.addTextElement("EventMnemonic",
				UniqueIdGenerator.getGlobalInstance().mapToString(
					log, PcsBackend.getRemapTypeForObject(result),
					result.getId()));
		}
		
		xml.end();

		xml.end();
	
		return xml.toString();
	}

	public void fixupObjectBeforeAddingToPKList( Log log, PKSyncObject o )
		throws PelteRoException
	{
		// Reference data values without a mnemonic are skipped.
		if ( o instanceof ReferenceDataValue && ((ReferenceDataValue) o).getMnemonic() == null )
			return;

		super.fixupObjectBeforeAddingToPKList( log, o );

		// Each lookup builds a temporary object that carries only a key (patient number, visit
		// number or event mnemonic). The base fixup fills in its id, and that id is copied onto
		// the result. These objects go straight to the base fixup, so the mnemonic check at the
		// top never applies to the temporary value.
		if (o instanceof Result) {
			Result result = (Result) o;
			Patient pat =  new Patient();
			{	
				pat.setPatientNumber(result.getPatientNumber());
				super.fixupObjectBeforeAddingToPKList( log, pat );
				result.setPatientId(pat.getId());
			}

			Account acc = new Account();
			{
				acc.setVisitNumber( result.getVisitNumber() );
				super.fixupObjectBeforeAddingToPKList( log, acc );
				result.setAccountId(acc.getId());
			}
			
			ReferenceDataValue value = new ReferenceDataValue();
			{
				value.setMnemonic(result.getEventCodeMnemonic());
				super.fixupObjectBeforeAddingToPKList( log, value );
				result.setEventCodeId(value.getId());
			}

			// Reformat the body text of each report.
			PKList documents = result.getDocumentList();
			
			Iterator i = documents.iterator();
			while(i.hasNext()) {
				Result.Report report = (Result.Report) i.next();
				// Each report's body is replaced in place by what parseSortOf returns for it.
				report.setBody(parseSortOf( report.getBody()));
			}
		}
	}

	public void execCallBack(SemanticStack ss)
	throws PelteRoException
	{
		// An empty idList skips the request and leaves results null, which the following check
		// replaces with an empty list.
		if ( idList.size() > 0 )
			results =
				(ResultList) getListForXmlRequest(
					"ResultList", this, true, ss);

		// Catch the null case
		if ( results == null ) results = (ResultList) createPKList();
	}

	public ResultList exec(SemanticStack ss)
		throws PelteRoException
	{
		PcsHandler.exec( this, ss );
		return results;
	}
}
