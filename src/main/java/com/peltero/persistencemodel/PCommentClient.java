/*
 * Supplies PClientPersonal with the comment types it works on: a PComment record, a CommentList
 * and a Comment data object. Each is created new on every call, so no two callers share an
 * instance. The persist, populate and remove hooks return at once without touching anything.
 */
package com.peltero.persistencemodel;

import com.peltero.central.PelteRoCriticalException;
import com.peltero.datamodel.Comment;
import com.peltero.datamodel.CommentList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PComment;
import com.peltero.repositoryobjects.PKPersistentObject;

public class PCommentClient extends PClientPersonal {

	/**
	 * PCommentClient constructor.
	 */
	public PCommentClient() {
		super();
	}

	public PKPersistentObject generatePersistentObject() {

		// A fresh record per call means a match template set up by one caller can never leak
		// values into another.
		return (new PComment());
	}

	public PKList generatePKList() {

		return (new CommentList());
	}

	public PKSyncObject generatePKSyncObject() {

		return (new Comment());
	}

	protected void persistChildObjects(Transaction trans, PKSyncObject pkobj)
		throws PelteRoCriticalException {

		return;
	}

	protected void populateChildObjects(Transaction trans, PKSyncObject pkobj)
		throws PelteRoCriticalException {

		return;
	}

	protected void removeChildObjects(Transaction trans, PKSyncObject pkobj)
		throws PelteRoCriticalException {

		return;
	}
}
