/*
 * Wraps a storage PKClinicalEventDefinition for the Pk API, adding write-access checks to every
 * mutator and converting event codes between Pk and storage forms. Reads go straight to the
 * wrapped definition. setName, setAbbrevName, setSortOrder, setEventCodes and addEventCode each
 * call checkWriteAccess before changing it. Event-code collections are returned as Pk collections
 * bound to this session and policy, while incoming codes are unwrapped with
 * DefPkUtil.fromPkEventCode or copied into an ArrayList.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.PKClinicalEventDefinition;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkClinicalEventDefinition;
import com.peltero.pkapi.PkEventCode;

import java.util.ArrayList;
import java.util.Collection;

public class DefPkClinicalEventDefinition extends ObjectBase implements PkClinicalEventDefinition
{
	final PKClinicalEventDefinition clinicaleventdefinition;

	public DefPkClinicalEventDefinition( PKClinicalEventDefinition clinicaleventdefinition, Session asession, PkAccessPolicy policy )
	{
		super( asession, policy );
		this.clinicaleventdefinition = clinicaleventdefinition;
	}

	/** This converts this PkClinicalEventDefinition to its Default equivalent. */
	PKClinicalEventDefinition fromPk()
	{
		return clinicaleventdefinition;
	}

	/**
	 * Supplies the wrapped definition to ObjectBase through this protected hook; it is the same
	 * object that fromPk returns.
	 */
	protected PKSyncObject getPKSyncObject()
	{
		return this.clinicaleventdefinition;
	}

	public Session getSession()
	{
		return asession;
	}

	// @see com.peltero.pkapi.PkClinicalEventDefinition#getEventCodes()
	public Collection getEventCodes()
			throws PelteRoException
	{
		// The wrapped definition's codes are converted to Pk form with this session and policy on
		// each call.
		Collection result = UtilBase.toPkCollection( clinicaleventdefinition.getEventCodes(), asession, policy );
		return result;
	}

	// @see com.peltero.pkapi.PkClinicalEventDefinition#setEventCodes(Collection)
	public void setEventCodes( Collection netEventCodes )
			throws PelteRoException
	{
		// The incoming collection is copied into an ArrayList before the access check, so the
		// conversion runs even when the check then throws.
		ArrayList netEventCodeList = UtilBase.toArrayList( netEventCodes );
		checkWriteAccess();
		clinicaleventdefinition.setEventCodes( netEventCodeList );
	}

	public void addEventCode( PkEventCode ec )
			throws PelteRoException
	{
		checkWriteAccess();
		// Unwraps the Pk event code to its storage form so the wrapped definition receives its own
		// type.
		clinicaleventdefinition.addEventCode( DefPkUtil.fromPkEventCode( ec ) );
	}

	public boolean isInEventCodes( PkEventCode ec )
			throws PelteRoException
	{
		// Membership is decided by the wrapped definition against the unwrapped code, not by
		// comparing Pk wrappers.
		boolean result = clinicaleventdefinition.isInEventCodes( DefPkUtil.fromPkEventCode( ec ) );
		return result;
	}

	/** @see com.peltero.pkapi.PkClinicalEventDefinition#getName() */
	public String getName()
			throws PelteRoException
	{
		String result = clinicaleventdefinition.getName();
		return result;
	}

	/** @see com.peltero.pkapi.PkClinicalEventDefinition#setName(String) */
	public void setName( String name )
			throws PelteRoException
	{
		checkWriteAccess();
		clinicaleventdefinition.setName( name );
	}

	/** @see com.peltero.pkapi.PkClinicalEventDefinition#getAbbrevName() */
	public String getAbbrevName()
			throws PelteRoException
	{
		String result = clinicaleventdefinition.getAbbrevName();
		return result;
	}

	/** @see com.peltero.pkapi.PkClinicalEventDefinition#setAbbrevName(String) */
	public void setAbbrevName( String abbrevName )
			throws PelteRoException
	{
		checkWriteAccess();
		clinicaleventdefinition.setAbbrevName( abbrevName );
	}

	/** @see com.peltero.pkapi.PkClinicalEventDefinition#getSortOrder() */
	public int getSortOrder()
			throws PelteRoException
	{
		int result = clinicaleventdefinition.getSortOrder();
		return result;
	}

	/** @see com.peltero.pkapi.PkClinicalEventDefinition#setSortOrder(int) */
	public void setSortOrder( int sortOrder )
			throws PelteRoException
	{
		// As with every setter here, a failed access check leaves the sort order unchanged.
		checkWriteAccess();
		clinicaleventdefinition.setSortOrder( sortOrder );
	}

}
