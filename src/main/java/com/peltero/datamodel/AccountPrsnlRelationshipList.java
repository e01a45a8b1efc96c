/*
 * Keeps an account's personnel relationships in a sorted list and adds typed lookups by id and
 * index, an array copy, and a filter that collects the relationships of one personnel record. The
 * filter builds a new list and leaves this one unchanged.
 */
package com.peltero.datamodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.PelteRoInvalidIdException;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Sorted list of AccountPrsnlRelationship objects.
 */
public class AccountPrsnlRelationshipList extends PKSortedArrayList {
	public AccountPrsnlRelationshipList() {
		super(AccountPrsnlRelationship.class);
	}
	
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
	
	public AccountPrsnlRelationship[] toArray() {
        // Only the element type matters here. An empty list yields an empty array.
        AccountPrsnlRelationship[] type = new AccountPrsnlRelationship[0];
        ArrayList list = toArrayList();
        AccountPrsnlRelationship[] all = (AccountPrsnlRelationship[]) list.toArray(type);

        return all;
	}

	public boolean contains(long Id) throws PelteRoInvalidIdException 
	{
		// Only an invalid-id exception from the lookup escapes; otherwise the answer is whether
		// the lookup returned an object.
		if (getAccountPrsnlRelationshipById(Id)!=null)
			return true;
		else
			return false;
	}

	
	public AccountPrsnlRelationship getAccountPrsnlRelationshipById (
			long Id) throws PelteRoInvalidIdException {
        return (AccountPrsnlRelationship) getObjectById(Id);
	}

	public AccountPrsnlRelationship getAccountPrsnlRelationshipByIndex(int index) {
        return (AccountPrsnlRelationship) getObjectByIndex(index);
	}

	public AccountPrsnlRelationshipList getAccountPrsnlRelationshipList(
			PKPersonnel prsnl)
			throws PelteRoException {
		// A null personnel argument is rejected rather than matching nothing.
		if(prsnl == null)
			throw new PelteRoIllegalArgumentException("AccountPrsnlRelationshipList.getAccountPrsnlRelationshipList: PKPersonnel cannot be null");
		else
		{
			try
			{
				long prsnlId = prsnl.getId();
				Iterator iter = iterator();
				AccountPrsnlRelationshipList prsnlReltns = new AccountPrsnlRelationshipList();
				while (iter.hasNext())
				{
					AccountPrsnlRelationship reltn = (AccountPrsnlRelationship) iter.next();
					// Matching compares personnel ids only, so every relationship of that
					// personnel is collected; two entries for personnel 7 give a two-element list.
					if (prsnlId == reltn.getPersonnelId())
						prsnlReltns.add(reltn);
				}
				return prsnlReltns;
			}
			catch(PelteRoInvalidIdException e)
			{
				// An invalid id, from the personnel or from any relationship read in the loop,
				// gives an empty list even if matches were already collected.
				return new AccountPrsnlRelationshipList();
			}
		}
		
	}
}
