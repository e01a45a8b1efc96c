package com.peltero.datamodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;

/**
 * Vital definition set plus display preferences. The sort order, days, publish and print accessors
 * all delegate to vitalDefPref.
 */
public class VitalDefinitionInfo extends PKClinicalEventSetDefinition{

	//The below constants describe types of COEs in which the user can request vital defs.
	public static final int TYPE_SINGLE = 1;
	public static final int TYPE_COMPOSITE = 2;

	/**
	 * This defines the type of COE in which the user wants to get/set VitalDefs.
	 * Default value is single as it is "vitals".
	 */
	private int type = VitalDefinitionInfo.TYPE_SINGLE;

    /**
     * Non-null from construction, but setVitalDefinitionPref stores null as given, after which the
     * delegating accessors throw NullPointerException.
     */
    private VitalDefinitionPref vitalDefPref = new VitalDefinitionPref();

	/**
	 * Default constructor
	 */
	public VitalDefinitionInfo(){

	}

	/* (non-Javadoc)
	 * @see com.peltero.datamodel.PKClinicalEventSetDefinition#generateDefinitionList()
	 */
	protected PKClinicalEventSetDefinitionList generateDefinitionList() {
		return new VitalDefinitionList();
	}

	/**
	 * Gets the VitalDefinitionList
	 * @return VitalDefinitionList
	 * @throws PelteRoException
	 */
	public VitalDefinitionList getVitalDefinitionList() throws PelteRoException{
		// The cast holds for lists produced by generateDefinitionList or set through
		// setVitalDefinitionList, since both are VitalDefinitionList.
		return (VitalDefinitionList)super.getDefinitionList();
	}
	
	/**
	 * 
	 * @param vitalDefList VitalDefinitionList to set
	 * @throws PelteRoIllegalArgumentException
	 */
	public void setVitalDefinitionList(VitalDefinitionList vitalDefList) throws PelteRoIllegalArgumentException{
		super.setDefinitionList(vitalDefList);
	}

	/**
	 * Gets the type
	 * @return type as an int
	 */
	public int getType(){
		return type;
	}

	/**
	 * Sets the type
	 * @param type
	 */
	public void setType(int type){
		// Not checked against TYPE_SINGLE or TYPE_COMPOSITE, so any int is stored.
		this.type = type;
	}
    
    public int getSortOrder() {
        return vitalDefPref.getSortOrder();
    }
    public void setSortOrder(int sortOrder) {
        vitalDefPref.setSortOrder(sortOrder);
    }
    public int getDaysData() {
        return vitalDefPref.getDaysData();
    }
    public void setDaysData(int days) {
        vitalDefPref.setDaysData(days);
    }
    public boolean getPublish() {
        return vitalDefPref.getPublish();
    }
    public void setPublish(boolean publish){
        vitalDefPref.setPublish(publish);
    }
    public boolean getPrintPref() {
        return vitalDefPref.getPrintPref();
    }
    public void setPrintPref(boolean printpref){
        vitalDefPref.setPrintPref(printpref);
    }

    /**
     * @return VitalDefinitionPref represents VitalDefinition preference
     */
    public VitalDefinitionPref getVitalDefinitionPref(){
        return vitalDefPref;
    }

    /**
     * @param vitalDefPref VitalDefinitionPref to set
     */
    public void setVitalDefinitionPref(VitalDefinitionPref vitalDefPref){
        this.vitalDefPref = vitalDefPref;
    }
 
}
