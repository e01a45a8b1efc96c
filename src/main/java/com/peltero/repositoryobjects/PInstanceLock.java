/*
 * Defines the InstanceLock table, whose one column added here, LOCKNAME of up to 64 characters, is
 * its primary key; each instance wraps the static PKDefinition in a new PKRecord.
 */
package com.peltero.repositoryobjects;

import com.peltero.repository.PKDefinition;
import com.peltero.repository.PKFieldDefinition;
import com.peltero.repository.PKPersistentObjectBase;
import com.peltero.repository.PKRecord;

public class PInstanceLock extends PKPersistentObjectBase {
	private static PKDefinition definition = new PKDefinition(2);
	
	public static final String LOCKNAME = "LOCKNAME";
	
	static {
		definition.setName("InstanceLock");
		
		PKFieldDefinition field = definition.addStringField(LOCKNAME, 64);
		definition.setPrimaryKey(field);
	}
	
	public PInstanceLock() {
		super(new PKRecord(definition));
	}
}
