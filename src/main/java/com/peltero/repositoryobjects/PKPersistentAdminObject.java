/*
 * Maps stored records of administrative settings to and from sync objects, which hold a single
 * owner id plus an owner type. The value in OWNERTYPE decides which of the institution, position,
 * department or sync user columns carries the owner id, and the join types carry a sync user id as
 * well. The two copyFields methods translate between that column form and the sync object's one
 * owner id, in opposite directions. The nested Definition declares the columns, a check constraint
 * that allows one column pattern per type, and foreign keys to institution, position and
 * department records.
 */
package com.peltero.repositoryobjects;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.Owner;
import com.peltero.datamodel.PKAdmin;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.repository.PKDefinition;
import com.peltero.repository.PKFieldDefinition;
import com.peltero.repository.PKRepositoryException;

import java.sql.Types;

public abstract class PKPersistentAdminObject extends PKPersistentPersonalObject implements Cloneable
{
    public static final String           OWNERTYPE             = "OWNERTYPE";
    public static final String           POSITIONID            = "POSITIONID";
    public static final String           INSTITUTIONID         = "INSTITUTIONID";
    public static final String           DEPARTMENTID          = "DEPARTMENTID";
    public static final String           HIDDEN                = "HIDDEN";
    public static final String           SORTORDER             = "SORTORDER";

