package com.peltero.handheld;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.User;
import com.peltero.persistencemodel.PHHStateClient;
import com.peltero.repository.Transaction;
import com.peltero.utils.PKUtils;
import com.peltero.utils.TableId;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Stores the DB state of the data on a Handheld, to speed up incremental synchronization between client and server.<br>
 * This object is serialized (with {@link Serializable serialization}) and saved per user through {@link PHHStateClient}.<br>
 */
public class HHUpdateState implements Serializable, HHStoredState {

    // The id the class had while this field was not final, so states already stored still load.
    public static final long serialVersionUID = -8334857224177436039L;

    /**
     * Per-table sync state, kept in two forms: a skel that only hands out refs, and a real state
     * that keeps a sorted set of record digests.
     */
    public abstract static class HHTableState implements Serializable {

        abstract boolean hasSyncsWholeTable();

        abstract  Iterator getRecordStateIterator() throws PelteRoException;
        abstract  void addRecordAndDigest(ByteBuffer ba, byte [] digest) throws PelteRoException;
        abstract void addGhostRecord(long ref) throws PelteRoException;
        abstract  byte[] getDigest() throws PelteRoException;

        public abstract String toString();

        /**
         * Only the skel form supports this; the real form always throws.
         */
        public abstract long nextRef() throws PelteRoException;


        /**
         * Override this method to specify that this HHTableState should have all of its records copied.
         */
        public boolean copyAll() { return false; }

        /**
         * if true, then an error occurred during processing of this table.
         */
        private boolean errorFlag = false;
        /**
         * This is the last server-side sync stamp that this HHTableState saw for its corresponding table.
         * <br> A value of 0 means the state is not valid against any sync stamp and the table must be copied again.
         */
        private long syncStamp  = 0;

        public boolean isErrorFlag() {
            return errorFlag;
        }

        public void setErrorFlag() {
            this.errorFlag = true;
        }

        public long getSyncStamp() {
            return syncStamp;
        }

        public void setSyncStamp(long syncStamp) {
            this.syncStamp = syncStamp;
        }
    }

    /** Maps a {@link com.peltero.utils.TableId} value to its corresponding {@link HHTableState} state. */
    private final Map dbIdMap;

    /** The lower 32 bits of the current time at creation. */
    private long syncId;

    /** Set this to true to force all records to be marked as changed. */
    private final transient boolean forceFullSync;

    /**
     * The sync stamps by table id for the current sync, compared against the sync stamp of each table state.
     */
    private transient Map tableLevelSyncStamps;

    /**
     * Contains the state of a particular record on a Handheld: the record's reference id and the digest of its entry.
     */
    static class HHRecordState implements Serializable, Comparable {

        private final long ref;
        private final byte [] digest;

        HHRecordState (ByteBuffer ba, byte [] digest) {
            this.ref = ba.getRef();
            this.digest = digest;
        }

        HHRecordState (long ref, byte [] digest) {
            this.ref = ref;
            this.digest = digest;
        }

        long getRef() {
            return ref;
        }

        byte[] getDigest() {
            return digest;
        }


        /**
         * Ordering and equality use the ref alone and ignore the digest, so a sorted set holds at
         * most one state per ref.
         */
        public int compareTo(Object o) {
            HHRecordState state = (HHRecordState) o;
            if (this.ref < state.ref) {
                return -1;
            } else if (this.ref > state.ref) {
                return 1;
            } else { // this.ref == state.ref
                return 0;
            }
        }

        public boolean equals(Object o) {
            return compareTo(o) == 0;
        }

        public int hashCode() {
            // Casting keeps the low 32 bits of the ref. Equal refs still give equal hashes, which
            // keeps this consistent with equals.
            return (int) ref;
        }

        public String toString() {
            return new StringBuffer().append("HHRecordState[").append(ref).append("]").append(PKUtils.byteArrayToHexString(digest, 16)).toString();
        }
    }


    /**
     * Holds no records, only a ref counter. Its digest depends on that counter alone, and copyAll
     * is always true.
     */
    static class HHTableStateSkel extends HHTableState implements Serializable {
        private long nextRefValue = 0;
        HHTableStateSkel(long seedRef) {
            this.nextRefValue = seedRef;
        }

        boolean hasSyncsWholeTable(){
            return true;
        }

        Iterator getRecordStateIterator() throws PelteRoException {
            return new ArrayList().iterator();
        }

        void addRecordAndDigest(ByteBuffer ba, byte [] digest) throws PelteRoException {
        }

        void addGhostRecord(long ref) throws PelteRoException {
        }

