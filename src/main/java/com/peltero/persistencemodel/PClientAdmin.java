package com.peltero.persistencemodel;

import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.Department;
import com.peltero.datamodel.DepartmentList;
import com.peltero.datamodel.Institution;
import com.peltero.datamodel.Owner;
import com.peltero.datamodel.PKAdmin;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.Position;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PKPersistentAdminObject;
import com.peltero.repositoryobjects.PKPersistentObject;

import java.util.Iterator;

/**
 * Base persistence model for administration entities, which can be owned by
 * an institution, a position, a department or a single user.
 */
public abstract class PClientAdmin extends PClientPersonal {

    /**
     * Both copy directions cast the persistent side to PKPersistentAdminObject, so a persistent
     * object of any other type fails here with a ClassCastException.
     */
    protected void copyFields(PKSyncObject to, PKPersistentObject from)
        throws PelteRoException
    {
        PKPersistentAdminObject.copyFields(to, 
                                           (PKPersistentAdminObject) from);
    }

    protected void copyFields(PKPersistentObject to, PKSyncObject from)
        throws PelteRoException
    {
        PKPersistentAdminObject.copyFields((PKPersistentAdminObject) to, 
                                           from);
    }    
    
    /**
     * Returns the admin objects of the given owner type for <strong>user. </strong>
     * <p>
     * Deleted records are not returned. If you want to retrieve all records including deleted records,
     * you must call the getIDList(Transaction, PKPersonnel, int, boolean)
     */
    public final PKList getIDList(Transaction trans, PKPersonnel pUser, int Owner_Type) throws PelteRoException {
        return getIDList(trans, pUser, Owner_Type, false);
    }
    
    /**
     * Returns the admin objects of the given owner type for <strong>user. </strong>
     */
    public final PKList getIDList(Transaction trans, PKPersonnel pUser, int Owner_Type, boolean returnDeleted) throws PelteRoException 
    {
        PKList all = generatePKList();
        
        // Codes 5, 6 and 8 are join-record owner types here. Like any other unlisted code, they
        // reach the default branch and throw.
        switch (Owner_Type) 
        {
        case Owner.TYPE_INSTITUTION: // institution
            all.addAll(getListForInstitution(trans, pUser.getInstitutionId(), returnDeleted));
            break;
        case Owner.TYPE_POSITION: // position
            all.addAll(getListForPosition(trans, pUser.getPosition(), returnDeleted));
            break;
        case Owner.TYPE_PERSONNEL: // personnel
            all.addAll(getListForPKPersonnel(trans, pUser.getId(), returnDeleted));
            break;
        case Owner.TYPE_ALL_OWNER_TYPES: {
            // institution, position, department and personnel objects, merged with the user's join records
            PKList instList = getListForInstitution(trans, pUser.getInstitution(),returnDeleted);
            PKList instJoinList = getInstitutionJoin(trans, pUser, returnDeleted);            
            // Institution objects are retagged with join type 6. Where the user has a matching
            // join record, they also take its identity and overridden fields. This merge runs
            // before the list is added, so "all" holds the merged copies.
            populateJoinFields(instList, instJoinList, Owner.TYPE_INSTITUTION_JOIN, pUser);
            all.addAll(instList); //add what we got for mods

            PKList posList = getListForPosition(trans, pUser.getPosition(), returnDeleted);
            PKList posJoinList = getPositionJoin(trans, pUser, returnDeleted);
            populateJoinFields(posList, posJoinList, Owner.TYPE_POSITION_JOIN, pUser);
            all.addAll(posList);

            // Objects from all of the user's departments are gathered first, so one
            // populateJoinFields pass can match them against the department join records. An empty
            // department list adds nothing.
            PKList deptObjList = generatePKList();
            DepartmentList deptList = pUser.getDepartmentList(trans);
            Iterator iter = deptList.iterator();
            while (iter.hasNext()) 
            {
                Department dept = (Department) iter.next();
                deptObjList.addAll(getListForDepartment(trans, dept,returnDeleted));
            }
            PKList deptJoinList = getDepartmentJoin(trans, pUser, returnDeleted);
            populateJoinFields(deptObjList, deptJoinList, Owner.TYPE_DEPARTMENT_JOIN, pUser);
            all.addAll(deptObjList); //add what we've got to date

            // Personnel-owned objects are added as stored, with no join merge, and their owner
            // type stays at 3.
            all.addAll(getListForPKPersonnel(trans, pUser.getId(), returnDeleted));
            break;
        }
        case Owner.TYPE_DEPARTMENT: { // department
            DepartmentList deptList = pUser.getDepartmentList(trans);
            Iterator iter = deptList.iterator();
            while (iter.hasNext()) 
            {
                Department dept = (Department) iter.next();
                all.addAll(getListForDepartment(trans, dept, returnDeleted));
            }
            // Returning here gives the same result as breaking to the shared return below.
            return all;
        }
        default:
            throw new PelteRoCriticalException("invalid type: " + Owner_Type);
        }

        return all;
    }

    