    public PKPersistentAdminObject(Definition def)
    {
        super(def);
    }
    /**
     * Record-to-sync direction: the id column that the owner type selects becomes the sync
     * object's owner id. For example, a position-join record with POSITIONID 42 and SYNCUSERID 7
     * yields owner id 42 and sync user 7. The cast to PKAdmin throws ClassCastException for any
     * other sync object, and an unlisted owner type throws PelteRoException.
     */
    public static void copyFields(PKSyncObject to, PKPersistentAdminObject from) throws PelteRoException
    {
        PKAdmin adminTo = (PKAdmin)to;
        int ownerType = from.getOwnerType();
        PKPersistentObject.copyFields(to, from);
        
        switch (ownerType)
        {
        case Owner.TYPE_INSTITUTION:
            adminTo.setOwnerId(from.getInstitutionId());
            break;
        case Owner.TYPE_POSITION:
            adminTo.setOwnerId(from.getPositionId());
            break;
        case Owner.TYPE_PERSONNEL:
            adminTo.setOwnerId(from.getSyncUserId());
            break;
        case Owner.TYPE_POSITION_JOIN:
            adminTo.setOwnerId(from.getPositionId());
            to.setSyncUserId(from.getSyncUserId());
            break;
        case Owner.TYPE_INSTITUTION_JOIN:
            adminTo.setOwnerId(from.getInstitutionId());
            to.setSyncUserId(from.getSyncUserId());
            break;
        case Owner.TYPE_DEPARTMENT:
            adminTo.setOwnerId(from.getDepartmentId());
            break;
        case Owner.TYPE_DEPARTMENT_JOIN:
            adminTo.setOwnerId(from.getDepartmentId());
            to.setSyncUserId(from.getSyncUserId());
            break;
        default:
            throw new PelteRoException("unknown type: "+ownerType);
        }
    }
    /**
     * Copies only the fields marked as changed. Every id column that holds a value in setFields
     * receives the sync object's owner id, and a nonzero sync user id in setFields does the same
     * for SYNCUSERID. The owner type is not consulted here, so if setFields marks two id columns,
     * both get the same owner id.
     */
    public static void copySetFields(PKPersistentAdminObject to, PKSyncObject from, PKPersistentAdminObject setFields) throws PelteRoException
    {
        PKPersistentObject.copySetFields(to, from, setFields);
        PKAdmin adminFrom = (PKAdmin)from;
        if (setFields.getValue(INSTITUTIONID)!=null) to.setInstitutionId(adminFrom.getOwnerId());
        if (setFields.getValue(POSITIONID)!=null) to.setPositionId(adminFrom.getOwnerId());
        if (setFields.getValue(DEPARTMENTID)!=null) to.setDepartmentId(adminFrom.getOwnerId());
        if (setFields.getSyncUserId()!=0) to.setSyncUserId(adminFrom.getOwnerId());
    }
    public static void copyFields(PKPersistentAdminObject to, PKSyncObject from) throws PelteRoException
    {
        PKAdmin adminFrom = (PKAdmin)from;
        PKPersistentObject.copyFields(to, from);
        // Only a true deleted flag is copied here; a false flag leaves the record's value as the
        // base copy left it.
        if (from.getDeleted()) to.setSyncDeleted(true);
        
        // The owner id goes into the column that the type selects, and the removeValue calls drop
        // the listed other columns so that values left from a previous owner type are not stored
        // beside the new one. The join types also take the sync user id from the sync object.
        int ownerType = adminFrom.getOwnerType();
        switch (ownerType)
        {
        case Owner.TYPE_INSTITUTION:
            to.setInstitutionId(adminFrom.getOwnerId());
            to.removeValue(SYNCUSERID);
            to.removeValue(POSITIONID);
            break;
        case Owner.TYPE_POSITION:
            to.setPositionId(adminFrom.getOwnerId());
            to.removeValue(SYNCUSERID);
            to.removeValue(INSTITUTIONID);
            break;
        case Owner.TYPE_PERSONNEL:
            to.setSyncUserId(adminFrom.getOwnerId());
            to.removeValue(POSITIONID);
            to.removeValue(INSTITUTIONID);
            break;
        case Owner.TYPE_POSITION_JOIN:
            to.setPositionId(adminFrom.getOwnerId());
            to.setSyncUserId(from.getSyncUserId());
            to.removeValue(INSTITUTIONID);
            break;
        case Owner.TYPE_INSTITUTION_JOIN:
            to.setInstitutionId(adminFrom.getOwnerId());
            to.setSyncUserId(from.getSyncUserId());
            to.removeValue(POSITIONID);
            to.removeValue(DEPARTMENTID);
            break;
        case Owner.TYPE_DEPARTMENT:
            to.setDepartmentId(adminFrom.getOwnerId());
            to.removeValue(SYNCUSERID);
            break;
        case Owner.TYPE_DEPARTMENT_JOIN:
            to.setDepartmentId(adminFrom.getOwnerId());
            to.setSyncUserId(from.getSyncUserId());
            break;
        default:
            throw new PelteRoException("unknown type: "+ownerType);
        }
    }
	/**
	 * Unboxes the stored Long. Every accessor below turns a repository error into an unchecked
	 * IllegalArgumentException, so callers don't have to declare PKRepositoryException.
	 */
	public long getInstitutionId()
	{
	    try
	    {
		    return ((Long)getValue(INSTITUTIONID)).longValue();
	    }
	    catch (PKRepositoryException e) {throw new IllegalArgumentException(e.toString());}
	}
	/**
	 * OWNERTYPE is read as an Integer, which matches the SMALLINT column declared in Definition.
	 */
	public int getOwnerType()
	{
	    try
	    {
		    return ((Integer)getValue(OWNERTYPE)).intValue();
	    }
	    catch (PKRepositoryException e) {throw new IllegalArgumentException(e.toString());}
	}
	public long getPositionId()
	{
	    try
	    {
		    return ((Long)getValue(POSITIONID)).longValue();
	    }
	    catch (PKRepositoryException e) {throw new IllegalArgumentException(e.toString());}
	}
	public void setInstitutionId(long id)
	{
	    try
	    {
	        setValue(INSTITUTIONID, id);
	    }
	    catch (PKRepositoryException e) {throw new IllegalArgumentException(e.toString());}
	}
	public void setOwnerType(int id)
	{
	    try
	    {
	        setValue(OWNERTYPE, id);
	    }
	    catch (PKRepositoryException e) {throw new IllegalArgumentException(e.toString());}
	}
	public void setPositionId(long id)
	{
	    try
	    {
	        setValue(POSITIONID, id);
	    }
	    catch (PKRepositoryException e) {throw new IllegalArgumentException(e.toString());}
	}
	/**
	 * Zero means no department: the column is removed rather than stored as 0, so it stays null,
	 * as the check constraint requires for the types that don't use departments.
	 */
	public void setDepartmentId(long id)
	{
	    try
	    {
			if (id!=0)
				setValue(DEPARTMENTID, id);
			else
				removeValue(DEPARTMENTID);
	    }
	    catch (PKRepositoryException e) {throw new IllegalArgumentException(e.toString());}
	}
	public long getDepartmentId()
	{
	    try
	    {
		    return ((Long)getValue(DEPARTMENTID)).longValue();
	    }
	    catch (PKRepositoryException e) {throw new IllegalArgumentException(e.toString());}
	}

