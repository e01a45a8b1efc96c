/*
 * Reads, writes and deletes handheld state records (PHHState), one for each user, device id and
 * table id. Every operation builds a match object from those three values and looks it up through
 * PKPersistentObject.getMatchingPersistentObjects. At most one record is expected, and a second
 * match raises PelteRoException. Saving updates the found record or creates one, sets its sync
 * stamp and stored state, and persists it in the caller's transaction. Reading gives back the
 * stored state, null when no record exists, or 0 for the sync stamp.
 */
package com.peltero.persistencemodel;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.handheld.HHStoredState;
import com.peltero.handheld.HHUpdateState;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PHHState;
import com.peltero.repositoryobjects.PKPersistentObject;
import com.peltero.utils.TableId;

import java.io.InvalidClassException;
import java.util.Vector;

public class PHHStateClient {

	/**
	 * Returns the single matching record, or null when none match; two or more matches throw
	 * instead of picking one.
	 */
	private PHHState getListByMatch(Transaction trans, 
			PHHState match) throws PelteRoException {
		Vector v = PKPersistentObject.getMatchingPersistentObjects(trans, match);
		switch (v.size()) {
			case 0: 
				return null;
			case 1:
				return (PHHState) v.get(0);
			default:
				throw new PelteRoException("Too many update state matches for " + match.toString());
		}
	}

	public HHUpdateState getState(Transaction trans, 
			PKPersonnel user,
			String deviceId)
			throws PelteRoException, ClassNotFoundException, InvalidClassException {
		// Passes a null tableId; the cast throws ClassCastException if the state stored without a
		// table id is another HHStoredState subtype.
		return (HHUpdateState) getState(trans, user, deviceId, null);
	}

	public HHStoredState getState(Transaction trans, 
			PKPersonnel user, 
			String deviceId, TableId tableId) 
			throws InvalidClassException, ClassNotFoundException, PelteRoException {
		// Delegates to the long-id overload with the id taken from getIdNoException.
		return this.getState(trans, user.getIdNoException(), deviceId, tableId);
	}

	/**
	 * Get last synchronization for user, device and tableId.
	 */
	public long getSyncStamp(Transaction trans, PKPersonnel user, String deviceId, TableId tableId) throws PelteRoException {
		PHHState match = createMatch(new Long(user.getId()), deviceId, tableId);
		PKPersistentObject fieldsToGet = new PHHState();
		Vector matches = PKPersistentObject.getMatchingPersistentObjects(trans, match, fieldsToGet);
		if (matches.size() == 0) {
			// No matches. Return 0 as sync stamp
			return 0;
		}
		// The message names the user id, device and table id so the duplicate rows can be found.
		if (matches.size() > 1) {
			throw new PelteRoException("Multiple matches found for update state: "+user.getIdNoException()+":"+deviceId+":"+tableId);
		}
		return ((PHHState)matches.get(0)).getSyncStamp();
	}

	public HHStoredState getState(Transaction trans, 
			long userid, 
			String deviceId, 
			TableId tableId) throws PelteRoException, ClassNotFoundException, InvalidClassException {
		// Boxing the id as a Long selects the createMatch overload that passes a null fourth
		// constructor argument, not the PKPersonnel one.
		PHHState match = createMatch(new Long(userid), deviceId, tableId);
		PHHState value = getListByMatch(trans, match);
		if (value != null) {
			// Checked deserialization errors are rethrown unchanged so callers can tell them
			// apart; any other failure is wrapped in PelteRoException.
			try {
				return value.getStoredState();
			} catch (ClassNotFoundException exc) {
				throw exc;
			} catch (InvalidClassException exc) {
				throw exc;
			} catch (PelteRoException exc) {
				throw exc;
			} catch (Exception exc) {
				throw new PelteRoException(exc);
			}
		}
		// No record for this user, device and table gives null here, whereas getSyncStamp returns
		// 0 for the same case.
		return null;
	}
	/**
	 * create a match object based on the user, device and tableId.
	 */
	private PHHState createMatch(PKPersonnel user, String deviceId, TableId tableId) {
		return new PHHState(user,deviceId,tableId);
	}

	/**
	 * create a match object based on the user, device and tableId.
	 */
	private PHHState createMatch(Long user, String deviceId, TableId tableId) {
		return new PHHState(user, deviceId, tableId, null);
	}

	public void saveState(Transaction trans,
			PKPersonnel user,
			String deviceId,
			TableId tableId,
			HHStoredState hhState) throws PelteRoException {
		PHHState oldState = null;
		// When a record is found it is reused; otherwise one is built from the same user, device
		// and table id, so repeated saves do not add rows.
		PHHState match = createMatch(user, deviceId, tableId);
		oldState = getListByMatch(trans, match);
		if (oldState == null) {
			oldState = new PHHState(user, deviceId, tableId);
		}
		// The stamp comes from hhState.getSyncId(), so a later getSyncStamp reports the sync id of
		// the last saved state.
		oldState.setSyncStamp(new Long(hhState.getSyncId()));
		oldState.setStoredState(hhState);
		oldState.persist(trans);
	}

	public void saveBinaryState(Transaction trans,
			PKPersonnel user,
			String deviceId,
			TableId tableId,
			long syncStamp, 
			byte[] stateBytes) throws PelteRoException {
		PHHState oldState = null;
		PHHState match = createMatch(user, deviceId, tableId);
		oldState = getListByMatch(trans, match);
		if (oldState == null) {
			oldState = new PHHState(user, deviceId, tableId);
		}
		// Same steps as saveState, but the stamp comes from the caller and the state is stored as
		// raw bytes.
		oldState.setSyncStamp(new Long(syncStamp));
		oldState.setStoredState(stateBytes);
		oldState.persist(trans);
	}

	public void removeList(Transaction trans, PKPersonnel user, String deviceId, TableId tableId) throws PelteRoException {
		// When more than one row exists for the user, device and table id, getListByMatch throws
		// and nothing is removed.
		PHHState match = createMatch(user, deviceId, tableId);
		PHHState oldState = getListByMatch(trans, match);
		if (oldState != null)
			oldState.remove(trans);
	}

}
