/*
 * Declares a panel holding a collection of components, completed and normal statuses as
 * reference-data values, importance and viewed flags, a clinical significant time and a count of
 * new components. It points to its patient, its panel definition and an order by long id only, so
 * the linked objects are fetched elsewhere.
 */
package com.peltero.pkapi;

import com.peltero.central.PelteRoException;
import com.peltero.utils.PKTimestamp;

/**
 * Panel linked by long ids to its patient, its panel definition and an order. Every method
 * declares PelteRoException.
 */
public interface PkPanel
    extends PkObject
{

    PKTimestamp getClinicalSignificantTime()
           throws PelteRoException;


    PkReferenceDataValue getCompletedStatus()
           throws PelteRoException;


    java.util.Collection getComponentList()
           throws PelteRoException;


    boolean getImportant()
           throws PelteRoException;


    PkReferenceDataValue getNormalStatus()
           throws PelteRoException;


    /**
     * The count is held as its own long with its own setter, so nothing declared here keeps it in
     * step with getComponentList.
     */
    long getNumberNewComponents()
           throws PelteRoException;


    long getPanelDefinitionId()
           throws PelteRoException;


    long getPatientId()
           throws PelteRoException;


    boolean getViewed()
           throws PelteRoException;


    void setClinicalSignificantTime(PKTimestamp ClinicalSignificantTime)
           throws PelteRoException;


    void setCompletedStatus(PkReferenceDataValue CompletedStatus)
           throws PelteRoException;


    /**
     * Single-component counterpart of setComponentList; whether it appends or replaces is not
     * fixed by this interface.
     */
    void setComponent(PkComponent Component)
           throws PelteRoException;


    void setComponentList(java.util.Collection ComponentList)
           throws PelteRoException;


    void setImportant(boolean Important)
           throws PelteRoException;


    void setNormalStatus(PkReferenceDataValue NormalStatus)
           throws PelteRoException;


    void setNumberNewComponents(long NumberNewComponents)
           throws PelteRoException;


    void setPanelDefinitionId(long panelDefinitionId)
           throws PelteRoException;


    void setPatientId(long PatientId)
           throws PelteRoException;


    void setViewed(boolean Viewed)
           throws PelteRoException;


    long getOrderId()
    throws PelteRoException;


    void setOrderId(long orderId)
    throws PelteRoException;


}
