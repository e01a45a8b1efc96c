package com.peltero.persistencemodel;

import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.PKSyncObjectBase;
import com.peltero.repository.Const;
import com.peltero.repository.PKMatcher;
import com.peltero.repository.PKPersistentObjectBase;
import com.peltero.repository.PKRepositoryException;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PIdMap;
import com.peltero.repositoryobjects.PIdSpace;
import com.peltero.utils.Configuration;
import com.peltero.utils.PKTimestamp;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.Vector;

/**
 * Client for the IdMap table, which maps a hashkey within an idspace to a result id.
 * Besides the usual list methods it looks up, creates, touches and purges IdMap records.
 */
public class PIdMapClient extends PLocalClient {

    /**
     * Simple holder object for information from a IdMap row.
     */
    public static class IdMap extends PKSyncObjectBase {
        /** The hashkey as a hex string followed by 'I' and the idspace */
        private String hashKeyString = null;
        /** The hashkey as raw bytes */
        private byte[] hashKeyBytes = null;
        /** The idspace */
        private int idspace = 0;
        /** The assigned result_id (or the requested one) */
        private long resultId = 0;

        /**
         * Each getter returns what the last setter or conversion left. The byte key can be null
         * while the string is set, for example when the hex part has odd length or a non-hex
         * character.
         */
        public int getIdspace() { return idspace; }
        public byte[] getHashKeyAsBytes() { return hashKeyBytes; }
        public String getHashKey() { return hashKeyString; }
        public long getResultId() { return resultId; }

        /**
         * Set the idspace and rebuild the string form of the hashkey.
         * An idspace of 0 is rejected.
         */
        public void setIdspace(int newIdspace) throws PelteRoException {
            // Idspace 0 means "not set" in this class. convertKeysToString refuses it, and
            // invalidateKeys resets to it.
            if (newIdspace != 0) {
                idspace = newIdspace;
                // Any earlier string is dropped. It is rebuilt only when byte keys are present,
                // otherwise it stays null.
                invalidateString();
            } else {
                throw new PelteRoException("Invalid IDSpace");
            }
        }

        /**
         * Set the result_id. You can set the result id BEFORE or AFTER you specify a hashkey.
         */
        public void setResultId(long newResultId) {
            // The result id is not part of either form of the hashkey, so nothing needs
            // rebuilding.
            resultId = newResultId;
        }

        /**
         * Set the hashkey as a binary value and rebuild the string form from it.
         */
        public void setHashKeyAsBytes(byte[] newHashKeyBytes) throws PelteRoException {
            hashKeyBytes = newHashKeyBytes;
            // This throws when the bytes are non-null and the idspace is still 0, so set the
            // idspace first.
            invalidateString();
        }

        /**
         * Set the hashkey as a compound string of hex digits followed by 'I' and the idspace,
         * and parse the bytes and idspace out of it.
         */
        public void setHashKey(String newHashKeyString) throws PelteRoException {
            hashKeyString = newHashKeyString;
            // Bytes and idspace are cleared before parsing. A string without a parsable idspace
            // leaves idspace at 0, and the exception comes after hashKeyString was already
            // replaced.
            invalidateKeys();
        }

        /**
         * Parse the byte key and the idspace number out of the hashkey string.
         * @throws PelteRoException if the idspace is missing or not a number.
         */
        public void convertStringToKeys() throws PelteRoException {
            String str = hashKeyString;
            if (str == null) return;
            int ipos;
            int strlen = str.length();
            int totallen = strlen;

            // we'd rather have something with a valid idspace, even if the hash is bad.
            ipos = str.lastIndexOf('I');
            // The idspace is everything after the last 'I'. Lowercase hex never contains 'I', so
            // the split is unambiguous. Example: "1fa0I7" gives hex "1fa0" and idspace 7.
            if (ipos >= 0) {
                try {
                    strlen = ipos;
                    String numstr = str.substring(ipos+1, totallen);
                    idspace = Integer.parseInt(numstr);
                } catch (NumberFormatException nfe) { throw new PelteRoException("Invalid IDSpace after I in hashkey " + str); } 
            } else {
                throw new PelteRoException("Invalid IDSpace in hashkey " + str);
            }
            // an odd-length hash can't be made of hex byte pairs
            if (strlen % 2 != 0) return;
            try {
                int byteslen = strlen / 2;
                byte[] bytes = new byte[byteslen];
                int bytespos = 0;
                // convert string to key value.
                for (int strpos = 0; strpos < strlen; strpos += 2) {
                    // Each two characters make one byte, high nibble first: "1f" gives 0x1f. Only
                    // a-f in lowercase are accepted; uppercase raises NumberFormatException, which
                    // is caught below.
                    bytes[bytespos] = (byte)(convertKeyChar(str.charAt(strpos)) << 4);
                    bytes[bytespos++] |= convertKeyChar(str.charAt(strpos+1));
                }
                // The key is assigned only after every pair parsed, so a bad digit never leaves a
                // partly filled key.
                hashKeyBytes = bytes;
            } catch (NumberFormatException nfe) {}
        }

