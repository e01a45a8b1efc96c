/*
 * Loads nomenclature categories in two steps: createIdRequest asks for category keys for the
 * requesting user with the type meaning "PK", createDetailRequest reads the categories for the
 * returned ids through the shared detailRequest helper, and translate parses the response string
 * with DOMNomenclatureCategoryListGenerator and appends the result.
 */
package com.peltero.cerner;

import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendDetailHandler;
import com.peltero.backenddatahandler.BackendIdHandler;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.NomenclatureCategoryList;
import com.peltero.datamodel.PKList;
import com.peltero.xmltranslator.DOMNomenclatureCategoryListGenerator;

class CernerNomenclatureCategoryHandler extends CernerHandler
	implements BackendIdHandler, BackendDetailHandler
{
	public CernerNomenclatureCategoryHandler() throws PelteRoException
	{
		super("NomenclatureCategory", 5000, NomenclatureCategoryList.class);
	}

	public BackendRequest createIdRequest(BackendSession bsess, BackendArgs args, Object iterobj)
		throws PelteRoException
	{
		BackendRequest request = getBasicRequest(
			bsess, args, "ReadPelteRoNomenclatureCategoryKeysByFilters");
		// The user id from the args becomes PrsnlId, so the key request is scoped to that user.
		String useridStr = String.valueOf(args.getUser().getId());
		request.setPathValue("Payload/PrsnlId", useridStr);
        request.setPathValue("Payload/NomenclatureCategoryTypes/NomenclatureCategoryType/Meaning", 
            "PK");
		return request;
	}

	public BackendRequest createDetailRequest(BackendSession bsess, BackendArgs args, PKList idlist,
		Object iterobj, SemanticStack ss) throws PelteRoException
	{
		// The helper receives the transaction name and the repeated element path under which each
		// id in idlist is written.
		return detailRequest(bsess, args, idlist, "ReadPelteRoNomenclatureCategoriesByIds",
    "Payload/NomenclatureCategoryIds/NomenclatureCategoryId");
	}

	public void translate(BackendSession bsess, BackendRequest request, BackendResponse response,
		PKList list, BackendArgs args, Object iterobj) throws PelteRoException
	{
	    // The response is parsed from its raw string and appended, leaving earlier entries in the
	    // list in place.
	    list.addAll(new DOMNomenclatureCategoryListGenerator()
            .generateNomenclatureList(response.getString()));
	}
}
