/*
 * Wraps one datamodel Medication record behind the PkMedication interface, forwarding each getter
 * and setter straight to that record. Every setter first calls checkWriteAccess from ObjectBase,
 * so the access policy given at construction decides whether a write happens, while getters run no
 * such check. Event codes cross between the two layers through DefPkUtil converters, which receive
 * this wrapper's session and policy. getPKSyncObject hands the same record to the base class.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.Medication;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkEventCode;
import com.peltero.pkapi.PkMedication;
import com.peltero.utils.PKTimestamp;

public class DefPkMedication extends ObjectBase
  implements PkMedication
{
  /**
   * The record every accessor reads and writes; final, so a wrapper fronts one Medication for its
   * whole life and keeps no copy of its own.
   */
  final Medication medication;

  public DefPkMedication(Medication medication, Session asession, PkAccessPolicy apolicy)
  {
    super(asession, apolicy);
    this.medication = medication; }

  /**
   * Package-private unwrap, so only code in this package can reach the datamodel record behind a
   * PkMedication.
   */
  Medication fromPk()
  {
    return this.medication; }

  /**
   * Gives ObjectBase the same record as a PKSyncObject, so base-class logic can act on it without
   * knowing its concrete type.
   */
  protected PKSyncObject getPKSyncObject() {
    return this.medication;
  }
  public Session getSession() {
    return this.asession;
  }

  public PKTimestamp getAdministrationDateTime() throws PelteRoException {
    PKTimestamp result = this.medication.getAdministrationDateTime();
    return result;
  }
  public void setAdministrationDateTime(PKTimestamp administrationDateTime) throws PelteRoException {
    // The access check comes before the write, so a refused call throws and leaves the record
    // untouched; every setter below follows the same order.
    checkWriteAccess();
    this.medication.setAdministrationDateTime(administrationDateTime);
  }
  public void setOrderId(long orderId) throws PelteRoException {
    checkWriteAccess();
    this.medication.setOrderId(orderId);
  }
  public long getOrderId() throws PelteRoException {
    long result = this.medication.getOrderId();
    return result;
  }
  public void setAdministrationDose(String administrationDose) throws PelteRoException {
    checkWriteAccess();
    this.medication.setAdministrationDose(administrationDose);
  }
  public String getAdministrationDose() throws PelteRoException {
    String result = this.medication.getAdministrationDose();
    return result;
  }
  public long getDefinitionId() throws PelteRoException {
    long result = this.medication.getDefinitionId();
    return result; } 
  public void setDefinitionId(long defId) throws PelteRoException {
    checkWriteAccess();
    this.medication.setDefinitionId(defId);
  }
  public boolean hasEventCode() throws PelteRoException {
    boolean result = this.medication.hasEventCode();
    return result;
  }
  public long getEventCodeId() throws PelteRoException {
    long result = this.medication.getEventCodeId();
    return result;
  }
  public void setEventCodeId(long eventCodeId) throws PelteRoException {
    checkWriteAccess();
    this.medication.setEventCodeId(eventCodeId);
  }
  public PkEventCode getEventCode() throws PelteRoException {
    // Converts the stored datamodel event code into a Pk wrapper, passing this wrapper's session
    // and policy along so the returned object is built with the same context.
    PkEventCode result = DefPkUtil.toPkEventCode(this.medication.getEventCode(), this.asession, this.policy);
    return result;
  }
  public void setEventCode(PkEventCode ec) throws PelteRoException {
    checkWriteAccess();
    // Unwraps the Pk event code into its datamodel form before storing it; this runs only after
    // the write check has passed.
    this.medication.setEventCode(DefPkUtil.fromPkEventCode(ec));
  }
  public long getPatientId() throws PelteRoException {
    long result = this.medication.getPatientId();
    return result;
  }
  public void setPatientId(long patientId) throws PelteRoException {
    checkWriteAccess();
    this.medication.setPatientId(patientId);
  }
  public String getUnits() throws PelteRoException {
    String result = this.medication.getUnits();
    return result;
  }
  public void setUnits(String units) throws PelteRoException {
    checkWriteAccess();
    this.medication.setUnits(units);
  }
  public String getValue() throws PelteRoException {
    String result = this.medication.getValue();
    return result;
  }
  public void setValue(String value) throws PelteRoException {
    checkWriteAccess();
    this.medication.setValue(value);
  }
  public PKTimestamp getClinicalSignificantTime() throws PelteRoException {
    PKTimestamp result = this.medication.getClinicalSignificantTime();
    return result;
  }
  public void setClinicalSignificantTime(PKTimestamp clinsigtime) throws PelteRoException {
    checkWriteAccess();
    this.medication.setClinicalSignificantTime(clinsigtime);
  }
  /**
   * As with every getter here, reading the viewed flag runs no access check.
   */
  public boolean getViewed() throws PelteRoException {
    boolean result = this.medication.getViewed();
    return result;
  }
  public void setViewed(boolean viewed) throws PelteRoException {
    checkWriteAccess();
    this.medication.setViewed(viewed);
  }
  public void setViewedVersion(String viewedVersion) throws PelteRoException {
    checkWriteAccess();
    this.medication.setViewedVersion(viewedVersion);
  }
  public String getViewedVersion() throws PelteRoException {
    String result = this.medication.getViewedVersion();
    return result;
  }
  public void setImportant(boolean important) throws PelteRoException {
    checkWriteAccess();
    this.medication.setImportant(important);
  }
  public boolean getImportant() throws PelteRoException {
    boolean result = this.medication.getImportant();
    return result;
  }
}
