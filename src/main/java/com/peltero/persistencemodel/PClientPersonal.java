package com.peltero.persistencemodel;

import com.peltero.central.Log;
import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.User;
import com.peltero.repository.PKPersistentObjectBase;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PKPersistentObject;
import com.peltero.repositoryobjects.PKPersistentPersonalObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * Base Personal Client
 */
abstract public class PClientPersonal extends PClient
{
  /**
   * @param to
   * @param from
   * @throws PelteRoException
   */
  protected void copyFields(final PKSyncObject to, final PKPersistentObject from)
      throws PelteRoException
  {
    // The cast selects the personal overload of copyFields and throws ClassCastException if from
    // is not a PKPersistentPersonalObject.
    PKPersistentObject.copyFields(to, (PKPersistentPersonalObject) from);
    return;
  }


  /**
   * @param to
   * @param from
   * @throws PelteRoException
   */
  protected void copyFields(final PKPersistentObject to, final PKSyncObject from)
      throws PelteRoException
  {
    // Same rule as above for to: only personal persistent objects are accepted.
    PKPersistentObject.copyFields((PKPersistentPersonalObject) to, from);
    return;
  }


  /**
   * Method that takes a list of ids and returns the list of objects
   * that are stored for them within the repository
   * 
   * @param trans
   * @param pUser
   * @param idList
   * @return
   * @throws PelteRoCriticalException
   */
  public PKList getByUserAndIDs(final Transaction trans, final User pUser,
      final PKList idList) throws PelteRoCriticalException
  {
    final PKList list = getListByIDList(trans,
        idList);
    try
    {
      final long userId = pUser.getId();
      final Iterator iter = list.iterator();
      while (iter.hasNext())
      {
        final PKSyncObject obj = (PKSyncObject) iter.next();
        if (obj.getSyncUserId() != userId)
        {
          // Objects owned by another user are removed, so the result can be shorter than idList
          // and never holds another user's records.
          iter.remove();
        }
      }
    } catch (PelteRoException ex)
    {
      // Checked failures from reading ids are raised as critical, to fit the declared throws
      // clause.
      throw new PelteRoCriticalException(ex);
    }
    return list;
}


  /**
   * Method that takes a PKList of PKSyncObjects, and returns a list of the
   * objects that are stored for them within the repository
   * 
   * @param trans
   * @param syncIdList
   * @param missing
   * @return
   * @throws PelteRoException
   */
  public PKList getListBySyncIdList(final Transaction trans,
      final PKList syncIdList, final PKList missing)
      throws PelteRoException
  {
    // We don't check for SyncUserId here;
        // are we making an assumption that the 
        // SyncIdList was alread derived by looking at user log.
        final PKPersistentPersonalObject matchSyncId =
            (PKPersistentPersonalObject) generatePersistentObject();

    // fill out the fields
    matchSyncId.setSyncId(1);
    matchSyncId.setSyncUserId(1);
    matchSyncId.setSyncDeleted(true);

    final PKList retVal =
        getListByMatchList(trans, syncIdList, missing, matchSyncId);
    return retVal;
}


  /**
   * @param trans
   * @param userId
   * @param parentId
   * @return
   * @throws PelteRoException
   */
  protected PKList getByUserAndParentId(final Transaction trans,
      final long userId, final long parentId) throws PelteRoException
  {
    final PKPersistentPersonalObject match =
        (PKPersistentPersonalObject) generatePersistentObject();
    match.setSyncUserId(userId);
    match.setSyncParentId(parentId);

    return getListByMatch(trans, match);
}


  /**
   * Method that returns the non-deleted object with the given sync id
   * belonging to the given user
   * 
   * @param trans
   * @param userId
   * @param objectId
   * @return
   * @throws PelteRoCriticalException
   */
  public PKSyncObject getByUserAndSyncID(final Transaction trans,
      final long userId, final long objectId)
      throws PelteRoCriticalException
  {
    return getByUserAndSyncID(trans,
        userId,
        objectId,
        false);
}


  /**
   * Method that returns the object with the given sync id belonging to the
   * given user, including deleted objects
   * 
   * @param trans
   * @param userId
   * @param objectId
   * @return
   * @throws PelteRoCriticalException
   */
  public PKSyncObject getByUserAndSyncIDIncludeDeleted(final Transaction trans,
      final long userId, final long objectId)
      throws PelteRoCriticalException
  {
    return getByUserAndSyncID(trans,
        userId,
        objectId,
        true);
}


