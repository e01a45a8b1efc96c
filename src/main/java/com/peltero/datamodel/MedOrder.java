package com.peltero.datamodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.utils.Configuration;
import com.peltero.utils.PKTimestamp;
import com.peltero.utils.ReverseComparator;

import java.util.HashSet;
import java.util.Set;

/**
 * A medication order. Besides the usual order data it
 * carries a list of "mar" (administration) records and
 * lists of linked and split med orders.
 */
public class MedOrder extends Order {
    /**
     * This is the SetDefinition value that is used internally for an active order. 
     * It is intended to be readonly.
     */
    public static long SETDEFINITION_ACTIVE = 2;
    /**
     * This is the SetDefinition value that is used internally for a discontinued order. 
     * It is intended to be readonly.
     */
    public static long SETDEFINITION_DISCONTINUED = 4;
    
    /**
     * Administration records, kept apart from the linked and split lists; setMarIds swaps in a new
     * list object instead of clearing this one.
     */
    private MedicationList marList = new MedicationList();

    private Personnel orderingProvider = new Personnel();

    private String orderingProviderMnemonic;

    private String ndc;

    private int type;

    private int flags;

    /**
     * Set when the order is discontinued
     */
    private boolean disabled = false;

    private MedOrderList linkedMedOrderList = new MedOrderList();

    private MedOrderList splitMedOrderList = new MedOrderList();

    private long[] medCategoryIds;

    /**
     * Holds upper-cased status names, so matching in setOrderStatus ignores case. Filled once when
     * the class loads, from configuration.
     */
    private static Set errorStatuses = new HashSet();
    
    // order status names (upper case) that mark an order as discontinued
    static{
      // A null configuration value leaves the set empty, and then no status marks an order
      // discontinued.
      String stati[] = Configuration.AppRxKeeperDiscontinuedStatus.getValue(); 
      if( null!=stati)
        for(int i = 0; i < stati.length; i++ ) {
            String status = stati[i];
            errorStatuses.add(status.toUpperCase());
        }
    }

    private String allergies;
    private String genericIdentifier;
    private PKTimestamp discontinueDate;

    private PKTimestamp administrationDateTime;

    private String administrationDose;
    
    private String typeQualifier;

    public final static int TYPE_PRN = 1;
    
    public final static int TYPE_CONDITIONAL = 2;
    
    public final static int TYPE_NO_ORDER = 3;
    
    /**
     * Handles of the med order dynamic properties, taken from the configuration.
     */
    
    public final static Order.DpHandle  DP_PRN = new Order.DpHandle(Configuration.AppRxKeeperDP_PRN.getValue(), 
            Configuration.AppRxKeeperDP_PRN.getShortName());
    
    public final static Order.DpHandle  DP_PRN_REASON = new Order.DpHandle(Configuration.AppRxKeeperDP_PRN_REASON.getValue(), 
            Configuration.AppRxKeeperDP_PRN_REASON.getShortName());
    
    public final static Order.DpHandle  DP_PRIORITY = new Order.DpHandle(Configuration.AppRxKeeperDP_PRIORITY.getValue(),
            Configuration.AppRxKeeperDP_PRIORITY.getShortName());
    
    public final static Order.DpHandle  DP_STOP_DATE = new Order.DpHandle(Configuration.AppRxKeeperDP_STOP_DATE.getValue(),
            Configuration.AppRxKeeperDP_STOP_DATE.getShortName());
    
    public final static Order.DpHandle  DP_DOSE = new Order.DpHandle(Configuration.AppRxKeeperDP_DOSE.getValue(),
            Configuration.AppRxKeeperDP_DOSE.getShortName());
    
    public final static Order.DpHandle  DP_FREQUENCY = new Order.DpHandle(Configuration.AppRxKeeperDP_FREQUENCY.getValue(),
            Configuration.AppRxKeeperDP_FREQUENCY.getShortName());
    
    public final static Order.DpHandle  DP_ORDER_FUTURE_VISIT = new Order.DpHandle(Configuration.AppRxKeeperDP_ORDER_FUTURE_VISIT.getValue(),
            Configuration.AppRxKeeperDP_ORDER_FUTURE_VISIT.getShortName());
    
    public final static Order.DpHandle  DP_ROUTE = new Order.DpHandle(Configuration.AppRxKeeperDP_ROUTE.getValue(),
            Configuration.AppRxKeeperDP_ROUTE.getShortName());
    
    public final static Order.DpHandle  DP_DOSE_UNIT = new Order.DpHandle(Configuration.AppRxKeeperDP_DOSE_UNIT.getValue(),
            Configuration.AppRxKeeperDP_DOSE_UNIT.getShortName());
    
