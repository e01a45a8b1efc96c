/*
 * Per-user record, stored as "manualpatient", that ties an account id to a submitted flag and a
 * submission time. It inherits the SYNCUSERID ownership field, adds an index on user and deleted
 * flag, and replaces the inherited unique key. As a result, each user can hold one row per
 * account, sync id and deleted state. Each accessor converts repository errors into
 * IllegalArgumentException.
 */
package com.peltero.repositoryobjects;

import com.peltero.repository.PKFieldDefinition;
import com.peltero.repository.PKRepositoryException;
import com.peltero.utils.PKTimestamp;

import java.sql.Types;

public class PManualPatient extends PKPersistentPersonalObject
{
	private static Definition definition = new Definition();

	static
	{
		definition.setName("manualpatient");

		PKFieldDefinition currentaccountid = new PKFieldDefinition("CURRENTACCOUNTID");
		currentaccountid.setType(Types.INTEGER);

		PKFieldDefinition submitted = new PKFieldDefinition("SUBMITTED");
		submitted.setType(Types.BIT);

		PKFieldDefinition submittedtime = new PKFieldDefinition("SUBMITTEDTIME");
		submittedtime.setType(Types.TIMESTAMP);

		definition.addField(currentaccountid);
		definition.addField(submitted);
		definition.addField(submittedtime);

		// Indexes rows by owner and deleted flag together.
		definition.addIndex("userid_del", new PKFieldDefinition[]{definition.getField("SYNCUSERID"), definition.getField("SYNCDELETED")});


		definition.clearUniqueConstraints();
		// Puts CURRENTACCOUNTID first and drops SYNCROOTID and SYNCPARENTID from the
		// personal-object key, so the account id becomes part of what counts as a duplicate.
		definition.addUniqueConstraint(currentaccountid, definition.getField("SYNCUSERID"), definition.getField("SYNCDELETED"), definition.getField("SYNCID"));

	}

	public static final String CURRENTACCOUNTID = "CURRENTACCOUNTID";
	public static final String SUBMITTED = "SUBMITTED";
	public static final String SUBMITTEDTIME = "SUBMITTEDTIME";

	public PManualPatient()
	{
		super(definition);
	}

	public final long getCurrentAccountId()
	{
		try
		{
			return (Long) getValue(CURRENTACCOUNTID);
		}
		catch (PKRepositoryException e)
		{
			throw new IllegalArgumentException(e.toString());
		}
	}

	public final void setCurrentAccountId(long id)
	{
		try
		{
			setValue(CURRENTACCOUNTID, id);
		}
		catch (PKRepositoryException e)
		{
			throw new IllegalArgumentException(e.toString());
		}
	}

	public final boolean getSubmitted()
	{
		try
		{
			// A null value here would throw NullPointerException on unboxing instead of reading as
			// false.
			return (Boolean) getValue(SUBMITTED);
		}
		catch (PKRepositoryException e)
		{
			throw new IllegalArgumentException(e.toString());
		}
	}

	public final void setSubmitted(boolean submitted)
	{
		try
		{
			setValue(SUBMITTED, submitted);
		}
		catch (PKRepositoryException e)
		{
			throw new IllegalArgumentException(e.toString());
		}
	}

	public final PKTimestamp getSubmittedTime()
	{
		try
		{
			return (PKTimestamp) getValue(SUBMITTEDTIME);
		}
		catch (PKRepositoryException e)
		{
			throw new IllegalArgumentException(e.toString());
		}
	}

	public final void setSubmittedTime(PKTimestamp submittedTime)
	{
		try
		{
			setValue(SUBMITTEDTIME, submittedTime);
		}
		catch (PKRepositoryException e)
		{
			throw new IllegalArgumentException(e.toString());
		}
	}
}
