/*
 * Reads nomenclatures by one of three commands carried in NomenclatureArgs: a single source-string
 * filter, several filter name/value pairs, or one id. Each command builds a
 * ReadNomenclaturesByFilters or ReadNomenclatureById request, and translate parses the response
 * string and, for the id command, refuses more than one result.
 */
package com.peltero.cerner;

import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendArgsDef;
import com.peltero.backenddatahandler.BackendIdHandler;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.datamodel.NomenclatureList;
import com.peltero.datamodel.PKList;
import com.peltero.xmltranslator.DOMNomenclatureListGenerator;

class CernerNomenclatureHandler extends CernerHandler implements BackendIdHandler
{
	public CernerNomenclatureHandler() throws PelteRoException
	{
		super("Nomenclature", 5000, NomenclatureList.class);
	}

	public BackendRequest createIdRequest(BackendSession bsess, BackendArgs args, Object iterobj) 
		throws PelteRoException
	{
		BackendRequest req;
		// The args must be NomenclatureArgs, or this cast throws ClassCastException.
		BackendArgsDef.NomenclatureArgs nargs = (BackendArgsDef.NomenclatureArgs)args;
		if (nargs.command == NOMEN_CMD_SINGLE_FILTER)
		{
			// by source string filter
			req = getBasicRequest(bsess, args, "ReadNomenclaturesByFilters");
			req.setPathValue("Payload/SourceString", nargs.filter);
		}
		else if (nargs.command == NOMEN_CMD_MULTIPLE_FILTERS)
		{
			// by filter name/value pairs
			req = getBasicRequest(bsess, args, "ReadNomenclaturesByFilters");
			// Names and values pair up by index; a length mismatch throws before any filter is
			// written.
			if (nargs.filterNames.length != nargs.filterValues.length)
			{
				throw new PelteRoException("filter name/value pairs not of same length");
			}
			for (int i = 0; i < nargs.filterNames.length; ++i)
			{
				// Each filter name becomes a path under Payload, so names {"A","B"} with values
				// {"x","y"} set Payload/A to x and Payload/B to y.
				req.setPathValue("Payload/"+nargs.filterNames[i], nargs.filterValues[i]);
			}
		}
		else if (nargs.command == NOMEN_CMD_BY_ID)
		{
			// by id
			req = getBasicRequest(bsess, args, "ReadNomenclatureById");
			req.setPathValue("Payload/NomenclatureId", nargs.id);
		}
		else
		{
			// Any command other than the three above is rejected.
			throw new PelteRoIllegalArgumentException(
			    "CernerNomenclatureHandler: bad command arg");
		}
		return req;
	}

	public void translate(BackendSession bsess, BackendRequest request, BackendResponse response,
		PKList list, BackendArgs args, Object iterobj) throws PelteRoException
	{
		BackendArgsDef.NomenclatureArgs nargs = (BackendArgsDef.NomenclatureArgs)args;
		list.addAll(new DOMNomenclatureListGenerator().generateNomenclatureList(response.getString()));
		// The size checked is the whole list after adding, so entries already in the list count
		// too, and the list still holds the new results when the exception is thrown.
		if (nargs.command == NOMEN_CMD_BY_ID &&
			list.size() > 1)
		{
			throw new PelteRoException("Cerner nomenclature id " 
				+ nargs.id + " maps to more than one nomenclature");   
		}
	}
}
