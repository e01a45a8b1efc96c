/*
 * Declares the data-access contract for NomenclatureCategory objects: lookup by id, by an int type
 * or all at once, creation of a new instance, and saving and deleting an existing one. Every
 * method declares PelteRoException.
 */
package com.peltero.accessmodel;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.NomenclatureCategory;
import com.peltero.datamodel.NomenclatureCategoryList;

/**
 * NomenclatureCategoryAccess is the interface between Nomenclatures and
 * their Categories (for grouping and filtering) and DataAccess. 
 */
public interface NomenclatureCategoryAccess
{

    public NomenclatureCategory findNomenclatureCategoryById(long categoryId)
        throws PelteRoException;

    public NomenclatureCategoryList findNomenclatureCategoriesAll()
        throws PelteRoException;

    /**
     * typeId is a plain int, unlike the long categoryId taken by findNomenclatureCategoryById.
     */
    public NomenclatureCategoryList findNomenclatureCategoriesByType(int typeId)
        throws PelteRoException;

    public NomenclatureCategory createNomenclatureCategory()
        throws PelteRoException;

    public void saveNomenclatureCategory(NomenclatureCategory toSave)
        throws PelteRoException;

    public void deleteNomenclatureCategory(NomenclatureCategory toDelete)
        throws PelteRoException;

}
