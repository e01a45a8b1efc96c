package com.peltero.storage;

import com.peltero.accessmodel.ChargeMacroAccess;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.ChargeMacro;
import com.peltero.datamodel.ChargeMacroList;
import com.peltero.datamodel.Department;
import com.peltero.datamodel.HpickerCharge;
import com.peltero.datamodel.HpickerList;
import com.peltero.datamodel.Owner;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.persistencemodel.PChargeMacroClient;
import com.peltero.persistencemodel.PHpickerClient;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PChargeTransaction;

import java.util.Iterator;

public class DefChargeMacroAccess extends DefChargeTransactionAccess implements ChargeMacroAccess {

 /**
  * Set once in the constructor. The submitMode flag affects only this macro client.
  */
 PChargeMacroClient client = null;

 /**
  * DefChargeMacroAccess constructor.
  *
  * @param session the session used for the access
  * @param submitMode passed on to the macro client
  * @throws PelteRoException Returned by API calls in case of data source fault
  */
 public DefChargeMacroAccess(Session session, boolean submitMode) throws PelteRoException {
  super(session);
  client = new PChargeMacroClient(session, submitMode);
 }

 /**
  * createChargeMacro
  *
  * @param user PKPersonnel
  * @return ChargeMacro
  * @throws PelteRoException
  * @description instantiates an empty ChargeMacro, and assigns a persistent identifier
  */
 public ChargeMacro createChargeMacro(PKPersonnel user) throws PelteRoException {
  ChargeMacro macro = null;
  Transaction trans = null;
  try {
   trans = new Transaction();
   trans.start();
   // The id, owner id and owner type are all set inside a single transaction. A null user throws
   // after the id has been drawn, and the transaction is aborted.
   macro = createChargeMacro(trans);
   macro.setOwnerId(user.getId());
   macro.setOwnerType(Owner.TYPE_PERSONNEL);
   trans.end();
   trans = null;
  } finally {
   if (trans != null) {
    trans.abort();
   }
  }
  return macro;
 }

 /**
  * createChargeMacro
  *
  * @param dept Department
  * @return ChargeMacro
  * @throws PelteRoException
  * @description instantiates an empty ChargeMacro, and assigns a persistent identifier
  */
 public ChargeMacro createChargeMacro(Department dept) throws PelteRoException {
  ChargeMacro macro = null;
  Transaction trans = null;
  try {
   trans = new Transaction();
   trans.start();
   macro = createChargeMacro(trans);
   macro.setOwnerId(dept.getId());
   macro.setOwnerType(Owner.TYPE_DEPARTMENT);
   trans.end();
   trans = null;
  } finally {
   if (trans != null) {
    trans.abort();
   }
  }
  return macro;
 }
 
 /**
  * createChargeMacro
  * 
  * @param trans the current transaction context
  * @return ChargeMacro
  * @throws PelteRoException
  * @description instantiates an empty ChargeMacro, and assigns a persistent identifier
  */
 private ChargeMacro createChargeMacro(Transaction trans) throws PelteRoException {
  ChargeMacro macro = new ChargeMacro();
  // Macro ids come from a new PChargeTransaction within the caller's transaction, not from the
  // macro client.
  macro.setId(new PChargeTransaction().getUniqueId(trans));
  return macro;
 }

 /**
  * findChargeMacroById
  *
  * @param id long
  * @return ChargeMacro
  * @throws PelteRoException
  * @description returns the ChargeMacro object identified by the given syncId
  */
 public ChargeMacro findChargeMacroById(long id) throws PelteRoException {
  ChargeMacro macro = null;
  Transaction trans = null;
  try {
   trans = new Transaction();
   trans.start();
   macro = (ChargeMacro) client.getBySyncID(trans, id);
   // Linked objects are filled in before end(), so they are read inside the same transaction as
   // the macro itself. An unknown id gives null.
   if (macro != null)
    populateLinkedObjects(macro);
   trans.end();
   trans = null;
  } finally {
   if (trans != null) {
    trans.abort();
   }
  }
  return macro;  
 }
 
 /**
  * findChargeMacrosByUser
  *
  * @param user PKPersonnel
  * @return ChargeMacroList
  * @throws PelteRoException
  * @description returns the ChargeMacros belonging to the user
  */
 public ChargeMacroList findChargeMacrosByUser(PKPersonnel user) throws PelteRoException {
  Transaction trans = null;
  try {
   trans = new Transaction();
   trans.start();
   // The return inside try still runs the finally block, but trans is already null by then, so
   // nothing is aborted.
   ChargeMacroList list = (ChargeMacroList) client.getIDList(trans, user, Owner.TYPE_ALL_OWNER_TYPES);
   populateLinkedObjects(list);
   trans.end();
   trans = null;
   return list;
  } finally {
   if (trans != null) {
    trans.abort();
   }
  }
 }
 
