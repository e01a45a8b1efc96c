/*
 * A nomenclature category list for ChargeNomenclatureCategory elements; the class is resolved by
 * name once and reused afterwards.
 */
package com.peltero.datamodel;

public class ChargeNomenclatureCategoryList extends NomenclatureCategoryList
{
  static Class chargeNomenclatureCategoryClass;

  public ChargeNomenclatureCategoryList() {
    super(chargeNomenclatureCategoryClass == null ?
      chargeNomenclatureCategoryClass = classForName("com.peltero.datamodel.ChargeNomenclatureCategory")
      : chargeNomenclatureCategoryClass);
  }
}
