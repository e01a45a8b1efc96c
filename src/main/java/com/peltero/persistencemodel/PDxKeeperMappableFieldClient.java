package com.peltero.persistencemodel;

import com.peltero.repositoryobjects.PDxKeeperMappableField;
import com.peltero.repositoryobjects.PKPersistentObject;

/**
 * Mappable-field client that differs from its parent only in the repository object it creates.
 * List and sync-object types are inherited unchanged.
 */
public class PDxKeeperMappableFieldClient extends PHHMappableFieldsClient
{
	/**
	 * must be overridden by creators of subclasses of this abstract class
	 * returns the appropriate repository object
	 * @return PKPersistentObject appropriate repository object
	 */
	public PKPersistentObject generatePersistentObject() {
		return new PDxKeeperMappableField();
	}
}
