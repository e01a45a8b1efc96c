package com.peltero.datamodel;

import com.peltero.backenddatahandler.ReferenceDataSetManager;
import com.peltero.central.PelteRoException;
import com.peltero.utils.PKUtils;

import java.util.Comparator;

public class Location extends ReferenceDataValue {

	// types
	public static final String TYPE_FACILITY	= "FACILITY";

	// Reference Data Set containing Location entries
	private static long locSetId = 0;
	
	// parent's ID
	private long hierarchyParentId;
		
	static 	{
		// Runs once at class load. A failed lookup aborts class initialization, so the class stays
		// unusable for the rest of the run.
		try
		{
			locSetId	= ReferenceDataSetManager.getInstance().lookupId("Location");
		} 
		catch (PelteRoException theException) 
		{
			theException.printStackTrace();
			throw new IllegalArgumentException(theException.toString());
		}
	}
	
	public Location() {
		setReferenceDataSetId(locSetId);
	}
	
	/**
	 * Creates a Location from a ReferenceDataValue, copying its id, sync parent id,
	 * names and reference data set id.
	 */
	public Location(ReferenceDataValue  inRdv) throws PelteRoException {
		this();
		
		setId(inRdv.getId());
		setSyncParentId(inRdv.getSyncParentId());
		if (inRdv.getAbbrevName() != null)
			setAbbrevName(inRdv.getAbbrevName());
		if (inRdv.getName() != null)
			setName(inRdv.getName());		
		// Overrides the Location set id set by this(), so a copy keeps the source's reference data
		// set.
		setReferenceDataSetId(inRdv.getReferenceDataSetId());
	}
	
	/**
	 * The type is stored in the abbreviated name, so setAbbrevName changes it too.
	 */
	public String getType() {
		return getAbbrevName();
	}

	public void setType(String type) {
		setAbbrevName(type);
	}

	public boolean isFacility() {
		// Throws NullPointerException when no type is set.
		return getType().equalsIgnoreCase(TYPE_FACILITY);
	}
		
	/**
	 * Getter for property hierarchyParentId.
	 * @return Value of property hierarchyParentId.
	 */
	public long getHierarchyParentId() {
		return hierarchyParentId;
	}    
    
	/**
	 * Setter for property hierarchyParentId.
	 * 
	 */
    public void setHierarchyParentId( long inParId ) {
    	hierarchyParentId = inParId;
	}
	
    public String toString() {

    	return super.toString() + 
    			" HierarchyParentId: " + hierarchyParentId;
    }
    

    public static final Comparator COMPARATOR_SORTORDER = new Comparator() {
		public int compare(Object first, Object second) {
			return PKUtils.compareInts(((Location)first).getSortOrder(),
										((Location)second).getSortOrder());
		}
    };

}
