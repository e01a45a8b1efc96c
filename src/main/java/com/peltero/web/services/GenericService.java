package com.peltero.web.services;

import com.peltero.datamodel.PKList;
import com.peltero.utils.PKComparator;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Each instance caches one list, keyed by a LIST_* type, an optional id and the time it was
 * stored. Storing any list replaces the previous one, so setCachedList(LIST_ALL, null) empties the
 * cache whatever it held.
 */
abstract public class GenericService {
	public static final int LIST_ALL = 0;	
	public static final int LIST_BY_USER = 1;
	public static final int LIST_BY_POSITION = 2;
	public static final int LIST_BY_INSTITUTION = 3;
	public static final int LIST_BY_DEPARTMENT = 4;
	public static final String SORT_ID = "ID";

	/**
	 * Get the web services
	 */
	public Services getWebServices() {
		return webServices;
	}
	/**
	 * Set the web services
	 * @param webServices
	 */
	public void setWebServices(Services webServices) {
		this.webServices = webServices;
	}
	
	/**
	 * Set the length of time (in seconds) that queries will be cached
	 * for this service.
	 * Set to 0 if no caching is wanted.
	 * 
	 * @param seconds
	 */
	public void setCacheTimeoutSeconds(long seconds) {
		cacheTimeoutSeconds = seconds;
	}
	/**
	 * Retrieve timeout period.
	 * 0 if no caching is wanted.
	 */
	public long getCacheTimeoutSeconds() {
		return cacheTimeoutSeconds;
	}
	
	/**
	 * Get the cached query result, based on
	 * the last time the result was set.
	 * @return
	 * null if there is no cached result
	 */
	public PKList getCachedList(long listType) {
		// No caching wanted ...
		if (0 == cacheTimeoutSeconds)
			return null;
		
		// An entry expires once it is older than cacheTimeoutSeconds * 1000 ms. With the default
		// of 30, an entry stored 30000 ms ago is still returned, and at 30001 ms it is dropped.
		// cachedTimeMillis starts at 0, so before any store the age is very large and nothing is
		// returned.
		long millisInCache = System.currentTimeMillis() - cachedTimeMillis;
		if ((listType != cachedListType) ||
			(millisInCache > cacheTimeoutSeconds * 1000))
		{
			// A miss also clears the slot, so a later call with the old type gets null too.
			cachedList = null;
		}
		return cachedList;
	}

	/**
	 * Set a cached query result, associated with the current time
	 * @param listType one of LIST_ALL, LIST_BY_USER, LIST_BY_POSITION...
	 * @param list the cached list of results
	 */
	public void setCachedList(long listType, PKList list) {
		// Short-circuit, if no caching is wanted ...
		if (0 == cacheTimeoutSeconds)
			return;
		cachedList = list;
		cachedListType = listType;
		cachedTimeMillis = System.currentTimeMillis();
	}


	/**
	 * Get the cached query result, based on
	 * the last time the result was set.
	 * @return
	 * null if there is no cached result
	 */
	public PKList getCachedList(long listType, long listId) {
		// No caching wanted ...
		if (0 == cacheTimeoutSeconds)
			return null;
		
		long millisInCache = System.currentTimeMillis() - cachedTimeMillis;
		// This form is also keyed on listId; the one-argument setter leaves cachedListId
		// unchanged.
		if ((listType != cachedListType) ||
			(millisInCache > cacheTimeoutSeconds * 1000) ||
			(listId != cachedListId))
		{
			cachedList = null;
		}
		return cachedList;
	}

	/**
	 * Set a cached query result, associated with the current time
	 * @param listType one of LIST_ALL, LIST_BY_USER, LIST_BY_POSITION...
	 * @param listId id of the user, position, or department the list is based on
	 * @param list the cached list of results
	 */
	public void setCachedList(long listType, long listId, PKList list) {
		// Short-circuit, if no caching is wanted ...
		if (0 == cacheTimeoutSeconds)
			return;
		cachedList = list;
		cachedListType = listType;
		cachedListId = listId;
		cachedTimeMillis = System.currentTimeMillis();
	}

	public String getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(String order) {
		this.sortOrder = order;
	}
	
	public PKList getSortSubList()
	{
		return sortSubList;
	}
	
	public void setSortSubList(PKList sortSubList)
	{
		this.sortSubList = sortSubList;
	}

	/**
	 * @param msg Debug message
	 */
	public void debug(String msg) {
	}

	public List sortList(PKList list) {
		if(null == list) return null;
		// With no sort order the list is copied to an ArrayList and left unsorted.
		if(null == sortOrder) return  list.toArrayList();

		List results = list.toArrayList();
		return sortList(results);
	}

	public List sortList(List list) {
		if(null == list) return null;

		// Sorts the given list in place and returns the same object.
		Collections.sort(list, getComparator());
		return list;
	}

	protected Comparator getComparator(){
		return  new PKComparator(getComparators(), sortSubList, sortOrder);
	}

	protected Map getComparators() {
		// Subclasses supply the map from sort key to comparator; the base class has none.
		return null;
	}

	// Sort key into the comparators map
	private String sortOrder;
	// List to be used as basis for sorting, if SORT_SUBLIST is used 
	private PKList sortSubList;

	private Services webServices = null;

	/**
	 * Cache expiration variables.
	 */
	protected PKList cachedList;
	protected long cachedListType;
	protected long cachedListId;
	private long cachedTimeMillis;
	private long cacheTimeoutSeconds = 30;
}
