/*
 * Stores and fetches named lists per user, each as a single PSerializedList record. Each public
 * method builds a match from the user id and name with createMatch. It then looks the record up
 * through getListByMatch, which allows zero or one hit, and reads, removes, updates or creates it.
 * An update reuses the found record, while a new record gets the user's object id as both its sync
 * user id and its sync id. No state is kept between calls, and all repository work goes through
 * the passed Transaction.
 */
package com.peltero.persistencemodel;

import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.User;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PKPersistentObject;
import com.peltero.repositoryobjects.PSerializedList;

import java.io.InvalidClassException;
import java.util.Vector;

public class PSerializedListClient {

    /**
     * With a null user the match filters on NAME alone, so the lookup can find any user's list of
     * that name, and two such records make it throw.
     */
    private PSerializedList createMatch(PKPersonnel user, String name)
            throws PelteRoException {
        PSerializedList match = new PSerializedList();
        if (user != null) {
            match.setSyncUserId(user.getId());
        }
        match.setValue("NAME", name);
        return match;

    }

    /**
     * Returns null both when no record matches and when reading the stored list throws, so callers
     * cannot tell these cases apart.
     */
    public Object getList(Transaction trans, PKPersonnel user, String name)
            throws PelteRoException, InvalidClassException {
        PSerializedList match = createMatch(user, name);

        PSerializedList psl = getListByMatch(trans, match);

        try {
            if (psl != null) {
                return psl.getList();
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Expects at most one record per user and name: zero hits give null, one hit is returned, and
     * two or more throw PelteRoCriticalException with the matches in the message.
     */
    private PSerializedList getListByMatch(Transaction trans,
            PSerializedList match) throws PelteRoException {
        Vector v = PKPersistentObject.getMatchingPersistentObjects(trans,
                match);
        if (v.size() > 1) {
            throw new PelteRoCriticalException(
                    "PSerializedListClient.getList: Too many matches found: "
                            + v.toString());
        } else if (v.size() == 0) {
            return null;
        } else {
            PSerializedList psl = (PSerializedList) v.get(0);
            return psl;
        }
    }

    /**
     * Follows the same zero/one/many rule as getListByMatch, but passes a fresh PSerializedList as
     * the third argument to the lookup.
     */
    private PSerializedList getIDListByMatch(Transaction trans,
            PSerializedList match) throws PelteRoException {
        Vector v = PKPersistentObject.getMatchingPersistentObjects(trans,
                match, new PSerializedList());
        if (v.size() > 1) {
            throw new PelteRoCriticalException(
                    "PSerializedListClient.getList: Too many matches found: "
                            + v.toString());
        } else if (v.size() == 0) {
            return null;
        } else {
            PSerializedList psl = (PSerializedList) v.get(0);
            return psl;
        }
    }

    /**
     * The list is stored under its own allowed class name, so getList with that name as the key
     * finds it again.
     */
    public void saveList(Transaction trans, User user, PKList list)
            throws PelteRoCriticalException {

        saveList(trans, user, list, list.getAllowedClassName());

    }

    public void removeList(Transaction trans, PKPersonnel user, String name)
            throws PelteRoException {
        // remove the list if it exists.
        PSerializedList match = createMatch(user, name);
        PSerializedList oldList = getListByMatch(trans, match);
        // A missing record is not an error; the removal is simply skipped.
        if (oldList != null) {
            oldList.remove(trans);
        }
    }

    public void saveBinaryList(Transaction trans, User user,
            byte[] binaryList, String name) throws PelteRoException {
        // if the list does not exist, create one else take it out and persist
        // the
        // new one.
        PSerializedList match = createMatch(user, name);
        PSerializedList oldList = getListByMatch(trans, match);
        // An existing record keeps its ids; only its content is replaced before it is persisted.
        if (oldList != null) {
            oldList.setList(binaryList);
            oldList.persist(trans);
        } else {
            // object not in repo.- create new list.
            oldList = new PSerializedList();
            oldList.setName(name);
            // The sync user id and the sync id both take the user's object id.
            oldList.setSyncUserId(user.getObjectId());
            // set objectid too (as syncid).
            oldList.setSyncId(user.getObjectId());
            oldList.setList(binaryList);
            oldList.persist(trans);
        }
    }

    public void saveList(Transaction trans, User user, Object list, String name)
            throws PelteRoCriticalException {
        // if the list does not exist, create one else take it out and persist
        // the
        // new one.
        PSerializedList oldList = null;
        // Any failure, including a null user, becomes a PelteRoCriticalException. oldList is
        // still null in the message if the lookup itself failed.
        try {
            PSerializedList match = createMatch(user, name);
            // only one record could have been created
            oldList = getListByMatch(trans, match);

            // Same update-or-create path as saveBinaryList, but any object can be stored, not only
            // a byte array.
            if (oldList != null) {
                oldList.setList(list);
                oldList.persist(trans);

            } else {
                // object not in repo.- create new list.
                oldList = new PSerializedList();
                oldList.setName(name);
                oldList.setSyncUserId(user.getObjectId());
                // set objectid too (as syncid).
                oldList.setSyncId(user.getObjectId());

                oldList.setList(list);
                oldList.persist(trans);
            }

        } catch (Exception e) {
            throw new PelteRoCriticalException(
                    "PSerializedListClient.saveList\n" + oldList, e);

        }
    }

}
