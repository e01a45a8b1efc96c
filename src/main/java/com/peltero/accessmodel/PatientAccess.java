package com.peltero.accessmodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.Account;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.Patient;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.ReferenceDataValue;
import com.peltero.datamodel.User;
import com.peltero.repository.Transaction;

/**
 * PatientAccess is a DataAccess interface for finding, saving and relating
 * patients.
 */

public interface PatientAccess {

  /**
   * returns a Patient object given his id
   */
  public Patient findPatientById(Patient patient, SemanticStack resurrection_criteria)
      throws PelteRoException;

    /**
     * returns a list of patients from a list of identifiers
     */
  public PatientList findPatientsByIds(PatientList patient_list, 
                     SemanticStack resurrection_criteria)
      throws PelteRoException;

  /**
   * similar to findPatientsByIds, but does all its processing on the
   * cache at the moment 
   */
  public PatientList findPatientsUsingCache(PatientList patient_list, 
                                            SemanticStack resurrection_criteria)
      throws PelteRoException;

    /**
     * returns the statistics of a patient list previewed with the given
     * filter criteria.
     */
  public PatientList.Statistics
                  previewPatientList(SemanticStack filterTree)
      throws PelteRoException;

  /**
   * If the list_type is ListType.ALL, all lists are retrieved. Otherwise,
   * the list type should be a valid ListType, and this method return
   * all lists for that ListType. 
   */
  public PatientList findPatientsByListType(Patient.ListType list_type, 
                       SemanticStack resurrection_criteria)
      throws PelteRoException;

  public void addRelationship(Transaction t,
			      User user,
			      Account acct,
			      ReferenceDataValue rel_type,
                              boolean isImportant,
                              SemanticStack options)
      throws PelteRoException;

  /**
   * Unlike addRelationship, takes no rel_type and no statistics flag.
   */
  public void removeRelationships(Transaction t,
				  User user,
				  Account acct,
                          SemanticStack options)
      throws PelteRoException;

  /**
   * Overload of findPatientsByListType that also takes a User. The fully qualified return type is
   * the same PatientList imported above.
   */
  public com.peltero.datamodel.PatientList findPatientsByListType(Patient.ListType listType, User user,
      SemanticStack resurrectionCriteria) throws PelteRoException;

  /**
   * Takes a PKPersonnel rather than the User used by the relationship methods, and no Transaction.
   */
  public void savePatient(Patient patient, PKPersonnel user)
      throws PelteRoException;

}
