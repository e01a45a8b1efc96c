/*
 * Abstract base for nomenclature reads and saves, served from a ClientCache chosen per subclass. A
 * subclass supplies the persistence client and the HPicker cleanup. Its cache is fetched from
 * ClientCacheManager under the subclass's class name, so a NomenclatureClientCache must be
 * registered under that name before any method here runs. NomenclatureClientCache adds a unique
 * index by code and a collection index by sync parent id. Substring searches filter the full
 * cached list in memory. Saving an inactive entry deletes referencing HPickers in the same
 * transaction as the persist.
 */
package com.peltero.storage;

import com.peltero.accessmodel.NomenclatureAccess;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.Nomenclature;
import com.peltero.datamodel.NomenclatureCategory;
import com.peltero.datamodel.NomenclatureList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.PKSyncObjectList;
import com.peltero.persistencemodel.PClient;
import com.peltero.persistencemodel.PNomenclatureClient;
import com.peltero.repository.Transaction;

/** Default Nomenclature Access */
public abstract class DefNomenclatureAccess extends DefAccessBase implements NomenclatureAccess {

    /**
     * Keeps only entries whose active status is true; findNomenclatureAllActive passes it to
     * getFullList.
     */
    private static ClientCache.Filter ACTIVE_NOMEN = new ClientCache.Filter() {
        public boolean include(ClientCache.Cacheable object) {
            return ((Nomenclature)object).getActiveStatus();
        }
    };

    /** Client cache of nomenclatures, indexed by code and by parent category */
    static protected class NomenclatureClientCache extends ClientCache {

        /**
         * The single vocabulary this cache answers for; findNomenclatureByVocabulary compares
         * against it.
         */
        private int vocabType;

        NomenclatureClientCache(PClient client, int vocabType) {
            super(client);
            this.vocabType = vocabType;
            // Field initializers run before this constructor body, so byCode and bySyncParentId
            // are already set when they are registered.
            registerIndex(byCode);
            registerIndex(bySyncParentId);
        }

        /**
         * Keys each entry by its code; getByCode looks up with the same code string.
         */
        private ClientCache.UniqueIndex byCode = new ClientCache.UniqueIndex() {
            public Object key(PKSyncObject obj) throws PelteRoException {
                return ((Nomenclature)obj).getCode();
            }
        };

        private ClientCache.CollectionIndex bySyncParentId = new ClientCache.CollectionIndex() {
            public Object key(PKSyncObject obj) {
                long parentId = obj.getSyncParentId();
                // A parent id of 0 yields a null key. Any other id is boxed, so 42 becomes Long
                // 42, the same key getBySyncParentId builds.
                return parentId == 0L? null: new Long(parentId);
            }
        };

        Nomenclature getByCode(String code) throws PelteRoException {
            return (Nomenclature)getByIndex(byCode, code);
        }

        NomenclatureList getBySyncParentId(long syncParentId) throws PelteRoException {
            // Boxes the id the same way as the index key, so the lookup compares equal Long
            // values.
            return (NomenclatureList)getByIndex(bySyncParentId, new Long(syncParentId));
        }
    }

    public DefNomenclatureAccess(Session session) {
        super(session);
    }

    abstract PNomenclatureClient getNomenclatureClient() throws PelteRoException;

    /**
     * getClass().getName() is the runtime subclass name, so each concrete subclass reads its own
     * cache. The cast throws if another cache type is registered under that name.
     */
    final NomenclatureClientCache getClientCache()
        throws PelteRoException {

        return (NomenclatureClientCache)ClientCacheManager.getInstance().getClientCache(
            getClass().getName());
    }

    public Nomenclature findNomenclatureByCode(String code) throws PelteRoException {
        NomenclatureClientCache clientCache = getClientCache();
        Nomenclature nomen = clientCache.getByCode(code);
        return nomen;
    }

    public Nomenclature createNomenclature() throws PelteRoException {
        // Builds the object through the subclass's client and assigns a fresh sync id from that
        // client.
        Nomenclature nomen = (Nomenclature)getNomenclatureClient().generatePKSyncObject();
        nomen.setSyncId(getNomenclatureClient().getUniqueId());

        return nomen;
    }

