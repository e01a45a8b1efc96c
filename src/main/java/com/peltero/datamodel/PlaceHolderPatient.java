/*
 * Holds a patient's visit details on top of the Patient base class: physician and unit references
 * as long ids, financial number, location, reason for visit, insurance type, referral code, and
 * arrival, discharge, injury and appointment timestamps. Every field is a plain value that is set
 * and read through accessors, with no checks across fields. Arrival and discharge can be set
 * either from a PKTimestamp, where null is rejected, or from a long passed to
 * PKTimestamp.newInstanceFromHHTime. isPlaceHolder answers true, and toString chains the Patient
 * description with most of these fields.
 */
package com.peltero.datamodel;

import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.utils.PKTimestamp;

public class PlaceHolderPatient extends Patient{
  
  private long relationship;
  /**
   * Physician references are held as long ids, and none of their setters checks the value, so an
   * unset one reads as 0.
   */
  private long admittingPhysician;
  private long attendingPhysician;
  private long referringPhysician;
  private long primaryCarePhysician;
  private long unitId;
  private String financialNumber;
  /**
   * Both start null. The PKTimestamp setters reject null, so once set these cannot be cleared
   * through those setters, while the HH setters assign whatever newInstanceFromHHTime returns.
   */
  private PKTimestamp arriveDate, dischargeDate;
  private String location;
  private String reasonForVisit;
  private String insuranceType;
  /**
   * Referral code and injury date start explicitly null, and their setters accept null.
   */
  private String referralCode=null;
  private PKTimestamp injuryDate=null;
  /**
   * Backs both the appointment date-time accessors and the appointment time accessors.
   */
  private PKTimestamp apptDateTime ;
  
  public PlaceHolderPatient() {
  }
  
  public long getAdmittingPhysician() {
    return admittingPhysician;
  }
  
  public PKTimestamp getArriveDate() {
    return arriveDate;
  }
  
  public long getAttendingPhysician() {
    return attendingPhysician;
  }

  public long getPrimaryCarePhysician() {
	return primaryCarePhysician;
  }  

  public PKTimestamp getDischargeDate() {
    return dischargeDate;
  }
  
  public String getFinancialNumber() {
    return financialNumber;
  }

  public String getLocation() {
    return location;
  }
  
  public String getReasonForVisit() {
    return reasonForVisit;
  }
  
  public long getReferringPhysician() {
    return referringPhysician;
  }
  
  public long getRelationship() {
    return relationship;
  }

  public String getInsuranceType() {
    return insuranceType;
  }

  public long getUnitId() {
    return unitId;
  } 
  
  public void setAdmittingPhysician(long newAdmittingPhysician) {
    admittingPhysician = newAdmittingPhysician;
  }
  
  /**
   * Null throws PelteRoIllegalArgumentException and leaves the previous arrival date in place.
   */
  public void setArriveDate(PKTimestamp newArriveDate) throws PelteRoIllegalArgumentException {
    if (newArriveDate != null) {
      arriveDate = newArriveDate;
    } else
      throw new PelteRoIllegalArgumentException("PlaceHolderPatient.setArriveDate: ArriveDate cannot be set to null");
  }

  public void setAttendingPhysician(long newAttendingPhysician) {
    attendingPhysician = newAttendingPhysician;
  }

  public void setPrimaryCarePhysician(long id) {
	primaryCarePhysician = id;
  }  

  public void setDischargeDate(PKTimestamp newDischargeDate) throws PelteRoIllegalArgumentException  {
    if (newDischargeDate != null) {
      dischargeDate = newDischargeDate;   
    } else
      throw new PelteRoIllegalArgumentException("PlaceHolderPatient.setDischargeDate: date cannot be set to null");
  }

  public void setFinancialNumber(String newFinancialNumber) {
    financialNumber = newFinancialNumber;
  }

  public void setLocation(String newLocation) {
    location = newLocation;
  }

  public void setReasonForVisit(String newReasonForVisit) {
    reasonForVisit = newReasonForVisit;
  }

  public void setInsuranceType(String it) {
    insuranceType = it;
  }
      
  public void setReferringPhysician(long newReferringPhysician) {
    referringPhysician = newReferringPhysician;
  }
      
  public void setRelationship(long newRelationship) {
    relationship = newRelationship;
  }

  public void setUnitId(long newUnitId) {
    unitId = newUnitId;
  }
  
  /**
   * Converts the long through PKTimestamp.newInstanceFromHHTime and stores the result without the
   * null check that setArriveDate applies.
   */
  public void setHHArriveDate(long newArriveDate) throws PelteRoIllegalArgumentException {
    arriveDate = PKTimestamp.newInstanceFromHHTime(newArriveDate);
  }
  public void setHHDischargeDate (long hhDischargeDate) throws PelteRoIllegalArgumentException {
    dischargeDate = PKTimestamp.newInstanceFromHHTime(hhDischargeDate);
  }

  public String getReferralCode() {
    return referralCode;
  }

  public void setReferralCode(String referralCode) {
    this.referralCode = referralCode;
  }

  public PKTimestamp getInjuryDate() {
    return injuryDate;
  }

  public void setInjuryDate(PKTimestamp injuryDate) {
    this.injuryDate= injuryDate;
  }
  /**
   * Fixed at true for every instance of this class.
   */
  public boolean isPlaceHolder() {
    return true;
  }
  
  public PKTimestamp getAppointmentDateTime() {
	  return apptDateTime;
  }

  public void setAppointmentDateTime(PKTimestamp stmp) {
	  apptDateTime = stmp; 
  }

  /**
   * Returns the same timestamp as getAppointmentDateTime, because no separate time value is kept.
   */
  public PKTimestamp getAppointmentTime() {
	  return apptDateTime;
  }

  public void setAppointmentTime(PKTimestamp stmp) {
	  // no-op - the time here comes from apptDateTime
  }

  /**
   * Starts with the Patient description from super.toString, then appends labeled fields. Primary
   * care physician and the appointment timestamp are not part of the output. Null strings and
   * timestamps print as the text null, because StringBuffer.append renders null that way.
   */
  public String toString() {
    StringBuffer buf = new StringBuffer();
    buf.append("Placeholder Patient ");
    buf.append("with: ");
    buf.append(super.toString());
    buf.append(" AdmittingPhysician: ");
    buf.append(admittingPhysician);
    buf.append(" ArriveDate: ");
    buf.append(arriveDate);
    buf.append(" AttendingPhysician: ");
    buf.append(attendingPhysician);
    buf.append(" DischargeDate: ");
    buf.append(dischargeDate);
    buf.append(" FinancialNumber: ");
    buf.append(financialNumber);
    buf.append(" Location:");
    buf.append(location);
    buf.append(" ReasonForVisit: ");
    buf.append(reasonForVisit);
    buf.append(" ReferringPhysician: ");
    buf.append(referringPhysician);
    buf.append(" Relationship: ");
    buf.append(relationship);
    buf.append(" UnitId: ");
    buf.append(unitId);
    buf.append(" InsuranceType: ");
    buf.append(insuranceType);
    buf.append(" ReferralCode: ");
    buf.append(referralCode);
    buf.append(" InjuryDate: ");
    buf.append(injuryDate);
    
    return buf.toString();
  }
}
