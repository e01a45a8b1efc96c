/*
 * Declares how Component records are looked up and stored: by name or id, all at once, per
 * PKPersonnel user, or per patient, with single and list save forms. Every patient query takes a
 * SemanticStack. The patient-list and single-patient forms share the fullyPopulated flag.
 * findComponentForPatient takes an existing Component plus a Patient and returns a Component.
 */
package com.peltero.accessmodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.Component;
import com.peltero.datamodel.ComponentList;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;

public interface ComponentAccess
{
    public Component findComponentByName(String name) throws PelteRoException;
    public Component findComponentById(long id) throws PelteRoException;
    public void saveComponent(Component component)  throws PelteRoException;
    /**
     * Batch form of saveComponent, taking a whole ComponentList in one call.
     */
    public void saveComponentList(ComponentList componentList)  throws PelteRoException;
    public ComponentList findComponentsAll() throws PelteRoException;
    public ComponentList findComponentsByUser(PKPersonnel user) throws PelteRoException;
    /**
     * fullyPopulated and semanticStack are per-call arguments. The single-patient form on the next
     * line takes the same ones.
     */
    public ComponentList findComponentListForPatients( PatientList patientList, boolean fullyPopulated, SemanticStack semanticStack ) throws PelteRoException ;    
    public ComponentList findComponentListForPatient( Patient patient, boolean fullyPopulated, SemanticStack semanticStack ) throws PelteRoException ;    
    /**
     * Unlike the two list forms above, this one has no fullyPopulated flag.
     */
    public Component findComponentForPatient(Component component, Patient patient, SemanticStack semanticStack) throws PelteRoException;
}
