/*
 * Fetches reference data set ids (code sets) from the backend, while a fixed group of ids is
 * served locally. The constructor moves every set whose id is in fakeIds out of the caller's
 * idList into fakeIdList, so only the rest are requested. execCallBack stores the parsed response
 * in results and then appends a locally built set for each moved id through processFakeIds. exec
 * runs PcsHandler.exec and returns results.
 */
package com.peltero.pcs;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.ReferenceDataSet;
import com.peltero.datamodel.ReferenceDataSetList;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.utils.SimpleXmlBuilder;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class GetReferenceDataSetIdList extends PcsHandler implements PcsExec, XmlOperation
{
	private ReferenceDataSetList idList;
	/**
	 * Holds the sets taken out of idList by the constructor; processFakeIds turns each one into a
	 * built result.
	 */
	private ReferenceDataSetList fakeIdList = new ReferenceDataSetList();
	private ReferenceDataSetList results = null;
	// must stay sorted for the binary search
	private long [] fakeIds = {
		144L, 145L, 146L, 170L };

	// Note this is *not* a keyed handler.
	// we just remove all of the fake codesets from the list and save them for later
	public GetReferenceDataSetIdList(PcsBackend pcsBackend,
		ReferenceDataSetList idList)
	throws PelteRoIllegalArgumentException
	{
		super(pcsBackend);
		this.idList = idList;

		// Removing through the iterator avoids ConcurrentModificationException, but it changes the
		// list the caller passed in. Example: ids 12, 145 and 300 leave 12 and 300 in idList and
		// put 145 in fakeIdList.
		Iterator i = idList.iterator();
		while(i.hasNext()) {
			ReferenceDataSet set = (ReferenceDataSet) i.next();
			// binarySearch returns a non-negative index only on a match, and it finds matches
			// reliably only while fakeIds stays sorted ascending.
			if ( Arrays.binarySearch(fakeIds, set.getIdNoException()) >= 0 ) {
				i.remove();
				fakeIdList.add(set);
			}
		}
	}

	public PKList getIdList()
	{
		return idList;
	}

	public String createXmlRequest(List ids, int start, int end)
	throws PelteRoInvalidIdException
	{
		// Uses GetCodeSetsKey with one CodeSetNumber for each set in the range from start to end,
		// end excluded.
		SimpleXmlBuilder xml = makeEmptyXmlRequest("GetCodeSetsKey");
		xml.start("CodeSetNumbers");

		for(int i = start; i < end; i++) {
			ReferenceDataSet dataSet =
				(ReferenceDataSet) ids.get(i);
			xml.addTextElement("CodeSetNumber", String.valueOf(dataSet.getId()));
		}
		
		xml.end();

		xml.end();

		return xml.toString();
	}

	public String getQueryFileName()
	{
		return "CodeSet.xml";
	}

	public PKList createPKList()
	{
		return new ReferenceDataSetList();
	}

	public void execCallBack(SemanticStack ss)
	throws PelteRoException
	{
		results = (ReferenceDataSetList)
			getListForXmlRequest("ReferenceDataSetId", this, true, ss);
		// The built sets are appended after the backend response, so they follow the fetched sets
		// in results.
		if ( fakeIdList.size() > 0 )
			processFakeIds();
	}

	/**
	 * Builds a minimal ReferenceDataSet for each moved id, holding one ReferenceDataValue and the
	 * fixed sync key, and appends it to results. An id that matches none of the four branches adds
	 * nothing. For set 170 the value is built with 46, not with the set id.
	 */
	private void processFakeIds() throws PelteRoException
	{
		Iterator i = fakeIdList.iterator();
		while ( i.hasNext() ) {
		   ReferenceDataSet set = (ReferenceDataSet) i.next();
		   ReferenceDataSet ret = new ReferenceDataSet();
		   long id = set.getIdNoException ();
		   if ( id == 170L ) {
			   ReferenceDataValue rdv = new ReferenceDataValue (46, "Phone", "HomePhone");
			   ret.addReferenceDataValue (rdv);
			   ret.setIdNoException (170L);
			   ret.setSyncKey("foobar");
			   results.add (ret);
		   }
		   else if ( id == 144L ) {
			   ReferenceDataValue rdv = new ReferenceDataValue (144, "Primary contact", "NOK");
			   ret.addReferenceDataValue (rdv);
			   ret.setIdNoException (144L);
			   ret.setSyncKey("foobar");
			   results.add (ret);
		   }
		   else if ( id == 145L ) {
			   ReferenceDataValue rdv = new ReferenceDataValue (145, "PC Phone", "NOKPhone");
			   ret.addReferenceDataValue (rdv);
			   ret.setIdNoException (145L);
			   ret.setSyncKey("foobar");
			   results.add (ret);
		   }
		   else if ( id == 146L ) {
			   ReferenceDataValue rdv = new ReferenceDataValue (146, "Facility", "Facility");
			   ret.addReferenceDataValue (rdv);
			   ret.setIdNoException (146L);
			   ret.setSyncKey("foobar");
			   results.add (ret);
		   }
		}
	}
	
	/**
	 * Returns null if execCallBack did not run.
	 */
	public ReferenceDataSetList exec(SemanticStack ss)
	throws PelteRoException
	{
		PcsHandler.exec(this, ss);
		return results;
	}
}
