/*
 * Stock phrases are read, saved, created and deleted through one shared PStockPhraseClient, and
 * each storage call runs in its own transaction taken from the TransactionPool singleton. Every
 * transactional method follows the same pattern: get a transaction, start it, make one or two
 * client calls, end it, then clear the local reference. The finally block therefore aborts only
 * when an exception left the transaction open. The list-save methods first load the stored list
 * for the same scope and pass both lists to persistChanges. The create methods only build a phrase
 * in memory, so a save call must follow to store it.
 */
package com.peltero.storage;

import com.peltero.accessmodel.StockPhraseAccess;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.Department;
import com.peltero.datamodel.Owner;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.Position;
import com.peltero.datamodel.StockPhrase;
import com.peltero.datamodel.StockPhraseList;
import com.peltero.datamodel.User;
import com.peltero.persistencemodel.PStockPhraseClient;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;

public class DefStockPhraseAccess extends DefAccessBase implements StockPhraseAccess {
	
	/**
	 * One client instance serves every method below, and each call passes in the transaction it
	 * should run under.
	 */
	PStockPhraseClient phraseClient = new PStockPhraseClient();
	
	public DefStockPhraseAccess(Session session) {
		super(session);
	}
	
	public StockPhraseList findStockPhraseListByPosition(Position position) throws PelteRoException {
		StockPhraseList phrases = null;
		Transaction trans = null;
		try {
			trans = TransactionPool.getInstance().getTransaction();
			trans.start();
    		// The client hands back a PKList, as the save methods show, so this cast assumes the
    		// list it builds for phrases is a StockPhraseList and throws ClassCastException
    		// otherwise.
    		phrases = (StockPhraseList) phraseClient.getListForPosition(trans, position, false);
			trans.end();
			// Clearing the reference after end() marks success; if start, the lookup or end
			// throws, trans is still set and the finally block aborts it.
			trans = null;
		} finally {
			if (trans != null)
				trans.abort();
		}
		return phrases;
	}
	
	public StockPhraseList findStockPhraseListByDepartment(Department department) throws PelteRoException {
		StockPhraseList phrases = null;
		Transaction trans = null;
		try {
			trans = TransactionPool.getInstance().getTransaction();
			trans.start();
    		phrases = (StockPhraseList) phraseClient.getListForDepartment(trans, department, false);
			trans.end();
			trans = null;
		} finally {
			if (trans != null)
				trans.abort();
		}
		return phrases;
	}
	
	public StockPhraseList findStockPhraseListByPKPersonnel(PKPersonnel pkpersonnel) throws PelteRoException {
		StockPhraseList phrases = null;
		Transaction trans = null;
		try {
			trans = TransactionPool.getInstance().getTransaction();
			trans.start();
    		phrases = (StockPhraseList) phraseClient.getListForPKPersonnel(trans, pkpersonnel, false);
			trans.end();
			trans = null;
		} finally {
			if (trans != null)
				trans.abort();
		}
		return phrases;
	}
	
	public StockPhraseList findStockPhraseListByUser(PKPersonnel user) throws PelteRoException {
		StockPhraseList phrases = null;
		Transaction trans = null;
		try {
			trans = TransactionPool.getInstance().getTransaction();
			trans.start();
			// Unlike the personnel lookup above, this asks for the id list across all owner types,
			// which is the same query saveStockPhraseListByPKPersonnel uses as its baseline.
			phrases = (StockPhraseList) phraseClient.getIDList(trans, user, Owner.TYPE_ALL_OWNER_TYPES);
			trans.end();
			trans = null;
		} finally {
			if (trans != null)
				trans.abort();
		}
		return phrases;
	}
	
	public StockPhraseList findStockPhraseListAll() throws PelteRoException {
		StockPhraseList phrases = null;
		Transaction trans = null;
		try {
			trans = TransactionPool.getInstance().getTransaction();
			trans.start();
			phrases = (StockPhraseList) phraseClient.getAll(trans);
			trans.end();
			trans = null;
		} finally {
			if (trans != null)
				trans.abort();
		}
		return phrases;
	}
	
	public void saveStockPhrase(StockPhrase stockPhrase) throws PelteRoException {
		Transaction trans = null;
		try {
			trans = TransactionPool.getInstance().getTransaction();
			trans.start();
			phraseClient.persistIt(trans, stockPhrase);
			trans.end();
			trans = null;
		} finally {
			if (trans != null)
				trans.abort();
		}
	}
	
