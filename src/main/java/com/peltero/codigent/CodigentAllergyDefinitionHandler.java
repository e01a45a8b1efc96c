/*
 * Translates an allergy definition response into set definitions in two steps: realTranslate fills
 * a temporary reference data set list, and the code set whose id is the inherited codeSetId is
 * then looked up and added to outList as a set definition.
 */
package com.peltero.codigent;

import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.central.PelteRoException;
import com.peltero.cerner.CernerAllergyDefinitionHandler;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.ReferenceDataSet;
import com.peltero.datamodel.ReferenceDataSetList;
import com.peltero.datamodel.SetDefinitionList;

public class CodigentAllergyDefinitionHandler extends CernerAllergyDefinitionHandler {

	public CodigentAllergyDefinitionHandler()
		throws PelteRoException
	{
	}

    public void translate(
            BackendSession bsess,
            BackendRequest request,
            BackendResponse response,
            PKList outList,
            BackendArgs args,
            Object iterobj) throws PelteRoException
        {
    	
    		// The raw reference data goes into this temporary list, so outList receives only the
    		// one converted code set.
    		ReferenceDataSetList refList = new ReferenceDataSetList();
    	
            realTranslate(bsess, request, response, refList, args, iterobj);
 
            ReferenceDataSet codeSet = refList.getReferenceDataSetById(codeSetId);
            // A response without the expected code set fails the whole translation, with codeSetId
            // in the message.
            if (null == codeSet)
    			throw new PelteRoException("Could not find codeset " + codeSetId + ".");
            // outList must be a SetDefinitionList, or the cast throws ClassCastException.
            addCodeSetAsSetDefinition((SetDefinitionList)outList, codeSet);
        }

}
