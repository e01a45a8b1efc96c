/*
 * Maps clinical events to the note table through a flagged-object definition passed to
 * PClinicalEvent.
 */
package com.peltero.repositoryobjects;

public class PNote extends PClinicalEvent {

	private static PKPersistentFlaggedObject.Definition definition = new PKPersistentFlaggedObject.Definition();

	static {
		definition.setName("note");
	}
	
    public PNote() {
		super(definition);
	}
}
