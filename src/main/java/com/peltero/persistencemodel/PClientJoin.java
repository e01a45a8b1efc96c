package com.peltero.persistencemodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.PelteRoInvalidObjectException;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.repository.PKJoinObjectBase;
import com.peltero.repository.PKPersistentObjectBase;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PKPersistentObject;

import java.util.Iterator;
import java.util.Vector;

/**
 * PClientJoin maintains the join records between 2 entities,
 * each handled by its own PClient.
 * client code should either extend or use this class.
 * 
 * lhs: left hand side.
 * rhs: right hand side.
 */
public abstract class PClientJoin {

    /**
     * lhsClient creates and loads objects on the left side of the join; rhsClient does the same
     * for the right side.
     */
    private PClient lhsClient;
    private PClient rhsClient;
    
    public PClientJoin(PClient lhsClient, PClient rhsClient){
        this.lhsClient = lhsClient;
        this.rhsClient = rhsClient;
    }
    
    /**
     * true selects the left-hand client, false the right-hand one.
     */
    private PClient getClient(boolean lhs){
        return lhs ? lhsClient : rhsClient;
    }
    
    private PKSyncObject generatePKSyncObject(boolean lhs){
        return getClient(lhs).generatePKSyncObject();
    }
    
    private PKList generatePKList(boolean lhs){
        return getClient(lhs).generatePKList();
    }
    
    private PKPersistentObject generatePersistentObject(boolean lhs){
        return getClient(lhs).generatePersistentObject();
    }

    /**
     * determine if the input object is on the lhs or the rhs of the join.
     * @param input
     */
    protected abstract boolean isLhs(PKSyncObject input);
        
    
    /**
     * generate the join entity.
     */
    protected abstract PKJoinObjectBase generateJoinObject();

    /**
     * populate a join object from the objects. The default implementation does nothing,
     * derived classes may override this method.
     * @param join
     * @param lhs
     * @param rhs
     * @throws PelteRoException
     */
    protected void populateJoinFromObject(PKJoinObjectBase join, PKSyncObject lhs, PKSyncObject rhs) throws PelteRoException{
       return;
    }


    /**
     * populate an object from a join object. The default implementation does nothing, 
     * derived classes may override this method.
     * @param data
     * @param join
     * @throws PelteRoException
     */
    protected void populateObjectFromJoin(PKSyncObject data, PKJoinObjectBase join) throws PelteRoException {
       return;
    }

    /**
     * return the data objects joined to the match.
     * @param match
     */
    protected PKList getListByMatch(Transaction trans, PKSyncObject match) throws PelteRoException{
        return getListByMatch(trans, match, false);
    }

    /**
     * return the data objects joined to the match.
     * @param match
     * @param populateJoin - true, if join data need to be populated to the data object.
     * @throws PelteRoException
     */
    protected PKList getListByMatch(Transaction trans, PKSyncObject match, boolean populateJoin) 
        throws PelteRoException{
        Vector joinRecs = null;
        if (populateJoin) joinRecs = new Vector();
        PKList idList = getIdListByMatch(trans, match, joinRecs);
        // The match's side decides which join column is filtered; the data objects are then loaded
        // through the other side's client.
        boolean isLhs = isLhs(match);
        PClient client = getClient(!isLhs);
        PKList dataList = client.getListByIDList(trans, idList);
        // joinRecs is non-null only when populateJoin is true, so the loop below can use it.
        if (populateJoin){
            long repId;
            // populate the join fields of each data object from its join records
            Iterator iter = dataList.iterator();
            while(iter.hasNext()){
                PKSyncObject matchingData = (PKSyncObject) iter.next();
                repId = matchingData.getSyncRepositoryId();
                // Every join record whose other-side id equals this object's repository id is
                // applied in order. When several match, later records are applied after earlier
                // ones.
                for (int i = 0; i < joinRecs.size(); i++){
                    PKJoinObjectBase rec = (PKJoinObjectBase) joinRecs.elementAt(i);
                    boolean found = isLhs ? rec.getRhsId() == repId : rec.getLhsId() == repId;
                    if (found) populateObjectFromJoin(matchingData, rec);
                } // end for i
            } // end for iter
            return dataList;
        }
        else return dataList;
    }
    
    /**
     * return the id list out of the join entity that matches the input.
     * Note: return the other side id.
     * @param match
     * @throws PelteRoException
     */
    protected PKList getIdListByMatch(Transaction trans, PKSyncObject match)
        throws PelteRoException{
        return getIdListByMatch(trans, match, null);
    }

    /**
     * return the id list out of the join entity that matches the input.
     * This method is private because we only want normal client to 
     * use getListByMatch() which returns all the data objects.
     * @param match
     * @param joinRecs - a vector that will have the joinRecs if not null at return. 
     * @throws PelteRoException
     */
    private PKList getIdListByMatch(
        Transaction trans, 
        PKSyncObject match, 
        Vector joinRecs) 
        throws PelteRoException
    {
        // A null match is rejected before isLhs is called on it.
        if (match == null) {
            throw new PelteRoIllegalArgumentException("match object cannot be null");
        }
        boolean isLhs = isLhs(match);
        PKJoinObjectBase relationship = generateJoinObject();
        // match on the side the input belongs to
        if (isLhs){
            // Only the input's own side is set, so every join row for it matches regardless of the
            // other id.
            relationship.setLhsId(match.getSyncRepositoryId());
        } else {
            relationship.setRhsId(match.getSyncRepositoryId());
        }

        Vector joins = PKPersistentObjectBase.getMatchingPersistentObjects(
            trans,
            relationship, 
            null);
        
        // All matched join rows are appended to the caller's vector; existing contents are kept.
        if (joinRecs != null) joinRecs.addAll(joins);
            
        PKList idList = generatePKList(!isLhs);
        Iterator iter = joins.iterator();
        while(iter.hasNext()){
            PKJoinObjectBase rel = (PKJoinObjectBase) iter.next();
            // Each stub carries only the other-side id, set as both repository id and sync id.
            // Duplicate join rows give duplicate stubs.
            PKSyncObject syncObj = generatePKSyncObject(!isLhs);
            long id = isLhs ? rel.getRhsId() : rel.getLhsId() ;
            syncObj.setSyncRepositoryId(id);
            syncObj.setSyncId(id);
            idList.add(syncObj);
        }
        return idList;
    }

