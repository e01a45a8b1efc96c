/*
 * Maps nomenclature categories to PStandardCategory records, looks them up by name or by type, and
 * keeps each category's nomenclature children in step with it. The three generate methods supply
 * the data object, persistent template and list types that the inherited PClient logic works with.
 * When a category is persisted or removed, the child hook picks a nomenclature client by the
 * category's type and calls persistNomenList. That method compares the stored children with the
 * wanted ones and rewrites the parent id only of entries that join or leave.
 */
package com.peltero.persistencemodel;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.datamodel.Nomenclature;
import com.peltero.datamodel.NomenclatureCategory;
import com.peltero.datamodel.NomenclatureCategoryList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.repository.Const;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PKPersistentObject;
import com.peltero.repositoryobjects.PStandardCategory;
import com.peltero.utils.Logic;

import java.util.HashMap;
import java.util.Iterator;

public class PStandardCategoryClient extends PClient {

    public NomenclatureCategory getNomenclatureCategoryByName(Transaction trans, String name, int type) throws PelteRoException {
        PStandardCategory match = (PStandardCategory) generatePersistentObject();
        match.setValue("NAME", name);
        match.setValue("TYPE", type);
        // Only NAME gets a case-insensitive LIKE match; TYPE keeps whatever match type the
        // template has by default.
        match.setMatchType("NAME", Const.LIKEIGNORECASE);
        return (NomenclatureCategory) getByMatch(trans, match, false);
    }

    public NomenclatureCategoryList getNomenclatureCategoriesByType(Transaction trans, int type) throws PelteRoException {
        PStandardCategory match = (PStandardCategory) generatePersistentObject();
        match.setValue("TYPE", type);
        match.setMatchType("TYPE", Const.EQUAL);

        return (NomenclatureCategoryList) getListByMatch(trans, match);
    }

    public PKSyncObject generatePKSyncObject() {
        return new NomenclatureCategory();
    }

    public PKPersistentObject generatePersistentObject() {
        return new PStandardCategory();
    }

    public PKList generatePKList() {
        return new NomenclatureCategoryList();
    }

    protected void populateChildObjects(Transaction trans, PKSyncObject pkobj) throws PelteRoException {
    }

    protected void removeChildObjects(Transaction trans, PKSyncObject pkobj) throws PelteRoException {
        NomenclatureCategory nomenCat = (NomenclatureCategory) pkobj;
        switch (nomenCat.getType()) {
        case 1 :
            // A null target list gives every stored child a count of -1, so removing a category
            // detaches all its nomenclatures by setting their parent id to 0 rather than deleting
            // them.
            persistNomenList(trans, nomenCat, null, new PDiagnosisNomenclatureClient());
            break;
        case 2 :
            persistNomenList(trans, nomenCat, null, new PChargeNomenclatureClient());
            break;
        default :
            // Only types 1 and 2 have a nomenclature client, so any other type throws before any
            // child is touched.
            throw new PelteRoIllegalArgumentException("Unrecognized vocab type: " + nomenCat.getType());
        }
    }

    protected void persistChildObjects(Transaction trans, PKSyncObject pkobj) throws PelteRoException {
        NomenclatureCategory nomenCat = (NomenclatureCategory) pkobj;
        PKList target = nomenCat.getNomenclatureListForPersist();
        // A null list leaves the stored children as they are, unlike removal, which detaches them
        // all.
        if (target == null)
            return;
        switch (nomenCat.getType()) {
        case 1 :
            persistNomenList(trans, nomenCat, target, new PDiagnosisNomenclatureClient());
            break;
        case 2 :
            persistNomenList(trans, nomenCat, target, new PChargeNomenclatureClient());
            break;
        default :
            throw new PelteRoIllegalArgumentException("Unrecognized vocab type: " + nomenCat.getType());
        }
    }

    private void persistNomenList(
        Transaction trans,
        NomenclatureCategory nomenCat,
        PKList target,
        PNomenclatureClient nomenClient)
        throws PelteRoException {
        long parentId = nomenCat.getSyncRepositoryId();
        PKList existing = nomenClient.getListByParentId(trans, parentId);

        /* existing entries count -1, target entries +1: -1 is detached, +1 is attached, 0 is unchanged */
        HashMap map = new HashMap();
        // Each sync id gets one Entry; stored children subtract 1 and target children add 1. For
        // stored {A, B} and target {B, C}, A ends at -1 and is detached, B ends at 0 and is
        // skipped, and C ends at +1 and is attached.
        addEntries(map, existing, -1);
        addEntries(map, target, 1);

        PKList persist = nomenClient.generatePKList();
        for (Iterator iter = map.values().iterator(); iter.hasNext();) {
            Entry entry = (Entry) iter.next();
            if (entry.count == -1) {
                entry.nomen.setSyncParentId(0L);
                persist.add(entry.nomen);
            } else if (entry.count == 1) {
                entry.nomen.setSyncParentId(parentId);
                persist.add(entry.nomen);
            } else if (entry.count == 0) {
                // do nothing.
            } else {
                // A count of -2 or +2 arises only when one list holds the same sync id twice.
                Logic.assertTrue(false, "duplicate entries??");
            }
        }
        // Skips the persist call when no child changed.
        if (persist.size() > 0) {
            nomenClient.persistIt(trans, persist);
        }
    }

    /**
     * Tally for one sync id: count is the running sum of offsets, and nomen is the first object
     * seen with that id, which is the stored copy when the id is in both lists.
     */
    private static class Entry {
        int count = 0;
        Nomenclature nomen;
    }

    private void addEntries(HashMap map, PKList list, int offset) throws PelteRoException {
        if (list == null) {
            return;
        }
        for (Iterator iter = list.iterator(); iter.hasNext();) {
            Nomenclature nomen = (Nomenclature) iter.next();
            // Keys on sync id, so two different instances with equal ids count as the same child.
            Long key = new Long(nomen.getSyncId());
            Entry entry = (Entry) map.get(key);
            if (entry == null) {
                entry = new Entry();
                entry.nomen = nomen;
                map.put(key, entry);
            }
            entry.count = entry.count + offset;
        }
    }

}
