package com.peltero.repositoryobjects;

import com.peltero.repository.PKFieldDefinition;
import com.peltero.repository.PKPersistentObjectBase;

/**
 * Maps a hash key, within one id space, to a result id.
 */
public class PIdMap extends PKPersistentObjectBase {
	private static PKPersistentObjectBase.Definition definition = new PKPersistentObjectBase.Definition(false);

	public static final String IDSPACE = "IDSPACE";
	public static final String HASHKEY = "HASHKEY";
	public static final String RESULTID = "RESULTID";
	
	static {
		definition.setName("idmap");

		PKFieldDefinition fielddef = definition.addIntegerField(IDSPACE);
		fielddef.setIndexed(true);
		
		// Hash keys are limited to 255 characters.
		fielddef = definition.addStringField(HASHKEY, 255);
		fielddef.setIndexed(true);
		
		definition.addLongField(RESULTID);
		
		// The uniqueness constraint needs to be placed on the HashKey and IDSPACE, not on the
		// same fields as the defult unique constraint for PKPersistentObjectBase
		definition.clearUniqueConstraints();
		// At most one row per id space and hash key, so a key maps to only one RESULTID.
		definition.addUniqueConstraint(definition.getField(IDSPACE), definition.getField(HASHKEY));

		// SYNCCREATEDTIME is not declared here; this only marks the existing column as indexed.
		definition.getField(SYNCCREATEDTIME).setIndexed(true);
		
		// This index leads with HASHKEY, the reverse of the unique constraint's order.
		definition.addIndex("key_idspace", 
				new PKFieldDefinition[] {
					definition.getField(HASHKEY),
					definition.getField(IDSPACE)}
			);
	}

	public PIdMap() {
		super(definition);
	}
}
