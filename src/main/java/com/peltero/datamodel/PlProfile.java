package com.peltero.datamodel;

import com.peltero.central.PelteRoException;
import com.peltero.utils.PKUtils;

import java.util.Comparator;
import java.util.Iterator;

/**
 * PlProfile: defines a patient list profile.
 * 
 */

public class PlProfile extends PKAdminObjectStock {

	private String name;		    // name of this pl
	private String description;	    // optional description of the patient list
	private boolean excludeDischarged;  // whether to exclude discharged patients
	
	/**
	 * Both filter lists start empty, while hplFilter and roundingOrder start null.
	 */
	private PlDataFilterList huplFilters  = new PlDataFilterList(); // HUPL filters for this patient list
	private PlDataFilterList huplPopulators  = new PlDataFilterList(); // HUPL populators for this patient list 
	private PlDataFilter hplFilter;	    // HPL filter
	private LocationSet roundingOrder;  // rounding location sequence
	/**
	 * Starts as an empty value because the relationship type id accessors use it without a null
	 * check; setRelationshipType(null) would make them throw.
	 */
	private ReferenceDataValue relationshipType = new ReferenceDataValue(); // relationshipType id 
	private String backendListType;		// backend list type

	
	/**
	 * A brief debug type string.
	 */
	public String logString() {
		// Sections are separated by nextAppend: " - " before the first, ", " after that, and ""
		// before the first name inside a parenthesised list. Example: "Rounds - HplFilter: A,
		// HuplFilters: (B, C), Exclude discharged."
		StringBuffer ret = new StringBuffer();
		String nextAppend = " - ";
		ret.append(getName());
		if (getHplFilter() != null) {
			ret.append(nextAppend + "HplFilter: " + getHplFilter().getName());
			nextAppend = ", ";
		}
		// The null checks allow for the list setters having been given null.
		if (getHuplFilters() != null && getHuplFilters().size() > 0) {
			ret.append(nextAppend + "HuplFilters: (");
			PlDataFilterList list = getHuplFilters();
			nextAppend = "";
			Iterator i = list.iterator();
			while (i.hasNext()) {
				PlDataFilter filter = (PlDataFilter)i.next();
				ret.append(nextAppend + filter.getName());
				nextAppend = ", ";
			}
			ret.append(")");
			nextAppend = ", ";
		}
		if (getHuplPopulators() != null && getHuplPopulators().size() > 0) {
			ret.append(nextAppend + "HuplPops: (");
			PlDataFilterList list = getHuplPopulators();
			nextAppend = "";
			Iterator i = list.iterator();
			while (i.hasNext()) {
				PlDataFilter filter = (PlDataFilter)i.next();
				ret.append(nextAppend + filter.getName());
				nextAppend = ", ";
			}
			ret.append(")");
			nextAppend = ", ";
		}
		if (excludeDischarged) {
			ret.append(nextAppend + "Exclude discharged.");
			nextAppend = ", ";
		}
		if (backendListType != null) {
			ret.append(nextAppend + "BackendListType: " + backendListType);
		}
		
		return ret.toString();		
	}
	
	
	
	/*******************************************************************
	 * Static data and methods
	 *******************************************************************/
	
	public static final Comparator COMPARATOR_NAME = new Comparator() {
		public int compare(Object o1, Object o2) {
			return PKUtils.safeCompareIgnoreCase(((PlProfile)o1).getName(),
												 ((PlProfile)o2).getName());
		}
	};

	
	
	/**
	 * @return Returns the name of the PL.
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name The name of the PL.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return Returns the backend list type.
	 */
	public String getBackendListType() {
		return backendListType;
	}

	/**
	 * @param blt The backend list type.
	 */
	public void setBackendListType(String blt) {
		this.backendListType = blt;
	}
	
	
	/**
	 * @return Returns the description.
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description The description to set.
	 */
	public void setDescription(String description) {
		this.description = description;

	}

	/**
	 * @return Returns the excludeDischarged flag.
	 */
	public boolean getExcludeDischarged() {
		return excludeDischarged;
	}

