/*
 * Supplies the diagnosis-specific pieces to the inherited nomenclature category handling. These
 * are the already assembled DiagnosisNomenclature list, a DiagnosisNomenclatureCategory copy of a
 * given category, and an empty DiagnosisNomenclatureCategoryList.
 */
package com.peltero.syncengine;

import com.peltero.datamodel.DiagnosisNomenclatureCategory;
import com.peltero.datamodel.DiagnosisNomenclatureCategoryList;
import com.peltero.datamodel.NomenclatureCategory;
import com.peltero.datamodel.NomenclatureCategoryList;
import com.peltero.datamodel.NomenclatureList;
import com.peltero.datamodel.PKLists;

public class BEDiagnosisNomenclatureCategoryHandler
  extends BECommonNomenclatureCategoryHandler {

  /**
   * Used as the key into the assembled lists; it is resolved on first use and then reused.
   */
  static Class diagnosisNomenclatureClass;

  NomenclatureList getAssembledNomenclatureList(
    PKLists alreadyAssembledLists) {
    return (NomenclatureList) alreadyAssembledLists.getList(
      diagnosisNomenclatureClass == null ? (diagnosisNomenclatureClass = classForName("com.peltero.datamodel.DiagnosisNomenclature")) : diagnosisNomenclatureClass);
  }

  NomenclatureCategory createNomenclatureCategoryCopy(
    NomenclatureCategory nc) {
    return new DiagnosisNomenclatureCategory(nc);
  }

  NomenclatureCategoryList createNomenclatureCategoryList() {
    return new DiagnosisNomenclatureCategoryList();
  }

  static Class classForName(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