    /**
     * Merges the source list into the target list.
     * For each item in the target list, checks whether the source list contains
     * the obj; if it does, the item is removed from the target list before
     * all source objects are added.
     */
    void addRemoveExisting(PKList target, PKList source) throws PelteRoException {
        // A target item is dropped whenever unifiedListHelper finds it in source, so the source
        // copy replaces it after the merge. Target items absent from source keep their place.
        Iterator iter = target.iterator();
        while(iter.hasNext()){
            PKSyncObject obj = (PKSyncObject) iter.next();
            // if its already in the target list,
            // remove it before adding all the source objects to the target list.
            if (unifiedListHelper(source, obj)) iter.remove();
        }
        target.addAll(source); // add the source objects
    }
    
    /**
     * Subclasses may override this method.
     */
    protected boolean unifiedListHelper(PKList source, PKSyncObject obj) throws PelteRoException{
        // Membership rests on source.contains, so it follows whatever equality PKList applies to
        // its elements.
        return source.contains(obj);
    }
    
    /**
     * Later levels override earlier ones. Position objects replace matching institution objects,
     * and personnel objects replace matching entries from either. Deleted records are always left
     * out.
     */
    public PKList getUnifiedList(Transaction trans,long institutionId, long positionId, long userId) throws PelteRoException{
        PKList list = generatePKList();
        list.addAll(getListForInstitution(trans, institutionId, false));
        addRemoveExisting(list, getListForPosition(trans, positionId, false));
        addRemoveExisting(list, getListForPKPersonnel(trans, userId, false));
        return list;
    }

    /**
     * Sets the owner type and user on every object of objList and merges
     * the fields of the matching join object from joinList into it.
     */
    private void populateJoinFields(PKList objList, PKList joinList, int joinType, PKPersonnel user)
        throws PelteRoException
    {
        Iterator iter = objList.iterator();
        while (iter.hasNext()) 
        {
            // Every object is retagged with the join owner type (6, 5 or 8), whether or not a join
            // record matches. The cast requires each element to be a PKAdmin.
            PKSyncObject pkObj = (PKSyncObject) iter.next();
            ((PKAdmin) pkObj).setOwnerType(joinType);
            pkObj.setSyncUserId(user.getSyncId());
            // Join records are matched by object id, not by repository id.
            PKSyncObject joinObject =
                joinList.getObjectById(pkObj.getObjectId());
            if (joinObject != null) {
                // overrideJoinFields runs before the repository id and version are replaced, so it
                // still sees the object's own values. Afterwards the object carries the join
                // record's identity.
                overrideJoinFields(pkObj, joinObject);    	            	
                pkObj.setSyncRepositoryId(joinObject.getSyncRepositoryId());
                pkObj.setSyncVersion(joinObject.getSyncVersion());

            } else {
                //only set repositoryid 0 if this is not a deleted record
                if (!pkObj.getDeleted()) {
                    // Without a join record, a live object gets repository id and version 0, while
                    // a deleted one keeps its stored values.
                    pkObj.setSyncRepositoryId(0);
                    pkObj.setSyncVersion(0);
                }
            }
        }
    }

    /**
     * Returns the admin objects owned by the institution.
     */
    public final PKList getListForInstitution(Transaction trans, Institution inst, boolean returnDeleted)
        throws PelteRoException
    {
        // inst must be non-null, since its id is read directly. The same holds for the Position
        // and PKPersonnel overloads.
        return getListForInstitution(trans, inst.getId(), returnDeleted);
    }

    
    /**
     * Returns the admin objects owned by the institution with the given id.
     */
    public final PKList getListForInstitution(Transaction trans, long institutionId, boolean returnDeleted)
        throws PelteRoException
    {
        PKPersistentAdminObject match =
            (PKPersistentAdminObject) generatePersistentObject();
        // The match template filters on institution id plus owner type 1 only. Any other field
        // left at its default is assumed not to narrow the match.
        match.setValue("INSTITUTIONID", institutionId);
        match.setValue("OWNERTYPE",
                       Owner.TYPE_INSTITUTION);
        return getListByMatch(trans, match, returnDeleted);
    }

    
    /**
     * Returns the admin objects owned by the position.
     */
    public final PKList getListForPosition(Transaction trans, Position position, boolean returnDeleted)
        throws PelteRoException
    {
        return getListForPosition(trans, position.getId(), returnDeleted);
    }

    /**
     * Returns the admin objects owned by the position with the given id.
     */
    public final PKList getListForPosition(Transaction trans, long positionId, boolean returnDeleted)
        throws PelteRoException
    {
        PKPersistentAdminObject match =
            (PKPersistentAdminObject) generatePersistentObject();
        match.setValue("POSITIONID", positionId);
        match.setValue("OWNERTYPE",
                       Owner.TYPE_POSITION);
        return getListByMatch(trans, match, returnDeleted);

    }

    /**
     * Returns the admin objects owned by the personnel.
     */
    public final PKList getListForPKPersonnel(Transaction trans, PKPersonnel personnel, boolean returnDeleted)
        throws PelteRoException
    {
        return getListForPKPersonnel(trans, personnel.getId(), returnDeleted);
    }
    
