/*
 * Maps component definitions to PJSnapshotCompDef records and their list type for the generic
 * client machinery. PSnapshotClient uses it to read, save and delete a snapshot's definitions,
 * setting their parent ids itself. The three child-object methods are empty, so saving, loading or
 * removing a definition reaches no further objects.
 */
package com.peltero.persistencemodel;

import com.peltero.central.PelteRoCriticalException;
import com.peltero.datamodel.ComponentDefinition;
import com.peltero.datamodel.ComponentDefinitionList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PJSnapshotCompDef;
import com.peltero.repositoryobjects.PKPersistentObject;

/** Provide persistence of Component Definition data
 */
public class PSnapshotCompDefClient extends PClient
{


  /** @see PClient#generatePersistentObject
   */
  public PKPersistentObject generatePersistentObject()  //override
  {
    return new PJSnapshotCompDef();
  }

  /** @see PClient#generatePKList
   */
  public PKList generatePKList() //override
  {
    return new ComponentDefinitionList();
  }

  /** @see PClient#generatePKSyncObject
   */
  public PKSyncObject generatePKSyncObject()	//override	
  {
    return new ComponentDefinition();
  }

  /**
   * Empty on purpose in effect: a definition has no child records here, so persisting stops at the
   * definition itself.
   */
  protected void persistChildObjects(Transaction trans, PKSyncObject pkobj) throws PelteRoCriticalException
  {
  }

  protected void populateChildObjects(Transaction trans, PKSyncObject pkobj) throws PelteRoCriticalException
  {
  }

  protected void removeChildObjects(Transaction trans,PKSyncObject pkobj) throws PelteRoCriticalException
  {
  }
}
