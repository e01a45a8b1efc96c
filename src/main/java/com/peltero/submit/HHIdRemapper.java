package com.peltero.submit;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.persistencemodel.PClient;
import com.peltero.repository.Transaction;
import com.peltero.utils.PKUtils;

/**
 * Gives objects made on the handheld a server id. An object the user submitted before (same
 * handheld id and salt) gets that object's id back, any other a new unique id.
 */
public class HHIdRemapper {

    /**
     * An object that can be remapped.
     */
    public interface Remappable {
        long getHHId();
        /** Tells apart equal handheld ids, e.g. the handheld's creation time. */
        long getRemapSalt();
        void remapChildObjects(long oldId, long newId, Transaction trans) throws PelteRoException;
    }

    /**
     * A client that can find an object stored from an earlier submission.
     */
    public interface RemappingClient {
        PKSyncObject getObjectByRefId(long userId, long refId, long refTime, Transaction t)
            throws PelteRoException;
    }

    /**
     * Objects whose id is not a handheld id are left as they are. The client must be a
     * RemappingClient and the object Remappable.
     * @return the id the object had before
     */
    public static long remapIdForUser(PKSyncObject obj, long userId, PClient client, Transaction trans)
        throws PelteRoException
    {
        long oldId = obj.getIdNoException();
        if (!PKUtils.isHandheldId(oldId)) {
            return oldId;
        }
        Remappable r = (Remappable) obj;
        PKSyncObject stored = ((RemappingClient) client).getObjectByRefId(
            userId, r.getHHId(), r.getRemapSalt(), trans);
        long newId = (stored != null) ? stored.getId() : client.getUniqueId(trans);
        obj.setId(newId);
        r.remapChildObjects(oldId, newId, trans);
        return oldId;
    }
}