	/**
	 * @param excludeDischarged The excludeDischarged flag to set.
	 */
	public void setExcludeDischarged(boolean excludeDischarged) {
		this.excludeDischarged = excludeDischarged;
	}

	/**
	 * @return Returns the huplFilters.
	 */
	public PlDataFilterList getHuplFilters() {
		return huplFilters;
	}

	/**
	 * @param huplFilters The huplFilters to set.
	 */
	public void setHuplFilters(PlDataFilterList huplFilters) {
		this.huplFilters = huplFilters;
	}
	/**
	 * @return Returns the huplPopulators.
	 */
	public PlDataFilterList getHuplPopulators() {
		return huplPopulators;
	}

	/**
	 * @param huplPopulators The huplPopulators to set.
	 */
	public void setHuplPopulators(PlDataFilterList huplPopulators) {
		this.huplPopulators = huplPopulators;
	}
	
	/**
	 * Appends the given filter to the populator list
	 */
	public void setHuplPopulator(PlDataFilter huplPopulator) throws PelteRoException {
		// Each call adds another populator; setHuplPopulators replaces the whole list.
		this.huplPopulators.add(huplPopulator);
	}

	/**
	 * @return Returns the hplFilter.
	 */
	public PlDataFilter getHplFilter() {
		return hplFilter;
	}

	/**
	 * @param hplFilter The hplFilter to set.
	 */
	public void setHplFilter(PlDataFilter hplFilter) {
		this.hplFilter = hplFilter;
	}

	/**
	 * @return id of the hpl filter
	 * @throws PelteRoException
	 */
	public long getHplFilterId() throws PelteRoException {
		// 0 stands for no HPL filter, though setHplFilterId(0) still creates a placeholder.
		return null != hplFilter ? hplFilter.getId() : 0;
	}

	/**
	 * set the id of the hpl filter
	 * @param id the id to set
	 */
	public void setHplFilterId(long id) throws PelteRoException {
		// Creates a placeholder filter holding only the id; its name, type and criteria stay
		// unset.
		if (null == hplFilter)
			hplFilter = new PlDataFilter();
		hplFilter.setId(id);
	}

	/**
	 * @return id of the rounding order
	 * @throws PelteRoException
	 */
	public long getRoundingOrderId() throws PelteRoException {
		// 0 stands for no rounding order.
		return null != roundingOrder ? roundingOrder.getId() : 0;
	}

	/**
	 * set the id of the rounding order
	 * @param id the id to set
	 */
	public void setRoundingOrderId(long id) throws PelteRoException {
		if (null == roundingOrder) {
			// The placeholder gets an empty location list rather than none.
			roundingOrder = new LocationSet();
			roundingOrder.setLocationList(new LocationList());
		}
		roundingOrder.setId(id);
	}

	/**
	 * @return Returns the rounding order.
	 */
	public LocationSet getRoundingOrder() {
		return roundingOrder;
	}

	/**
	 * @param roundingOrder The rounding order to set.
	 */
	public void setRoundingOrder(LocationSet roundingOrder) {
		this.roundingOrder = roundingOrder;
	}

	/**
	 * @return Returns the relationshipType referencedatavalue.
	 */
	public ReferenceDataValue getRelationshipType() {
		return relationshipType;
	}
	/**
	 * @param relationshipType The relationshipType to set.
	 */
	public void setRelationshipType(ReferenceDataValue relationshipType) {
		this.relationshipType = relationshipType;
	}

	/**
	 * @return Returns the relationshipType id.
	 * @throws PelteRoException 
	 */
	public long getRelationshipTypeId() throws PelteRoException {
		return relationshipType.getIdNoException();
	}
	/**
	 * @param id The relationshipType id to set.
	 * @throws PelteRoException 
	 */
	public void setRelationshipTypeId(long id) throws PelteRoException {
		relationshipType.setIdNoException(id);
	}

	
	/*******************************************************************
	 * Public methods
	 *******************************************************************/

	public String toString() {
		return "PlProfile with: " + super.toString() +
				" exDischarge: " + excludeDischarged +
				" HuplFilt: " + huplFilters +
				" HuplPop: "  + huplPopulators +
				" RelType: " + relationshipType +
				" BackendListType: " + backendListType;
	}
}