    public final static Order.DpHandle  DP_DRUG_FORM = new Order.DpHandle(Configuration.AppRxKeeperDP_DRUG_FORM.getValue(),
            Configuration.AppRxKeeperDP_DRUG_FORM.getShortName());
    
    public final static Order.DpHandle  DP_DURATION_UNIT =new Order.DpHandle(Configuration.AppRxKeeperDP_DURATION_UNIT.getValue(),
            Configuration.AppRxKeeperDP_DURATION_UNIT.getShortName());
    
    public final static Order.DpHandle  DP_STOP_TYPE = new Order.DpHandle(Configuration.AppRxKeeperDP_STOP_TYPE.getValue(),
            Configuration.AppRxKeeperDP_STOP_TYPE.getShortName());
    
    public final static Order.DpHandle  DP_DURATION = new Order.DpHandle(Configuration.AppRxKeeperDP_DURATION.getValue(),
            Configuration.AppRxKeeperDP_DURATION.getShortName());
    
    public final static Order.DpHandle  DP_START_DATE = new Order.DpHandle(Configuration.AppRxKeeperDP_START_DATE.getValue(),
            Configuration.AppRxKeeperDP_START_DATE.getShortName());
    
    public final static Order.DpHandle  DP_SIG = new Order.DpHandle(Configuration.AppRxKeeperDP_SIG.getValue(),
            Configuration.AppRxKeeperDP_SIG.getShortName());
    
    public final static Order.DpHandle  DP_LAST_ADMIN_DT = new Order.DpHandle(Configuration.AppRxKeeperDP_LAST_ADMIN_DT.getValue(),
            Configuration.AppRxKeeperDP_LAST_ADMIN_DT.getShortName());
    
    public final static Order.DpHandle DP_LAST_ADMIN_UNIT =new Order.DpHandle(Configuration.AppRxKeeperDP_LAST_ADMIN_UNIT.getValue(),
            Configuration.AppRxKeeperDP_LAST_ADMIN_UNIT.getShortName());
    
    public final static Order.DpHandle DP_ORDER_COMMENT = new Order.DpHandle(Configuration.AppRxKeeperDP_ORDER_COMMENT.getValue(),
            Configuration.AppRxKeeperDP_ORDER_COMMENT.getShortName());
    
    public final static Order.DpHandle DP_IV_RATE = new Order.DpHandle(Configuration.AppRxKeeperDP_IV_RATE.getValue(),
            Configuration.AppRxKeeperDP_IV_RATE.getShortName());
      
    /**
     * <p> Instances of MedOrder start with a setDef of active
     */
    public MedOrder() {
        super(SETDEFINITION_ACTIVE);
        setDate(new PKTimestamp());
    }
    /**
     * Sets the discontinued status of this order
     * sets discontinued setDef if true
     * @param discontinued
     * @throws PelteRoException 
     */
    public void setDiscontinued(boolean discontinued) throws PelteRoException{
        // The parent is updated first. Only true changes the set definition and disabled; false
        // leaves both as they were.
        super.setDiscontinued(discontinued);
        if (discontinued){                  
          setSetDefId(SETDEFINITION_DISCONTINUED);
          setDisabled(true);
        }
    }
    
    /**
     * Sets the order status of this order and marks the order
     * discontinued if the status is one of the discontinued statuses
     * @param orderStatus
     * @throws PelteRoException 
     */
    public void setOrderStatus(ReferenceDataValue orderStatus) throws PelteRoException{
        // The status is stored before the name check, so a discontinuing status is kept as well as
        // marking the order discontinued.
        super.setOrderStatus(orderStatus);
        if (null!=orderStatus){
            // Upper-cased to match the upper-cased entries in errorStatuses, e.g. "Discontinued"
            // matches a configured "discontinued".
            String statusName = orderStatus.getName().toUpperCase();
            if (errorStatuses.contains(statusName)){
                setDiscontinued(true);
            }
        }
    }
    
    /**
     * @return the generic identifier
     */
    public String getGenericIdentifier() {
        return genericIdentifier;
    }
    
    /**
     * @param genericName
     */
    public void setGenericIdentifier(String genericName) {
        this.genericIdentifier = genericName;
    }    
    
