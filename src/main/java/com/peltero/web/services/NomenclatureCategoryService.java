/*
 * Looks up, creates, saves and deletes nomenclature categories through the
 * NomenclatureCategoryAccess for the caller's session, with no explicit transactions here. The
 * lists it returns are sorted with the comparator chosen by the base class's sort order, which
 * defaults to name order. Saving or deleting resets the base class's LIST_ALL cached entry after
 * the accessor call. isNameUnique compares names without regard to case, within one category type.
 */
package com.peltero.web.services;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.NomenclatureCategoryAccess;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.NomenclatureCategory;
import com.peltero.datamodel.NomenclatureCategoryList;
import com.peltero.datamodel.NomenclatureList;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.datamodel.PKSyncObjectList;

import java.util.HashMap;
import java.util.Map;

public class NomenclatureCategoryService extends GenericService {

    public static final String SORT_NAME = "N";

    /**
     * Shared by every instance and handed to the base class through getComparators; only name
     * order is offered.
     */
    private static final Map comparators =
        new HashMap();
    static {
        comparators.put(SORT_NAME, NomenclatureCategory.COMPARATOR_NAME);
    }
    
    
    /**
     * Held for callers through its getter and setter; nothing else here reads it.
     */
    private NomenclatureCategory currentNomenclatureCategory = null;
    private NomenclatureList currentCodeList;
	
    public NomenclatureCategoryService() {
        // By default, sort by name when getting list.
        setSortOrder(SORT_NAME);
    }

    protected Map getComparators() { return comparators; }
    
    public NomenclatureCategory getCurrentNomenclatureCategory() {
        return currentNomenclatureCategory;
    }
    public void setCurrentNomenclatureCategory(NomenclatureCategory newCat) {
        currentNomenclatureCategory = newCat;
    }

    public NomenclatureList getCurrentCodeList() {
        return currentCodeList;
    }
    public void setCurrentCodeList(NomenclatureList codeList) {
        currentCodeList = codeList;
    }

    /**
     * Obtains the new category object from the accessor; nothing here saves it, so
     * saveNomenclatureCategory must follow for it to persist.
     */
    public NomenclatureCategory createNomenclatureCategory(Session loginSession)
        throws PelteRoException {
        NomenclatureCategoryAccess catAccess =
            Accessors.getInstance().getNomenclatureCategoryAccess(loginSession);

        return catAccess.createNomenclatureCategory();
    }

    /**
     * Fetches every category and sorts it in place with sortList before returning it.
     */
    public NomenclatureCategoryList getListAll(Session loginSession)
        throws PelteRoException {

        NomenclatureCategoryAccess nomenclatureCategoryAccess =
            Accessors.getInstance().getNomenclatureCategoryAccess(loginSession);

        NomenclatureCategoryList list =
            nomenclatureCategoryAccess.findNomenclatureCategoriesAll();

        sortList(list);

        return list;
    }

    public NomenclatureCategory 
        getNomenclatureCategoryById(Session loginSession, long id)
        throws PelteRoException {
        NomenclatureCategoryAccess catAccess =
            Accessors.getInstance().getNomenclatureCategoryAccess(loginSession);

        return catAccess.findNomenclatureCategoryById(id);
    }

    /**
     * Same as getListAll but limited to one type, and used by isNameUnique for its check.
     */
    public NomenclatureCategoryList getListByType(Session loginSession, int type)
        throws PelteRoException {

        NomenclatureCategoryAccess catAccess =
            Accessors.getInstance().getNomenclatureCategoryAccess(loginSession);

        NomenclatureCategoryList list = 
            catAccess.findNomenclatureCategoriesByType(type);

        sortList(list);

        return list;
    }

    public void saveNomenclatureCategory(Session loginSession,
                                         NomenclatureCategory cat)
        throws PelteRoException {
        
        NomenclatureCategoryAccess catAccess =
            Accessors.getInstance().getNomenclatureCategoryAccess(loginSession);

        catAccess.saveNomenclatureCategory(cat);
        // Runs only after the save returns, so a save that throws leaves the cached entry as it
        // was.
        setCachedList(LIST_ALL, null);
    }

    public void deleteNomenclatureCategory(Session loginSession, 
                                           NomenclatureCategory cat)
        throws PelteRoException {
        
        NomenclatureCategoryAccess catAccess = 
            Accessors.getInstance().getNomenclatureCategoryAccess(loginSession);

        catAccess.deleteNomenclatureCategory(cat);
        // Like the save path, the cache is reset only when the delete did not throw.
        setCachedList(LIST_ALL, null);
    }
    
    public boolean isNameUnique(Session loginSession, 
                                final String name,
                                final long id,
                                int type) throws PelteRoException {
        // A category with the given id is the one being checked, so it
        // doesn't count as a clash.
        NomenclatureCategoryList cats = getListByType(loginSession, type);
        // Matches names case-insensitively; for example with name "Lab" and id 12, a stored "LAB"
        // with id 12 is no clash, while one with id 7 makes this return false.
        PKSyncObject match = cats.
            getMatchObject(new PKSyncObjectList.Match() {
                    public boolean match(PKSyncObject obj) 
                        throws PelteRoException {
                        return name.equalsIgnoreCase(((NomenclatureCategory) obj).getName())
                            && (id != ((NomenclatureCategory) obj).getId());
                    }
                });

        return (null == match);
    }
}