	public void saveStockPhraseListByPosition(StockPhraseList stockPhraseList, Position position) throws PelteRoException {
		Transaction trans = null;
		try {
			trans = TransactionPool.getInstance().getTransaction();
			trans.start();
			// The stored list is loaded in the same transaction as the writes, so persistChanges
			// compares against the state that this transaction sees.
			PKList originalList = phraseClient.getListForPosition(trans, position, false);
			phraseClient.persistChanges(trans, stockPhraseList, originalList);
			trans.end();
			trans = null;
		} finally {
			if (trans != null)
				trans.abort();
		}
	}
	
	public void saveStockPhraseListByPKPersonnel(StockPhraseList stockPhraseList, PKPersonnel pkpersonnel) throws PelteRoException {
		Transaction trans = null;
		try {
			trans = TransactionPool.getInstance().getTransaction();
			trans.start();
			// The baseline here matches findStockPhraseListByUser, not
			// findStockPhraseListByPKPersonnel, so the comparison covers phrases of all owner
			// types for that person.
			PKList originalList = phraseClient.getIDList(trans, pkpersonnel, Owner.TYPE_ALL_OWNER_TYPES);
			phraseClient.persistChanges(trans, stockPhraseList, originalList);
			trans.end();
			trans = null;
		} finally {
			if (trans != null)
				trans.abort();
		}
	}
	
	public void saveStockPhraseListByUser(StockPhraseList stockPhraseList, User user) throws PelteRoException {
		// A User is passed where a PKPersonnel is expected, so User must be a PKPersonnel subtype,
		// and the save uses the all-owner-types baseline.
		saveStockPhraseListByPKPersonnel(stockPhraseList, user);
	}
	
	public void saveStockPhraseListAll(StockPhraseList stockPhraseList) throws PelteRoException {
		Transaction trans = null;
		try {
			trans = TransactionPool.getInstance().getTransaction();
			trans.start();
			// Every stored phrase forms the baseline, so the whole stored set is compared against
			// stockPhraseList.
			PKList originalList = phraseClient.getAll(trans);
			phraseClient.persistChanges(trans, stockPhraseList, originalList);
			trans.end();
			trans = null;
		} finally {
			if (trans != null)
				trans.abort();
		}
	}
	
	/**
	 * Builds an unsaved phrase: the id is drawn from the client at creation time, and the owner
	 * fields are copied from the position, so saveStockPhrase must be called to store it.
	 */
	public StockPhrase createStockPhrase(Position position, long moduleId) throws PelteRoException {
		StockPhrase phrase = new StockPhrase();
		phrase.setId(phraseClient.getUniqueId());
		phrase.setOwnerId(position.getId());
		// The position supplies its own owner type, whereas the department and personnel overloads
		// set a fixed constant.
		phrase.setOwnerType(position.getOwnerType());
		phrase.setModuleId(moduleId);
		return phrase;
	}

	public StockPhrase createStockPhrase(Department department, long moduleId) throws PelteRoException {
		StockPhrase phrase = new StockPhrase();
		phrase.setId(phraseClient.getUniqueId());
		phrase.setOwnerId(department.getId());
		// Department ownership uses a fixed owner type instead of reading it from the
		// object.
		phrase.setOwnerType(Owner.TYPE_DEPARTMENT);
		phrase.setModuleId(moduleId);
		return phrase;
	}
	
	public StockPhrase createStockPhrase(PKPersonnel pkpersonnel, long moduleId) throws PelteRoException {
		StockPhrase phrase = new StockPhrase();
		phrase.setId(phraseClient.getUniqueId());
		phrase.setOwnerId(pkpersonnel.getId());
		// Personnel ownership uses a fixed owner type.
		phrase.setOwnerType(Owner.TYPE_PERSONNEL);
		phrase.setModuleId(moduleId);
		return phrase;
	}
	
	/**
	 * @param phrase class instance of pkx class StockPhrase
	 * @throws PelteRoException
	 */
	public void deleteStockPhrase(StockPhrase phrase) throws PelteRoException {
		Transaction trans = null;
		try {
			trans = TransactionPool.getInstance().getTransaction();
			trans.start();
			// If remove throws, trans is still set, so the removal is aborted rather than ended.
			phraseClient.remove(trans, phrase);
			trans.end();
			trans = null;
		} finally {
			if (trans != null)
				trans.abort();
		}		
	}
}
