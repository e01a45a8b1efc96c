/*
 * List of DiagnosisNomenclature elements; the class is resolved with classForName once and then
 * reused from the static field.
 */
package com.peltero.datamodel;

public class DiagnosisNomenclatureList extends NomenclatureList
{
  static Class diagnosisNomenclatureClass;

  public DiagnosisNomenclatureList()
  {
    super(diagnosisNomenclatureClass == null ?
      diagnosisNomenclatureClass = classForName("com.peltero.datamodel.DiagnosisNomenclature")
      : diagnosisNomenclatureClass);
  }
}
