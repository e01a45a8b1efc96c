/*
 * Declares a charge diagnosis as a PkChargeTransactionChild with a problem id, nomenclature detail
 * and id, a description, a code and a long sort order. The code has a getter but no setter here,
 * and the free-text state is read as a boolean but set by passing a String.
 */
package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

public abstract interface PkChargeDiagnosis
  extends PkChargeTransactionChild
{
  public abstract long getProblemId()
    throws PelteRoException;
  
  public abstract void setProblemId(long problemId)
    throws PelteRoException;
  
  public abstract PkDiagnosisNomenclature getDiagnosisDetail()
    throws PelteRoException;
  
  public abstract void setDiagnosisDetail(PkDiagnosisNomenclature diagnosisDetail)
    throws PelteRoException;
  
  public abstract boolean isFreeText()
    throws PelteRoException;
  
  public abstract void setFreeText(String freeText)
    throws PelteRoException;
  
  public abstract long getNomenclatureId()
    throws PelteRoException;
  
  public abstract void setNomenclatureId(long nomenclatureId)
    throws PelteRoException;
  
  public abstract String getDescription()
    throws PelteRoException;
  
  public abstract void setDescription(String description)
    throws PelteRoException;
  
  public abstract String getCode()
    throws PelteRoException;
  
  /**
   * The sort order is a long, unlike the int order that PkCharge uses for its diagnoses.
   */
  public abstract long getSortOrder()
    throws PelteRoException;
  
  public abstract void setSortOrder(long sortOrder)
    throws PelteRoException;
}