    /**
     * save the relation between lhs and rhs.
     * @param trans
     * @param lhs
     * @param rhs
     * @throws PelteRoInvalidObjectException
     */
    public void relate(Transaction trans, PKSyncObject lhs, PKSyncObject rhs)
        throws PelteRoException{
        PKJoinObjectBase rel = generateJoinObject(); 
        // Swaps the arguments so that lhs is the one isLhs accepts, whatever order the caller
        // used.
        if (!isLhs(lhs)) { PKSyncObject temp = rhs; rhs = lhs; lhs = temp; }
        long lhsId = lhs.getSyncRepositoryId();
        long rhsId = rhs.getSyncRepositoryId();

        // just check to make sure we have valid ids.
        if (lhsId <= 0) {
            throw new PelteRoInvalidObjectException(
                "SyncRepositoryI must be > 0" + lhs);
        }
        if (rhsId <= 0) {
            throw new PelteRoInvalidObjectException(
                "SyncRepositoryI must be > 0" + rhs);
        }
        
        // After the swap, the else branch is taken only when isLhs rejects both objects.
        if (isLhs(lhs)){
            rel.setLhsId(lhsId);
            rel.setRhsId(rhsId);
        } else {
            rel.setRhsId(lhsId);
            rel.setLhsId(rhsId);
        }

        Vector existingJoins = 
            PKPersistentObjectBase.getMatchingPersistentObjects(
                trans, rel, null);
        
        // If no join row matches both ids, a new one is persisted. Otherwise only the first match
        // is refreshed and saved, and any further matches are left as they are.
        if (existingJoins.size() == 0){
            populateJoinFromObject(rel, lhs, rhs);
            rel.persist(trans);
        }
        else { // update the first existing join
            PKJoinObjectBase exist = (PKJoinObjectBase) existingJoins.get(0);
            populateJoinFromObject(exist, lhs, rhs);
            exist.persist(trans);
        }
    }

    /**
     * remove the join between lhs and rhs.
     * @param trans
     * @param lhs
     * @param rhs
     * @throws PelteRoInvalidObjectException
     */
    public void unrelate(Transaction trans, PKSyncObject lhs, PKSyncObject rhs)
        throws PelteRoException{
        PKJoinObjectBase rel = generateJoinObject(); 
        // Unlike relate, the arguments are not swapped here; the ids are placed according to
        // isLhs(lhs).
        long lhsId = lhs.getSyncRepositoryId();
        long rhsId = rhs.getSyncRepositoryId();

        // just check to make sure we have valid ids.
        if (lhsId <= 0) {
            throw new PelteRoInvalidObjectException(
                "SyncRepositoryI must be > 0" + lhs);
        }
        if (rhsId <= 0) {
            throw new PelteRoInvalidObjectException(
                "SyncRepositoryI must be > 0" + rhs);
        }
        
        if (isLhs(lhs)){
            rel.setLhsId(lhsId);
            rel.setRhsId(rhsId);
        } else {
            rel.setRhsId(lhsId);
            rel.setLhsId(rhsId);
        }
        // Every join row matching both ids is removed.
        PKPersistentObjectBase.removeMatchingPersistentObjects(trans, rel);
    }
    
    /**
     * save the join objects of joinTo so that they match the current list.
     * @param trans
     * @param joinTo - input object.
     * @param currentList - list of objects that should be joined to joinTo
     * @throws PelteRoException
     */
    public void updateJoins(Transaction trans, PKSyncObject joinTo, PKList currentList)
        throws PelteRoException{
        boolean joinToIsLhs = isLhs(joinTo);

        // get the existing joins for this input
        PKList existList = getListByMatch(trans, joinTo, true);

        // relate every record in the current list.
        Iterator cIter = currentList.iterator();
        // relate updates a join that already exists, so related objects in currentList are
        // refreshed rather than duplicated.
        while (cIter.hasNext()){
            PKSyncObject current = (PKSyncObject) cIter.next();
            if (joinToIsLhs){ relate(trans, joinTo, current); } 
            else { relate(trans, current, joinTo); }
        } // end while

        // determine which existing records should be unrelated.
        Iterator eIter = existList.iterator();
        while (eIter.hasNext()){
            PKSyncObject exist = (PKSyncObject) eIter.next();
            // An existing object is unrelated when currentList.contains does not find it. With an
            // empty currentList, every existing join is removed.
            if (!currentList.contains(exist)) {
                if (joinToIsLhs){ unrelate(trans, joinTo, exist); }
                else { unrelate(trans, exist, joinTo); }
            }
        }
    } // updateJoins()
}
