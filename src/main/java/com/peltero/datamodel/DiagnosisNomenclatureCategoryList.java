/*
 * List of DiagnosisNomenclatureCategory elements; classForName resolves the class on first
 * construction, and the static field caches it for later ones.
 */
package com.peltero.datamodel;

public class DiagnosisNomenclatureCategoryList extends NomenclatureCategoryList
{
  static Class diagnosisNomenclatureCategoryClass;

  public DiagnosisNomenclatureCategoryList() {
    super(diagnosisNomenclatureCategoryClass == null ?
      diagnosisNomenclatureCategoryClass = classForName("com.peltero.datamodel.DiagnosisNomenclatureCategory")
      : diagnosisNomenclatureCategoryClass);
  }
}
