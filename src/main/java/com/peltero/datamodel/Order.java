package com.peltero.datamodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.utils.Configuration;
import com.peltero.utils.PKTimestamp;

import java.util.Calendar;
import java.util.HashMap;

/**
 * Provides abstraction for Order object with all fields used on the handheld.
 */
public class Order 
		extends SetInstanceObject
{

	// start Dynamic Properties Section

	// create a data structure of Dynamic Property Handles and an instance
	// of Order using those handles
	protected HashMap dynamicProps = new HashMap();
	/**
	 * Must stay above the DP_ constants: static initializers run in text order, so a DpHandle
	 * built first would find this map still null.
	 */
	protected static HashMap mapDpHandles = new HashMap();

	// declare DynamicProperty elements used in Order and their defaultIDs
	// (after mapDpHandles, since each DpHandle registers itself there)
	public final static DpHandle DP_SERVICE_DATE =
		new DpHandle(Configuration.AppOrderStatusDP_SERVICE_DATE.getValue(), 
		Configuration.AppOrderStatusDP_SERVICE_DATE.getShortName());
    public final static DpHandle DP_ORDERED_BY =
        new DpHandle(Configuration.AppOrderStatusDP_ORDERED_BY.getValue(), 
        Configuration.AppOrderStatusDP_ORDERED_BY.getShortName());

	// end Dynamic Properties Section

	private ReferenceDataValue orderStatus;
	private ReferenceDataValue deptStatus;
	private long lastUpdateProviderId;
	private String lastUpdateProviderMnemonic;
	private String lastUpdateProviderString;
	private boolean discontinued  = false;
	private PKTimestamp stopDate;
	private boolean prnIndicator; 
	private String mnemonic;
	private long parentOrderId; 
	private PKTimestamp originalOrderDateTime;

	// key into the Catalog using the Repository
	private long catalogId; 
	
	private ReferenceDataValue activityType;
	private String display;
	
	private String consultingPhysician;
	private String consultingPhysicianPhone;    
	
	public Order(){}
	
	protected Order(long setDefId){
		super(setDefId);
	}
	
	public void setConsultingPhysician(String cphysician){
		consultingPhysician = cphysician;
	}
	
	public String getConsultingPhysician(){
		return consultingPhysician;
	}

	/**
	 * Only null counts as absent; an empty string still reports true.
	 */
	public boolean hasConsultingPhysician(){
		return (null != consultingPhysician);
	}
	
	public void setConsultingPhysicianPhone(String cphysicianPhone){
		consultingPhysicianPhone = cphysicianPhone;
	}

	public String getConsultingPhysicianPhone(){
		return consultingPhysicianPhone;
	}
	

	/**
	 * Only null counts as absent; an empty string still reports true.
	 */
	public boolean hasConsultingPhysicianPhone(){
		return (null != consultingPhysicianPhone);
	}
	
	public void setActivityType(ReferenceDataValue at){
		activityType = at;
	}
	
	public ReferenceDataValue getActivityType(){
		return activityType;
	}
	
	/**
	 * Throws NullPointerException if no activity type has been set.
	 */
	public long getActivityTypeId() throws PelteRoInvalidIdException {
		return activityType.getId();
	}
	
	public ReferenceDataValue getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus( ReferenceDataValue newOrderStatus)
		throws PelteRoException {
		this.orderStatus = newOrderStatus;
	}

	public void setDeptStatus( ReferenceDataValue deptStatus){
		this.deptStatus = deptStatus;
	}	

	public ReferenceDataValue getDeptStatus(){
		return deptStatus;
	}	

	/**
	 * Returns null while no order status is set, rather than throwing.
	 */
	public String getOrderStatusValue()
	{
		if( orderStatus != null)
			return orderStatus.getName();
		else
			return null;
	}

	/**
	 * Returns null while no department status is set, rather than throwing.
	 */
	public String getDeptStatusValue()
	{
		if( deptStatus != null)
			return deptStatus.getName();
		else
			return null;
	}
	
	public void setLastUpdateProviderId( long lastUpdateProviderId){
		this.lastUpdateProviderId = lastUpdateProviderId;
	}

	public long getLastUpdateProviderId(){
		return lastUpdateProviderId;
	}

	public void setLastUpdateProviderMnemonic( String lastUpdateProviderMnemonic){
		this.lastUpdateProviderMnemonic = lastUpdateProviderMnemonic;
	}

	public String getLastUpdateProviderMnemonic(){
		return this.lastUpdateProviderMnemonic;
	}

	public void setLastUpdateProviderString( String providerString ) {
		this.lastUpdateProviderString = providerString;
	}

	public String getLastUpdateProviderString(){
		return this.lastUpdateProviderString;
	}

	public void setDiscontinued(boolean discontinued)
	throws PelteRoException	{
		this.discontinued = discontinued;
	}

	public boolean getDiscontinued(){
		return discontinued;
	}

	/**
	 * The start date is stored as the inherited date, so setDate and setStartDate write the same
	 * value.
	 */
	public void setStartDate( PKTimestamp startDate){
		setDate(startDate);
	}

	public PKTimestamp getStartDate(){
		return getDate();
	}

	/**
	 * If stopDate is set to a date in the past, then
	 * setDiscontinued(true) is called.  If stopDate
	 * is set to null, then setDiscontinued(false) is
	 * not called.
	 */
	public void setStopDate(PKTimestamp stopDate) throws PelteRoException {
        // A future date also leaves discontinued as it was, and the past-date test uses the clock
        // only at this call. The date is stored in every case.
        if (null != stopDate &&		// null pointer case
                stopDate.before(Calendar.getInstance().getTime())) { 
		 this.setDiscontinued(true);
        }
	this.stopDate = stopDate;
  }

  public PKTimestamp getStopDate(){
		return stopDate;
	}

	public void setPrnIndicator( boolean prnIndicator) {
		this.prnIndicator = prnIndicator;
	}

	public boolean getPrnIndicator() {
		return prnIndicator;
	}

	public void setMnemonic( String mnemonic) {
		this.mnemonic = mnemonic;
	}

	public String getMnemonic() {
		return mnemonic;
	}

	public void setParentOrderId( long id){
		parentOrderId = id;
	}

	public long getParentOrderId(){
		return parentOrderId;
	}
	
	public void setDisplay( String display){
		this.display = display;
	}
	
	public String getDisplay(){
		return display;
	}
	
	public PKTimestamp getOriginalOrderDateTime(){
		return originalOrderDateTime;
	}

	public void setOriginalOrderDateTime(PKTimestamp timeStamp){
		originalOrderDateTime = timeStamp;
	}

	/**
	 * Add a dynamic property. Canonicalize its name into one that has
	 * an entry in mapDpHandles. If its name is not in mapDpHandles,
	 * that's probably a mistake in the edits, so we write a log message.
	 */
	public void addDynamicProperty(DynamicProperty prop)
	throws PelteRoException {
		// The lookup key is the incoming name matched against handle ids. The property is then
		// renamed to the handle's short name, so getDynamicValue must be called with that short
		// name.
		DpHandle handle = (DpHandle)mapDpHandles.get(prop.getName());
		if (handle != null) {
			String name = handle.getName();
			prop.setName(name);
			// A second property with the same short name replaces the first.
			dynamicProps.put(name, prop);
		}
		else {
			// Unknown properties are dropped; only this console line records them.
			System.out.println(
					"Possible error in Order.addDynamicProperty: didn't find " +
					prop.getName() + " in mapDpHandles"
					);
		}
	} // addDynamicProperty

	/**
	 * Fetch the cached value of a DynamicProperty. If the desired property
	 * is not in the hashmap, this returns null.
	 */
	public String getDynamicValue(String name)
	{
		DynamicProperty prop = (DynamicProperty)dynamicProps.get(name);
		return (prop == null) ? null : prop.getValue();
	}
	
	public String toString() {
		return(   super.toString()
			+" orderStatus: "+orderStatus
			+" deptStatus: "+deptStatus
			+" lastUpdateProviderId: "+lastUpdateProviderId
			+" discontinued: "+discontinued
			+" stopDate: "+stopDate
			+" prnIndicator: "+prnIndicator
			+" mnemonic: "+mnemonic
			+" originalOrderDateTime: "+originalOrderDateTime
			+" catalogId: "+catalogId
			+" activityType: "+activityType
			+" display: "+display
		);
	}

	/**
	 * Each handle registers itself in mapDpHandles under its id when constructed. A later handle
	 * with the same id replaces the earlier one for lookups.
	 */
	protected static class DpHandle
	{
		private String id;
		private String name;

		public DpHandle(String id, String name)
		{
			this.id = id;
			this.name = name;
			mapDpHandles.put(this.id, this);
		}

		String getId() { return id; }
		String getName() { return name; }
	} //class DpHandle

} //class Order
