package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.FieldInstanceList;
import com.peltero.datamodel.Order;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkFieldInstance;
import com.peltero.pkapi.PkOrder;
import com.peltero.pkapi.PkReferenceDataValue;
import com.peltero.utils.PKTimestamp;

import java.util.Collection;

/**
 * Wraps one Order for the pk API. Every setter calls checkWriteAccess before it touches the order,
 * so if the check throws, the order is left unchanged. Getters make no access check.
 */
public class DefPkOrder
    extends ObjectBase
  implements PkOrder
{
  /**
   * Constructor for DefPkOrder that takes a Session and an Order.
   */
  public DefPkOrder(Order order, Session asession, PkAccessPolicy policy) {
    super(asession, policy);
    this.order = order;
  }

  /**
   * Hands back the wrapped Order itself, not a copy, so changes made through it bypass
   * checkWriteAccess.
   */
  Order fromPk()
  {
    return order;
  }

  /**
   * Final, so a wrapper stays bound to one Order for its whole life.
   */
  final Order order;

  /**
   * Returns the same object as fromPk, so sync handling sees every change made through this
   * wrapper.
   */
  protected PKSyncObject getPKSyncObject()
  {
    return order;
  }

  public Session getSession()
  {
    return asession;
  }

  public void setImportant(boolean important) throws PelteRoException 
  {
    checkWriteAccess();
    order.setImportant(important);
  }

  public boolean getImportant() throws PelteRoException 
  {
    boolean result = order.getImportant();
    return result;
  }

  /**
   * Set a flag which indicates that a user has viewed/read this
   * object.
   */
  public void setViewed(boolean viewed) throws PelteRoException 
  {
    checkWriteAccess();
    order.setViewed(viewed);
  }

  /**
   * Used to determine if this object has previously been viewed/read.
   */
  public boolean getViewed() throws PelteRoException 
  {
    boolean result = order.getViewed();
    return result;
  }

  /**
   * Set the version of this object that was last viewed.
   */
  public void setViewedVersion(String viewedVersion) throws PelteRoException 
  {
    checkWriteAccess();
    order.setViewedVersion(viewedVersion);
  }

  /**
   * Get the version of this object that was last viewed.
   */
  public String getViewedVersion() throws PelteRoException 
  {
    String result = order.getViewedVersion();
    return result;
  }

  /**
   * Set the account id of this order.
   */
  public void setAccountId(long newAccountId) throws PelteRoException 
  {
    checkWriteAccess();
    order.setAccountId(newAccountId);
  }

  /**
   * Get the account id of this order.
   */
  public long getAccountId() throws PelteRoException 
  {
    long result = order.getAccountId();
    return result;
  }

  /**
   * Get the database id of this order's patient.
   */
  public long getPatientId() throws PelteRoException 
  {
    long result = order.getPatientId();
    return result;
  }

  /**
   * Set the database id of this order's patient.
   */
  public void setPatientId(long patientId) throws PelteRoException 
  {
    checkWriteAccess();
    order.setPatientId(patientId);
  }

  /**
   * Sets the date of the order.
   */
  public void setDate(PKTimestamp date) throws PelteRoException 
  {
    checkWriteAccess();
    order.setDate(date);
  }

  /**
   * Returns the date of the order.
   */
  public PKTimestamp getDate() throws PelteRoException 
  {
    PKTimestamp result = order.getDate();
    return result;
  }

  /**
   * Returns the clinically significant time of the order.
   */
  public PKTimestamp getClinicalSignificantTime() throws PelteRoException 
  {
    PKTimestamp result = order.getClinicalSignificantTime();
    return result;
  }

  /**
   * Boolean true if the order is newer than the given number of days.
   */
  public boolean isNewerThan(int days) throws PelteRoException 
  {
    boolean result = order.isNewerThan(days);
    return result;
  }

  /**
   * Returns list of key-value pairs that are used to display detail fields for this order
   */
  public Collection getFieldList() throws PelteRoException 
  {
    // Each list element is wrapped with this wrapper's session and policy, so the returned objects
    // apply the same access rules.
    Collection result = UtilBase.toPkCollection(order.getFieldList(), asession, policy);
    return result;
  }

  /**
   * Sets the list of key-value pairs that are used to display detail fields for this order.
   */
  public void setFieldList(Collection fieldList) throws PelteRoException 
  {
    // Conversion runs before the access check, so bad input fails even for a caller without write
    // access. The order's field list is replaced only after both steps succeed.
    FieldInstanceList fieldInstances = DefPkUtil.toFieldInstanceList(fieldList);
    checkWriteAccess();
    order.setFieldList(fieldInstances);
  }

  /**
   * Method to add a field to the list of key-value pairs
   * that are for this order.
   */
  public void addField(PkFieldInstance newField) throws PelteRoException 
  {
    checkWriteAccess();
    // Unlike setFieldList, the access check runs first and the conversion comes after it.
    order.addField(DefPkUtil.fromPkFieldInstance(newField));
  }

  /**
   * Method to add a list of fields to the key-value pairs
   * that are for this order.
   */
  public void addFields(Collection newFields) throws PelteRoException 
  {
    // Converted before the access check, as in setFieldList. The new fields are handed to the
    // order as one list.
    FieldInstanceList fields = DefPkUtil.toFieldInstanceList(newFields);
    checkWriteAccess();
    order.addFields(fields);
  }

  /**
   * Method to get a field value associated with this order given 
   * a field name.
   */
  public String getDynamicValue(String name) throws PelteRoException 
  {
    // Only the name is passed on; the order's own lookup decides what comes back for an unknown
    // name.
    String result = order.getDynamicValue(name);
    return result;
  }

  /**
   * Set an order's activity type value.
   */
  public void setActivityType(PkReferenceDataValue activityType) throws PelteRoException 
  {
    checkWriteAccess();
    // The API value is converted to the datamodel form before it is stored. getActivityType
    // converts it back, using this session and policy.
    order.setActivityType(DefPkUtil.fromPkReferenceDataValue(activityType));
  }

  /**
   * Get an order's activity type value.
   */
  public PkReferenceDataValue getActivityType() throws PelteRoException 
  {
    // The value is wrapped fresh on each call with this wrapper's session and policy.
    PkReferenceDataValue result = DefPkUtil.toPkReferenceDataValue(order.getActivityType(), asession, policy);
    return result;
  }

  /**
   * Get an order's activity type id.
   */
  public long getActivityTypeId() throws PelteRoException 
  {
    // Read straight from the order, with no conversion, unlike getActivityType.
    long result = order.getActivityTypeId();
    return result;
  }

  /**
   * Get the reference data pointer to an order's order status value. 
   */
  public PkReferenceDataValue getOrderStatus() throws PelteRoException 
  {
    PkReferenceDataValue result = DefPkUtil.toPkReferenceDataValue(order.getOrderStatus(), asession, policy);
    return result;
  }

  /**
   * Set an order's order status value.
   */
  public void setOrderStatus(PkReferenceDataValue newOrderStatus) throws PelteRoException 
  {
    checkWriteAccess();
    order.setOrderStatus(DefPkUtil.fromPkReferenceDataValue(newOrderStatus));
  }

  /**
   * Set an order's department status value.
   */
  public void setDeptStatus(PkReferenceDataValue deptStatus) throws PelteRoException 
  {
    checkWriteAccess();
    order.setDeptStatus(DefPkUtil.fromPkReferenceDataValue(deptStatus));
  }

  /**
   * Get the reference data pointer to an order's department status 
   * value. 
   */
  public PkReferenceDataValue getDeptStatus() throws PelteRoException 
  {
    PkReferenceDataValue result = DefPkUtil.toPkReferenceDataValue(order.getDeptStatus(), asession, policy);
    return result;
  }

  /**
   * A Convenience method that returns the description for this
   * order's order status.
   */
  public String getOrderStatusValue() throws PelteRoException 
  {
    // Read straight from the order, without building a PkReferenceDataValue.
    String result = order.getOrderStatusValue();
    return result;
  }

  /**
   * A Convenience method that returns the description for this
   * order's department status.
   */
  public String getDeptStatusValue() throws PelteRoException 
  {
    String result = order.getDeptStatusValue();
    return result;
  }

  /**
   * Set an order's last modified provider ID value.
   */
  public void setLastUpdateProviderId(long lastUpdateProviderId) throws PelteRoException 
  {
    checkWriteAccess();
    order.setLastUpdateProviderId(lastUpdateProviderId);
  }

  /**
   * Get an order's last modified provider ID value.
   */
  public long getLastUpdateProviderId() throws PelteRoException 
  {
    long result = order.getLastUpdateProviderId();
    return result;
  }

  /**
   * Sets whether the order was discontinued.
   */
  public void setDiscontinued(boolean discontinued) throws PelteRoException 
  {
    checkWriteAccess();
    order.setDiscontinued(discontinued);
  }

  /**
   * Gets whether the order was discontinued.
   */
  public boolean getDiscontinued() throws PelteRoException 
  {
    boolean result = order.getDiscontinued();
    return result;
  }

  /**
   * Sets the start date of the order.
   */
  public void setStartDate(PKTimestamp startDate) throws PelteRoException 
  {
    checkWriteAccess();
    order.setStartDate(startDate);
  }

  /**
   * Returns the start date of the order.
   */
  public PKTimestamp getStartDate() throws PelteRoException 
  {
    PKTimestamp result = order.getStartDate();
    return result;
  }

  /**
   * Sets the stop date of the order.
   */
  public void setStopDate(PKTimestamp stopDate) throws PelteRoException 
  {
    checkWriteAccess();
    order.setStopDate(stopDate);
  }

  /**
   * Returns the stop date of the order.
   */
  public PKTimestamp getStopDate() throws PelteRoException 
  {
    PKTimestamp result = order.getStopDate();
    return result;
  }

  /**
   * Sets whether the order is medication with PRN_indicator
   */
  public void setPrnIndicator(boolean prnIndicator) throws PelteRoException 
  {
    checkWriteAccess();
    order.setPrnIndicator(prnIndicator);
  }

  /**
   * Specifies whether the order is medication with PRN_indicator.
   */
  public boolean getPrnIndicator() throws PelteRoException 
  {
    boolean result = order.getPrnIndicator();
    return result;
  }

  /**
   * Sets the mnemonic of the order.
   */
  public void setMnemonic(String mnemonic) throws PelteRoException 
  {
    checkWriteAccess();
    order.setMnemonic(mnemonic);
  }

  /**
   * Gets the mnemonic of the order.
   */
  public String getMnemonic() throws PelteRoException 
  {
    String result = order.getMnemonic();
    return result;
  }

  /**
   * Sets the display name for the order.
   */
  public void setDisplay(String display) throws PelteRoException 
  {
    checkWriteAccess();
    order.setDisplay(display);
  }

  /**
   * Gets the display name for the order.
   */
  public String getDisplay() throws PelteRoException 
  {
    String result = order.getDisplay();
    return result;
  }
  /**
   * Returns the original time the order was ordered.
   */
  public PKTimestamp getOriginalOrderDateTime() throws PelteRoException 
  {
    PKTimestamp result = order.getOriginalOrderDateTime();
    return result;
  }

}
