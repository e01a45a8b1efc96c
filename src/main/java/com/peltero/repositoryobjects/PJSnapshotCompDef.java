package com.peltero.repositoryobjects;

import com.peltero.repository.PKFieldDefinition;

/**
 * This object defines the component that might be present in a snapshot.
 * Each possible component in the snapshot needs to be defined somewhere,
 * and that is here.
 */
public class PJSnapshotCompDef extends PKPersistentObject {

	private static PKPersistentObject.Definition definition = new PKPersistentObject.Definition();

	public static final String ABBREVNAME = "ABBREVNAME";
	public static final String NAME = "NAME";
	public static final String SORTORDER = "SORTORDER";

	static
	{
		definition.setName("snapshotcompdef");
		definition.addIntegerField(SORTORDER);
		definition.addStringField(NAME, 255);
		definition.addStringField(ABBREVNAME, 255);
		// The defaults are cleared and none are added, so duplicate component rows are allowed.
		definition.clearUniqueConstraints();

		// A PSnapshotDef is built only to get its sync id field, so that SYNCPARENTID points at
		// the owning snapshot definition.
		PSnapshotDef s = new PSnapshotDef();
		PKFieldDefinition syncparentid = definition.getField(SYNCPARENTID);
		syncparentid.setForeignKey(s,definition,s.getSyncIdField(),true);
	}

	public PJSnapshotCompDef() {
		super(definition);
	}

	
}
