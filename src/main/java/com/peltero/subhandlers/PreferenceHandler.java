/*
 * Applies preference values sent up from the handheld to the session user. determineProcessHelpers
 * must run first: it stores the module id of the single submitted table as the request hint, which
 * process reads back as a Long. A value for MPI.PLPROFILEID is read as a profile id. When it
 * differs from the user's, it is checked against the user's profile list and saved on the user
 * record, and zero clears the profile. Any other preference is looked up in the user's own list,
 * cloned from the merged list when absent, given the submitted value, persisted, and reported as
 * "new" or "modified".
 */
package com.peltero.subhandlers;

import com.peltero.apps.AllergyKeeper;
import com.peltero.apps.MPI;
import com.peltero.apps.NoteKeeper;
import com.peltero.apps.OrderStatus;
import com.peltero.apps.PmRdvList;
import com.peltero.apps.PreferenceManager;
import com.peltero.apps.ResultKeeper;
import com.peltero.apps.RxKeeper;
import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.Owner;
import com.peltero.datamodel.PlProfile;
import com.peltero.datamodel.PlProfileList;
import com.peltero.datamodel.Preference;
import com.peltero.datamodel.PreferenceList;
import com.peltero.datamodel.User;
import com.peltero.persistencemodel.PPKPersonnelClient;
import com.peltero.persistencemodel.PPlProfileClient;
import com.peltero.persistencemodel.PPreferenceClient;
import com.peltero.repository.Transaction;
import com.peltero.submit.Request;
import com.peltero.submit.Response;
import com.peltero.submit.SubmitHandler;
import com.peltero.utils.PKUtils;
import com.peltero.utils.TableId;

import java.util.StringTokenizer;

public class PreferenceHandler
extends SubmitHandler
{
//===========================================================================
public Response      process (Transaction trans,
					   		  Request     req,
					   		  SemanticStack ss)
			throws PelteRoException
{
	Preference submitted = (Preference)req.getSyncObject();
	// The cast holds only when determineProcessHelpers has already set a Long hint for this
	// request.
	long moduleId = ((Long)req.getHint()).longValue();

	boolean newEntry = false;
	User user = session.getUser();

	// for now, we only care about plprofile preferences set on the handheld.
	if (submitted.getId() == MPI.PLPROFILEID)
	{
		// A non-numeric value makes parseLong throw NumberFormatException out of this method.
		long newId = Long.parseLong(submitted.getValue());
		if (user.getPlProfileId() != newId)
		{
			PlProfile prof = null;
			// An id of zero skips the lookup, so prof stays null and setPlProfile clears the
			// user's profile.
			if (newId != 0)
			{
				PPlProfileClient profClient = new PPlProfileClient();
				// Candidate profiles come from all owner types. An id not among them raises
				// PelteRoInvalidIdException, and nothing is saved.
				PlProfileList list = (PlProfileList) profClient.getIDList(trans, user, Owner.TYPE_ALL_OWNER_TYPES);
				prof = list.getPlProfileById(newId);
				if (prof == null)
				{
					throw new PelteRoInvalidIdException("No PatientList Profile found for id: " + newId);
				}
			}
			user.setPlProfile(prof);
			PPKPersonnelClient userClient = new PPKPersonnelClient();
			userClient.persistIt(trans, user);
		}
	}
	else
	{
		//check for module and fix potential collisions
		if(moduleId == AllergyKeeper.MODULE_ID ||
		   moduleId == NoteKeeper.MODULE_ID ||
		   moduleId == ResultKeeper.MODULE_ID ||
		   moduleId == RxKeeper.MODULE_ID ||
		   moduleId == OrderStatus.MODULE_ID)
		{
			// XOR folds the module id into the sync id. For example, sync id 3 with module id 16
			// becomes 19, so the same handheld id under two listed modules maps to different ids.
			submitted.setSyncId(submitted.getSyncId() 
								^ 
								moduleId 
							   );
		}
		PreferenceList prefList = user.getPreferenceList();
		PreferenceManager.getInstance().createMissingPreferences(
			prefList,
			256,
			0
		);
		// The lookup uses the sync id as changed above, so it must run after the XOR.
		Preference pref = prefList.getPreferenceById(submitted.getSyncId());
	
		if (pref == null)
		{
			//try to get this preference from the higer levels
			Preference higherpref = 
					user.getMergedPreferenceList().getPreferenceById(submitted.getSyncId());
			// The handheld may only change preferences that already exist at some level; a wholly
			// new id is refused.
			if (higherpref == null)
				throw new PelteRoException (
						"HH can not add a new preference: "
						+ submitted.getName()
						+ " id "
						+ submitted.getSyncId()
					);
			try
			{
				// The higher-level entry is not edited directly; a clone is taken and reassigned
				// to this user below.
				pref = (Preference)higherpref.clone();
			}
			catch (java.lang.CloneNotSupportedException ex)
			{
				throw new PelteRoException (ex);
			}
			// The clone is made personnel-owned by this user, with repository id and sync version
			// zeroed, before being added to the user's list.
			pref.setSyncUserId(user.getId());
			pref.setOwnerId(user.getId());
			pref.setOwnerType(Owner.TYPE_PERSONNEL);
			pref.setSyncRepositoryId(0);
			pref.setSyncVersion(0);
			user.addPreference (pref);
			newEntry = true;
		}
		pref.setValue(submitted.getValue());
		// The value name is set to the same string as the value.
		pref.setValueName(submitted.getValue());
	
		ss.message (
				"Preference: "
				+ pref.getName()
				+ " value: "
				+ pref.getValue()
				+ " module: "
				+ PKUtils.getStringFromLong(moduleId)
			);
		
		// Both new and existing entries are persisted here; newEntry only changes the status text.
		new PPreferenceClient(user).persistIt(trans, pref);
		if ( newEntry )
            addStatusForRequest ("new");
        else
            addStatusForRequest ("modified");
	}
	return Response.SUBMITTED;
}
//===========================================================================
public void determineProcessHelpers (Request req, TableId [] tableIds)
{
    // Any count other than one, including zero tables, throws IllegalArgumentException before a
    // hint is set.
    if ( tableIds.length != 1 )
        throw new IllegalArgumentException (
                "Expected one table on submission but found: " + tableIds.length
            );
    req.setHint ( new Long( tableIds[0].getModuleIdLongValue() ) );
}
//===========================================================================
private void validateValue(Preference currPref) throws PelteRoException
{
	StringBuffer returnValue = new StringBuffer();
	if(!(currPref.getMetadata() instanceof PmRdvList)) return;

	if(currPref.getValue() != null)
	{
		StringTokenizer st = new StringTokenizer(currPref.getValue(), ",");
		while(st.hasMoreTokens())
		{
			String currToken = st.nextToken();
			long value = -1;		
			try
			{			
				value = Long.parseLong(currToken);
			}
			catch(NumberFormatException nfe)
			{
				System.out.println("exception while formating the number. "+currPref);		
				nfe.printStackTrace();
				return;
			}
			if(returnValue.length() > 0 && value > 0)
				returnValue.append(",");
			if(value > 0)
				returnValue.append(value);
		}
		currPref.setValue(returnValue.toString());
		Log log = session.getLog();
		log.debugln(Log.SUBMIT, 5, "After validation Preference id :"+currPref.getObjectId()+""+
				"Preference value :"+currPref.getValue()+""+
				"Preference value :"+currPref.getModuleId());

	}
}
//===========================================================================
}