 /**
  * findChargeMacrosByDepartment
  *
  * @param dept Department
  * @return ChargeMacroList
  * @throws PelteRoException
  * @description returns the ChargeMacros belonging to the department
  */
 public ChargeMacroList findChargeMacrosByDepartment(Department dept) throws PelteRoException {
  ChargeMacroList list = null;
  Transaction trans = null;
  try {
   trans = new Transaction();
   trans.start();
   list = (ChargeMacroList) client.getListForDepartment(trans, dept, false);
   populateLinkedObjects(list);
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
  * findChargeMacrosAll
  *
  * @return ChargeMacroList
  * @throws PelteRoException
  * @description returns all ChargeMacros
  */
 public ChargeMacroList findChargeMacrosAll() throws PelteRoException {
  ChargeMacroList list = null;
  Transaction trans = null;
  try {
   trans = new Transaction();
   trans.start();
   list = (ChargeMacroList) client.getAll(trans);
   populateLinkedObjects(list);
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
  * populateLinkedObjects
  *
  * @param list ChargeMacroList
  * @throws PelteRoException
  * @description populates the linked objects of each ChargeMacro in the list, one macro at a time
  */
 private void populateLinkedObjects(ChargeMacroList list) throws PelteRoException {
  // Each macro is populated separately through the single-macro overload, so the cost grows with
  // the size of the list.
  Iterator iter = list.iterator();
  while (iter.hasNext()) {
   ChargeMacro chargeMacro = (ChargeMacro)iter.next();
   populateLinkedObjects(chargeMacro);
  }
 }
 
 /**
  * saveChargeMacro
  *
  * @param macro ChargeMacro
  * @throws PelteRoException
  * @description persists the ChargeMacro in a transaction
  */
 public void saveChargeMacro(ChargeMacro macro) throws PelteRoException {
  Transaction trans = null;
  try {
   trans = new Transaction();
   trans.start();
   client.persistIt(trans, macro);
   trans.end();
   trans = null;
  } finally {
   if (trans != null) {
    trans.abort();
   }
  }
 }

 /**
  * saveChargeMacroList
  *
  * @param list ChargeMacroList
  * @throws PelteRoException
  * @description persists the ChargeMacros of the list in a transaction
  */
 public void saveChargeMacroList(ChargeMacroList list) throws PelteRoException {
  Transaction trans = null;
  try {
   trans = new Transaction();
   trans.start();
   client.persistIt(trans, list);
   trans.end();
   trans = null;
  } finally {
   if (trans != null) {
    trans.abort();
   }
  }
 }

 /**
  * deleteChargeMacro
  *
  * @param macro ChargeMacro
  * @throws PelteRoException
  * @description remove the stored record for the ChargeMacro
  */
 public void deleteChargeMacro(ChargeMacro macro) throws PelteRoException {
  Transaction trans = null;
  try {
   trans = new Transaction();
   trans.start();
   // The macro and its hpickers are removed in one transaction. If hpicker removal fails, the
   // macro removal is aborted with it.
   deleteChargeMacro(trans, macro);
   trans.end();
   trans = null;
  } finally {
   if (trans != null) {
    trans.abort();
   }
  }
 }
 
 /**
  * deleteChargeMacro
  *
  * @param trans the current transaction context
  * @param macro ChargeMacro
  * @throws PelteRoException
  * @description remove the stored record for the ChargeMacro and the hpickers referencing it
  */
 public void deleteChargeMacro(Transaction trans, ChargeMacro macro) throws PelteRoException {
  // The macro's syncId is still read after its removal, so macro must remain a usable object after
  // client.remove.
  client.remove(trans, macro);
  deleteHpickerReferencing(trans, macro);
 }


 private void deleteHpickerReferencing(Transaction trans, ChargeMacro macro) throws PelteRoException {
  // when deleting a macro, delete the hpickers referencing it
  PHpickerClient client = new PHpickerClient(0);
  // Only leaves of type 2L that reference this macro's syncId are visited.
  HpickerList list = client.getLeavesByTypeAndReference(trans, 2L, macro.getSyncId());
  Iterator iter = list.iterator();
  while ( iter.hasNext() ) {
   HpickerCharge hpicker = (HpickerCharge) iter.next();
   // For a user-owned macro (owner type 3), only hpickers owned by that same user are removed. For
   // example, with a macro owned by user 42, an hpicker owned by user 42 is removed, but one owned
   // by a department is kept. For any other owner type, every referencing hpicker is removed.
   if (macro.getOwnerType() == Owner.TYPE_PERSONNEL)  {
    // user macro should have only the hpicker created for the user
    if (hpicker.getOwnerType() == Owner.TYPE_PERSONNEL && 
      hpicker.getOwnerId() == macro.getOwnerId()) {
     client.remove(trans, hpicker);
    }
   } else {
    client.remove(trans, hpicker);
   } 
  }
 }

}
