/*
 * Reads and writes nomenclature categories through one ClientCache shared by all instances. The
 * static block registers that cache under the class name when the class is initialized. Every
 * method then fetches it back from ClientCacheManager by that name. Filtering by type scans the
 * full cached list in memory.
 */
package com.peltero.storage;

import com.peltero.accessmodel.NomenclatureCategoryAccess;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.NomenclatureCategory;
import com.peltero.datamodel.NomenclatureCategoryList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.PKSyncObjectList;
import com.peltero.persistencemodel.PStandardCategoryClient;

public class DefNomenclatureCategoryAccess extends DefAccessBase implements NomenclatureCategoryAccess {

    /**
     * Static client, shared by the registered cache and by createNomenclatureCategory for id
     * generation.
     */
    private final static PStandardCategoryClient client = new PStandardCategoryClient();
    private final static String CACHE_NAME = DefNomenclatureCategoryAccess.class.getName();

    static {
        // Runs once when the class is initialized, so the cache exists before any method can call
        // getClientCache.
        ClientCacheManager.getInstance().registerClientCache(CACHE_NAME,
            new NomenclatureCategoryClientCache(client));
    }

    private static ClientCache getClientCache() throws PelteRoException {
        return ClientCacheManager.getInstance().getClientCache(CACHE_NAME);
    }

    public DefNomenclatureCategoryAccess(Session session) {
        super(session);
    }

    public NomenclatureCategory findNomenclatureCategoryById(long id) throws PelteRoException {
        return (NomenclatureCategory)getClientCache().getBySyncId(id);
    }

    public NomenclatureCategoryList findNomenclatureCategoriesAll() throws PelteRoException {
        return (NomenclatureCategoryList)getClientCache().getFullList();
    }

    /**
     * type is final so the anonymous matcher can read it; the match is exact int equality.
     */
    public NomenclatureCategoryList findNomenclatureCategoriesByType(final int type) throws PelteRoException {
        NomenclatureCategoryList fullList = findNomenclatureCategoriesAll();
        return (NomenclatureCategoryList)fullList.getMatchList(new NomenclatureCategoryList(),
            new PKSyncObjectList.Match() {
                public boolean match(PKSyncObject obj) {
                    return ((NomenclatureCategory)obj).getType() == type;
                }
            });
    }

    public NomenclatureCategory createNomenclatureCategory() throws PelteRoException {
        NomenclatureCategory cat = new NomenclatureCategory();
        // Only sets an id on a new object; the category is not saved here and needs
        // saveNomenclatureCategory.
        cat.setId(client.getUniqueId());
        return cat;
    }

    public void saveNomenclatureCategory(NomenclatureCategory nomenclatureCategory) throws PelteRoException {
        getClientCache().persist(nomenclatureCategory);
    }

    public void deleteNomenclatureCategory(NomenclatureCategory category) throws PelteRoException {
        getClientCache().remove(category);
    }

    /**
     * Registers no indexes of its own, unlike NomenclatureClientCache.
     */
    static class NomenclatureCategoryClientCache extends ClientCache {

        NomenclatureCategoryClientCache(PStandardCategoryClient client) {
            super(client);
        }
    }
}
