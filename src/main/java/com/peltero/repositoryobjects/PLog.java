/*
 * Stores log entries as name/value rows, each tagged with a user name, a site and a time, in the
 * GeneralActivity table space. The static block extends the inherited sync definition once for all
 * instances and adds SITE to the sync ids that make a row unique. It also adds indexes for lookups
 * by creation or modification time and by user, name and value together. The constructor marks
 * SYNCCREATEDTIME writeable, and the setters normalise what goes into the USERNAME, NAME and VALUE
 * columns.
 */
package com.peltero.repositoryobjects;

import com.peltero.repository.PKDefinition;
import com.peltero.repository.PKFieldDefinition;
import com.peltero.repository.PKRepositoryException;

import java.sql.Types;

public class PLog extends PKPersistentObject 
{
	private static Definition definition = new Definition();

	public static final String LOGID = "LOGID";
	public static final String USERNAME = "USERNAME";
	public static final String NAME = "NAME";
	public static final String VALUE = "VALUE";
	public static final String SITE = "SITE";
	public static final String LOGTIME = "LOGTIME";
	static
	{
		definition.setName("log");
		definition.setTableSpace(PKDefinition.GeneralActivity);

		PKFieldDefinition logid = new PKFieldDefinition(LOGID);
			logid.setType(Types.INTEGER);
			logid.setIndexed(true);
			logid.setIdField(true);
		PKFieldDefinition username = new PKFieldDefinition(USERNAME);
			username.setType(Types.VARCHAR);
			username.setSize(255);
			username.setIndexed(true);
		PKFieldDefinition name = new PKFieldDefinition(NAME);
			name.setType(Types.VARCHAR);
			name.setSize(255);
			name.setIndexed(true);
			
		PKFieldDefinition value = new PKFieldDefinition(VALUE);
			value.setType(Types.VARCHAR);
			value.setSize(255);
			
		PKFieldDefinition site = new PKFieldDefinition(SITE);
			site.setType(Types.VARCHAR);
			site.setSize(255);
			site.setIndexed(true);
		PKFieldDefinition logtime = new PKFieldDefinition(LOGTIME);
			logtime.setType(Types.TIMESTAMP);
		
			
		definition.addField(logid);
		definition.addField(username);
		definition.addField(name);
		definition.addField(value);
		definition.addField(site);
		definition.addField(logtime);

		definition.clearUniqueConstraints();
		// Adding SITE lets rows from different sites share the same SYNCID, root, parent and
		// deleted values without clashing.
		definition.addUniqueConstraint(definition.getField("SYNCID"), definition.getField("SYNCROOTID"), 
				definition.getField("SYNCPARENTID"), definition.getField("SYNCDELETED"), definition.getField(SITE));

		definition.getField("SYNCCREATEDTIME").setIndexed(true);
		definition.getField("SYNCMODIFIEDTIME").setIndexed(true);
		definition.addIndex("username_name_val", new PKFieldDefinition[]{definition.getField(USERNAME), 
				definition.getField(NAME), definition.getField(VALUE)});
	}
	
	public PLog()
	{
		super(definition);

		// Marks the SYNCCREATEDTIME field of the shared static definition as writeable; this step
		// is repeated each time a PLog is constructed.
		PKFieldDefinition SYNCCREATEDTIME = definition.getField("SYNCCREATEDTIME");
		SYNCCREATEDTIME.setWriteable(true);
	}
	
    public void setLogIDMatchType(int matchType) throws PKRepositoryException
    {
        setMatchType(LOGID, matchType);
    }
    
	public String getValue() throws PKRepositoryException
	{
		return (String) getValue(VALUE);
	}
	
	public String getName() throws PKRepositoryException
	{
		return (String) getValue(NAME);
	}
	
	public long getLogId() throws PKRepositoryException 
	{
		return (Long) getValue(LOGID);
	}
	
	public String getUserName() throws PKRepositoryException
	{
		return (String) getValue(USERNAME);
	}
	
	public void setUserName(String userName) throws PKRepositoryException
	{
		// Stores user names in upper case, so "admin" and "Admin" both become "ADMIN"; null is
		// stored as null instead of failing on toUpperCase.
		setValue(USERNAME, userName == null ? null : userName.toUpperCase());
	}
	
	public void setType(String type) throws PKRepositoryException 
	{
		// Records a type as the fixed name "Type" with the given value, overwriting whatever NAME
		// and VALUE held before.
		setValue(NAME, "Type");
		setValue(VALUE, type);
	}
}
