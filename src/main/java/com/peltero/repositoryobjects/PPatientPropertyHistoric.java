/*
 * Defines the "dppatienthistoric" table of NAME and VALUE string pairs, each row tied by a
 * required, indexed SYNCPARENTID to a PPatientHistoric row's SYNCREPOSITORYID.
 */
package com.peltero.repositoryobjects;

public class PPatientPropertyHistoric extends PKPersistentObject
{
	private static Definition definition = new Definition();
	public static final String NAME = "NAME";
	public static final String VALUE = "VALUE";
	
	static
	{
		definition.setName("dppatienthistoric");
		
		definition.addStringField(NAME,256);
		definition.addStringField(VALUE,512);

		definition.addForeignKey("SYNCPARENTID",new PPatientHistoric(),"SYNCREPOSITORYID",true).setNotNull(true).setIndexed(true);
	}

	public PPatientPropertyHistoric()
	{
	    super(definition);

	}
}
