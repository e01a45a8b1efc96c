package com.peltero.storage;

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
import com.peltero.datamodel.ReferenceDataSet;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.datamodel.ReferenceDataValueList;
import com.peltero.persistencemodel.PBillingAreaClient;
import com.peltero.persistencemodel.PBillingBatchScheduleClient;

import java.util.Iterator;

/**
 * Default implementation for BillingArea-based operations.
 *
 */
public class DefBillingAreaAccess extends DefAccessBase implements BillingAreaAccess
{

	/**
	 * The client and its cache are static, so all instances in the JVM share them. The static
	 * block registers the cache once, at class load, under the class name.
	 */
	private static final PBillingAreaClient client = new PBillingAreaClient();
	private static final String CACHE_NAME = DefBillingAreaAccess.class.getName();
	static {
		ClientCacheManager.getInstance().registerClientCache (CACHE_NAME, new ClientCache(client));
	} // static

	/**
	 * Retrieves the client cache.
	 *
	 * @return {@link ClientCache}
	 * 
	 * @throws PelteRoException
	 */
	private ClientCache getClientCache() throws PelteRoException
	{
		// Every lookup fetches the cache by that registered name, so reads and writes go through
		// the same cache.
		return ClientCacheManager.getInstance().getClientCache(CACHE_NAME);
	} // getClientCache

	/**
	 * Creates a new instance of DefBillingAreaAccess.
	 *
	 * @param theSession the current session
	 */
	public DefBillingAreaAccess (Session theSession)
	{
		super(theSession);
	} // ctor

	/* (non-Javadoc)
	   * @see com.peltero.accessmodel.BillingAreaAccess#findBillingAreaById(long)
	   */
	public BillingArea findBillingAreaById(long id) throws PelteRoException {
		return (BillingArea) getClientCache().getBySyncId(id);
	} // findBillingAreaById

	/**
	 * Finds all billing areas.
	 *
	 * @return BillingAreaList billing area list
	 * 
	 * @throws PelteRoException
	 */
	public BillingAreaList findBillingAreaAll() throws PelteRoException
	{
		return (BillingAreaList) getClientCache().getFullList();
	} // findBillingAreaAll

	/* (non-Javadoc)
	 * @see com.peltero.accessmodel.BillingAreaAccess#findBillingAreaByDepartment(com.peltero.datamodel.Department)
	 */
	public BillingAreaList findBillingAreaByDepartment(final Department dept) throws PelteRoException {
		// Filters the full cached list in memory instead of querying. dept is final because the
		// anonymous matcher reads it.
		return (BillingAreaList) findBillingAreaAll().getMatchList(new BillingAreaList(), new PKSyncObjectList.Match() {
			/**
			 * Returns true if referenced department id matches.
			 * 
			 * @param obj the billing area
			 * 
			 * @return true if department ids match.
			 * @throws PelteRoException
			 */
			public boolean match (PKSyncObject obj) throws PelteRoException {
				BillingArea ba = (BillingArea) obj; 
				// Compares ids only. A billing area matches whenever its department id equals
				// dept.getId(), even if the Department objects differ.
				return ba.getDepartmentId() == dept.getId();
			} // match
		});
	} // findBillingAreaByDepartment
	
	/* (non-Javadoc)
	 * @see com.peltero.accessmodel.BillingAreaAccess#findBillingAreaByDepartmentList(com.peltero.datamodel.DepartmentList)
	 */
	public BillingAreaList findBillingAreaByDepartmentList(final DepartmentList depts) throws PelteRoException {
		// Same in-memory filter as above, keeping areas whose department id is in depts.
		return (BillingAreaList) findBillingAreaAll().getMatchList(new BillingAreaList(), new PKSyncObjectList.Match() {
			/**
			 * Returns true if referenced department id is in the list.
			 * 
			 * @param obj the billing area
			 * 
			 * @return true if the department id is in the list.
			 * @throws PelteRoException
			 */
			public boolean match (PKSyncObject obj) throws PelteRoException {
				BillingArea ba = (BillingArea) obj; 
				return depts.contains(ba.getDepartmentId());
			} // match
		});
	} // findBillingAreaByDepartmentList
	
	public ReferenceDataSet getAsReferenceDataSet() throws PelteRoException {
		ReferenceDataSet rds = new ReferenceDataSet();
		// Every set built here carries the same fixed sync id. It holds one value per billing
		// area, in the order of the full cached list.
		rds.setSyncId(2147483393L);
		ReferenceDataValueList rdvl = rds.getReferenceDataValueList();
  	for (Iterator ibA = findBillingAreaAll().iterator(); ibA.hasNext();) {
  		BillingArea ba = (BillingArea) ibA.next();
  		rdvl.add(new ReferenceDataValue(ba));
  	} // for
  	return rds;
	} // getAsReferenceDataSet
	
	/* (non-Javadoc)
	 * @see com.peltero.accessmodel.BillingAreaAccess#saveBillingAreaForDepartment(com.peltero.datamodel.Department, com.peltero.datamodel.BillingArea)
	 */
	public void saveBillingAreaForDepartment(Department dept, BillingArea billingArea)
			throws PelteRoException {
		// The department link is set before persisting so it is stored with the area. It
		// overwrites any previous department id.
		billingArea.setDepartmentId(dept.getId());
		getClientCache().persist(billingArea);
	} // saveBillingAreaForDepartment
	
	/* (non-Javadoc)
	 * @see com.peltero.accessmodel.BillingAreaAccess#saveBillingArea(com.peltero.datamodel.BillingArea)
	 */
	public void saveBillingArea(BillingArea billingArea)
			throws PelteRoException {
		// Persists through the cache rather than the client directly, as do removal and lookups.
		getClientCache().persist(billingArea);
	} // saveBillingArea

	/**
	 * Creates a new billing area.
	 *
	 * @return BillingArea newly created billing area
	 * 
	 * @throws PelteRoException
	 */
	public BillingArea createBillingArea() throws PelteRoException {
		// Create a new instance of BillingArea
		BillingArea billingArea = new BillingArea();
		
		// Give it an id
		billingArea.setId(client.getUniqueId());
		
		return billingArea;
	} // createBillingArea
	
	/**
	 * Links the new schedule to the area only by parent id. Nothing is persisted here, and the
	 * area needs its id already assigned.
	 */
	public BillingBatchSchedule createScheduleForBillingArea(BillingArea billingArea) throws PelteRoException {
		PBillingBatchScheduleClient pbc = new PBillingBatchScheduleClient();
		BillingBatchSchedule bbs = new BillingBatchSchedule();
		bbs.setId(pbc.getUniqueId());
		bbs.setSyncParentId(billingArea.getId());
		return bbs;
	} // createScheduleForBillingArea
	
	/* (non-Javadoc)
	 * @see com.peltero.accessmodel.BillingAreaAccess#deleteBillingArea(com.peltero.datamodel.BillingArea)
	 */
	public void deleteBillingArea(BillingArea billingArea) throws PelteRoException {
		getClientCache().remove(billingArea);
	} // deleteBillingArea

} // DefBillingAreaAccess
