/*
 * Serves billing area data to the web layer: lookups by id, by department or for all areas, plus
 * create, save, delete and schedule creation, each forwarded to a BillingAreaAccess fetched per
 * call. Filtering by department list or active status, and both uniqueness checks, run in memory
 * over a full list through PKSyncObjectList.Match callbacks. The instance also holds a current
 * billing area and a current area list set by callers, and supplies a name comparator for sorting.
 */
package com.peltero.web.services;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.BillingAreaAccess;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.BillingArea;
import com.peltero.datamodel.BillingAreaList;
import com.peltero.datamodel.BillingBatchSchedule;
import com.peltero.datamodel.Department;
import com.peltero.datamodel.DepartmentList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.PKSyncObjectList;

import java.util.HashMap;
import java.util.Map;

public class BillingAreaService extends GenericService {
	public static final String SORT_NAME = "N";

	/**
	 * Shared by all instances and filled once in the static block. The only sort code mapped is
	 * SORT_NAME.
	 */
	private static Map comparators = new HashMap();
	static {
		comparators.put(SORT_NAME, BillingArea.COMPARATOR_NAME);
	}
	
	public BillingAreaService() {
		// Makes name order the default sort for each new instance.
		setSortOrder(SORT_NAME);
	}
	
	protected Map getComparators() {
		return comparators;
	}
	
	/**
	 * Per-instance state holding whatever the caller last set, null until then.
	 * getCurrentBillingArea returns it unchanged, and nothing in this class loads it.
	 */
	private BillingArea currentBillingArea = null;

	public void setCurrentBillingArea(BillingArea newBillingArea) throws PelteRoException
	{
		currentBillingArea = newBillingArea;
	}

	public BillingArea getCurrentBillingArea() throws PelteRoException
	{
		return currentBillingArea;
	}

	public BillingArea getBillingAreaById(Session loginSession, long id) throws PelteRoException {
		return getAccessor(loginSession).findBillingAreaById(id);
	}
	
	/**
	 * Backs setCurrentBillingAreaList and getCurrentBillingAreaList. The uniqueness checks use a
	 * freshly loaded local of the same name, not this field.
	 */
	private BillingAreaList areas;

	/**
	 * Returns an list of all Billing Areas in the PelteRo installation
	 * @return
	 * @throws PelteRoException
	 */
	public BillingAreaList getList(Session loginSession) throws PelteRoException {
		return getAccessor(loginSession).findBillingAreaAll();
	}
	
	/** 
	 * get all billing areas in a given dept
	 * @param dept = the department parent to the billing areas to return
	 * @throws PelteRoException
	 */
	public BillingAreaList getListByDepartment(Session loginSession, Department dept) throws PelteRoException {
		return getAccessor(loginSession).findBillingAreaByDepartment(dept);
	}
	
	/**
	 * gets a combined list of all billing areas in a group of depts
	 * @param depts
	 * @return
	 * @throws PelteRoException
	 */
	public BillingAreaList getListByDepartmentList(Session loginSession, final DepartmentList depts) throws PelteRoException {
		BillingAreaAccess bAccess = getAccessor(loginSession);
		// Loads every billing area and filters in memory rather than querying once per department.
		BillingAreaList results = bAccess.findBillingAreaAll();

		return (BillingAreaList)results.getMatchList(new BillingAreaList(), new PKSyncObjectList.Match() {
			public boolean match(PKSyncObject obj) throws PelteRoException
			{
				// Keeps an area when the department list reports that it contains the area's
				// department id.
				return depts.contains(((BillingArea)obj).getDepartmentId());
			}
		});
	}
	public BillingArea createBillingArea(Session loginSession) throws PelteRoException {
		return getAccessor(loginSession).createBillingArea();
	}
	
	public BillingBatchSchedule createSchedule(Session loginSession, BillingArea area) throws PelteRoException {
		return getAccessor(loginSession).createScheduleForBillingArea(area);
	}

	public void saveBillingArea(Session loginSession, BillingArea area) throws PelteRoException {
		getAccessor(loginSession).saveBillingArea(area);
	}

	public void saveBillingAreaForDepartment(Session loginSession, BillingArea area, Department dept) throws PelteRoException {
		getAccessor(loginSession).saveBillingAreaForDepartment(dept, area);
	}
	
	public void deleteBillingArea(Session loginSession, BillingArea area) throws PelteRoException {
		getAccessor(loginSession).deleteBillingArea(area);
	}

	
	public boolean isNameUnique(Session loginSession, final String name, final long id) throws PelteRoException {
		BillingAreaList areas = getList(loginSession);
		PKSyncObject match = areas.getMatchObject(new PKSyncObjectList.Match() {
			public boolean match(PKSyncObject obj) throws PelteRoException
			{
				// Compares names ignoring case and skips the object with the same id, so an area
				// being edited does not clash with itself. For example, an existing "Cardiology"
				// with id 7 makes "cardiology" unique for id 7 but not for id 0.
				return name.equalsIgnoreCase(((BillingArea) obj).getName()) && id!=obj.getId();
			}
		});
				
		// True when no other area matched.
		return (null == match);
	}

	public boolean isAbbrevNameUnique(Session loginSession, final String abbrev, final long id) throws PelteRoException {
		BillingAreaList areas = getList(loginSession);
		PKSyncObject match = areas.getMatchObject(new PKSyncObjectList.Match() {
			public boolean match(PKSyncObject obj) throws PelteRoException
			{
				// Same rule as the name check, applied to the abbreviated name.
				return abbrev.equalsIgnoreCase(((BillingArea) obj).getAbbrevName()) && id!=obj.getId();
			}
		});
				
		return (null == match);
	}
	
	/**
	 * Utility method to filter a list of billing areas to include only active/inactive areas
	 * @param loginSession
	 * @param areas
	 * @param activeStatus
	 * @return
	 * @throws PelteRoException
	 */
	public BillingAreaList filterListByActive(Session loginSession, BillingAreaList areas, final boolean activeStatus) throws PelteRoException {
		
		return (BillingAreaList) areas.getMatchList(new BillingAreaList(), new PKSyncObjectList.Match() {
			public boolean match(PKSyncObject obj) throws PelteRoException
			{
				// Keeps areas whose active status equals the requested flag, so passing false
				// yields the inactive ones.
				return ((BillingArea) obj).getActiveStatus() == activeStatus;
			}
		});
	}

	
	private BillingAreaAccess getAccessor(Session loginSession)	{
		return Accessors.getInstance().getBillingAreaAccess(loginSession);
	}

	public void setCurrentBillingAreaList(BillingAreaList areas) {
		this.areas = areas;
	}

	public BillingAreaList getCurrentBillingAreaList() {
		return areas;
	}
	
	
}
