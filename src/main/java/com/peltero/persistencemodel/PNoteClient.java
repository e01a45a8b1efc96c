/*
 * Connects notes to the clinical-event persistence behaviour inherited from PClinicalEventClient
 * by supplying a Note for in-memory use, a PNote for the stored row and a NoteList for query
 * results. All other behaviour, including any handling of child objects, comes from the parent.
 */
package com.peltero.persistencemodel;

import com.peltero.datamodel.Note;
import com.peltero.datamodel.NoteList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.repositoryobjects.PKPersistentObject;
import com.peltero.repositoryobjects.PNote;

/**
 * PNoteClient manages updating Note's in the Repository.
 * 
 */
public class PNoteClient extends PClinicalEventClient {


	/* (non-Javadoc)
	 * @see com.peltero.persistencemodel.PClient#generatePKSyncObject()
	 */
	public PKSyncObject generatePKSyncObject()  {
		return new Note();
	}

	/* (non-Javadoc)
	 * @see com.peltero.persistencemodel.PClient#generatePersistentObject()
	 */
	public PKPersistentObject generatePersistentObject() {
		return new PNote();
	}

	/* (non-Javadoc)
	 * @see com.peltero.persistencemodel.PClient#generatePKList()
	 */
	public PKList generatePKList() {
		return new NoteList();
	}
}
