package com.peltero.accessmodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.OrderList;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;

/**
 * This interface will be used for all the functionality needed in the 
 * Orders component. The implementation will be responsible for getting
 * and storing order information for a patient within the Patient Keeper
 * system.
 */
public interface OrderAccess {

    /**
     * List form of findOrderListForPatient. Both take the same populate flag and SemanticStack
     * options.
     */
    public OrderList findOrderListForPatients(PatientList patient_list,
            boolean populate, SemanticStack options) 
        throws PelteRoException;
    
    public OrderList findOrderListForPatient(Patient patient,
            boolean populate, SemanticStack options) 
        throws PelteRoException;
}