  /**
   * Method that returns the object with the given sync id belonging to the
   * given user
   * 
   * @param trans
   * @param userId
   * @param objectId
   * @param returnDeleted
   * @return
   * @throws PelteRoCriticalException
   */
  private PKSyncObject getByUserAndSyncID(final Transaction trans,
      final long userId, final long objectId, final boolean returnDeleted)
      throws PelteRoCriticalException
  {
    final PKPersistentPersonalObject match =
        (PKPersistentPersonalObject) generatePersistentObject();

    match.setSyncUserId(userId);
    // Matching on both user and sync id stops one user from reaching another user's object through
    // a known sync id.
    match.setSyncId(objectId);

    return getByMatch(trans,
        match,
        returnDeleted);
}


  /**
   * @param trans
   * @param user
   * @return
   * @throws PelteRoCriticalException
   */
  final public PKList getIDList(final Transaction trans, final PKPersonnel user)
      throws PelteRoCriticalException
  {
    final PKPersistentPersonalObject match =
        (PKPersistentPersonalObject) generatePersistentObject();

    try
    {
      match.setSyncUserId(user.getId());
    } catch (PelteRoInvalidIdException e)
    {
      throw new PelteRoCriticalException("PPersonalClient.getByUserAndSyncID : trouble setting syncUserId [" + match + "]", e);
    }

    return getIDListByMatch(trans,
        match);
}


  /**
   * @param trans
   * @param user
   * @return
   * @throws PelteRoCriticalException
   */
  final public PKList getList(final Transaction trans, final PKPersonnel user)
      throws PelteRoCriticalException
  {
    final PKPersistentPersonalObject match =
        (PKPersistentPersonalObject) generatePersistentObject();

    try
    {
      match.setSyncUserId(user.getId());
    } catch (PelteRoInvalidIdException e)
    {
      throw new PelteRoCriticalException("PPersonalClient.getByUserAndSyncID : trouble setting syncUserId [" + match + "]", e);
    }

    return getListByMatch(trans,
        match,
        false);
}


  /**
   * @param trans
   * @param user
   * @param match
   * @return
   * @throws PelteRoCriticalException
   */
  final protected PKList getListByMatch(final Transaction trans,
      final User user, final Vector match) throws PelteRoCriticalException
  {
    final PKPersistentPersonalObject perObject =
        (PKPersistentPersonalObject) generatePersistentObject();

    try
    {
      perObject.setSyncUserId(user.getId());
      // The user template is appended to the caller's vector, so the vector grows by one on each
      // call, and passing it again carries the earlier template along.
      match.add(perObject);
      return super.getListByMatch(trans,
          match);
    } catch (PelteRoInvalidIdException ex)
    {
      throw new PelteRoCriticalException("PClientPersonal.getListByMatch : can't set userid", ex);
    }
  }


  public boolean submitIt(final Transaction trans, final PKPersonnel user,
      final PKSyncObject pkObj) throws PelteRoCriticalException
  {
    try
    {
      // pkObj.getId() is used as the sync id and deleted records are not returned, so a
      // resubmitted deleted object counts as new and the call returns true.
      PKSyncObject previous = getByUserAndSyncID(trans,
          user.getId(),
          pkObj.getId());
      return submitIt(trans,
          user,
          previous,
          pkObj);
    } catch (PelteRoCriticalException ex)
    {
      // Critical exceptions pass through unchanged so the clause below does not wrap them twice.
      throw ex;
    } catch (PelteRoException ex)
    {
      throw new PelteRoCriticalException(ex);
    }
  }


  public boolean submitIt(final Transaction trans, final PKPersonnel user,
      final PKSyncObject previous, final PKSyncObject pkObj)
      throws PelteRoCriticalException
  {
    try
    {
      if (previous != null)
      {
        // Taking the stored repository id and version makes persistIt write to the existing record
        // rather than treat pkObj as new.
        pkObj.setSyncRepositoryId(previous.getSyncRepositoryId());
        pkObj.setSyncVersion(previous.getSyncVersion());
      }

      // only allow them to set the user id to their own user:
      if (pkObj.getSyncUserId() != user.getId()) { throw new IllegalArgumentException("user id in pkObj is not same as the user object."); }

      // The ownership check above throws an unchecked IllegalArgumentException, which the catches
      // below do not wrap, and nothing is persisted in that case.
      persistIt(trans,
          pkObj);

      // only return true if we added a persistentPersonnelObject
      return previous == null ? true : false;
    } catch (PelteRoCriticalException ex)
    {
      throw ex;
    } catch (PelteRoException ex)
    {
      throw new PelteRoCriticalException(ex);
    }
  }