    /**
     * @return the drugName
     */
    public String getDrugName() {
        // Same value as getMedicationName; both read the mnemonic.
        return this.getMnemonic();
    }
    /**
     * @param adminDateTime
     */
    public void setAdministrationDateTime(PKTimestamp adminDateTime) {
        this.administrationDateTime = adminDateTime;
    }
    /**
     * @return the administration date and time
     */
    public PKTimestamp getAdministrationDateTime() {
        return this.administrationDateTime;
    }
    /**
     * @param administrationDose
     */
    public void setAdministrationDose(String administrationDose) {
        this.administrationDose = administrationDose;
    }
    /**
     * @return the administration dose
     */
    public String getAdministrationDose() {
        return this.administrationDose;
    }
    
    /**
     * Gets the freeform allergy/allergies list of this order
     * @return String of allergy/allergies
     */
    public String getAllergies() {
        return allergies;
    }
    /**
     * Sets the freeform allergy/allergies list of this order
     * @param allergies
     */
    public void setAllergies(String allergies) {
        this.allergies = allergies;
    }    
    
    /**
     * 
     * @return disabled
     */
    public boolean getDisabled() {
        return this.disabled;
    }

    /**
     * @param disabled
     */
    public void setDisabled(boolean disabled) {
        this.disabled = disabled;        
    }

    /**
     * @param days
     * @return Returns true if the stop date, or the order date when there
     * is no stop date, is newer than days
     */
    public boolean isNewerThan(int days){
        // The stop date takes priority; the order date is used only when there is no stop date.
        PKTimestamp d = getStopDate();
        if (d == null){
            d = getDate();
        }
        return isNewerThan(d, days);
    }


    /**
     * This is the administration record
     * @return the list of administration records
     */
    public MedicationList getMarList() {
        return marList;
    }

    /**
     * Adds a new MAR object to the MAR List
     * @param mar the object
     * @throws PelteRoIllegalArgumentException 
     */
    public void addMar(Medication mar) throws PelteRoIllegalArgumentException {
        this.marList.add(mar);
    }

    /**
     * @param l
     */
    public void setMarList(MedicationList l) {
        this.marList = l;
    }

    /**
     * Always returns 0 for now.
     * @return bitmask of MedOrderStatus.FLAGS_*
     */
    public int getOrderStatusFlags() {
        // Returns 0 whatever the status holds; the flags on MedOrderStatus are not consulted here.
        return 0;
    }

    public long getOrderStatusId(){
        ReferenceDataValue orderStatus = getOrderStatus();
        // A null status is logged with this order's text before the dereference below, so the log
        // shows which order had no status.
        if( orderStatus==null){
            System.err.println("getOrderStatusId on med with null orderStatus, will throw exception, med="+this);
        }
        return getOrderStatus().getIdNoException();
    }
    /**
     * @param id
     * @throws PelteRoException 
     */
    public void setOrderStatusId(long id) throws PelteRoException {
        // Ids of zero or below are ignored and any existing status is kept.
        if (id > 0L) {
            // A blank status is created on first use so the id has somewhere to live.
            if (null == getOrderStatus())
                setOrderStatus(new ReferenceDataValue());
            // The id is set after setOrderStatus has run its name check, so setting an id alone
            // never marks the order discontinued.
            getOrderStatus().setId(id);
        }

    }

    /**
     * @return status name
     */
    public String getStatusName() {
        // Requires a non-null order status.
        return getOrderStatus().getName();
    }

    /**
     * @param id
     * @throws PelteRoInvalidIdException 
     */
    public void setOrderingProviderId(long id) throws PelteRoInvalidIdException {
        // Ids of zero or below are ignored and the previous provider id stays.
        if (id > 0L) {
            this.orderingProvider.setId(id);
        }
    }

    /**
     * @return the orderingProviderId
     */
    public long getOrderingProviderId() {
        return orderingProvider.getIdNoException();
    }

    /**
     * @param mnemonic
     * @throws PelteRoInvalidIdException 
     */
    public void setOrderingProviderMnemonic(String mnemonic) throws PelteRoInvalidIdException {
        this.orderingProviderMnemonic = mnemonic;
    }

    /**
     * @return the orderingProviderMnemonic
     */
    public String getOrderingProviderMnemonic() {
        return orderingProviderMnemonic;
    }
   
    /**
     * @param name
     * @throws PelteRoIllegalArgumentException 
     */
    public void setOrderProviderLastName(String name) throws PelteRoIllegalArgumentException {
        orderingProvider.setLastName(name);
    }

    /**
     * @return the ordering provider's name, last name first
     */
    public String getOrderingProviderName() {
        return orderingProvider.getLastFirstName();
    }

    /**
     * @param name
     * @throws PelteRoIllegalArgumentException 
     */
    public void setOrderingProviderFirstName(String name) throws PelteRoIllegalArgumentException {
        orderingProvider.setFirstName(name);
    }

