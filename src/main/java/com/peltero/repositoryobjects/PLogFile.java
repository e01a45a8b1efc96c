/*
 * Holds a log file's bytes as an uncompressed BLOB, together with its name and the site it came
 * from. The static block adds these fields to the inherited sync definition. It also puts SITE
 * into the unique key, so equal sync ids from different sites can coexist. The setters and getName
 * turn repository errors into IllegalArgumentException.
 */
package com.peltero.repositoryobjects;

import com.peltero.central.PelteRoException;
import com.peltero.repository.PKFieldDefinition;
import com.peltero.repository.PKRepositoryException;

import java.sql.Types;

public class PLogFile extends PKPersistentObject 
{
	private static Definition definition = new Definition();

	public static final String LOGFILE = "LOGFILE";
	public static final String NAME = "NAME";
	public static final String SITE = "SITE";

	static
	{
		definition.setName("logFile");

		PKFieldDefinition logFile = new PKFieldDefinition("LOGFILE");
			logFile.setType(Types.BLOB);
			// Keeps the BLOB bytes stored as given rather than compressed.
			logFile.setCompressed(false);
		PKFieldDefinition name = new PKFieldDefinition("NAME");
			name.setType(Types.VARCHAR);
			name.setSize(255);
			name.setIdField(true);
		PKFieldDefinition site = new PKFieldDefinition("SITE");
			site.setType(Types.VARCHAR);
			site.setSize(255);
			site.setIndexed(true);

		definition.addField(logFile);	
		definition.addField(name);	
		definition.addField(site);	

		definition.clearUniqueConstraints();
		definition.addUniqueConstraint(definition.getField("SYNCID"), definition.getField("SYNCROOTID"), 
				definition.getField("SYNCPARENTID"), definition.getField("SYNCDELETED"), 
				definition.getField(SITE));
	}
	
	public PLogFile()
	{
		super(definition);
	}

	public void setLogFile(byte[] bytes) 
	{
		try 
		{
			setValue(LOGFILE, bytes);
		} 
		catch (PKRepositoryException e) 
		{
			throw new IllegalArgumentException(e.toString());
		}
	}

	public byte[] getLogFile() throws PelteRoException 
	{
		return (byte[]) getValue(LOGFILE);
	}

	public void setName(String name)
	{
		try {
			setValue(NAME, name);
		} catch (PKRepositoryException e) {
			throw new IllegalArgumentException(e.toString());
		}		
	}
	
	public String getName() throws PKRepositoryException 
	{
		try {
			// Although the method declares PKRepositoryException, a failed read reaches the caller
			// as IllegalArgumentException.
			return (String) getValue(NAME);
		} catch (PKRepositoryException e) {
			throw new IllegalArgumentException(e.toString());
		}
	}
}
