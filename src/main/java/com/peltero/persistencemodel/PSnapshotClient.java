/*
 * Persists snapshots through PSnapshotDef records and keeps each snapshot's component definitions
 * in step with it, delegating those child records to a fresh PSnapshotCompDefClient. The
 * snapshot's sync id is the link: child records are written with it as their parent id and later
 * found again by matching SYNCPARENTID. Saving children compares the snapshot's current definition
 * list against the stored one. Loading replaces the snapshot's list with the stored matches, and
 * removal deletes the definitions the snapshot currently holds.
 */
package com.peltero.persistencemodel;

import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.ComponentDefinition;
import com.peltero.datamodel.ComponentDefinitionList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.Snapshot;
import com.peltero.datamodel.SnapshotList;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PJSnapshotCompDef;
import com.peltero.repositoryobjects.PKPersistentObject;
import com.peltero.repositoryobjects.PSnapshotDef;

import java.util.Iterator;

/** Provide persistence of Snapshot data
 */
public class PSnapshotClient extends PClientAdmin
{

  /** @see PClient#generatePersistentObject
   */
  public PKPersistentObject generatePersistentObject()  //override
  {
    return new PSnapshotDef();
  }

  /** @see PClient#generatePKList
   */
  public PKList generatePKList()	//override
  {
    return new SnapshotList();
  }

  /** @see PClient#generatePKSyncObject
   */
  public PKSyncObject generatePKSyncObject()	//override	
  {
    return new Snapshot();
  }

  /**
   * Only the hidden flag is carried from the joined snapshot onto the target; both arguments must
   * be Snapshot instances or the casts throw ClassCastException.
   */
  protected void overrideJoinFields(PKSyncObject to, PKSyncObject from)
  {
    Snapshot possnap = (Snapshot)to;
    Snapshot joinsnap = (Snapshot)from;
    possnap.setHidden(joinsnap.getHidden());
  }

  protected void persistChildObjects(Transaction trans, PKSyncObject pkobj) throws PelteRoCriticalException
  {
    Snapshot snap = (Snapshot)pkobj;

    PSnapshotCompDefClient compdefClient = new PSnapshotCompDefClient();
    PJSnapshotCompDef pcompdef = new PJSnapshotCompDef();

    // Nothing is read or written when childrenNeedPersisting reports false for this snapshot.
    if (!childrenNeedPersisting(snap))
    {
      return;
    }

    try
    {
      ComponentDefinitionList compdefs = snap.getComponentDefinitionList();

      // Parent ids must be stamped before persistChanges runs, so that new definitions are saved
      // pointing at this snapshot.
      for (Iterator iter = compdefs.iterator(); iter.hasNext();)
      {
        ComponentDefinition cd = (ComponentDefinition)iter.next();
        cd.setSyncParentId(snap.getSyncId());
      }

      pcompdef.setSyncParentId(snap.getSyncId());
      // The stored definitions with this parent id form the baseline that persistChanges receives
      // alongside the current list.
      ComponentDefinitionList original = 
        (ComponentDefinitionList)compdefClient.getListByMatch(trans,pcompdef);
      compdefClient.persistChanges(trans, compdefs, original);
    }
    catch(PelteRoException e)
    {
      // The repository failure is kept as the cause of the critical exception.
      throw new PelteRoCriticalException("PSnapshotClient.persistChildObjects: ", e);
    }
  }

  protected void populateChildObjects(Transaction trans, PKSyncObject pkobj) throws PelteRoCriticalException
  {
    Snapshot snap = (Snapshot)pkobj;

    PSnapshotCompDefClient compdefClient = new PSnapshotCompDefClient();

    PJSnapshotCompDef match = new PJSnapshotCompDef();

    ComponentDefinitionList compdefs;

    try
    {
      match.setValue("SYNCPARENTID",snap.getSyncId());
      compdefs = (ComponentDefinitionList)compdefClient.getListByMatch(trans,match);
      snap.setComponentDefinitionList(compdefs);
    }
    catch(PelteRoException e)
    {
      // Here the original exception is folded into the message text rather than chained as a
      // cause.
      throw new PelteRoCriticalException(
	"PSnapshotClient.populateChildObjects: "+e.toString()+
	" snapshot: "+snap+"\n");
    }
 }

  protected void removeChildObjects(Transaction trans,PKSyncObject pkobj) throws PelteRoCriticalException
  {
    Snapshot snap = (Snapshot)pkobj;

    PSnapshotCompDefClient compdefClient = new PSnapshotCompDefClient();

    // Removal works from the list held in memory, so stored definitions that are absent from it
    // are not passed to remove.
    ComponentDefinitionList compdefs = snap.getComponentDefinitionList();

    compdefClient.remove(trans,compdefs);
  }

}
