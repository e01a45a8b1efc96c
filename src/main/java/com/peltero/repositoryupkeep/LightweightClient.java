/*
 * Wraps a prototype persistent object for repository lookups inside a caller's Transaction. getAll
 * filters with a blank clone of the prototype, so the prototype itself is never passed as the
 * filter. getByMatch uses the caller's own match object and expects at most one result.
 */
package com.peltero.repositoryupkeep;

import com.peltero.central.PelteRoException;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PKPersistentObject;

import java.util.Vector;

/**
 * Helper class for fetching persistent objects that match a prototype.
 *
 */
class LightweightClient
{
	private PKPersistentObject prototype;

	LightweightClient(PKPersistentObject prototype)
	{
		this.prototype = prototype;
	}

	Vector getAll(Transaction trans) throws PelteRoException
	{
		PKPersistentObject match = (PKPersistentObject)prototype.cloneBlank();
		return PKPersistentObject.getMatchingPersistentObjects(trans, match);
	}

	PKPersistentObject getByMatch(Transaction trans, PKPersistentObject match) throws PelteRoException
	{
		Vector result = PKPersistentObject.getMatchingPersistentObjects(trans, match);
		if (result.size() == 0)
			return null;
		if (result.size() == 1)
			return (PKPersistentObject)result.get(0);
		// Zero matches return null; two or more throw, with the match's text in the message.
		throw new PelteRoException("Too many matches; input was: " + match);
	}
}
