package com.peltero.storage;

import com.peltero.accessmodel.ChargeHeaderDefinitionAccess;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.ChargeHeaderDefinition;
import com.peltero.datamodel.ChargeHeaderDefinitionList;
import com.peltero.datamodel.Department;
import com.peltero.datamodel.Institution;
import com.peltero.datamodel.Owner;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.PKSyncObjectList;
import com.peltero.persistencemodel.PChargeHeaderDefinitionClient;
import com.peltero.repository.Transaction;

/**
 * Implements methods of the ChargeHeaderDefinitionAccess interface.
 * 
 * @see ChargeHeaderDefinitionAccess
 */
public class DefChargeHeaderDefinitionAccess extends DefAccessBase implements ChargeHeaderDefinitionAccess {

 /**
  * The header client is created per access instance and is used for every call made through it.
  */
 PChargeHeaderDefinitionClient client = new PChargeHeaderDefinitionClient();
 
 /**
  * Constructor.
  * @param loginSession session to use for the access.
  */
 public DefChargeHeaderDefinitionAccess (Session loginSession) {
  super(loginSession);
 }

 /**
  * Find a charge header definition using the given ID and Institution search criteria.
  *
  * @param syncId long id of the ChargeHeaderDefinition object to search for.
  * @param institution A valid Institution object that is used as a search criteria.
  * @return ChargeHeaderDefinition object with the given syncId under the given institution.
  * @throws PelteRoException
  */
 public ChargeHeaderDefinition findChargeHeaderDefinitionById (long syncId, Institution institution)
   throws PelteRoException {
  //  retrieve the list of ChargeHeaderDefinitions under the given institution,
  //  and look for one with the given id.
  return findChargeHeaderDefinitionsByInstitution(institution).getChargeHeaderDefinitionById(syncId);
 }

 /**
  * Find a charge header definition using the given ID and User search criteria.
  *
  * @param syncId long id of the ChargeHeaderDefinition object to search for.
  * @param user A valid PKPersonnel object that is used as a search criteria.
  * @return ChargeHeaderDefinition object with the given syncId under the given user.
  * @throws PelteRoException
  */
 public ChargeHeaderDefinition findChargeHeaderDefinitionById (long syncId, PKPersonnel user)
   throws PelteRoException {
  //  retrieve the list of ChargeHeaderDefinitions under the given user,
  //  and look for one with the given id.
  return findChargeHeaderDefinitionsByUser(user).getChargeHeaderDefinitionById(syncId);
 }

 /**
  * Find a ChargeHeaderDefinitionList based on the given type of custom field.
  * @param fieldType the fieldType we wish to get the headers for.
  * @return a ChargeHeaderDefinitionList containing the headers of the given fieldType.
  * @throws PelteRoException
  */
 public ChargeHeaderDefinitionList findChargeHeaderDefinitionsByType (long fieldType) 
     throws PelteRoException {
  // Every read and write here uses the same pattern: trans is cleared only after end() returns, so
  // the finally block aborts whenever anything before or during end() throws.
  Transaction trans = null;
  ChargeHeaderDefinitionList chargeHeaderDefinitionList = null;
  try {
   trans = new Transaction();
   trans.start();
   chargeHeaderDefinitionList = client.getChargeHeaderDefinitionListForType(trans, fieldType);
   trans.end();
   trans = null;
  } finally {
   if (trans != null) {
    trans.abort();
   }
  }
  return chargeHeaderDefinitionList;

 }

 /**
  * Find a ChargeHeaderDefinitionList based on the given type of custom field.
  * @param fieldType the fieldType we wish to get the headers for.
  * @param user A valid PKPersonnel object that is used as a search criteria.
  * @return a valid ChargeHeaderDefinitionList containing only those headers of the given fieldType. May
  * be empty if none found.
  * @throws PelteRoException
  */
 public ChargeHeaderDefinitionList findChargeHeaderDefinitionsByType (long fieldType, PKPersonnel user) 
     throws PelteRoException {
  //  retrieve all the charge header definitions under the user
  //  and find those of the given type
  return filterByType(fieldType, findChargeHeaderDefinitionsByUser (user));
 }
 
 /**
  * Find a ChargeHeaderDefinitionList based on the given type of custom field.
  * @param fieldType the fieldType we wish to get the headers for.
  * @param institution A valid Institution object that is used as a search criteria.
  * @return a valid ChargeHeaderDefinitionList containing all headers of the given fieldType. May
  * be empty if none found.
  * @throws PelteRoException
  */
 public ChargeHeaderDefinitionList findChargeHeaderDefinitionsByType (long fieldType, Institution institution) 
     throws PelteRoException {
  //  retrieve all the charge header definitions under the institution
  //  and find those of the given type
  return filterByType(fieldType, findChargeHeaderDefinitionsByInstitution (institution));
 }