    /**
     * @return  marIds
     * @throws PelteRoException 
     */
    public long[] getMarIds() throws PelteRoException {
        // Ids come out in the reverse of COMPARATOR_ADMINDATETIME order, not insertion order.
        return marList.toLongArray(new ReverseComparator(Medication.COMPARATOR_ADMINDATETIME));
    }

    /**
     * @param marIds
     * @throws PelteRoException 
     */
    public void setMarIds(long[] marIds) throws PelteRoException {
        // A fresh list replaces the old one, so a list obtained earlier from getMarList keeps its
        // old contents.
        marList = new MedicationList();
        marList.setLongArray(marIds);
    }
    
    public String getDose() {
        String returnValue = getDynamicValue(DP_DOSE.getName());
        return returnValue;
    }
  
    /**
     * @param value
     * @throws PelteRoException
     */
    public void setDose(String value) throws PelteRoException {
        // Each call adds a new dynamic property, keyed by the handle's id. getDose reads the value
        // back by the handle's name.
        DynamicProperty dp = new DynamicProperty();
        dp.setName(DP_DOSE.getId());
        dp.setValue(value);
        this.addDynamicProperty(dp);
    }
    
    public String getUnit() {
        String returnValue = getDynamicValue(DP_DOSE_UNIT.getName());
        return returnValue;
    }

    /**
     * @param value
     */
    public void setUnit(String value) throws PelteRoException {
        // Keyed by the DP_DOSE_UNIT handle's id; getUnit reads by its name.
        DynamicProperty dp = new DynamicProperty();
        dp.setName(DP_DOSE_UNIT.getId());
        dp.setValue(value);
        this.addDynamicProperty(dp);
    }
    
    public String getRoute() {
        String returnValue = getDynamicValue(DP_ROUTE.getName());
        return returnValue;
    }

    /**
     * @param value
     */
    public void setRoute(String value) throws PelteRoException {
        // Keyed by the DP_ROUTE handle's id; getRoute reads by its name.
        DynamicProperty dp = new DynamicProperty();
        dp.setName(DP_ROUTE.getId());
        dp.setValue(value);
        this.addDynamicProperty(dp);
    }
    
    public String getFrequency() {
        String returnValue = getDynamicValue(DP_FREQUENCY.getName());
        return returnValue;
    }

    /**
     * @param value
     */
    public void setFrequency(String value) throws PelteRoException {
        // Keyed by the DP_FREQUENCY handle's id; getFrequency reads by its name.
        DynamicProperty dp = new DynamicProperty();
        dp.setName(DP_FREQUENCY.getId());
        dp.setValue(value);
        this.addDynamicProperty(dp);
    }
    
    public String getTypeQualifier() {
        return typeQualifier;
    }

    /**
     * @param value
     */
    public void setTypeQualifier(String value) throws PelteRoException {
        this.typeQualifier = value;       
    }
    
    /**
     * get order comment.
     * if it is null, then get the generic identifier as the note.
     * otherwise, return the order comment(note) value directly.
     * @return
     */
    public String getNote() {
        
    	// Only a null comment falls back to the generic identifier. An empty comment is returned
    	// as it is.
    	String returnValue = getDynamicValue(DP_ORDER_COMMENT.getName());
        if (null != returnValue) {
       		return returnValue;
    	} 
    	return getGenericIdentifier();    	
    }

    /**
     * @param value
     */
    public void setNote(String value) throws PelteRoException {
        // Keyed by the DP_ORDER_COMMENT handle's id. Setting null makes getNote return the generic
        // identifier.
        DynamicProperty dp = new DynamicProperty();
        dp.setName(DP_ORDER_COMMENT.getId());
        dp.setValue(value);
        this.addDynamicProperty(dp);
    }
    
    /**
     * @return the NDC
     */
    public String getNDC() {
        // getNDC/setNDC and getNdc/setNdc share the single ndc field.
        return this.getNdc();
    }

    /**
     * @param ndc
     */
    public void setNDC(String ndc) {
      this.ndc = ndc;
    }
    
     /**
     * @return the NDC
     */
    public String getNdc() {
      return this.ndc;
    }

    /**
     * @param ndc
     */
    public void setNdc(String ndc) {
      this.ndc = ndc;
    }
    
    /**
     * 
     * @return type
     */
    public int getType() {
        return type;
    }

    /**
     * @param type
     */
    public void setType(int type) {
        this.type = type;
    }
    
    /**
     * @return  flags
     */
    public int getFlags() {
        return flags;
    }

    /**
     * @param flags
     */
    public void setFlags(int flags) {
        this.flags = flags;
    }
    
