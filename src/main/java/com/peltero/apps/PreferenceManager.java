/*
 * Keeps one process-wide registry of preference metadata, indexed both by name and by numeric id,
 * and uses it to read, write, fill in and check a PreferenceList. Registration goes through
 * registerPreferenceInternal, which keeps names and ids unique, and every other method looks
 * metadata up by name or walks all of it. When a lookup finds no stored Preference, the metadata
 * is used to create one, give it its default and add it to the list. Walks over metadataMap follow
 * HashMap order, which is unspecified.
 */
package com.peltero.apps;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoInvalidObjectException;
import com.peltero.datamodel.Owner;
import com.peltero.datamodel.Preference;
import com.peltero.datamodel.PreferenceList;

import java.util.HashMap;
import java.util.Iterator;

public class PreferenceManager {
    /**
     * Created eagerly; the private constructor leaves getInstance as the only way to reach it.
     */
    private static PreferenceManager instance = new PreferenceManager();
    /**
     * Maps name to PmBase; the same objects also sit in prefIdUnique under their id.
     */
    private HashMap metadataMap = new HashMap();
    private HashMap prefIdUnique = new HashMap();

    private PreferenceManager() {
    }

    public void initialize() throws PelteRoException {
    }

    public static PreferenceManager getInstance() {
        return instance;
    }

    /**
     * Returns the stored preference or, when it is absent, creates one for the list's owner,
     * applies the metadata default and adds it, so a second call returns the same object. An
     * unknown name throws from locateMetadata only on this path; a name already in the list is
     * returned without checking any metadata.
     */
    public Preference getPreference(PreferenceList prefList, String name) throws PelteRoException {
        Preference pref = prefList.getPreferenceByName(name);
        if (pref == null) {
            PmBase metadata = locateMetadata(name);
            pref = metadata.createPreference(prefList.getOwner());
            metadata.defaultPref(pref);
            prefList.add(pref);
        }
        return pref;
    }

    public void setPreference(PreferenceList prefList, String name, String value) throws PelteRoException {
        // Resolved first so that an unknown name throws before the list is touched.
        PmBase metadata = locateMetadata(name);
        Preference pref = prefList.getPreferenceByName(name);
        boolean addIt = false;
        boolean error = true;
        if (pref == null) {
            pref = metadata.createPreference(prefList.getOwner());
            addIt = true;
        }
        // Kept so the finally block can undo setValue when setValue or validate throws.
        String oldValue = pref.getValue();
        try {
            pref.setValue(value);
            metadata.validate(prefList, pref);
            // A newly created preference joins the list only after validation passes; on failure
            // it is dropped and the list is unchanged.
            if (addIt) {
                prefList.add(pref);
            }
            error = false;
        } finally {
            // restore the previous value if validation failed
            if (error) {
                pref.setValue(oldValue);
            }
        }
    }

    public void createMissingPreferences(PreferenceList prefList) throws PelteRoException {
        // -1 has every bit set, so the mustHave test skips only metadata whose flags are zero,
        // while metadata with any flag in 128 is skipped.
        createMissingPreferences(prefList, -1, 128);
    }

    public void createMissingPreferences(PreferenceList prefList, int mustHave, int mustNotHave)
            throws PelteRoException {
        createMissingPreferences(prefList, prefList.getOwner().getOwnerType(), mustHave, mustNotHave);
    }

    /**
     * Adds a defaulted preference, marked changed, for each metadata entry that has at least one
     * flag in mustHave, no flag in mustNotHave, no preference of that name yet, and an owner that
     * applies to forOwner.
     */
    public void createMissingPreferences(PreferenceList prefList, int forOwner, int mustHave, int mustNotHave)
            throws PelteRoException {
        Iterator iter = metadataMap.values().iterator();
        while (iter.hasNext()) {
            PmBase metadata = (PmBase) iter.next();
            if (((mustHave & metadata.flags) == 0) || ((mustNotHave & metadata.flags) != 0)) {
                continue;
            }
            if (prefList.getPreferenceByName(metadata.getName()) != null) {
                continue;
            }
            int metadataOwner = metadata.getOwner();
            boolean create = false;
            if (metadata.getOwner() == forOwner) {
                create = true;
            }
            // An institution list also receives personnel and position preferences unless they are
            // owner-specific; for example, forOwner institution with non-owner-specific personnel
            // metadata sets create to true even though the owners differ.
            if ((forOwner == Owner.TYPE_INSTITUTION) && ((metadataOwner == Owner.TYPE_PERSONNEL) || (metadataOwner == Owner.TYPE_POSITION)) && !metadata.isFlagSet(PmBase.PF_OWNER_SPECIFIC)) {
                create = true;
            }
            // Likewise a position list receives non-owner-specific personnel preferences, while
            // other owner types get only their own.
            if ((forOwner == Owner.TYPE_POSITION) && (metadataOwner == Owner.TYPE_PERSONNEL) && !metadata.isFlagSet(PmBase.PF_OWNER_SPECIFIC)) {
                create = true;
            }
            if (create) {
                Preference pref = metadata.createPreference(prefList.getOwner());
                metadata.defaultPref(pref);
                // Marked changed so callers that track changes see the added defaults; the
                // owner-specific variant below does not mark them.
                pref.setChanged(true);
                prefList.add(pref);
            }
        }
    }