        /** Generate the string based on the binary key */
        public void convertKeysToString() throws PelteRoException {
            byte[] bytes = hashKeyBytes;
            // With no byte key the string stays null, as invalidateString left it.
            if (hashKeyBytes == null) return;

            StringBuffer result = new StringBuffer();
            byte b;
            for (int i = 0; i < bytes.length; i++) {
                b = bytes[i];
                // The mask keeps the high nibble in 0..15 although the byte sign-extends when
                // promoted to int. Example: (byte)0xa0 gives 10, so 'a'.
                result.append(convertKeyByte((b & 0xf0) >> 4));
                result.append(convertKeyByte(b & 0xf));
            }
            // Example: bytes {0x1f, 0xa0} with idspace 7 give "1fa0I7".
            if (idspace != 0) {
                result.append('I');
                result.append(String.valueOf(idspace));
            } else {
                throw new PelteRoException("Illegal idspace of 0");
            }
            hashKeyString = result.toString();
        }

        /**
         * Returns just the "hashkey" portion of the full string, without the idspace.
         */
        public String getHashKeyAsRawString() throws PelteRoException {
            // Requires a non-null hashKeyString. Example: "1fa0I7" returns "1fa0".
            int ipos = hashKeyString.lastIndexOf('I');
            if (ipos >= 0) return hashKeyString.substring(0, ipos);
            else throw new PelteRoException("Invalid IDSpace in " + hashKeyString); 
        }

        /**
         * Sets the hashkey portion of the string and appends the idspace.
         */
        public void setHashKeyAsRawString(String rawstr, int idspace) throws PelteRoException {
            // This runs first, so it parses the previous hashKeyString and throws if that string
            // has no idspace.
            invalidateKeys();
            if (idspace != 0) {
                rawstr += "I" + idspace;
                // setIdspace clears hashKeyString, so the assignment must follow it. The raw
                // string is not parsed, so hashKeyBytes stays null.
                setIdspace(idspace);
                hashKeyString = rawstr;
            } else {
                throw new PelteRoException("Invalid IDSpace");
            }
        }

        private void invalidateKeys() throws PelteRoException { hashKeyBytes = null; idspace = 0; convertStringToKeys(); }
        private void invalidateString() throws PelteRoException { hashKeyString = null; convertKeysToString(); }
        /** Returns a char of an integer from 0 to 15 in appropriate hex format */
        private static char convertKeyByte(int val) {
            // Output is always lowercase, the only letters convertKeyChar accepts, so string and
            // byte forms convert back and forth.
            if (val >= 10)  return (char)('a' + (val - 10));
            else return (char)('0' + val);
        }
        /** Parse the character as a hex number (throws a NumberFormatException) */
        private static byte convertKeyChar(char c) throws NumberFormatException {
            if (c >= '0' && c <= '9') return (byte)(c - '0');
            if (c >= 'a' && c <= 'f') return (byte)((c - 'a') + 10);
            throw new NumberFormatException("ConvertKeyStringToBytes: '" + c + "' is not a hex digit");
        }

        public String toString() {
            return super.toString() + " idspace: " + idspace + " resultId: " + resultId + " hashKeyString: " + hashKeyString;
        }
    }

    /** Don't touch a record if it has been accessed in this time period (ms) */
    public static long AGING_RESOLUTION = 1000 * 60 * 60 * 24l; // 24 hours