        byte[] getDigest() throws PelteRoException {
            ByteBuffer bb = new ByteBuffer();
            // Two skel states with the same counter produce the same digest.
            bb.append32Bits(nextRefValue);
            return bb.getDigest();
        }

        public String toString() {
            return new StringBuffer().append("HHTableStateSkel: nextRef ").append(nextRefValue).toString();
        }

        public long nextRef() throws PelteRoException{
            // Pre-increment means the first ref returned is seed + 1. A seed of 0 yields 1, then
            // 2, and so on.
            return ++nextRefValue;
        }

        public boolean copyAll() {
            return true;
        }
    }

    /**
     * Records must all be added before the first getDigest. After that, only ghost records can
     * change the set.
     */
    static class HHTableStateReal extends HHTableState implements Serializable {

        /** The record states of this table, sorted by ref. */
        private final SortedSet records;

        private final TableId tableId;

        // set at construct time from the table definition's source and the session's client type
        private final boolean syncsWholeTable;

        private byte[] digest;

        /**
         * Creates a state member for a <code>table</code>.
         * @param session The session for the user accessing this table.
         * @param tableDefinition The table definition that corresponds to this table.
         */
        private HHTableStateReal(Session session, HHTableDefinition tableDefinition)
        {
            this.tableId = tableDefinition.getTableId();
            this.records = new TreeSet();
            // Fixed at construction. A later change to the source or client type does not affect
            // an existing state.
            this.syncsWholeTable = tableDefinition.getSource().syncsWholeTable(session.getClientType());
        }

        boolean hasSyncsWholeTable(){
            return this.syncsWholeTable;
        }

        public long nextRef() throws PelteRoException{
            throw new PelteRoException("nextRef operation unsupported for this state type.");
        }

        Iterator getRecordStateIterator() throws PelteRoException {
            // Reading records before the digest exists throws. Whole-table states yield nothing
            // because digestify clears their records.
            if(this.digest == null) {throw new PelteRoException("Iterator not valid before digestifying.");}
            if(this.syncsWholeTable) { return new ArrayList().iterator(); }
            return records.iterator();
        }

        void addRecordAndDigest(ByteBuffer ba, byte [] digest) throws PelteRoException {
            // Adding a record once the digest is set throws, so callers must finish adding before
            // calling getDigest.
            if(this.digest != null) { throw new PelteRoException(new StringBuffer().append("Cannot add records after digesting for table: ").append(tableId).append(".").toString()); }
            records.add(new HHRecordState(ba, digest));
        }

        void addGhostRecord(long ref) throws PelteRoException {
            // The current time is mixed in, so the value differs between calls for the same ref.
            digest = PKUtils.getHHLong(ref + System.currentTimeMillis());
            HHRecordState record =  new HHRecordState(ref, digest);
            // replace any existing state for this ref with the ghost version
            if(records.contains(record)) { records.remove(record); }
            // A set add does not replace an element that compares equal by ref, so the old state
            // has to be removed first.
            records.add(record);
        }

        private void digestify() throws PelteRoException {
            // Runs at most once. getDigest only calls it while no digest is set.
            if(this.digest != null) { throw new PelteRoException("Digest already computed"); }
            // 25 bytes per record is only an initial capacity hint.
            ByteBuffer recordBytes = new ByteBuffer(25 * records.size());
            Iterator i = records.iterator();
            while (i.hasNext()) {
                HHRecordState rs = (HHRecordState) i.next();
                // records without a digest are skipped
                byte [] rsDigest = rs.getDigest();
                if(rsDigest != null) { recordBytes.append(rsDigest); }
            }
            // This digests the record digests concatenated in ascending ref order. With no
            // records, it is the digest of an empty buffer.
            digest = recordBytes.getDigest();
            // tables synced whole keep no per-record state once digested
            if(this.syncsWholeTable) { this.records.clear(); }
        }

        /**
         * Computes and returns the digest of the records
         * @return the digest of the records
         */
        byte[] getDigest() throws PelteRoException {
            // Computed on first use. From then on the record set no longer accepts added records.
            if(this.digest == null) { digestify(); }
            return this.digest;
        }

        public String toString() {
            StringBuffer s = new StringBuffer(new StringBuffer().append("\ttableId: ").append(tableId).append("\n").toString());
            Iterator i = records.iterator();
            while (i.hasNext()) {
                HHRecordState r = (HHRecordState) i.next();
                s.append("\t\t").append(r.toString()).append("\n");
            }
            return s.toString();
        }
    }

    
    /**
     * Default constructor, without forcing a full sync.
     */
    public HHUpdateState() {
        this(false);
    }

