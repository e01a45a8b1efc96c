/*
 * Declares a patient subtype carrying visit data: arrival and discharge timestamps, financial
 * number, location, visit reason, insurance type, unit id, a relationship value, and admitting,
 * attending and referring physicians. Physicians and the relationship are plain long values rather
 * than personnel or reference-data objects. The arrive and discharge dates also have long-valued
 * setters beside their PKTimestamp setters. PkPatient.getPlaceHolderPatient returns this type.
 */
package com.peltero.pkapi;

import com.peltero.central.PelteRoException;
import com.peltero.utils.PKTimestamp;

public interface PkPlaceHolderPatient extends PkPatient
{

    /**
     * The three physician fields are longs, so turning one into personnel details takes a separate
     * lookup.
     */
    long getAdmittingPhysician()

           throws PelteRoException;


    PKTimestamp getArriveDate()

           throws PelteRoException;


    long getAttendingPhysician()

           throws PelteRoException;


    PKTimestamp getDischargeDate()

           throws PelteRoException;


    String getFinancialNumber()

           throws PelteRoException;


    String getLocation()

           throws PelteRoException;


    String getReasonForVisit()

           throws PelteRoException;


    long getReferringPhysician()

           throws PelteRoException;


    long getRelationship()

           throws PelteRoException;

    String getInsuranceType()
           throws PelteRoException;

    long getUnitId()

           throws PelteRoException;


    void setAdmittingPhysician(long AdmittingPhysician)

           throws PelteRoException;


    void setArriveDate(PKTimestamp ArriveDate)

           throws PelteRoException;


    void setAttendingPhysician(long AttendingPhysician)

           throws PelteRoException;


    void setDischargeDate(PKTimestamp DischargeDate)

           throws PelteRoException;


    void setFinancialNumber(String FinancialNumber)

           throws PelteRoException;


    void setLocation(String Location)

           throws PelteRoException;


    void setReasonForVisit(String ReasonForVisit)

           throws PelteRoException;

    void setInsuranceType(String InsuranceType)
                            throws PelteRoException;

    void setReferringPhysician(long ReferringPhysician)

           throws PelteRoException;


    void setRelationship(long Relationship)

           throws PelteRoException;


    void setUnitId(long UnitId)

           throws PelteRoException;

      /**
       * Long-valued counterparts of setArriveDate and setDischargeDate; the unit of p is not
       * stated here.
       */
      public void setHHArriveDate(long p)
                            throws PelteRoException;

      public void setHHDischargeDate(long p)
                             throws PelteRoException;
}
