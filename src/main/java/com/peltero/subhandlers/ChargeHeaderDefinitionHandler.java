/*
 * Saves a charge header definition's short list as a personnel preference of the current user,
 * updating the preference named by the definition or creating it when missing.
 */
package com.peltero.subhandlers;

import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.ChargeHeaderDefinition;
import com.peltero.datamodel.Owner;
import com.peltero.datamodel.Preference;
import com.peltero.datamodel.PreferenceList;
import com.peltero.persistencemodel.PPreferenceClient;
import com.peltero.repository.Transaction;
import com.peltero.submit.Request;
import com.peltero.submit.Response;
import com.peltero.submit.SubmitHandler;
import com.peltero.utils.PKUtils;

/** 
  *
  * Purpose: Handle insert/update/delete requests for "ChargeHeaderDefinition" Sync Objects
  *
**/
	
public class ChargeHeaderDefinitionHandler extends SubmitHandler
{

	public Response process(Transaction trans, Request req, SemanticStack ss)
		throws PelteRoException
	{	
		//If a preference exists for this name, modify, otherwise create
		ChargeHeaderDefinition def = (ChargeHeaderDefinition)req.getSyncObject();
		PreferenceList prefList = session.getUser().getPreferenceListByOwnerType(Owner.TYPE_PERSONNEL);
		Preference pref = prefList.getPreferenceByName(def.getShortListPreferenceName());
		PPreferenceClient pClient = new PPreferenceClient(prefList.getOwner());
	
		boolean isNew = false;
		if(pref == null)
		{
			isNew=true;
			pref = new Preference();
			pref.setName(def.getShortListPreferenceName());
			pref.setOwnerId(session.getUser().getId());
			pref.setOwnerType(Owner.TYPE_PERSONNEL);
			// New preferences get a sync id offset by 20000 from the field id, so field 7 gives
			// 20007.
			pref.setSyncId(20000L + def.getFieldId());
		}
		// The status text tells the caller whether the preference was created or found.
		if(isNew)
			addStatusForRequest("new");
		else
			addStatusForRequest("modified");
		
		// The items are stored as one comma-separated string, replacing any earlier value whether
		// the preference is new or existing.
		pref.setStringValue(PKUtils.getCommaSeparatedList(def.getShortListItems()));
		
		pClient.persistIt(trans,pref);
		
		return Response.SUBMITTED;
	}
}