    /**
     * Constructor
     * @param fullSync true to force all records to be marked as changed
     */
    public HHUpdateState(boolean fullSync) {
        // The flag is transient, so a state restored from storage always reads false here.
        this.forceFullSync = fullSync;
        this.dbIdMap = new HashMap();
        // Transient as well. After restoring, it stays null until setTableLevelSyncStamps runs,
        // and until then every stored state is returned without a stamp check.
        this.tableLevelSyncStamps = null;

        // Keeps the low 32 bits of the millisecond clock. For example, 4294967301 (2^32 + 5)
        // becomes 5, so the id wraps about every 49.7 days.
        this.syncId = System.currentTimeMillis() & 0xFFFFFFFFL;
    }


    /**
     * Retrieves the HHTableState for this HHTableDefinition from this HHUpdateState.  If one does not exist
     * one is created of the appropriate type otherwise that state is returned.
     * @param session the current session for the users context
     * @param tableDefinition the HHTableDefinition to use to retrieve/create the HHTableState
     * @return the HHTableState for this tableDefinition
     * @throws PelteRoException
     */
    public HHTableState getStateByDefinition(Session session, HHTableDefinition tableDefinition) throws PelteRoException {
        // With no source state and no skel flag, a missing state is always created as a real
        // state.
        return this.getStateByDefinition(session, tableDefinition, null, false);
    }

    /**
     * Retrieves the HHTableState for this HHTableDefinition from this HHUpdateState.  If one does not exist
     * one is created: a skel state if sourceStateBecomesSkel is true or sourceState is a skel state, otherwise a real state.
     * @param session the current session for the users context
     * @param tableDefinition the HHTableDefinition to use to retrieve/create the HHTableState
     * @param sourceState the HHTableState from a previous sync; if it is a skel state, its nextRef seeds the new skel state
     * @param sourceStateBecomesSkel forces the new HHTableState to be a skel
     * @return the HHTableState for this tableDefinition
     * @throws PelteRoException
     */
    public HHTableState getStateByDefinition(Session session, HHTableDefinition tableDefinition, HHTableState sourceState, boolean sourceStateBecomesSkel) throws PelteRoException {
      HHTableState ret = null;
      // Lookup and creation happen under one lock, so concurrent callers for the same table get
      // the same instance.
      synchronized(dbIdMap) {
        // find the table state; if none exists, create a skel or real table
        ret = (HHTableState) dbIdMap.get(tableDefinition.getTableId());
        if(ret != null) {
            // A stale sync stamp makes this null. The code below then builds a new state and
            // overwrites the stored one.
            ret = returnStateIfSyncStampMatches(tableDefinition.getTableId(), ret);
        }
        if (ret == null) {
          // instanceof is false for a null source state.
          if (sourceState instanceof HHTableStateSkel|| sourceStateBecomesSkel) {

              //we want the sourceState's nextRef if it exists for this table, as the source of the nextRef sequence for the new HHSKEL.
              //we want zero, instead, if we do not have a source state (old HHTableStateSkel) for this table.

              long newRef = 0;
              if (sourceState instanceof HHTableStateSkel) {
                  // nextRefValue is the last ref handed out, so the new skel continues the
                  // sequence after it.
                  newRef = ((HHTableStateSkel)sourceState).nextRefValue;
              }
              ret = new HHTableStateSkel(newRef);
          } else {
            ret = new HHTableStateReal(session, tableDefinition);
          }
          dbIdMap.put(tableDefinition.getTableId(), ret);
        }
      }
      return ret;
    }


    /**
     * Returns the corresponding table state.
     * @param tableId The id of the database table.
     * @return The corresponding {@link HHTableState state} for <code>table</code>.
     */
    public HHTableState getStateByTableId(TableId tableId) {
        // Returns null when the table has no state or its stamp does not match the current sync.
        HHTableState ret = (HHTableState) dbIdMap.get(tableId);
        return returnStateIfSyncStampMatches(tableId, ret);
    }

    /**
     * Compares the sync stamp map from this sync to the current sync stamp for the table state.
     * If you get a match then return the state, otherwise return null.
     * If there is no sync stamp map for this sync then return the state.
     * @param tableId used to lookup the corresponding syncStamp in the map from this sync
     * @param state the current syncStamp for this state is compared to the syncStamp in the map from this sync
     * @return the state, or null if it does not match
     */
    private HHTableState returnStateIfSyncStampMatches(TableId tableId, HHTableState state) {
        if(tableLevelSyncStamps == null){   //for local update generation, we won't have sync stamps
            return state;
        }
        if(state == null){
            return null;
        }

        Long syncStamp = (Long) tableLevelSyncStamps.get(tableId);
        //a zero sync stamp on either side means the state is not valid
        if( (syncStamp != null && (syncStamp.longValue() == 0)) || state.getSyncStamp() == 0){
            return null;
        }
        //continue on to check if we match the current sync stamps for the data
        if(syncStamp != null && syncStamp.longValue() == state.getSyncStamp()){//valid

            return state;

        }else{
            // Also reached when the map has no stamp for this table. The empty map set for a
            // forced full sync therefore rejects every state.
            return null;
        }
    }

