/*
 * Serves department data to the web layer: it reads departments through a department accessor
 * obtained for each session, keeps the all-departments list in the GenericService cache, and
 * empties that cache whenever a department is saved or deleted. It also holds per-instance UI
 * state (current department, current list, admin and user lists) that callers set and read. It
 * filters lists down to active departments or to those with billing activity, picks the
 * departments a user may see from their PATAccess level, and checks name and label uniqueness
 * against the full list.
 */
package com.peltero.web.services;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.BillingAreaAccess;
import com.peltero.accessmodel.DepartmentAccess;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.BillingArea;
import com.peltero.datamodel.BillingAreaList;
import com.peltero.datamodel.BillingBatch;
import com.peltero.datamodel.ChargeTransactionList;
import com.peltero.datamodel.Department;
import com.peltero.datamodel.DepartmentList;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.PKPersonnelList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.PKSyncObjectList;
import com.peltero.datamodel.PreferenceList;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DepartmentService extends GenericService
{
	public static final String SORT_ACTIVE = "A";
	public static final String SORT_NAME = "N";
	public static final String SORT_LABEL = "L";
	public static final String SORT_SUBLIST = "S";

	/**
	 * Keyed by the SORT_* codes; GenericService.getComparator hands this map, with the current
	 * sort order and sort sublist, to a PKComparator. Static, so every instance shares it.
	 */
	private static final Map comparators = new HashMap();

	static	{
		comparators.put(SORT_ACTIVE, Department.COMPARATOR_ACTIVE);
		comparators.put(SORT_NAME, Department.COMPARATOR_NAME);
		comparators.put(SORT_LABEL, Department.COMPARATOR_LABEL);
		comparators.put(SORT_SUBLIST, new SublistComparator());
	}

	public DepartmentService ()
	{
		setSortOrder(SORT_ACTIVE); // Sort by active status initially
	}

	public Map getComparators()	{
		return comparators;
	}

	public DepartmentList getListAll(Session loginSession) throws PelteRoException
	{
		// A hit needs caching enabled, LIST_ALL as the last cached type and an age within the
		// timeout (30 seconds by default); any other setCachedList call on this instance replaces
		// the entry.
		DepartmentList result = (DepartmentList) getCachedList(LIST_ALL);
		Transaction trans = null;
		try {
			// The transaction is opened even on a cache hit. trans is set to null only after end()
			// returns, so the finally block aborts whenever start, the query or end throws.
			trans = TransactionPool.getInstance().getTransaction();
	        trans.start();
			// If cached result not found, get it from the db
			if (result == null) {
				result = getAccessor(loginSession).findDepartmentsAll();
				// With a timeout of 0 this store does nothing, so every call queries the database.
				setCachedList(LIST_ALL, result);
			}
			trans.end();
			trans = null;
		}
		finally	{
			if (trans != null)
				trans.abort();
		}

		return result;
	}

	public Department getCurrentDepartment()
	{
		return currentDepartment;
	}
	public void setCurrentDepartment(Department dept)
	{
		currentDepartment = dept;
	}

	public PKPersonnelList getCurrentAdminList()
	{
		return adminList;
	}
	public void setCurrentAdminList(PKPersonnelList adminList)
	{
		this.adminList = adminList;
	}

	public PKPersonnelList getCurrentUserList()
	{
		return currentUserList;
	}
	public void setCurrentUserList(PKPersonnelList currentUserList)
	{
		this.currentUserList = currentUserList;
	}

	public DepartmentList getCurrentDepartmentList() throws PelteRoException
	{
		return currentList;
	}

	/**
	 * Always asks the accessor; the LIST_ALL cache is not consulted.
	 */
	public Department getDepartmentById(Session loginSession, long id) throws PelteRoException
	{
		return getAccessor(loginSession).findDepartmentById(id);
	}

	public void setCurrentDepartmentList(DepartmentList newList)
	{
		currentList = newList;
	}

	/**
	 * Requires setCurrentDepartmentList to have been given a non-null list first, otherwise this
	 * throws a NullPointerException; removeFromCurrentDepartmentList has the same precondition.
	 */
	public void addToCurrentDepartmentList(Department dept) throws PelteRoException
	{
		currentList.add(dept);
	}


	public void removeFromCurrentDepartmentList(Department dept) throws PelteRoException
	{
		currentList.remove(dept);
	}

	/**
	 * Builds an active department with a new PreferenceList tied to it; nothing here saves it, and
	 * the LIST_ALL cache is emptied only once saveDepartment runs.
	 */
	public Department createDepartment(Session loginSession) throws PelteRoException
	{
		Department dept = getAccessor(loginSession).createDepartment();
		dept.setActiveStatus(true);
		dept.setPreferenceList(new PreferenceList(dept));
		return dept;
	}

	/**
	 * @return Returns a DepartmentList of all of the Departments to which the
	 * given personnel is a member.
	 */
	public DepartmentList getListByPKPersonnel(Session loginSession, PKPersonnel personnel)
        throws PelteRoException    {
		DepartmentList results = getAccessor(loginSession).findDepartmentsByPKPersonnel(personnel);
		return results;
	}


	/**
	 * Static so that other services can call it, as FilterService does; it collects the
	 * departments whose active status is true into a fresh DepartmentList.
	 */
	public static DepartmentList getActiveDepartments(DepartmentList depts)
			throws PelteRoException
	{
		return (DepartmentList) depts.getMatchList(new DepartmentList(), new PKSyncObjectList.Match()	{
			public boolean match(final PKSyncObject obj)
			{
				return (((Department) obj).getActiveStatus());
			}
		});
	}

	/**
	 * Returns the sublist of depts that are appropriate to show in the CK desktop client.
	 */
	public DepartmentList filterForCkDesktop(final Session loginSession, DepartmentList depts)
			throws PelteRoException
	{
		// All billing areas are loaded once and reused for every department, and the batch and
		// transaction services are likewise created once for the whole filter.
		final BillingAreaAccess areaAccess =
			Accessors.getInstance().getBillingAreaAccess(loginSession);
		final ChargeTransactionService txService = new ChargeTransactionService();
		final BillingBatchService batchService = new BillingBatchService();
		final BillingAreaList allAreas =
				areaAccess.findBillingAreaAll();

		// Tests run in order and stop at the first hit: billing area, last billing batch, then ID
		// lists of type 3 and type 4. A department with none of these is dropped. Example: a
		// department with no billing area but with a last batch is kept after two checks, without
		// any transaction query.
		return (DepartmentList) depts.getMatchList(new DepartmentList(), new PKSyncObjectList.Match()	{
			public boolean match(final PKSyncObject obj) throws PelteRoException
			{
				// Shows in CK desktop if it has a billing area
				BillingAreaList areas = filterAreasForDepartment(allAreas,(Department)obj);
				if(null != areas && !areas.isEmpty()){ return true; }

				// Shows in CK desktop if it has workflow contents
				BillingBatch batch = batchService.getLastBillingBatch(loginSession, (Department)obj);
				if(null != batch){ return true; }

				// Shows in CK desktop if it has charge transactions of list type 3 or 4
				ChargeTransactionList txList =
					txService.getIdListByDepartment(loginSession, (Department)obj, 3L);
				if(null != txList && !txList.isEmpty()){ return true; }

				txList =
					txService.getIdListByDepartment(loginSession, (Department)obj, 4L);
				if(null != txList && !txList.isEmpty()){ return true; }

				return false;
			}
		});
	}

	/**
	 * Keeps the areas whose department id equals dept's id by scanning the whole list passed in;
	 * filterForCkDesktop calls it once per department.
	 */
	private BillingAreaList filterAreasForDepartment(BillingAreaList areas, final Department dept) throws PelteRoException{
		return (BillingAreaList) areas.getMatchList(new BillingAreaList(), new PKSyncObjectList.Match()	{
			public boolean match(final PKSyncObject obj) throws PelteRoException {
				return ((BillingArea)obj).getDepartmentId() == dept.getId();
			}
		});
	}

	/**
	 * Convenience method.  Gets the correct list of departments, based on the passed-in
	 * user's PATAccess level.
	 */
	public DepartmentList getListByPATAccessLevel(Session loginSession, PKPersonnel user)
		throws PelteRoException
	{
		DepartmentList dList = null;
		Transaction trans = null;
		// Level 3 gets only the user's own departments; level 2 gets back-office departments plus
		// the login user's departments; any other level gets every department through getListAll.
		if (user.getPATAccessLevel() == 3)
			dList = getListByPKPersonnel(loginSession, user);

		else if (user.getPATAccessLevel() == 2)
		{
			try {
				// Only the back-office read runs inside this transaction; the getListByPKPersonnel
				// call below runs after it has ended.
				trans = TransactionPool.getInstance().getTransaction();
		        trans.start();
		        dList = user.getBackOfficeDepartmentList(trans);
		        trans.end();
		        trans = null;
			}
			finally	{
				if (trans != null)
					trans.abort();
			}
			// Add the login user's departments that are not already in the list
			DepartmentList dList2 = getListByPKPersonnel(loginSession, loginSession.getUser());
			// Merges using contains to skip duplicates: back-office [A, B] and login-user [B, C]
			// give [A, B, C]. The second list comes from loginSession.getUser(), not from the user
			// argument.
			for (Iterator iter = dList2.iterator(); iter.hasNext();)
			{
				Department d = (Department) iter.next();
				if (!dList.contains(d))
					dList.add(d);
			}
		}
		else
			dList = getListAll(loginSession);
		return dList;
	}

	public void saveDepartment(Session loginSession, Department group)
		throws PelteRoException	{
        getAccessor(loginSession).saveDepartment(group);
        // clear the cache, since we've updated a department ...
        setCachedList(LIST_ALL, null);
	}

	public void deleteDepartment(Session loginSession, Department group)
		throws PelteRoException	{
        getAccessor(loginSession).deleteDepartment(group);
        // Empties the cache as saveDepartment does, so the next getListAll reads from the
        // database.
        setCachedList(LIST_ALL, null);
	}

	/**
	 * Checks against getListAll, which may be served from the cache. The match ignores case and
	 * skips the department with the same object id, so an edit can keep its own name. Example:
	 * existing "Lab" with id 7; checking "LAB" with id 7 gives true, and with id 0 gives false.
	 */
	public boolean isNameUnique(final Session loginSession, final String name, final long id) throws PelteRoException	{
		DepartmentList depts = getListAll(loginSession);

		PKSyncObject match = depts.getMatchObject(new PKSyncObjectList.Match()	{
			public boolean match(PKSyncObject obj) throws PelteRoException	{
				// Do a case-insensitive match
				return (name.equalsIgnoreCase(((Department)obj).getName()) &&
						// And make sure we're not comparing to ourselves
					    obj.getObjectId() != id);
			}
		});
		return null == match;
	}

	/**
	 * The same rule as isNameUnique, applied to labels.
	 */
	public boolean isLabelUnique(final Session loginSession, final String label, final long id) throws PelteRoException	{
		DepartmentList depts = getListAll(loginSession);

		PKSyncObject match = depts.getMatchObject(new PKSyncObjectList.Match()	{
			public boolean match(PKSyncObject obj) throws PelteRoException	{
				// Do a case-insensitive match
				return (label.equalsIgnoreCase(((Department)obj).getLabel()) &&
						// And make sure we're not comparing to ourselves
					    obj.getObjectId() != id);
			}
		});
		return null == match;
	}

	/**
	 * Every accessor call in this service goes through here with the caller's session.
	 */
	private DepartmentAccess getAccessor(Session loginSession)
		throws PelteRoException
	{
		return Accessors.getInstance().getDepartmentAccess(loginSession);
	}

	/**
	 * UI state held per service instance; only the getters, setters and the add and remove methods
	 * on currentList touch these fields.
	 */
	private Department currentDepartment = null;
	private DepartmentList currentList = null;
	private PKPersonnelList adminList = null;
	private PKPersonnelList currentUserList = null;
}
