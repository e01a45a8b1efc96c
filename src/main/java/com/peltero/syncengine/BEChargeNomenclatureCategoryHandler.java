/*
 * Supplies the charge-specific pieces that the common nomenclature-category handler needs. These
 * are where to find the assembled charge nomenclature, how to copy a category, and which list type
 * to build.
 */
package com.peltero.syncengine;

import com.peltero.datamodel.ChargeNomenclatureCategory;
import com.peltero.datamodel.ChargeNomenclatureCategoryList;
import com.peltero.datamodel.NomenclatureCategory;
import com.peltero.datamodel.NomenclatureCategoryList;
import com.peltero.datamodel.NomenclatureList;
import com.peltero.datamodel.PKLists;

public class BEChargeNomenclatureCategoryHandler
        extends BECommonNomenclatureCategoryHandler {

    /**
     * Loaded lazily by the ternary below on the first call and reused afterward.
     */
    static Class chargeNomenclatureClass = null;

    /**
     * Returns the ChargeNomenclature list from the lists already assembled, so charge nomenclature
     * must be assembled before this handler runs.
     */
    NomenclatureList getAssembledNomenclatureList(PKLists
                                                  alreadyAssembledLists) {

        return (NomenclatureList) alreadyAssembledLists.
                getList(chargeNomenclatureClass == null ?
                        chargeNomenclatureClass =
                        classForName(
                                "com.peltero.datamodel.ChargeNomenclature")
                        :
                        chargeNomenclatureClass
                );

    }

    /**
     * Wraps the original category in a ChargeNomenclatureCategory.
     */
    NomenclatureCategory createNomenclatureCategoryCopy(NomenclatureCategory
            original) {
        return new ChargeNomenclatureCategory(original);
    }

    /**
     * Gives the empty charge-specific list type that categories are collected into.
     */
    NomenclatureCategoryList createNomenclatureCategoryList() {
        return new ChargeNomenclatureCategoryList();
    }

    /**
     * Converts a missing class into NoClassDefFoundError rather than a checked exception.
     */
    static private Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }


}
