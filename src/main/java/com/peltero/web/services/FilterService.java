/*
 * Wraps the filter accessor for the web layer: it lists filters by owner (all, user, personnel,
 * position, one department or a set of departments), and it creates, saves and deletes them. It
 * also tests whether a filter name is free within a scope. Those checks gather the filters in
 * scope and compare names case-insensitively after trimInitialUnderscore, ignoring the filter with
 * the same id. Per-instance fields hold the current filter, the current list edit bean and a sort
 * key for callers.
 */
package com.peltero.web.services;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.DepartmentAccess;
import com.peltero.accessmodel.FilterAccess;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.Department;
import com.peltero.datamodel.DepartmentList;
import com.peltero.datamodel.Filter;
import com.peltero.datamodel.FilterList;
import com.peltero.datamodel.Institution;
import com.peltero.datamodel.Owner;
import com.peltero.datamodel.PKAdminObjectStock;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.PKSyncObjectList;
import com.peltero.datamodel.Position;
import com.peltero.datamodel.Sortable;
import com.peltero.datamodel.User;
import com.peltero.web.WebUtils;
import com.peltero.web.viewer.ListEditBean;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FilterService extends GenericService
{
	public static final String SORT_NAME = "N";
	public static final String SORT_HIDDEN = "H";
	public static final String SORT_SORTORDER = "S";

	/**
	 * Keyed by the SORT_* codes and handed by GenericService.getComparator to a PKComparator with
	 * the current sort order; shared by all instances.
	 */
	private static final Map comparators = new HashMap();

	static
	{
		comparators.put(SORT_NAME, Filter.COMPARATOR_NAME);
		comparators.put(SORT_HIDDEN, PKAdminObjectStock.COMPARATOR_HIDDEN);
		comparators.put(SORT_SORTORDER, Sortable.COMPARATOR_SORTORDER);
	}

	protected Map getComparators()
	{
		return comparators; 
	}

	public Filter getCurrentFilter()
	{
		return currentFilter;
	}
	public ListEditBean getCurrentList()
	{
		return currentList;
	}
	public void setCurrentFilter(Filter filter)
	{
		currentFilter = filter;
	}
	public void setCurrentList(ListEditBean list)
	{
		currentList = list;
	}

	public FilterList getList(Session loginSession)
		throws PelteRoException
	{
		FilterList list = getAccessor(loginSession).findFiltersAll();
		return list;
	}
	
	public FilterList getList(Session loginSession, User user)
		throws PelteRoException
	{
		FilterList list = getAccessor(loginSession).findFiltersByUser(user);
		return list;
	}
	
	public FilterList getList(Session loginSession, PKPersonnel pkPersonnel)
		throws PelteRoException
	{
		FilterList list = getAccessor(loginSession).findFiltersByUser(pkPersonnel);
		return list;
	}
	
	public FilterList getList(Session loginSession, Position position)
	throws PelteRoException
	{
		FilterList list = getAccessor(loginSession).findFiltersByPosition(position);
		return list;
	}
	
	public FilterList getList(Session loginSession, Department department)
		throws PelteRoException
	{
		FilterList list = getAccessor(loginSession).findFiltersByDepartment(department);
		return list;
	}
	
	/**
	 * Concatenates each department's filter list in iteration order, with one accessor query per
	 * department. An empty depts gives an empty list, and nothing removes duplicates.
	 */
	public FilterList getList(Session loginSession, DepartmentList depts) 
		throws PelteRoException 
	{
		FilterList results = new FilterList();
		for (Iterator i = depts.iterator(); i.hasNext();)
		{
			Department d = (Department) i.next();
			results.addAll(getList(loginSession, d));
		}
		return results;
	}
	
	public Filter createFilter(Session loginSession, PKPersonnel user)
		throws PelteRoException
	{
		return getAccessor(loginSession).createFilter(user);
	}

	public Filter createFilter(Session loginSession, Position position)
	throws PelteRoException
	{
		return getAccessor(loginSession).createFilter(position);
	}
	
	public Filter createFilter(Session loginSession, Department department)
		throws PelteRoException
	{
		return getAccessor(loginSession).createFilter(department);
	}

	public void saveFilter(Session loginSession, Filter filter)
		throws PelteRoException
	{
		getAccessor(loginSession).saveFilter(filter);
	}
	
	public void saveFilterList(Session loginSession, FilterList list)
	throws PelteRoException
	{
		getAccessor(loginSession).saveFilterList(list);
	}
	
	public void deleteFilter(Session loginSession, Filter filter)
		throws PelteRoException
	{
		getAccessor(loginSession).deleteFilter(filter);
		//Clear the cache, since we've updated the list of filters
		setCachedList(LIST_ALL, null);
	}

	public boolean isNameUniqueInstitution(final Session loginSession, final String name, 
			final long id, Institution inst) 
			throws PelteRoException	{
			// Scope is every active department: all departments come straight from the accessor
			// rather than through DepartmentService's cache, are reduced to the active ones, and
			// their filters are merged.
			DepartmentAccess dAccess = Accessors.getInstance().getDepartmentAccess(loginSession);
			
//			Get all active Departments, then all filters for those departments
			DepartmentList depts = DepartmentService.getActiveDepartments(dAccess.findDepartmentsAll());
			FilterList filters = getList(loginSession, depts);

			return isNameUnique(filters, name, id);
		}

	/**
	 * Scope is only the filters found by findFiltersByUser for this personnel.
	 */
	public boolean isNameUniqueUser(final Session loginSession, final String name, 
			final long id, PKPersonnel user) 
			throws PelteRoException	{

			//Get all filters for a user
			FilterList filters = getList(loginSession, user);

			return isNameUnique(filters, name, id);
		}

	/**
	 * The candidate and each listed name both pass through trimInitialUnderscore before a
	 * case-insensitive compare, and the filter with the same id is skipped. Example: the list
	 * holds "Open Items" with id 9; checking "open items" with id 9 returns true, and with id 4
	 * returns false. An empty list always gives true.
	 */
	private boolean isNameUnique(FilterList filters, final String name, final long id) 
		throws PelteRoException	{
		// Trim name for comparison
		final String trimName = WebUtils.trimInitialUnderscore(name);
				
		// The filter is not unique if there is a filter of the same name and
		// a different id in the filter list provided.
		boolean nameFound = filters.containsMatch(new PKSyncObjectList.Match()	{
				public boolean match(PKSyncObject obj) throws PelteRoException	{
					String thisName = WebUtils.trimInitialUnderscore(((Filter) obj).getName());
					return (thisName.equalsIgnoreCase(trimName) &&
					// And make sure we're not comparing to ourselves
					((Filter) obj).getId() != id);
				}
			});
		return !nameFound;
	}



	
	/**
	 * Returns the filter name, with an initial underscore trimmed
	 * for filters of owner type 3
	 */
	public static String getTrimName(Filter f)	{
		// isNameUnique trims every name, but here only personnel-owned filters are trimmed; others
		// come back unchanged.
		if (f.getOwnerType() != Owner.TYPE_PERSONNEL)
			return f.getName();
		return WebUtils.trimInitialUnderscore(f.getName());
	}
		

	/**
	 * Kept apart from the sort order that GenericService.sortList uses; nothing in this class
	 * reads it except getSortKey.
	 */
	public void setSortKey(String newSortKey)
	{
		sortKey = newSortKey;
	}
	public String getSortKey()
	{
		return sortKey;
	}

	
	/**
	 * Every accessor call in this class goes through here with the caller's session.
	 */
	private FilterAccess getAccessor(Session loginSession)
	throws PelteRoException
	{
		return Accessors.getInstance().getFilterAccess(loginSession);
	}

	private String sortKey = null;
	private Filter currentFilter = null;
	private ListEditBean currentList = null;

}
