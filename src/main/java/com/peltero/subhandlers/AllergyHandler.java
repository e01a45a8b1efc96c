/*
 * Lets the generic flagged handler process allergy requests by supplying a client whose factory
 * methods produce the allergy-specific types: Allergy sync objects, PAllergy persistent records
 * and AllergyList lists. Everything else about inserting, updating and deleting is inherited.
 */
package com.peltero.subhandlers;

import com.peltero.datamodel.Allergy;
import com.peltero.datamodel.AllergyList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.persistencemodel.PClientFlagged;
import com.peltero.persistencemodel.PClientPersonal;
import com.peltero.repositoryobjects.PAllergy;
import com.peltero.repositoryobjects.PKPersistentObject;

/** 
  * Purpose: Handle insert/update/delete requests for "Allergy" Sync Objects
**/
	
public class AllergyHandler extends FlaggedHandler 
{

	protected PClientPersonal newClient()
	{
		// A new client is made on each call.
		return new PClientFlaggedAllergy();
	}

	private static class PClientFlaggedAllergy extends PClientFlagged
	{

		public PKSyncObject generatePKSyncObject()
		{
			return new Allergy();
		}

		public PKPersistentObject generatePersistentObject()
		{
			return new PAllergy();
		}

		public PKList generatePKList()
		{
			return new AllergyList();
		}

	};
}
