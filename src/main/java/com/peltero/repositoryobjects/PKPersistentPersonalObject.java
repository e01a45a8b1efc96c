/*
 * Base for sync objects owned by one user. Its Definition builds on the inherited sync fields and
 * moves rows to the GeneralActivity table space. It adds a required, indexed SYNCUSERID and makes
 * that user id part of each row's uniqueness and a foreign key. Subclasses build their own
 * definition from this one and read or write the owner through the final accessors.
 */
package com.peltero.repositoryobjects;

import com.peltero.repository.PKDefinition;
import com.peltero.repository.PKFieldDefinition;
import com.peltero.repository.PKRepositoryException;

import java.sql.Types;

public abstract class PKPersistentPersonalObject extends PKPersistentObject implements java.lang.Cloneable
{
	public static class Definition extends PKPersistentObject.Definition
	{
		public Definition()
		{
			setTableSpace(PKDefinition.GeneralActivity);

			PKFieldDefinition syncuserid = new PKFieldDefinition("SYNCUSERID");
	
			syncuserid.setType(Types.INTEGER);
			syncuserid.setNotNull(true);
			syncuserid.setIdField(true);
			syncuserid.setIndexed(true);

			// Add extra fields and update SmartSync unique constraints

			this.addField(syncuserid);
			
			// Change Unique Constraint 

			clearUniqueConstraints();
			// Replaces the inherited constraint, so a given SYNCID, root, parent and deleted
			// combination can appear once per user rather than once overall.
			addUniqueConstraint(syncuserid, getField("SYNCID"), getField("SYNCROOTID"), getField("SYNCPARENTID"), getField("SYNCDELETED"));
			
			PPKPersonnel user = new PPKPersonnel();
			// Links SYNCUSERID to the SYNCID field of a PPKPersonnel instance that is created here
			// only to supply that field.
			syncuserid.setForeignKey(user, this, user.getSyncIdField(), true);
		}

	}

	public static final String SYNCUSERID = "SYNCUSERID";
	
	public PKPersistentPersonalObject(Definition def)
	{
		super(def);
	}

	public final long getSyncUserId()
	{
		try 
		{
			return (Long) getValue(SYNCUSERID);
		}
		catch (PKRepositoryException e)
		{
			throw new IllegalArgumentException(e.toString());
		}
	}


	/********* Sync Field setters ************/

	public final void setSyncUserId(long id)
	{
		try 
		{
			setValue(SYNCUSERID, id);
		} 
		catch (PKRepositoryException e) 
		{
			throw new IllegalArgumentException(e.toString());
		}
	}

}