 /**
  * Collects the headers of the given list whose field type equals the given one into a new list.
  */
 private static ChargeHeaderDefinitionList filterByType (final long fieldType, ChargeHeaderDefinitionList list)
     throws PelteRoException {
  // A new empty list is passed in as the target, so the source list is left unchanged. An empty
  // source list yields an empty result, never null.
  return (ChargeHeaderDefinitionList) list.getMatchList(new ChargeHeaderDefinitionList(),
    new PKSyncObjectList.Match() {
     public boolean match(PKSyncObject obj) {
      // The field type must be exactly equal; for example, fieldType 5 keeps only headers whose
      // getFieldType() is 5.
      return ((ChargeHeaderDefinition) obj).getFieldType() == fieldType;
     }
    });
 }

 /**
  * FIND - to locate the header definition(s) for the given user
  * Returns all ChargeHeaderDefinition objects for the given parameters
  * @param  user - user object for which the header definitions are searched
  * @return - the ChargeHeaderDefinitionList found for the user
  * throws PelteRoException
  */	
 public ChargeHeaderDefinitionList findChargeHeaderDefinitionsByUser(PKPersonnel user)
   throws PelteRoException {
  ChargeHeaderDefinitionList headerDefinitionList = null;
  Transaction tx = null;
  try {
   tx = new Transaction();
   tx.start();
   // The 4 passed here is the same value findChargeMacrosByUser passes for a user lookup.
   headerDefinitionList = (ChargeHeaderDefinitionList) client.getIDList(tx, user, Owner.TYPE_ALL_OWNER_TYPES);
   tx.end();
   tx = null;
  } finally {
   if (tx != null) {
    tx.abort();
   }
  }
  return headerDefinitionList;
 }

 /**
  * FIND - to locate the header definition(s) for the given department
  * Returns all ChargeHeaderDefinition objects for the given parameters
  * @param  department - dept object for which the header definitions are searched
  * @return - the ChargeHeaderDefinitionList found for the department
  * throws PelteRoException
  */	
 public ChargeHeaderDefinitionList findChargeHeaderDefinitionsByDepartment(Department department)
   throws PelteRoException {
  //  get the department's list
  Transaction trans = null;
  ChargeHeaderDefinitionList list = null;
  try {
   trans = new Transaction();
   trans.start();
   // The false flag is also passed for institution lookups and for department macro lookups.
   list = (ChargeHeaderDefinitionList) client.getListForDepartment(trans, department, false);
   trans.end();
   trans = null;
  } finally {
   if (trans != null) {
    trans.abort();
   }
  }
  return list;
 }

 /**
  * FIND - to locate the header definition(s) for the given institution
  * Returns all ChargeHeaderDefinition objects for the given parameters
  * @param  institution - institution object for which the header definitions are searched
  * @return - the ChargeHeaderDefinitionList found for the institution
  * throws PelteRoException
  */	
 public ChargeHeaderDefinitionList findChargeHeaderDefinitionsByInstitution(Institution institution)
   throws PelteRoException {
  //  get the institution's list
  Transaction trans = null;
  ChargeHeaderDefinitionList list = null;
  try {
   trans = new Transaction();
   trans.start();
   list = (ChargeHeaderDefinitionList) client.getListForInstitution(trans, institution, false);
   trans.end();
   trans = null;
  } finally {
   if (trans != null) {
    trans.abort();
   }
  }
  return list;
 }

 /**
  * SAVE - to save the header definition changes for the given header
  * @param trans the handle of an existing transaction
  * @param chargeHeaderDefinition - the header object for which the changes are made
  * throws PelteRoException
  */	
 public void saveChargeHeaderDefinition(Transaction trans, ChargeHeaderDefinition chargeHeaderDefinition) 
     throws PelteRoException {
  //  save the affected charge header
  client.persistIt(trans, chargeHeaderDefinition);
 }

 /**
  * SAVE - to save the header definition changes for the given header
  * @param chargeHeaderDefinition - the header object for which the changes are made
  * throws PelteRoException
  */	
 public void saveChargeHeaderDefinition(ChargeHeaderDefinition chargeHeaderDefinition) throws PelteRoException {
  //  save the changes in a transaction
  Transaction trans = null;
  try {
   trans = new Transaction();
   trans.start();
   // The transactional overload is reused, so both save paths persist in exactly the same way;
   // only the transaction scope differs.
   saveChargeHeaderDefinition(trans, chargeHeaderDefinition);
   trans.end();
   trans = null;
  } finally {
   if (trans != null) {
    trans.abort();
   }
  }
 }

 /**
  * SAVE - to save the header definition changes for the given headers
  * @param trans the handle of an existing transaction
  * @param chargeHeaderDefinitionList - the header list for which the changes are made
  * throws PelteRoException
  */	
 public void saveChargeHeaderDefinitionList(Transaction trans, ChargeHeaderDefinitionList chargeHeaderDefinitionList) 
     throws PelteRoException {
  //  save the affected charge headers
  client.persistIt(trans, chargeHeaderDefinitionList);
 }

 /**
  * SAVE - to save the header definition changes for the given headers
  * @param chargeHeaderDefinitionList - the header list for which the changes are made
  * throws PelteRoException
  */	
 public void saveChargeHeaderDefinitionList(ChargeHeaderDefinitionList chargeHeaderDefinitionList) 
     throws PelteRoException {
  //  save the changes in a transaction
  Transaction trans = null;
  try {
   trans = new Transaction();
   trans.start();
   // Saving the whole list happens in one transaction, so a failure part way through aborts the
   // entire list.
   saveChargeHeaderDefinitionList(trans, chargeHeaderDefinitionList);
   trans.end();
   trans = null;
  } finally {
   if (trans != null) {
    trans.abort();
   }
  }
 }

