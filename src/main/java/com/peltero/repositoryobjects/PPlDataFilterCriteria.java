/*
 * Defines the "datafiltercriteria" table holding a long REFERENCEDATASETID, with SYNCPARENTID tied
 * to a PPlDataFilter row's sync id.
 */
package com.peltero.repositoryobjects;

import com.peltero.repository.PKFieldDefinition;

public class PPlDataFilterCriteria extends PKPersistentObject
{
	private static Definition definition = new Definition();
	public final static String REFERENCEDATASETID = "REFERENCEDATASETID";
	
	static
	{
		definition.setName("datafiltercriteria");
		definition.addLongField(REFERENCEDATASETID);
		PPlDataFilter o = new PPlDataFilter();
		// The field object comes from the filter, while the key is registered against this table's
		// definition.
		PKFieldDefinition f = o.getField("SYNCPARENTID");
		f.setForeignKey(o,definition,o.getSyncIdField(),true);
	}
	
	public PPlDataFilterCriteria()
	{
		super(definition);
	}
}