    /**
     * Each client has its own PIdSpaceClient, but the id cache behind allocateId is static and
     * shared.
     */
    private PIdSpaceClient idspaceClient = new PIdSpaceClient();

    /**
     * Returns the stored IdMap for the given lookup, creating it if there is none.
     * Looks first by syncRepositoryId (if not 0), then by resultId (if greater than 0)
     * or else by the hashkey, within the idspace of matchOn. If nothing is found, matchOn
     * is persisted with its result id (a new one if it has none) and returned.
     * @param matchOn the IdMap holding the idspace and hashkey to look for
     * @param syncRepositoryId the repository id of the record, or 0 if unknown
     * @param resultId the resultId of the entity being mapped, or 0 if not known yet
     */
    public IdMap getCurrentCopy(Transaction trans, IdMap matchOn, long syncRepositoryId, long resultId) throws PelteRoException {
        PKMatcher matcher = null;
        int idspaceval = matchOn.getIdspace();
        IdMap result = null;

        // Check to see if we sent up the syncrepid
      if (syncRepositoryId != 0) {
          // This lookup ignores idspace and hashkey. A hit by repository id wins even if they
          // differ.
          matcher = new PKMatcher(this);
          matcher.addMatch("SYNCREPOSITORYID",new Long(syncRepositoryId));
          result = retrieveCurrentCopy(trans, matcher);
      }

      // then we create a matcher, match the entire thing. 
        if (null == result) {
            matcher = new PKMatcher(this);
            // A positive resultId replaces the hashkey as match key. The idspace is always
            // matched.
            if (resultId > 0) matcher.addMatch("RESULTID",new Long(resultId));
            else matcher.addMatch("HASHKEY", matchOn.getHashKey());
            matcher.addMatch("IDSPACE",new Integer(idspaceval));
            result = retrieveCurrentCopy(trans, matcher);
        }

        if (null == result) {
            // keep the id the caller already handed out, else allocate one; assign it to the matchon. persist.
            long id = (matchOn.getResultId() > 0) ? matchOn.getResultId() : allocateId(idspaceval);
            // The id is drawn before the insert. If the insert fails the id is not returned to the
            // pool, and matchOn keeps it.
            matchOn.setResultId(id);
            try {
                persistIt(trans,matchOn);
                result = matchOn;
            } catch (PelteRoException e) {
                // the record may have been stored in the meantime, so look it up again
                matcher = new PKMatcher(this);
                // Same criteria as the lookup above, so a row stored meanwhile by another caller
                // is returned instead.
                if (resultId > 0) matcher.addMatch("RESULTID",new Long(resultId));
                else matcher.addMatch("HASHKEY", matchOn.getHashKey());
                matcher.addMatch("IDSPACE",new Integer(idspaceval));
                result = retrieveCurrentCopy(trans, matcher);
                if (null == result) { // something else is going wrong
                    // The insert failure is kept as the cause.
                    throw new PelteRoException("Tried to retrieve after exception and still failed.",e);
                }
            }

        }

        return result;
    }

    private IdMap retrieveCurrentCopy(Transaction trans, PKMatcher matcher) throws PelteRoException {
        // Only the first match is used; null means no row matched.
        Vector resultList = getListByMatch(trans,matcher);
        Iterator iter;
        IdMap result = null;

        if (resultList != null) {
            iter = resultList.iterator();
            if (iter.hasNext()) {
                result = (IdMap)iter.next();
            }
        }
        return result;
    }

    /**
     * Get the next id within the idspace.
     * @param idspace the idspace of the client requesting the id
     */
    public long allocateId(int idspace) throws PelteRoException {
       // Ids come from a per-JVM block cache, so most calls do not touch the database.
       return idspaceClient.allocateId(idspace);
    }

    /**
     * Persists the given IdMap.
     */
    public void persist(Transaction trans, IdMap idmap) throws PelteRoException {
      persistIt(trans,idmap);
    }
    