    public NomenclatureList findNomenclatureByCodeSubstring(String like) throws PelteRoException {
        // Both the search text and each code are lower-cased, so matching ignores case: "ab"
        // matches "XABC". An empty string matches every non-null code because indexOf returns 0.
        // Codes that are null never match, and a null argument throws before the scan.
        final String lower = like.toLowerCase();
        NomenclatureList all = findNomenclatureAll();
        return (NomenclatureList)all.getMatchList(new NomenclatureList(),
            new PKSyncObjectList.Match() {
                public boolean match(PKSyncObject obj)
                    throws PelteRoException {

                    Nomenclature nomen = (Nomenclature)obj;
                    return (null != nomen.getCode() &&
                        -1 != nomen.getCode().toLowerCase().indexOf(lower));
                }
            });
    }

    public NomenclatureList findNomenclatureByDescriptionSubstring(String like) throws PelteRoException {
        // Same case-insensitive scan as the code search, applied to descriptions.
        final String lower = like.toLowerCase();
        NomenclatureList all = findNomenclatureAll();
        return (NomenclatureList)all.getMatchList(new NomenclatureList(),
            new PKSyncObjectList.Match() {
                public boolean match(PKSyncObject obj)
                    throws PelteRoException {

                    Nomenclature nomen = (Nomenclature)obj;
                    return (null != nomen.getDescription() &&
                        -1 != nomen.getDescription().toLowerCase().indexOf(lower));
                }
            });
    }

    public NomenclatureList findNomenclatureAll() throws PelteRoException {
        NomenclatureList nomenList = (NomenclatureList)getClientCache().getFullList();
        return nomenList;
    }

    public NomenclatureList findNomenclatureAllActive() throws PelteRoException {
        NomenclatureList nomenList = (NomenclatureList)getClientCache().getFullList(ACTIVE_NOMEN);
        return nomenList;
    }

    public Nomenclature findNomenclatureById(long syncId) throws PelteRoException {
        return (Nomenclature)getClientCache().getBySyncId(syncId);
    }

    public Nomenclature findNomenclatureByExternalId(long extId) throws PelteRoException {
        return (Nomenclature)getClientCache().getByExternalId(extId);
    }

    public NomenclatureList findNomenclatureByVocabulary(long vocab) throws PelteRoException {
        NomenclatureClientCache clientCache = getClientCache();
        // Each cache serves one vocabulary, so any other value returns an empty list without
        // reading the cache contents.
        if (vocab != clientCache.vocabType) {
            return new NomenclatureList();
        }
        NomenclatureList list = (NomenclatureList)clientCache.getFullList();
        return list;
    }

    public final void saveNomenclature(Nomenclature nomen) throws PelteRoException {
        if (!nomen.getActiveStatus()) {
            // Inactive: remove referencing HPickers and persist in one transaction
            Transaction trans = null;
            try {
                // trans is cleared only after end succeeds. The finally block therefore aborts if
                // start, the HPicker deletion, the persist or end throws.
                trans = new Transaction();
                trans.start();
                deleteReferencingHpicker(trans, nomen);
                getClientCache().persist(trans, nomen);
                trans.end();
                trans = null;
            } finally {
                if (null != trans) {
                    trans.abort();
                }
            }
        } else {
            // Active entries are persisted through the cache without a transaction opened here.
            getClientCache().persist(nomen);
        }
    }

    /** Deletes any HPicker that references the given (inactive) nomenclature. */
    abstract protected void deleteReferencingHpicker(Transaction trans,
        Nomenclature nomen) throws PelteRoException;

    public NomenclatureList findNomenclaturesByCategory(NomenclatureCategory category)
        throws PelteRoException {
        // Uses the category's repository id as the key, to match the parent ids indexed by
        // bySyncParentId.
        return getClientCache().getBySyncParentId(category.getSyncRepositoryId());
    }
}
