package com.peltero.persistencemodel;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.Institution;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.datamodel.ReferenceDataValueList;
import com.peltero.repository.PKJoinObjectBase;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PHHDemographicsField;

/**
 * Join client that links institutions, on the left, to mappable fields, on the right. Each join
 * row carries a SORTORDER.
 */
public class PHHDemographicsFieldClient extends PClientJoin
{
	public PHHDemographicsFieldClient()
	{
		// The constructor fixes the side order as institutions on the left and mappable fields on
		// the right. isLhs must agree with this order.
		super(new PInstitutionClient(), new PHHMappableFieldsClient());
	}		

	/* (non-Javadoc)
	 * @see com.peltero.persistencemodel.PClientJoin#isLhs(com.peltero.datamodel.PKSyncObject)
	 */
	protected boolean isLhs(PKSyncObject obj)
	{
		// Any Institution is the left side, and every other object is treated as a field.
		return (obj instanceof Institution);
	}
	
	/* (non-Javadoc)
	 * @see com.peltero.persistencemodel.PClientJoin#generateJoinObject()
	 */
	protected PKJoinObjectBase generateJoinObject()
	{
		return new PHHDemographicsField();
	}
	
	/**
	 * Populate the join object from the PKSyncObject. Can be overridden to populate additional fields
	 * @param joinRec
	 * @param lhs
	 * @param rhs
	 */
	protected void populateJoinFromObject(PKJoinObjectBase joinRec, PKSyncObject lhs, PKSyncObject rhs) throws PelteRoException
	{
		((PHHDemographicsField)joinRec).setValue("SORTORDER", ((ReferenceDataValue)rhs).getSortOrder());
	}
	
	/**
	 * Populated the object that is in the position of the IN-set from the join. Can be overridden to populate additional fields
	 * @param field
	 * @param join
	 */
	protected void populateObjectFromJoin(PKSyncObject field, PKJoinObjectBase join) throws PelteRoException
	{
		// Sort order is copied only onto ReferenceDataValue targets. Other types pass through
		// unchanged.
		if (field instanceof ReferenceDataValue)
		{
			((ReferenceDataValue)field).setSortOrder(((PHHDemographicsField)join).getSortOrder());
		}
	}
	
	/**
	 * Returns the mappable fields joined to one institution. Their sort order is filled from the
	 * join rows through populateObjectFromJoin.
	 */
	public ReferenceDataValueList getDemographicsFieldList(Transaction trans, Institution institution)
		throws PelteRoException
	{
		return (ReferenceDataValueList) getListByMatch(trans, institution, true);
	}
	
}