    /** Touches the row of the IdMap with a no-op update */
    public void touch(Transaction trans, IdMap idmap) throws PKRepositoryException {
        PIdMap p = new PIdMap();
        // RESULTID is set to itself, so no value changes. The row is selected by the IdMap's
        // repository id alone.
        String sql = "update " + p.getDefinition().getName() + 
        " set " + "RESULTID" + "=" + "RESULTID" +
        " where " + "SYNCREPOSITORYID" + "=" + idmap.getSyncRepositoryId();
        // With SQL dumping on, the statement is timed and printed. The call stack is added only
        // when it ran longer than DebugDumpSqlTooLong.
        if (Configuration.DebugDumpSql.getValue()) {
        PKTimestamp now = new PKTimestamp();
        trans.execute(sql);
        long time = new PKTimestamp().getTime() - now.getTime();
        if (time > Configuration.DebugDumpSqlTooLong.getValue()) {
            System.out.println(now + " SQL: " + time + "\n" + sql + "\n" + Log.getCallStack());        
        } else {
            System.out.println(now + " SQL: " + time + "\n" + sql);
        }
        } else {
            trans.execute(sql);
        }

        
    }

    public boolean lastAccessNeedsUpdate(IdMap idmap) {
        // A null map or a missing modified time gives false, so such records are never touched.
        if (idmap == null) return false;
        if (idmap.getSyncModifiedTime() != null) {
            // Example: last modified 25 hours ago gives 90,000,000 ms > 86,400,000, so true. At
            // exactly 24 hours it stays false.
            long diff = System.currentTimeMillis() - idmap.getSyncModifiedTime().getTime();
            return (diff > AGING_RESOLUTION);
        }
        return false;
    }

    public IdMap createIdMap(int idspace, String key) throws PelteRoException {
        IdMap result = new IdMap();
        // Set the string first.
        result.setHashKeyAsRawString(key,idspace);
        result.setSyncModifiedTime(new PKTimestamp());
        return result;
    }
    
    public IdMap createIdMap(int idspace, byte[] key) throws PelteRoException {
        IdMap result = new IdMap();
        // The idspace must come first: setHashKeyAsBytes rebuilds the string and throws while the
        // idspace is 0.
        result.setIdspace(idspace);
        result.setHashKeyAsBytes(key);
        result.setSyncModifiedTime(new PKTimestamp());
        return result;
    }

    /**
     * @return the IdMaps whose creation time lies between the given bounds; a null bound is not applied
     */
    public Vector getDatesBetween(Transaction trans, PKTimestamp before, PKTimestamp after) throws PelteRoException {
        PKMatcher matcher = new PKMatcher(this);
        // A null bound adds no condition.
        if (before != null) matcher.addMatch("SYNCCREATEDTIME",before,Const.GREATER_THAN_OR_EQUAL);
        if (after != null) matcher.addMatch("SYNCCREATEDTIME",after,Const.LESS_THAN_OR_EQUAL);
        return getListByMatch(trans,matcher);
    }

    /**
     * Delete idmap records last modified before the given time whose idspace is not marked as never expiring.
     * @return the number of deleted records
     */
    public int purge(Transaction trans, PKTimestamp olderThan) throws PelteRoException {
        PKMatcher matcher = new PKMatcher(this);
        String mapTable = generatePersistentObject().getDefinition().getName();
        String spaceTable = new PIdSpace().getDefinition().getName();
        // olderThan must not be null. An idspace with ISNEVEREXPIRED null counts as expiring, the
        // same as 0.
        String sql = "delete from " + mapTable + " where " + "SYNCMODIFIEDTIME" + "<" + olderThan.toSqlLocalString() + " and " + "IDSPACE" + " in " +
                     "(select " + "SYNCREPOSITORYID" + " from " + spaceTable + 
                     " where " + "ISNEVEREXPIRED" + "=0" + " or " + "ISNEVEREXPIRED" + " is null)";
                         
        int purges = 0;
        try {
            purges = trans.getStatement().executeUpdate(sql);
        } catch (SQLException e) {
            // The SQL text goes into the message; the count returned is what executeUpdate
            // reports.
            throw new PelteRoException("Trouble purging with SQL: " + sql, e);
        }
        return purges;
    }

    public PKPersistentObjectBase generatePersistentObject() { return new PIdMap(); }
    public PKSyncObjectBase generatePKSyncObjectBase() { return new IdMap(); }
}