    /**
     * Adds a table state to this state object, given the table id.
     * @param state The table state.
     * @param tableId The table id.
     */
    public void addStateByTableId(HHTableState state, TableId tableId) throws PelteRoException {
        // Duplicates throw rather than replace. Use getStateByDefinition to replace a stale state.
        if (dbIdMap.containsKey(tableId)) {
            throw new PelteRoException(new StringBuffer().append("Cannot add state for table: ").append(tableId).append(". Table already exists.").toString());
        }
        dbIdMap.put(tableId, state);
    }

    /**
     * @return the ids of all the tables for which this HHUpdateState has state;
     */
    public Set getStateTableIds() {
        // This is the map's live key view, so later additions appear in it.
        return dbIdMap.keySet();
    }

    /**
     * assign the sync stamps pulled from the server for this user (by tableId) to this update state.
     * On a forced full sync or without sync stamps an empty map is used.
     * @param tableLevelSyncStamps
     */
    public void setTableLevelSyncStamps(Map tableLevelSyncStamps) {
        //check if this is a full update
        if(forceFullSync || tableLevelSyncStamps == null){
            //no table state will match an empty map
            this.tableLevelSyncStamps = new HashMap();
        }else{
            // The caller's map is kept by reference, so later changes to it affect matching.
            this.tableLevelSyncStamps = tableLevelSyncStamps;
        }
    }

    public long getSyncId() {
        return syncId;
    }

    public boolean isForceFullSync() {
        return forceFullSync;
    }

    /**
     * Does nothing for a table with no state. Only the lookup is locked; the add itself runs
     * outside the lock.
     */
    public void addGhostRecord(TableId tableId, long ref) throws PelteRoException {
        HHTableState table = null;
        synchronized(dbIdMap) {
            table = (HHTableState) dbIdMap.get(tableId);
        }
        if(table != null) { table.addGhostRecord(ref); }
    }

    /**
     * getDigest only computes a digest when none exists, so tables already digested keep their
     * current digest.
     */
    public void recomputeDigests() throws PelteRoException {
        synchronized(dbIdMap) {
            Iterator i = dbIdMap.values().iterator();
            while(i.hasNext()){
                HHTableState tstate = (HHTableState)i.next();
                tstate.getDigest();
            }

        }
    }

    /**
     * Save this state as user update state into the DB, for the given user.
     * @param user User whose update state is being saved.
     * @throws PelteRoException
     */
    public void saveState(Transaction trans, User user) throws PelteRoException {
        try {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(b);
            long syncStamp;
            // Writing under the map lock keeps concurrent state creation from changing the map in
            // the middle of serialization. Transient fields are not written.
            synchronized(dbIdMap) {
                syncStamp = getSyncId();
                out.writeObject(this);
            }
            out.flush();
            // Closing a ByteArrayOutputStream has no effect, and toByteArray still works
            // afterwards.
            b.close();
            PHHStateClient client = new PHHStateClient();
            client.saveBinaryState(trans, user, null, null, syncStamp, b.toByteArray());
        } catch (IOException e) {
            throw new PelteRoException(new StringBuffer().append("While serializing update state: ").append(e.getMessage()).toString(), e);
        }
    }

    /**
     * The restored state has forceFullSync false and no sync stamps, because both fields are
     * transient.
     */
    static HHUpdateState getState(Transaction trans, long userid) throws PelteRoException, InvalidClassException, ClassNotFoundException {
        PHHStateClient client = new PHHStateClient();
        return (HHUpdateState) client.getState(trans, userid, null, null);
    }

    public String toString() {
        StringBuffer s = new StringBuffer(new StringBuffer().append("SyncId: ").append(syncId).append("\n").append("maps: ").append(dbIdMap.size()).append("\n").toString());
        synchronized(dbIdMap) {
            Iterator i = dbIdMap.values().iterator();
            while (i.hasNext()) {
                HHTableState h = (HHTableState) i.next();
                s.append(h.toString()).append("\n");
            }
        }
        return s.toString();
    }
}
