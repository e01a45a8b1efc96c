package com.peltero.persistencemodel;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.ReferenceDataSet;
import com.peltero.datamodel.ReferenceDataSetList;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PKPersistentObject;
import com.peltero.repositoryobjects.PReferenceDataSet;

/**
 * Persistence Client of ReferenceDataSet, to persist or retrive data from Repo
 * 
 */
public class PReferenceDataSetClient extends PClientAdmin {

	/**
	 * Returns a ReferenceDataSetList object.
	 * 
	 * @return empty ReferenceDataSet List
	 */
	public PKList generatePKList() {
		return new ReferenceDataSetList();
	}

	/**
	 * Returns a Persistent Object of the ReferenceDataSet
	 * 
	 * @return a Persistent Object of ReferenceDataSet
	 */
	public PKPersistentObject generatePersistentObject() {
		return new PReferenceDataSet();
	}

	/**
	 * Returns a ReferenceDataSet from scratch
	 * 
	 * @return ReferenceDataSet
	 */
	public PKSyncObject generatePKSyncObject() {

		return new ReferenceDataSet();
	}

	/**
	 * Copies the terms of the source object onto the target object
	 */
	protected void overrideJoinFields(PKSyncObject to, PKSyncObject from)
			throws PelteRoException {
		// Both arguments must be ReferenceDataSet, or the casts throw ClassCastException. Only the
		// terms are carried from the source to the target.
		ReferenceDataSet toObj = (ReferenceDataSet) to;
		ReferenceDataSet fromObj = (ReferenceDataSet) from;
		toObj.setTerms(fromObj.getTerms());

	}

	/**
	 * This is a simple object does not have any childs
	 */
   protected void removeChildObjects(Transaction trans, PKSyncObject pkobj) throws PelteRoException {

   }

   /**
    * Reference data sets have no child objects, so persisting and populating touch only the set
    * itself.
    */
   protected void persistChildObjects(Transaction trans, PKSyncObject pkobj) throws PelteRoException {

   }

   protected void populateChildObjects(Transaction trans, PKSyncObject pkobj) throws PelteRoException {

   }

}
