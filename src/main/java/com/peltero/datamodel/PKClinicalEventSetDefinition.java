/*
 * Holds the shared attributes of a clinical event set definition (names, mnemonic, definition
 * code, sort order) plus a nested list of contained definitions. The constructor gets that list
 * from the subclass's factory method. setDefinitionList and setDefinition keep it non-null and
 * fill it, and getDefinitionIdsArray reads it back ordered by COMPARATOR_SORTORDER. The static
 * comparators sort definitions by name, abbreviation or sort order, and getCacheKey joins the
 * runtime class with the sync key.
 */
package com.peltero.datamodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.utils.PKUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;

public abstract class PKClinicalEventSetDefinition extends PKSyncObject {
	private String name;
	private String abbrevName;
	private int sortOrder;
	private String definitionCode;
	private String backendMnemonic;
	private PKClinicalEventSetDefinitionList eventSetDefinitionList = null;
	
	/**
	 * Zero-arg constructor.
	 */
	public PKClinicalEventSetDefinition()
	{
		super();
		// generateDefinitionList runs while this constructor executes, before any subclass field
		// initialisers, so an override must not depend on subclass instance fields.
		eventSetDefinitionList = generateDefinitionList();
	}
	
	/**
	 * Factory Method to generate the PKClinicalEventSetDefinitionList holding the contained definitions.
	 * Each subclass specifies which kind of list to generate.
	 * @return the list for contained definitions
	 */
	protected abstract PKClinicalEventSetDefinitionList generateDefinitionList();
	
	/* comparators */
	
	static public final Comparator COMPARATOR_NAME = new Comparator() 
	{
		public int compare(Object first, Object second) {
			// Both arguments must be PKClinicalEventSetDefinition instances or the cast throws
			// ClassCastException; names are compared ignoring case.
			return PKUtils.safeCompareIgnoreCase(
				((PKClinicalEventSetDefinition) first).getName(),
				((PKClinicalEventSetDefinition) second).getName());
		}
	};

	static public final Comparator COMPARATOR_ABBREV = new Comparator() 
	{
		public int compare(Object first, Object second) {
			return PKUtils.safeCompareIgnoreCase(
				((PKClinicalEventSetDefinition) first).getAbbrevName(),
				((PKClinicalEventSetDefinition) second).getAbbrevName());
		}
	};
	
	public final static Comparator COMPARATOR_SORTORDER = new Comparator() {
		public int compare(Object o1, Object o2) {
			int so1 = ((PKClinicalEventSetDefinition)o1).getSortOrder();
			int so2 = ((PKClinicalEventSetDefinition)o2).getSortOrder();
			// Comparing instead of subtracting keeps the sign right at the extremes: with so1 =
			// Integer.MAX_VALUE and so2 = -1, subtraction would overflow to a negative value,
			// while this returns 1.
			if (so1 == so2) return 0;
			else return (so1 > so2 ? 1 : -1);
		}
	};

	
	/* getter/setter */

	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public String getAbbrevName() {
		return abbrevName;
	}
	public void setAbbrevName(String abbrevName) {
		this.abbrevName = abbrevName;
	}

	public String getBackendMnemonic() {
		return backendMnemonic;
	}
	public void setBackendMnemonic(String backendMnemonic) {
		this.backendMnemonic= backendMnemonic;
	}

	public int getSortOrder() {
		return sortOrder;
	}
	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}
	
	public PKClinicalEventSetDefinitionList getDefinitionList() {
		return eventSetDefinitionList;
	}
	
	public void setDefinitionList(PKClinicalEventSetDefinitionList deflist) throws PelteRoIllegalArgumentException {
		// Rejecting null keeps the contained list non-null, which setDefinition and
		// getDefinitionIdsArray dereference without checking.
		if (deflist != null) {
			this.eventSetDefinitionList = deflist;
		} else throw new PelteRoIllegalArgumentException("PKClinicalEventSetDefinition.setPKClinicalEventDefinitionList: DefinitionList can't be null");
	}


	/**
	 * Add this definition to the Definition List contained by this definition.
	 * @param def PKClinicalEventSet Definition to add.
	 * @throws PelteRoException
	 */
	public void setDefinition(PKClinicalEventSetDefinition def) throws PelteRoException
	{
	    if (def != null) {
	        eventSetDefinitionList.addReplaceExisting(def);
		} else throw new PelteRoIllegalArgumentException("PKClinicalEventSetDefinition.setPKClinicalEventDefinition: Definition can't be null");
	}

	public long[] getDefinitionIdsArray() throws PelteRoException {
		// An empty contained list gives null, not a zero-length array, so callers must check for
		// null.
		if (eventSetDefinitionList.isEmpty()) return null;
		
		long[] ids = new long[eventSetDefinitionList.size()];
		// Ids are written in ascending sort order: definitions with sortOrder 3 (id 10) and
		// sortOrder 1 (id 20) give {20, 10}.
		ArrayList order = eventSetDefinitionList.toSortedArray(COMPARATOR_SORTORDER);
		// add them IN ORDER.
		Iterator iter = order.iterator();
		int i = 0;
		while (iter.hasNext()) 
		{
			PKClinicalEventSetDefinition def = (PKClinicalEventSetDefinition) iter.next();
			ids[i] = def.getId();
			i++;
		}
		return ids;
	}

	/**
	 * @return A key built from the class name and the sync key, or null if there is no sync key.
	 */
	public final String getCacheKey() throws PelteRoException {
	    String syncKey = getSyncKey();
	   	if (syncKey == null) return null;

		// getClass() gives the runtime subclass, so two subclasses sharing a sync key still get
		// different keys; the method is final, so every subclass uses this format.
		return this.getClass().getName() + ":" + syncKey;
	}

	public String toString() {
		return "PKClinicalEventSetDefinition with " + super.toString()
				   + " AbbrevName: " + abbrevName + " Name: " + name
				   + " backendMnemonic: " + backendMnemonic
				   + " SortOrder: " + sortOrder
				   + " PKClinicalEventDefinitionList " + eventSetDefinitionList;
	}

	public String getDefinitionCode() {
		return definitionCode;
	}

	public void setDefinitionCode(String definitionCode) {
		this.definitionCode = definitionCode;
	}

}
