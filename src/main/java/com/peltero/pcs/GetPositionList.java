/*
 * Fetches full Position records for a list of position ids from the PCS backend. exec runs
 * PcsHandler.exec and then returns results, which only execCallBack sets, by storing what
 * getListForXmlRequest builds from this object's request text, query file name and empty list
 * type.
 */
package com.peltero.pcs;

import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.Position;
import com.peltero.datamodel.PositionList;
import com.peltero.utils.SimpleXmlBuilder;

import java.util.List;

public class GetPositionList extends PcsHandler implements PcsExec, XmlOperation
{
	private final PositionList idList;
	private PositionList results;

	public GetPositionList(PcsBackend backend, PositionList idList)
	{
		super(backend);
		this.idList = idList;
	}
	
	public PKList getIdList()
	{
		return idList;
	}

	/**
	 * Writes one PositionId element for each entry from start inclusive to end exclusive, so start
	 * equal to end gives an empty Positions element. The first end() closes Positions and the
	 * second closes the element that makeEmptyXmlRequest opened.
	 */
	public String createXmlRequest(List ids, int start, int end)
	throws PelteRoException
	{
		SimpleXmlBuilder xml = makeEmptyXmlRequest("GetPositions");
		xml.start("Positions");

		for(int i = start; i < end; i++) {
			// Every entry in the range must be a Position, or the cast throws ClassCastException.
			Position position = (Position) ids.get(i);
			xml.addTextElement("PositionId", Long.toString(position.getId()));
		}
		
		xml.end();

		xml.end();

		return xml.toString();
	}


	public String getQueryFileName()
	{
		return "PcsPosition.xml";
	}

	public PKList createPKList()
	{
		return new PositionList();
	}

	public void execCallBack(SemanticStack ss)
	throws PelteRoException
	{
		results = (PositionList) getListForXmlRequest("Position", this, false, ss);
	}
	
	/**
	 * results stays null unless execCallBack ran during PcsHandler.exec, so a run that never
	 * reaches the callback returns null.
	 */
	public PositionList exec(SemanticStack ss)
	throws PelteRoException
	{
		PcsHandler.exec(this, ss);
		return results;
	}
}
