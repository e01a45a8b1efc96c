/*
 * Diagnosis subtype of Nomenclature; the copy constructor converts a plain Nomenclature through
 * the parent's copy constructor.
 */
package com.peltero.datamodel;

public class DiagnosisNomenclature extends Nomenclature
{
  public DiagnosisNomenclature()
  {
    super();
  }

  public DiagnosisNomenclature(Nomenclature nom)
  {
    super(nom);
  }
}