    /**
     * @return the linked order list
     */
    public MedOrderList getLinkedMedOrderList() {
        return linkedMedOrderList;
    }

    /**
     * Sets the linked order list
     * @param list
     */
    public void setLinkedMedOrderList(MedOrderList list) {
        // The given list is stored as it is, not copied. filterOmittedRelatedOrders later removes
        // entries from this same object.
        this.linkedMedOrderList = list;
    }

    /**
     * Adds to the list of linked orders
     * @param link
     * @throws PelteRoException 
     */
    public void addLinkedMedOrder(MedOrder link) throws PelteRoException {
        this.linkedMedOrderList.add(link);
    }

    /**
     * @return the list of split medOrders
     */
    public MedOrderList getSplitMedOrderList() {
        return splitMedOrderList;
    }

    /**
     * @param splitMedOrderList
     */
    public void setSplitMedOrderList(MedOrderList splitMedOrderList) {
        this.splitMedOrderList = splitMedOrderList;
    }

    /**
     * Adds to the list of split orders
     * @param split
     * @throws PelteRoException 
     */
    public void addSplitMedOrder(MedOrder split) throws PelteRoException {
        this.splitMedOrderList.add(split);
    }

    
    /**
     *
     * @return an array of longs
     * @throws PelteRoException 
     */
    public long[] getLinkedMedOrderArray() throws PelteRoException {
        return linkedMedOrderList.toLongArray();
    }

    /**
     * 
     * @param linkedIds
     * @throws PelteRoException 
     */
    public void setLinkedMedOrderArray(long[] linkedIds) throws PelteRoException {
        // A fresh list replaces the old one; a list obtained earlier keeps its old entries.
        linkedMedOrderList = new MedOrderList();
        linkedMedOrderList.setLongArray(linkedIds);
    }

    /**
     * @return an array of longs
     * @throws PelteRoException 
     */
    public long[] getSplitMedOrderArray() throws PelteRoException {
        return splitMedOrderList.toLongArray();
    }

    /**
     * @param splitIds
     * @throws PelteRoException 
     */
    public void setSplitMedOrderArray(long[] splitIds) throws PelteRoException {
        // A fresh list replaces the old one; a list obtained earlier keeps its old entries.
        splitMedOrderList = new MedOrderList();
        splitMedOrderList.setLongArray(splitIds);
    }

    /**
     * The MedOrder can carry multiple category ids
     * which it is attached to 
     * @return the medCategoryIds
     */
    public long[] getMedCategoryIds() {
        // May be null, since the field has no default. The stored array itself is returned.
        return medCategoryIds;
    }

    /**
     * The MedOrder can carry multiple category ids
     * which it is attached to 
     * @param medCategoryIds the medCategoryIds to set
     */
    public void setMedCategoryIds(long[] medCategoryIds) {
        // The caller's array is kept, not copied, so later changes to it show through.
        this.medCategoryIds = medCategoryIds;
    }

    /**
     * Equivalent to getMnemonic()
     * @see #getMnemonic()
     * @return 
     */
    public String getMedicationName() {
        return this.getMnemonic();
    }

    /**
     * Equivalent to setMnemonic()
     * @see #setMnemonic(String)
     * @param medicationName
     */
    public void setMedicationName(String medicationName) {
        // Writes the mnemonic, which getDrugName also reads.
        this.setMnemonic(medicationName);
    }
   
    /**
     * This is the date that the medication was
     * discontinued.
     * @return the discontinueDate
     */
    public PKTimestamp getDiscontinueDate() {
        return discontinueDate;
    }

    /**
     * This is the date that the medication was
     * discontinued.
     * @param discontinueDate the discontinueDate to set
     */
    public void setDiscontinueDate(PKTimestamp discontinueDate) {
        this.discontinueDate = discontinueDate;
    }
    /**
     * @return stop date or null
     */
    public PKTimestamp getStopDate() {
        // May be null; isNewerThan then falls back to the order date.
        return super.getStopDate();        
    }

    /**
     * @see com.peltero.datamodel.Order#toString()
     */
    public String toString() {
        return super.toString() 
            + " marList: " + marList
            + " orderingProvider: " + orderingProvider
            + " ndc: " + ndc
            + " type: " + type
            + " typeQualifier: " + typeQualifier
            + " flags: " + flags
            + " disabled: " + disabled
            + " linkedMedOrderList: " + linkedMedOrderList
            + " splitMedOrderList: " + splitMedOrderList
            + " medCategoryIds: " + medCategoryIds        
            + " allergies: " + allergies
            + " adminstrationDateTime: " + administrationDateTime
            + " administrationDose: " + administrationDose;
    }
}
