/*
 * A nomenclature list for ChargeNomenclature elements, resolving that class by name once and
 * reusing it after.
 */
package com.peltero.datamodel;

public class ChargeNomenclatureList extends NomenclatureList
{
  static Class chargeNomenclatureClass;

  public ChargeNomenclatureList()
  {
    super(chargeNomenclatureClass == null ?
      chargeNomenclatureClass = classForName("com.peltero.datamodel.ChargeNomenclature")
      : chargeNomenclatureClass);
  }
}
