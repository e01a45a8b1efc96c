/*
 * Builds the position list a session sees by merging positions fetched from the backend, through
 * the session cache, with locally persisted Position records matched by sync id. Each public read
 * opens a pooled Transaction. It creates or renames local records that are missing or out of date,
 * then hands each pair to assemblePosition, which copies the backend name and the relationship
 * codes found in the RelationshipTypes reference set onto the persisted object. A transaction is
 * ended on success and aborted in the finally block whenever the method leaves early.
 */
package com.peltero.storage;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.PositionAccess;
import com.peltero.accessmodel.ReferenceDataSetAccess;
import com.peltero.backenddatahandler.BEData;
import com.peltero.backenddatahandler.BERepository;
import com.peltero.backenddatahandler.ReferenceDataSetManager;
import com.peltero.central.Cache;
import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.Position;
import com.peltero.datamodel.PositionList;
import com.peltero.datamodel.ReferenceDataSet;
import com.peltero.datamodel.ReferenceDataValueList;
import com.peltero.datamodel.User;
import com.peltero.persistencemodel.PPositionClient;
import com.peltero.repository.Transaction;
import com.peltero.repository.TransactionPool;

import java.util.Iterator;

public class DefPositionAccess extends DefAccessBase implements
   PositionAccess {
   
   /**
    * Shared by every read and write in this class; all persisted positions go through it, with
    * either the caller's transaction or one started here.
    */
   private PPositionClient positionClient;
   
   public DefPositionAccess(Session session) {
      super(session);
      positionClient = new PPositionClient();
   }

   //
   // For each position we get back from the BE, we grab the
   // persistence position object that has a corresponding sync id
   // (if one exists) and then assemble them.
   //
   public PositionList findPositionsAll(SemanticStack ss) 
      throws PelteRoException {
      Transaction trans = null;
      try {
         trans = TransactionPool.getInstance().getTransaction();
         trans.start();

         // The backend list is fetched first, and its order sets the order of the assembled
         // result; the persisted list only supplies matches by id.
         PositionList cernerPosList = findCernerPositionsAll(ss);
         PositionList persistPosList = findPersistPositionsAll(trans);
         
         // assemblePositions writes new and renamed records through trans, so it must run before
         // end().
         PositionList assembled = assemblePositions(trans, persistPosList,
            cernerPosList, ss);
         trans.end();
         // Clearing trans after end() is what keeps the finally block from aborting a committed
         // transaction; any exception thrown earlier leaves it set and triggers abort().
         trans = null;
         return assembled;
      } finally {
         if (trans != null) 
            trans.abort();
      }         
   }

   /**
    * Joins the caller's transaction and leaves starting, ending and aborting it to the caller;
    * findPositionById uses this to save a new record inside its own transaction.
    */
   public void savePosition(Transaction trans, Position position) 
      throws PelteRoException {
      positionClient.persistIt(trans, position);
   }
   
   public void savePosition(Position position) 
      throws PelteRoException {
      Transaction trans = null;
      try {
         trans = TransactionPool.getInstance().getTransaction();
         trans.start();
         positionClient.persistIt(trans, position);
         trans.end();
         trans = null;
      } catch (Throwable e) {
         e.printStackTrace();
         throw new PelteRoException("DefPositionAccess: "
            + "error in savePosition(Position): " + e);
      } finally {
         if (trans != null) 
            trans.abort();
      }
   }

   public void savePositionList(PositionList positionList)
      throws PelteRoException {
      Transaction trans = null;
      try {
         trans = TransactionPool.getInstance().getTransaction();
         trans.start();
         // The whole list is handed to the client in one call, so all its records share one
         // transaction that is aborted as a whole if the write throws.
         positionClient.persistIt(trans, positionList);
         trans.end();
         trans = null;
      } catch (Throwable e) {
         e.printStackTrace();
         throw new PelteRoException("DefPositionAccess: "
            + "error in savePositionList(PositionList): " + e);
      } finally {
         if (trans != null) 
            trans.abort();
      }
   }
   
   public Position findPositionByName(String positionName)
      throws PelteRoException {
      return null;
    }

   /**
    * Throws PelteRoInvalidIdException when the backend has no position with this id. A
    * missing persisted record is instead created and saved inside the same transaction.
    */
   public Position findPositionById(long id, SemanticStack ss) throws PelteRoException {
      Transaction trans = null;
      try {
         trans = TransactionPool.getInstance().getTransaction();
         trans.start();

         // The backend check comes first, so an unknown id throws before any local record is
         // looked up or created.
         Position cernerPos = findCernerPositionById(id, ss);
         if (cernerPos == null) {
            throw new PelteRoInvalidIdException(
               "DefPositionAccess.findPositionById: backend position "
               + "does not exist");
         }
         
         Position persistPos = findPersistPositionById(trans, id);
         if (persistPos == null) {
            // The new record starts flagged changed and incomplete, takes its sync id and name
            // from the backend position and its institution from the session's user, and is saved
            // at once through the open transaction.
            persistPos = new Position();
            persistPos.setChanged(true);
            persistPos.setComplete(false);
            persistPos.setSyncId(cernerPos.getId());
            persistPos.setName(cernerPos.getName());
            persistPos.setInstitutionId(session.getUser().getInstitutionId());
            savePosition(trans, persistPos);
         }
         
         ReferenceDataValueList relIds = getRelationshipCodes(ss);

         Position assembled = assemblePosition(cernerPos, persistPos, relIds);
         trans.end();
         trans = null;
         return assembled;
      } finally {
         if (trans != null) 
            trans.abort();
      }
   }

   /**
    * Resolves the RelationshipTypes set id through ReferenceDataSetManager, loads that set through
    * the session's ReferenceDataSetAccess and returns its values, the list that assemblePosition
    * filters each position's relationships against.
    */
   private ReferenceDataValueList getRelationshipCodes(SemanticStack ss)
      throws PelteRoException {
      ReferenceDataSetAccess datasetAccess =
         Accessors.getInstance().getReferenceDataSetAccess(session);
      ReferenceDataSet relCodeSet =
         datasetAccess.findCodeSetByCodeSetId(
            ReferenceDataSetManager.getInstance().lookupId(
               "RelationshipTypes"), ss);
      ReferenceDataValueList relationshipIds =
         relCodeSet.getReferenceDataValueList();
      return relationshipIds;
   }
   
   //
   // Iterate through all of the cerner positions.  For each
   // cerner position, grab the corresponding persist position. 
   // If one doesn't exist, create a new one. If one exists, see
   // if the names match.  If they don't, make the name match and
   // flag the position as changed.  At the end, flush the
   // changed ones.
   //
   PositionList assemblePositions(Transaction trans,
      PositionList persistPositions, PositionList cernerPositions,
      SemanticStack ss)
      throws PelteRoException {

      PositionList assembled = new PositionList();
      Accessors.getInstance().getReferenceDataSetAccess(session);
         
      ReferenceDataValueList relationshipIds =
         getRelationshipCodes(ss);

      Iterator cernerIter = cernerPositions.iterator();
      while (cernerIter.hasNext()) {
         Position cernPos = (Position) cernerIter.next();

         // Matches are made by backend id. For example, with backend positions 5 and 7 and a
         // persisted record only for 5 under an old name, 5 is renamed and flagged changed, and a
         // new flagged record is created for 7.
         Position persistPos =
            persistPositions.getPositionById(cernPos.getId());

         if (persistPos == null) {
            persistPos = new Position();
            persistPos.setChanged(true);
            persistPos.setComplete(false);
            persistPos.setSyncId(cernPos.getId());
            persistPos.setName(cernPos.getName());
            persistPos.setInstitutionId(session.getUser().getInstitutionId());
            // Adding the new record to persistPositions is what lets the persistChanged call below
            // write it along with the renamed ones.
            persistPositions.add(persistPos);
         } else {
            if (!cernPos.getName().equals(persistPos.getName())) {
               persistPos.setName(cernPos.getName());
               persistPos.setChanged(true);
            }
         }
         assembled.add(assemblePosition(cernPos, persistPos, relationshipIds));
      }
      // Persisted positions with no backend counterpart stay in persistPositions but never reach
      // the assembled result.
      positionClient.persistChanged(trans, persistPositions);

      return assembled;
   }
   
   /**
    * Precondition: both positions are non-null and have equal ids, otherwise
    * PelteRoCriticalException is thrown. Returns the persisted object itself, modified in
    * place.
    */
   public static Position assemblePosition(Position cernerPosition,
      Position persistPosition, ReferenceDataValueList enctrPrsnlReltns) 
      throws PelteRoException {

      if ((cernerPosition == null) || (persistPosition == null)) {
         throw new PelteRoCriticalException(
            "DefPositionAccess.assemblePosition: cerner or persist position is null"); 
      }
      if (cernerPosition.getId() != persistPosition.getId()) {
         throw new PelteRoCriticalException(
            "DefPositionAccess.assemblePosition: can't assemble positions with "
            + "different syncids"); 
      }
      ReferenceDataValueList cernerRelList =
         cernerPosition.getDeclarableAccountPrsnlRelationshipList();
      // keepValues narrows the backend relationships against enctrPrsnlReltns, and the result
      // replaces the persisted list; the name is copied too, so the returned object shows backend
      // values.
      cernerRelList = cernerRelList.keepValues(enctrPrsnlReltns);
      persistPosition.setDeclarableAccountPrsnlRelationshipList(cernerRelList);
      persistPosition.setName(cernerPosition.getName());
      return persistPosition;
   }

   private PositionList findCernerPositionsAll(SemanticStack ss)
      throws PelteRoException {
      // Asks the backend for the ids of the positions visible to the session's user, then resolves
      // them to full positions through the cache.
      BEData beData = BERepository.getInstance().createBEData(session);
      User user = session.getUser();
      PositionList positionIdList = beData.getPositionIdList(user, ss);
      return findCernerPositions(beData, positionIdList, ss);
   }
   
   private PositionList findCernerPositions(final BEData beData, 
      PositionList idList, final SemanticStack ss)
      throws PelteRoException {
      Cache cache = getCache();
      final SemanticStack capturedSs = ss;
      // The cache receives the id list and the callback; whatever ids it passes to getData are
      // fetched from the backend for the session's user.
      return (PositionList) cache.withCachingRetrieve(idList,
         new Cache.RetrieveData() {
            public PKList getData(PKList idList)
               throws PelteRoException {
               return beData.getPositionList(
                  session.getUser(),
                  (PositionList) idList, capturedSs);
            } // end getData
         } 
      ); // end new Cache.RetrieveData
   }

   private PositionList findPersistPositionsAll(Transaction trans)
      throws PelteRoException {
      return (PositionList) positionClient.getAll(trans);
   }

   private Position findCernerPositionById(long positionId, SemanticStack ss)
      throws PelteRoException {
      Position position = null;
      BEData beData = BERepository.getInstance().createBEData(session);
      // A one-element list holding a Position with only the sync id set serves as the request, so
      // a single lookup goes through the same cached path as the full list.
      PositionList getList = new PositionList();
      position = new Position();
      position.setSyncId(positionId);
      getList.add(position);
      PositionList cernerList = findCernerPositions(beData, getList, ss);
      // The request object is dropped here; the result is the backend position with that id, or
      // null when the cache returns no list or the list has no match.
      position = null;
      if (cernerList != null) {
         position = cernerList.getPositionById(positionId);
      }
      return position;
   }

   private Position findPersistPositionById(Transaction trans, long positionId)
      throws PelteRoException {
      Position persistPos = null;
      // The lookup uses the sync id, which holds the backend id set when the record was created;
      // null means no local record exists yet.
      persistPos = (Position) positionClient.getBySyncID(trans, positionId);
      return persistPos;
   }

   public PositionList findBackOfficeAdminPositions(User user) throws PelteRoException {
    return null;
   }
}