 /**
  * CREATE - to create a new ChargeHeaderDefinition object for user
  * @param user - to create the new header for
  * @return - an empty ChargeHeaderDefinition for user
  * throws PelteRoException
  */	
 public ChargeHeaderDefinition createChargeHeaderDefinition(PKPersonnel user) throws PelteRoException {
  //  generate a unique identifier
  Transaction trans = null;
  ChargeHeaderDefinition chargeHeaderDefinition = null;
  try {
   trans = new Transaction();
   trans.start();
   chargeHeaderDefinition = new ChargeHeaderDefinition();
   // The id is drawn inside the transaction. If a later step throws, for example when user is
   // null, the transaction is aborted and nothing is returned.
   chargeHeaderDefinition.setSyncId(client.getUniqueId(trans));

   // make it a member of the user
   chargeHeaderDefinition.setOwnerId(user.getId());
   // Owner type 3 is the value also set on user-owned macros and tested when deleting their
   // hpickers.
   chargeHeaderDefinition.setOwnerType(Owner.TYPE_PERSONNEL);
   trans.end();
   trans = null;
  } finally {
   if (trans != null) {
    trans.abort();
   }
  }
  return chargeHeaderDefinition;
 }

 /**
  * CREATE - to create a new ChargeHeaderDefinition object for department
  * @param department - to create the new header for
  * @return - an empty ChargeHeaderDefinition for department
  * throws PelteRoException
  */	
 public ChargeHeaderDefinition createChargeHeaderDefinition(Department department) throws PelteRoException {
  //  generate a unique identifier
  Transaction trans = null;
  ChargeHeaderDefinition chargeHeaderDefinition = null;
  try {
   trans = new Transaction();
   trans.start();
   chargeHeaderDefinition = new ChargeHeaderDefinition();
   chargeHeaderDefinition.setSyncId(client.getUniqueId(trans));

   // make it a member of the department
   chargeHeaderDefinition.setOwnerId(department.getId());
   // Owner type 7 matches the value set on department-owned macros.
   chargeHeaderDefinition.setOwnerType(Owner.TYPE_DEPARTMENT);
   trans.end();
   trans = null;
  } finally {
   if (trans != null) {
    trans.abort();
   }
  }
  return chargeHeaderDefinition;
 }

 /**
  * CREATE - to create a new ChargeHeaderDefinition object for institution
  * @param institution - to create the new header for
  * @return - an empty ChargeHeaderDefinition for institution
  * throws PelteRoException
  */	
 public ChargeHeaderDefinition createChargeHeaderDefinition(Institution institution) throws PelteRoException {
  //  generate a unique identifier
  Transaction trans = null;
  ChargeHeaderDefinition chargeHeaderDefinition = null;
  try {
   trans = new Transaction();
   trans.start();
   chargeHeaderDefinition = new ChargeHeaderDefinition();
   chargeHeaderDefinition.setSyncId(client.getUniqueId(trans));

   // make it a member of the institution
   chargeHeaderDefinition.setOwnerId(institution.getId());
   // Owner type 1 is used only for institution-owned headers in this class.
   chargeHeaderDefinition.setOwnerType(Owner.TYPE_INSTITUTION);
   trans.end();
   trans = null;
  } finally {
   if (trans != null) {
    trans.abort();
   }
  }
  return chargeHeaderDefinition;
 }

 /**
  * DELETE - to remove the given header
  * @param  chargeHeaderDefinition - the header object to remove
  * throws PelteRoException
  */	
 public void deleteChargeHeaderDefinition (ChargeHeaderDefinition chargeHeaderDefinition) throws PelteRoException {
  //  delete the charge header in a transaction context
  Transaction trans = null;
  try {
   trans = new Transaction();
   trans.start();
   // The guard against system headers lives in the transactional overload, so it also applies
   // here. Its exception skips end() and leads to an abort.
   deleteChargeHeaderDefinition(trans, chargeHeaderDefinition);
   trans.end();
   trans = null;
  } finally {
   if (trans != null) {
    trans.abort();
   }
  }	
 }

 /**
  * deleteChargeHeaderDefinition - to remove the given header
  * @param  trans the current transaction context
  * @param  chargeHeaderDefinition - the header object to remove
  * throws PelteRoException
  */	
 public void deleteChargeHeaderDefinition (Transaction trans, ChargeHeaderDefinition chargeHeaderDefinition)
     throws PelteRoException {
  // Ids up to and including 10 are refused; for example, id 10 throws and id 11 is removed. The
  // check runs before any removal is attempted.
  if (chargeHeaderDefinition.getId() <= 10) { //protect system headers
   throw new PelteRoException("Cannot delete system header: " + chargeHeaderDefinition.getId());
  }
  client.remove(trans, chargeHeaderDefinition);   
 }

}
