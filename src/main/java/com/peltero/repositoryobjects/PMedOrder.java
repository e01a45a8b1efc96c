/*
 * Registers its rows as "medorder" and passes a PKPersistentFlaggedObject definition to the
 * PClinicalEvent constructor.
 */
package com.peltero.repositoryobjects;

public class PMedOrder extends PClinicalEvent
{
	private static PKPersistentFlaggedObject.Definition definition = new PKPersistentFlaggedObject.Definition();

	static
	{
		definition.setName("medorder");		
	}
	public PMedOrder()
	{
		super(definition);
	}
}
