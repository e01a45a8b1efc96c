/*
 * Defines a filter record, built on PKPersistentAdminObject, with an integer action, a long
 * display field id and a name of up to 255 characters; the layout is set up once in a static block
 * and shared by every instance.
 */
package com.peltero.repositoryobjects;

public class PFilter extends PKPersistentAdminObject {
	// field names
	public final static String NAME = "NAME";
	public final static String ACTION = "ACTION";
	public final static String DISPLAYFIELDID = "DISPLAYFIELDID";

	// repository definition parameters
	private static Definition definition = new Definition();
	
	static {
		definition.setName("filter"); //$NON-NLS-1$
		
		definition.addIntegerField(ACTION);
		definition.addLongField(DISPLAYFIELDID);
		definition.addStringField(NAME, 255);
	}
	
	/** Public constructor. */
	public PFilter() {
		super(definition);
	}
}
