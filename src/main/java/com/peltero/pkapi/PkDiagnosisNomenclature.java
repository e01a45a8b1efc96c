package com.peltero.pkapi;

/**
 * 
 * Object representing a diagnosis code.
 * 
 */
public interface PkDiagnosisNomenclature extends PkNomenclature
{
}