    /**
     * Returns the admin objects owned by the personnel with the given id.
     */
    public final PKList getListForPKPersonnel(Transaction trans, long personnelId, boolean returnDeleted)
        throws PelteRoException
    {
        PKPersistentAdminObject match =
            (PKPersistentAdminObject) generatePersistentObject();
        // Personnel ownership is matched on the sync user id rather than through a setValue
        // column.
        match.setSyncUserId(personnelId);
        match.setOwnerType(Owner.TYPE_PERSONNEL);
        return getListByMatch(trans, match, returnDeleted);
    }
   
    /**
     * Returns the admin objects of the given owner type.
     */
    public PKList getListForOwnerType(Transaction trans, int ownertype)
        throws PelteRoException
    {
        PKPersistentAdminObject match =
            (PKPersistentAdminObject) generatePersistentObject();
        match.setValue("OWNERTYPE", ownertype);
        // This uses the getListByMatch overload without a returnDeleted flag.
        return getListByMatch(trans, match);
    }

    /**
     * Returns the admin objects owned by the department.
     */
    public final PKList getListForDepartment(Transaction trans, Department dept,
    										boolean returnDeleted)
        throws PelteRoException
    {
        PKPersistentAdminObject match =
            (PKPersistentAdminObject) generatePersistentObject();
        match.setValue("DEPARTMENTID", dept.getId());
        match.setValue("OWNERTYPE", Owner.TYPE_DEPARTMENT);
        return getListByMatch(trans, match, returnDeleted);
    }

	/**
	 * Finds one department-owned object by sync id; the department id and owner type 7 further
	 * narrow the match.
	 */
	public PKSyncObject getByDeptAndSyncId(Transaction trans, Department dept, long id, boolean returnDeleted) throws PelteRoException {
        PKPersistentAdminObject match = (PKPersistentAdminObject) generatePersistentObject();
        match.setValue("DEPARTMENTID", dept.getId());
        match.setValue("OWNERTYPE", Owner.TYPE_DEPARTMENT);
        match.setSyncId(id);
        return getByMatch(trans, match, returnDeleted);
	}
 
  /**
     * need special handling to determine if we can save children.
     */
    public final boolean childrenNeedPersisting(PKAdmin admObject)
        throws PelteRoCriticalException
    {
		// Only the direct owner types 1, 2, 3 and 7 persist children. Join types 5, 6, 8 and any
		// other code return false.
		int ownerType = admObject.getOwnerType();
		if (
			(ownerType != Owner.TYPE_INSTITUTION) &&
			(ownerType != Owner.TYPE_POSITION) &&
			(ownerType != Owner.TYPE_PERSONNEL) &&
			(ownerType != Owner.TYPE_DEPARTMENT) ) {
			return false;
		}
		return true;  // add to persistence
    }

    /**
     * Returns the user's institution join records.
     */
    private PKList getInstitutionJoin(Transaction trans, PKPersonnel pUser, boolean returnDeleted)
        throws PelteRoException
    {
        PKPersistentAdminObject match =
            (PKPersistentAdminObject) generatePersistentObject();
        // Institution join records belong to the user through the sync user id and carry owner
        // type 6.
        match.setSyncUserId(pUser.getId());
        match.setValue("OWNERTYPE", Owner.TYPE_INSTITUTION_JOIN);
        return getListByMatch(trans, match,returnDeleted);
    }

    /**
     * Returns the user's position join records.
     */
    protected final PKList getPositionJoin(Transaction trans, PKPersonnel pUser, boolean returnDeleted)
        throws PelteRoException
    {
        return getPositionJoin(trans, pUser.getId(), returnDeleted);
    }  
    
    private final PKList getPositionJoin(Transaction trans, long userId, boolean returnDeleted)
        throws PelteRoException
    {
        PKPersistentAdminObject match =
            (PKPersistentAdminObject) generatePersistentObject();
        // Position join records are keyed by user id with owner type 5.
        match.setSyncUserId(userId);
        match.setValue("OWNERTYPE", Owner.TYPE_POSITION_JOIN);
        return getListByMatch(trans, match, returnDeleted);
    }

    /**
     * Returns the user's department join records.
     */
    protected final PKList getDepartmentJoin(Transaction trans, PKPersonnel pUser, boolean returnDeleted)
        throws PelteRoException
    {
        PKPersistentAdminObject match =
            (PKPersistentAdminObject) generatePersistentObject();
        // Department join records are keyed by user id with owner type 8.
        match.setSyncUserId(pUser.getId());
        match.setValue("OWNERTYPE", Owner.TYPE_DEPARTMENT_JOIN);
        return getListByMatch(trans, match, returnDeleted);
    }
    
    /**
     * Called by populateJoinFields only when a join record exists, and before the object's
     * repository id and version are replaced.
     */
    protected abstract void overrideJoinFields(PKSyncObject pkObj, PKSyncObject joinObject) throws PelteRoException;
}