  /**
   * @param trans
   * @param user
   * @param checkList
   * @param allActiveList
   * @param okList
   * @param reactivateList
   * @param deactivateList
   * @param missingList
   * @param log
   * @throws PelteRoException
   */
  public final void getListStatus(final Transaction trans, final User user,
      final PKList checkList, final PKList allActiveList, final PKList okList,
      final PKList reactivateList, final PKList deactivateList,
      final PKList missingList, final Log log) throws PelteRoException
  {
    PKPersistentObject match = null;
    PKPersistentPersonalObject found = null;
    PKSyncObject pkObject = null;
    Iterator iter = null;
    SemanticStack ssPointer;
    // Each start is closed with end before the next one, so the log times each step separately.
    final SemanticStack ss = log.getStack();
    ssPointer = ss.start("Build Where");

    final PKPersistentPersonalObject where =
        (PKPersistentPersonalObject) generatePersistentObject();
    where.setSyncUserId(user.getSyncId()); // we match on user id
    final PKPersistentObject field = generatePersistentObject();
    field.setSyncId(0);
    final Vector matches = new Vector();
    iter = checkList.iterator();
    while (iter.hasNext())
    {
      pkObject = (PKSyncObject) iter.next();
      match = this.generatePersistentObject();
      // There is one match template per checked item, in checkList order, and that order sets the
      // order of okList and reactivateList.
      copyFields(match,
          pkObject);
      matches.add(match);
    }
    ssPointer.end();
    ssPointer = ss.start("Retrieve existing elements");

    // retrieve the stored objects matching the list values
    final Vector misses = new Vector();
    final Vector asked =
        PKPersistentObjectBase.getMatchingPersistentObjects(trans,
            field,
            matches,
            where,
            misses);

    // add missings to missingList
    for (int i = 0; i < misses.size(); i++)
    {
      match = (PKPersistentPersonalObject) misses.get(i);

      pkObject = this.generatePKSyncObject();
      copyFields(pkObject,
          match);
      populateChildObjects(trans,
          pkObject);
      missingList.add(pkObject);
    }
    ssPointer.end();
    ssPointer = ss.start("Build hashmaps");

    // The map is keyed by sync id, and its capacity covers every stored and every active entry.
    final HashMap toStat =
        new HashMap(asked.size() + allActiveList.size());
    for (int i = 0; i < asked.size(); i++)
    {
      found = (PKPersistentPersonalObject) asked.get(i);
      toStat.put(found.getSyncIdLong(),
          found);
    }
    iter = allActiveList.iterator();
    while (iter.hasNext())
    {
      pkObject = (PKSyncObject) iter.next();
      found =
          (PKPersistentPersonalObject) generatePersistentObject();
      copyFields(found,
          pkObject);
      // Active entries go in after the stored ones, so when both share a sync id the active copy
      // replaces the stored one, and its deleted flag decides which list the item lands in.
      toStat.put(found.getSyncIdLong(),
          found);
    }

    ssPointer.end();
    ssPointer = ss.start("Sort entries");

    // and we'll remove from the originals
    // all the found objects leaving only objects we are requesting
    // be deactivated by the client
    for (int i = 0; i < matches.size(); i++)
    {
      match = (PKPersistentPersonalObject) matches.get(i);
      found = (PKPersistentPersonalObject) toStat.get(match.getSyncIdLong());
      pkObject = this.generatePKSyncObject();
      // Example: checkList {1,2,3}, with 1 stored live, 2 stored deleted and 3 not stored, and
      // allActiveList {4}. The result is ok {1}, reactivate {2}, missing {3} and deactivate {4}.
      if (found != null)
      {
        copyFields(pkObject,
            found);
        populateChildObjects(trans,
            pkObject);
        if (found.getSyncDeleted())
        {
          reactivateList.add(pkObject);
        } else
        {
          okList.add(pkObject);
        }
        // Removing the entry keeps it out of deactivateList. A sync id repeated in checkList then
        // finds nothing on its second pass and goes to no list.
        toStat.remove(found.getSyncIdLong());
      }
    }

    // whatever is left over goes to the deactivate list
    iter = toStat.values().iterator();
    // Leftovers are stored or active objects the client did not check. They come out in HashMap
    // order, which is unspecified.
    while (iter.hasNext())
    {
      pkObject = this.generatePKSyncObject();
      found = (PKPersistentPersonalObject) iter.next();

      copyFields(pkObject,
          found);
      populateChildObjects(trans,
          pkObject);
      deactivateList.add(pkObject);
    }
    ssPointer.end();
  }

}