    /**
     * Fills in only preferences whose owner equals the list owner's type: for an institution every
     * non-virtual one, for other owners only those flagged owner-specific. Virtual metadata and
     * names already present are skipped.
     */
    public void createMissingOwnerSpecificPreferences(PreferenceList prefList) throws PelteRoException {
        int forOwner = prefList.getOwner().getOwnerType();
        Iterator iter = metadataMap.values().iterator();
        while (iter.hasNext()) {
            PmBase metadata = (PmBase) iter.next();
            if (metadata.isFlagSet(PmBase.PF_VIRTUAL)) {
                continue;
            }
            if (prefList.getPreferenceByName(metadata.getName()) != null) {
                continue;
            }
            int metadataOwner = metadata.getOwner();
            boolean create = false;
            if (metadata.getOwner() == forOwner && forOwner == Owner.TYPE_INSTITUTION) {
                create = true;
            }
            if (metadata.getOwner() == forOwner && metadata.isFlagSet(PmBase.PF_OWNER_SPECIFIC)) {
                create = true;
            }
            if (create) {
                Preference pref = metadata.createPreference(prefList.getOwner());
                metadata.defaultPref(pref);
                prefList.add(pref);
            }
        }
    }

    /**
     * Throws on the first non-virtual preference of the given owner type that is missing, unset or
     * fails validation; isComplete applies the same checks but answers false instead.
     */
    public void calculateComplete(PreferenceList prefList, int owner) throws PelteRoException {
        Iterator iter = metadataMap.values().iterator();
        while (iter.hasNext()) {
            PmBase metadata = (PmBase) iter.next();
            if (metadata.isFlagSet(PmBase.PF_VIRTUAL)) {
                continue;
            }
            if (metadata.getOwner() != owner) {
                continue;
            }
            Preference pref = prefList.getPreferenceByName(metadata.getName());
            if (pref == null) {
                throw new PelteRoException("Preference " + metadata.getName()
                        + " is missing");
            } else {
                if (!pref.isValueSet()) {
                    throw new PelteRoException(
                            "Preference " + metadata.getName() + " has no value");
                }
                metadata.validate(prefList, pref);
            }
        }
    }

    public boolean isComplete(PreferenceList prefList, int owner) throws PelteRoException {
        Iterator iter = metadataMap.values().iterator();
        while (iter.hasNext()) {
            PmBase metadata = (PmBase) iter.next();
            if (metadata.isFlagSet(PmBase.PF_VIRTUAL)) {
                continue;
            }
            if (metadata.getOwner() != owner) {
                continue;
            }
            Preference pref = prefList.getPreferenceByName(metadata.getName());
            if (pref == null) {
                return false;
            } else {
                if (!pref.isValueSet()) {
                    return false;
                }
                try {
                    metadata.validate(prefList, pref);
                } catch (PelteRoException ex) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Both checks run before either put, so a rejected registration leaves both maps unchanged; a
     * duplicate name or a duplicate id throws.
     */
    void registerPreferenceInternal(PmBase prefMetadata) throws PelteRoException {
        String key = prefMetadata.getName();
        if (metadataMap.containsKey(key)) {
            throw new PelteRoException("Preference has conflicting name: " + key);
        }
        Long prefId = new Long(prefMetadata.getPrefId());
        if (prefIdUnique.get(prefId) != null) {
            throw new PelteRoException("Prefrence with name " + key + " has conflicting syncid: " + prefId);
        }
        metadataMap.put(key, prefMetadata);
        prefIdUnique.put(prefId, prefMetadata);
    }

    /**
     * Throws for an unknown name, whereas getMetadata returns null.
     */
    public PmBase locateMetadata(String name) throws PelteRoInvalidObjectException {
        PmBase metadata = (PmBase) metadataMap.get(name);
        if (metadata == null) {
            throw new PelteRoInvalidObjectException("Unknown preference: " + name);
        }
        return metadata;
    }

    public PmBase getMetadata(String name) throws PelteRoException {
        return (PmBase) metadataMap.get(name);
    }

    /**
     * Looks up by numeric preference id and returns null when none is registered.
     */
    public PmBase getMetadata(long syncid) throws PelteRoException {
        return (PmBase) prefIdUnique.get(new Long(syncid));
    }
}
