/*
 * Imports the R4 HH mappable fields, points every filter whose display field is an old id at the
 * matching new field, and then deletes the old field rows. Ids of 101 and above count as new
 * fields; smaller ids count as old and are translated through the oldToNew table shared with
 * PersistHHMappableFields. doFilters and deleteOldFields each run in their own pooled transaction,
 * which is ended on success and aborted if anything throws.
 */
package com.peltero.repositoryupkeep.r4r5;

import com.peltero.central.Log;
import com.peltero.central.Mobilizer;
import com.peltero.datamodel.Filter;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.datamodel.ReferenceDataValueList;
import com.peltero.persistencemodel.PFilterClient;
import com.peltero.persistencemodel.PHHMappableFieldsClient;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;
import com.peltero.sampledata.PersistHHMappableFields;
import com.peltero.utils.PKSimpleList;

import java.util.Iterator;

/**
This class actually does two things.  First, the R4 HH Mappable Fields are
imported to the database.  Second, the R4 field ids are mapped to the R5 field ids.
 */
public class RemapHHMappableFields {
	/**
	 * Indexed by old field id, and each entry is the new id; only ids from 1 to length minus one
	 * have a mapping.
	 */
	private static final int[] oldToNew = PersistHHMappableFields.oldToNew;

	//*******************************
	//******** PFILTER
	//*******************************	
	static void doFilters() throws Exception {
		Transaction trans = null;
		try {
			trans = TransactionPool.getInstance().getTransaction();

			PFilterClient client = new PFilterClient() {
				public PKList generatePKList() {
					return new PKSimpleList();
				}
			};
			PKList list = client.getAll();
			// Loaded after PersistHHMappableFields.main has run, so it holds the newly imported
			// fields as well as the old ones not yet deleted.
			ReferenceDataValueList fields =
				(ReferenceDataValueList) new PHHMappableFieldsClient().getAll(trans);
			
			for (Iterator iter = list.iterator(); iter.hasNext();) {
				Filter filter = (Filter) iter.next();				
				long fieldId = filter.getDisplayFieldId();
				//if we're not dealing with an old value, don't worry about it
				if (fieldId >= 101 && fields.getReferenceDataValueById(fieldId)
					!= null) {
					//ok					
				} else {
					//otherwise try to update it and persist it
					if(fieldId >= 1 && fieldId < oldToNew.length){
						// For example, a filter showing old field 7 is pointed at whatever field
						// in the fields list has id oldToNew[7].
						fieldId = oldToNew[(int)fieldId];
						filter.setDisplayField(
							fields.getReferenceDataValueById(fieldId));
						client.persistIt(trans, filter);
						Log.systemDebugln("Remapped filter: " + filter.getId());
					}else{
						//otherwise just delete it
						Log.systemDebugln("Deleting filter with bad display field id: " + filter);
						// Reached for ids of 0 or below, and for ids at or past the table length
						// that are not known new fields.
						client.remove(trans, filter);
					}
				}
			}
			trans.end();
			// Clearing trans after end stops the finally block from aborting a committed
			// transaction; any exception leaves it set, so the work is rolled back.
			trans = null;
		} finally {
			if (trans != null)
				trans.abort();
		}
	}

	static void resetInstitutionPref() throws Exception{
	}
	
	public static void main(String[] args) {
		try {
			Mobilizer.getInstance().initialize(args);
			PersistHHMappableFields.main(args);
			// The order matters: filters are remapped only after the import supplies the new
			// fields and before deleteOldFields removes the old ids they pointed at. An exception
			// skips every later step and is only printed.
			doFilters();
			resetInstitutionPref();
			deleteOldFields();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	static void deleteOldFields()  throws Exception{
		Transaction trans = null;
		try {
			trans = TransactionPool.getInstance().getTransaction();
			PHHMappableFieldsClient client = new PHHMappableFieldsClient();
			PKList list = client.getAll(trans);

			for (Iterator iter = list.iterator(); iter.hasNext();) {
				ReferenceDataValue field = (ReferenceDataValue) iter.next();
				// This uses the same boundary as doFilters: ids below 101 are the old fields.
				if(field.getId() < 101){
					client.remove(trans, field);
					Log.systemDebugln("Deleted old HHMappableField: " + field.getId());
				}
			}
			trans.end();
			trans = null;
		} finally {
			if (trans != null)
				trans.abort();
		}		
	}

}
