package com.peltero.persistencemodel;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.Institution;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.datamodel.ReferenceDataValueList;
import com.peltero.repository.PKJoinObjectBase;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PHHDxKeeperField;

/**
 * Join client that links institutions to DxKeeper mappable fields. Each join row carries a
 * SORTORDER.
 */
public class PHHDxKeeperFieldClient extends PClientJoin
{
	public PHHDxKeeperFieldClient()
	{
		// The right side uses PDxKeeperMappableFieldClient, so fields come from
		// PDxKeeperMappableField rows. The left side is institutions, matching isLhs.
		super(new PInstitutionClient(), new PDxKeeperMappableFieldClient());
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
		return new PHHDxKeeperField();
	}
	
	/**
	 * Populate the join object from the PKSyncObject. Can be overridden to populate additional fields
	 * @param joinRec
	 * @param lhs
	 * @param rhs
	 */
	protected void populateJoinFromObject(PKJoinObjectBase joinRec, PKSyncObject lhs, PKSyncObject rhs) throws PelteRoException
	{
		((PHHDxKeeperField)joinRec).setValue("SORTORDER", ((ReferenceDataValue)rhs).getSortOrder());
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
			((ReferenceDataValue)field).setSortOrder(((PHHDxKeeperField)join).getSortOrder());
		}
	}
	
	/**
	 * Returns the DxKeeper fields joined to one institution, with sort order taken from the join
	 * rows.
	 */
	public ReferenceDataValueList getDxKeeperFieldList(Transaction trans, Institution institution)
		throws PelteRoException
	{
		return (ReferenceDataValueList) getListByMatch(trans, institution, true);
	}
	
}
