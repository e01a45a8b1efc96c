/*
 * Maps clinical events to the orders table through a flagged-object definition passed to
 * PClinicalEvent.
 */
package com.peltero.repositoryobjects;

public class POrder extends PClinicalEvent {

	private static PKPersistentFlaggedObject.Definition definition = new PKPersistentFlaggedObject.Definition();

	static {
		definition.setName("orders");
	}
	
    public POrder() {
		super(definition);
	}
}