	public static class Definition extends PKPersistentPersonalObject.Definition
	{
	    public Definition()
	    {
	        // INSTITUTIONID, POSITIONID and DEPARTMENTID are repository-only id columns; the
	        // institution and department columns are indexed, the position column is not.
	        setTableSpace(PKDefinition.GeneralPreference);
	        PKFieldDefinition institutionId = new PKFieldDefinition(INSTITUTIONID);
	        institutionId.setType(Types.INTEGER);
	        institutionId.setOnlyRepository(true);
	        institutionId.setIdField(true);
	        institutionId.setIndexed(true);

	        PKFieldDefinition positionId = new PKFieldDefinition(POSITIONID);
	        positionId.setType(Types.INTEGER);
	        positionId.setOnlyRepository(true);
	        positionId.setIdField(true);

	        PKFieldDefinition departmentId = new PKFieldDefinition(DEPARTMENTID);
	        departmentId.setType(Types.INTEGER);
	        departmentId.setOnlyRepository(true);
	        departmentId.setIdField(true);
	        departmentId.setIndexed(true);

	        // OWNERTYPE is an id field but, unlike the three owner id columns, it is not
	        // repository-only.
	        PKFieldDefinition ownerType = new PKFieldDefinition(OWNERTYPE);
	        ownerType.setType(Types.SMALLINT);
	        ownerType.setIdField(true);
	        
	        addBooleanField(HIDDEN);
	        addIntegerField(SORTORDER);
	        
	        addField(institutionId);
	        addField(positionId);
	        addField(ownerType);
	        addField(departmentId);
	        
	        // SYNCUSERID is inherited from the parent definition and made nullable, because only
	        // the personnel and join patterns in the constraint below fill it.
	        PKFieldDefinition userId = getField(SYNCUSERID);
	        userId.setNotNull(false);
	        // This call must follow the addField calls, because the unique constraint looks up all
	        // four new columns by name; the constructor passes null for the extra field.
	        initializeUniqueConstraints(null);
	        // Each OWNERTYPE value allows exactly one combination of set and null columns. For
	        // example, OWNERTYPE=5 needs POSITIONID and SYNCUSERID set and INSTITUTIONID and
	        // DEPARTMENTID null, so a row that still holds a column from another type fails the
	        // check.
	        setCheckConstraint("(OWNERTYPE=1 and INSTITUTIONID is not null and POSITIONID is null"+
	        		" and SYNCUSERID is null and DEPARTMENTID is null) or\n"+
	        		"(OWNERTYPE=6 and INSTITUTIONID is not null and SYNCUSERID is not null and POSITIONID is null"+
	        		" and DEPARTMENTID is null) or\n"+
	                "(OWNERTYPE=2 and POSITIONID is not null and INSTITUTIONID is null and SYNCUSERID is null"+
	                " and DEPARTMENTID is null) or\n"+
	        		"(OWNERTYPE=5 and POSITIONID is not null and SYNCUSERID is not null and INSTITUTIONID is null"+
	        		" and DEPARTMENTID is null) or\n"+
	        		"(OWNERTYPE=3 and SYNCUSERID is not null and POSITIONID is null and INSTITUTIONID is null" +
	        		" and DEPARTMENTID is null) or\n"+
	        		"(OWNERTYPE=7 and DEPARTMENTID is not null and POSITIONID is null and INSTITUTIONID is null" +
	        		" and SYNCUSERID is null) or\n"+
	        		"(OWNERTYPE=8 and DEPARTMENTID is not null and SYNCUSERID is not null and POSITIONID is null and INSTITUTIONID is null)");

			// Each owner id column references the sync id field of its target record type.
			PInstitution institution = new PInstitution();
			institutionId.setForeignKey(institution, this, institution.getSyncIdField(), true);
			PPosition position = new PPosition();
			positionId.setForeignKey(position, this, position.getSyncIdField(), true);
			PDepartment department = new PDepartment();
			departmentId.setForeignKey(department, this, department.getSyncIdField(), true);
	    }

	    /**
	     * Replaces any earlier unique constraints with one that spans the sync identity fields,
	     * the owner type, every owner id column and the deleted flag, plus the caller's extra
	     * field. Because it clears first, it can be called again with a different field.
	     */
	    public void initializeUniqueConstraints(PKFieldDefinition institutionField)
	    {
			clearUniqueConstraints();
			addUniqueConstraint(getField(SYNCUSERID), getField(SYNCID), getField(SYNCROOTID), getField(SYNCPARENTID), 
					getField(OWNERTYPE), getField(INSTITUTIONID), getField(POSITIONID), getField(DEPARTMENTID),
					getField(SYNCDELETED), institutionField);
	    }

	}

}
