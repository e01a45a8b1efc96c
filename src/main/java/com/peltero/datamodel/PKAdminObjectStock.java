package com.peltero.datamodel;

import com.peltero.central.PelteRoException;
import com.peltero.utils.PKUtils;

import java.util.Comparator;

/**
 * An abstract class for sortable admin objects that can be hidden.
 */
public abstract class PKAdminObjectStock
	extends PKAdminObject
	implements Sortable
{
	private boolean hidden;
	private int sortOrder;

	public PKAdminObjectStock(){}
	
	public PKAdminObjectStock( long objectId){
		super( objectId );
	}
	
	public boolean getHidden()	{
		return hidden;
	}
	
	public void setHidden(boolean newHidden){
		hidden=newHidden;
	}

	public abstract String getName();
	
	public boolean getVisible() {
		return !hidden;
	}
	
	public int getSortOrder()	{
		return sortOrder;
	}
	
	public void setSortOrder(int newOrder){
		sortOrder=newOrder;
	}
	
	public long getSortOrderLong(){ 
		return sortOrder; 
	}

	
	/**
	 * Widens the accepted set with the join types, department types and TYPE_ALL_OWNER_TYPES.
	 * setOwnerType in PKAdminObject uses this version for these objects.
	 */
	public boolean isValid(int ownerType) {
		if( ownerType != Owner.TYPE_PERSONNEL &&
			ownerType != Owner.TYPE_POSITION &&
			ownerType != Owner.TYPE_POSITION_JOIN && 
			ownerType != Owner.TYPE_INSTITUTION && 
			ownerType != Owner.TYPE_INSTITUTION_JOIN && 
			ownerType != Owner.TYPE_DEPARTMENT && 
			ownerType != Owner.TYPE_DEPARTMENT_JOIN && 
			ownerType != Owner.TYPE_ALL_OWNER_TYPES 
		)
			return false;
		else
			return true;
	}

	/**
	 * if owner type is one of the department types
	 * then return the Id of the owner
	 * else throw an exception
	 */
	public long getDepartmentId()
		throws PelteRoException
	{
		// Other owner types throw even when an owner id is stored.
		switch( getOwnerType() ){
			case Owner.TYPE_DEPARTMENT : 
			case Owner.TYPE_DEPARTMENT_JOIN :
				return getOwnerId();
		}
		throw new PelteRoException("PKAdminObject.getDepartmentId: Owner type is not Department");
	}


	/**
	 * if owner type is one of the department types
	 * then set the Id of the owner
	 * else throw an exception
	 */
	public void setDepartmentId(long departmentId)
		throws PelteRoException
	{
		// The owner type must already be a department type, so call setOwnerType before this.
		// Otherwise it throws and the owner id is not changed.
		switch( getOwnerType() ){
			case Owner.TYPE_DEPARTMENT : 
			case Owner.TYPE_DEPARTMENT_JOIN :
				setOwnerId(departmentId);
				return;
		}
		throw new PelteRoException("PKAdminObject.setDepartmentId: Owner type is not Department");
	}
	


	public String toString(){
		return super.toString()+" Hidden: "+hidden+" SortOrder: "+sortOrder;
		
	}
	

  /**
	 * Compares {@link #getHidden} values
	 */
  	public final static Comparator COMPARATOR_HIDDEN = new Comparator(){
  		// Both arguments are cast, so a non-PKAdminObjectStock argument throws ClassCastException.
  		public int compare(Object o1, Object o2){
				return PKUtils.compareBooleans(
					((PKAdminObjectStock)o1).getHidden(),
					((PKAdminObjectStock)o2).getHidden());
  		}
  	};


}
