/*
 * Builds a fixed list of 28 named reference-data values and stores them in the repository inside
 * one transaction, skipping any value whose id is already found there. main first initializes
 * Mobilizer with the command-line arguments, then calls retrieveFields to build the list and
 * passes it to insertFields, printing the list before and after. Ids are assigned in array order
 * from enumStartVal, so the first name gets 101 and the last gets 128.
 */
package com.peltero.sampledata;

import com.peltero.central.Mobilizer;
import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.datamodel.ReferenceDataValueList;
import com.peltero.persistencemodel.PHHMappableFieldsClient;
import com.peltero.repository.Transaction;

import java.util.Iterator;

public class PersistHHMappableFields
{


	/**
	 * First id handed out by retrieveFields, which gives each name enumStartVal plus its array
	 * index.
	 */
	public static final int enumStartVal = 101;
	/**
	 * Table of 28 entries: index 0 maps to 0, indices 1 to 9 map to 101 to 109, and from index 10
	 * the offset skips +9, so index 10 maps to 111 and index 27 maps to 128; 110 never appears.
	 */
	public static int[] oldToNew = 
		{ 0,
			PersistHHMappableFields.enumStartVal,
			PersistHHMappableFields.enumStartVal +1,
			PersistHHMappableFields.enumStartVal +2,
			PersistHHMappableFields.enumStartVal +3,
			PersistHHMappableFields.enumStartVal +4,
			PersistHHMappableFields.enumStartVal +5,
			PersistHHMappableFields.enumStartVal +6,
			PersistHHMappableFields.enumStartVal +7,
			PersistHHMappableFields.enumStartVal +8,
			PersistHHMappableFields.enumStartVal +10,
			PersistHHMappableFields.enumStartVal +11,
			PersistHHMappableFields.enumStartVal +12,
			PersistHHMappableFields.enumStartVal +13,
			PersistHHMappableFields.enumStartVal +14,
			PersistHHMappableFields.enumStartVal +15,
			PersistHHMappableFields.enumStartVal +16,
			PersistHHMappableFields.enumStartVal +17,
			PersistHHMappableFields.enumStartVal +18,
			PersistHHMappableFields.enumStartVal +19,
			PersistHHMappableFields.enumStartVal +20,
			PersistHHMappableFields.enumStartVal +21,
			PersistHHMappableFields.enumStartVal +22,
			PersistHHMappableFields.enumStartVal +23,
			PersistHHMappableFields.enumStartVal +24,
			PersistHHMappableFields.enumStartVal +25,
			PersistHHMappableFields.enumStartVal +26,
			PersistHHMappableFields.enumStartVal +27
		};
	
	
	/**
	 * Every element must be a ReferenceDataValue, or the cast throws ClassCastException and the
	 * transaction is aborted.
	 */
	public void insertFields(ReferenceDataValueList fields) throws PelteRoException
	{		

		PHHMappableFieldsClient hmclient = new PHHMappableFieldsClient();
		Transaction trans = null;
		Iterator iter = fields.iterator();
		try
		{
			// The transaction is created inside the try so that the finally block sees it if start
			// or any later step throws.
			trans = new Transaction();
			trans.start();
			
			while (iter.hasNext())
			{
				ReferenceDataValue field = (ReferenceDataValue)iter.next();
				// The field id is used as the sync id, so running this again with the same list
				// adds nothing already stored under those ids.
				if (hmclient.getBySyncID(trans, field.getId()) == null)
				{
					hmclient.persistIt(trans, field);
				}
			}
			
			trans.end();
			// Clearing the reference after a successful end stops the finally block from aborting
			// a committed transaction.
			trans = null;
		}
		finally
		{
			// Reached with a live transaction only when an exception escaped, which is then
			// propagated after the abort.
			if (trans != null)
				trans.abort();
		}
	}


	public static void main(String[] args) throws PelteRoException
	{
		// Initialization runs before any list is built or transaction is started.
		Mobilizer.getInstance().initialize(args);
		PersistHHMappableFields sampledata = new PersistHHMappableFields();

		ReferenceDataValueList fields = sampledata.retrieveFields();
		System.out.println("retrieved fields: " + fields);
		sampledata.insertFields(fields);
		System.out.println("inserted fields: " + fields);
	}

	
	/**
	 * Builds a new list on each call; the name at index i gets id 101 + i, so "Admitting
	 * Physician" is 101 and "Name" is 128.
	 */
	public ReferenceDataValueList retrieveFields() throws PelteRoCriticalException
	{

		ReferenceDataValueList fieldlist = new ReferenceDataValueList();
		String[] fieldNames =
			{
					"Admitting Physician",
					"Attending Physician",
					"Referring Physician",
					"Reason For Visit",
					"Location",
					"Financial Number",
					"Arrive Date",
					"Days Since Arrival",
					"Discharge Date",
					"Insurance Type",
					"Days Since Discharge",
					"Birth Date",
					"Age In Years",
					"Age In Months",
					"Age In Weeks",
					"Age In Days",
					"Gender",
					"Pronoun",
					"Medical Record Number",
					"Mothers Maiden Name",
					"Race",
					"Social Security Number",
					"Last Name",
					"First Name",
					"Middle Name",
					"Prefix",
					"Suffix",
					"Name"
			};
		
		try
		{			
			for(int i = 0; i < fieldNames.length; i++)
			{
				ReferenceDataValue field = new ReferenceDataValue();
				field.setId(PersistHHMappableFields.enumStartVal + i);
				field.setName(fieldNames[i]);
				fieldlist.add(field);
			}
		}
		catch (PelteRoException e)
		{
			// The checked exception is rethrown as a critical one, keeping only its toString text.
			throw new PelteRoCriticalException(e.toString());
		}
		
		return fieldlist;
	}
}
