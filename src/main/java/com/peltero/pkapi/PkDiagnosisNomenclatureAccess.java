package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

import java.util.Collection;

/**
 * 
 * Retrieve Diagnosis Nomenclature objects from persistent storage.
 * 
 */
public interface PkDiagnosisNomenclatureAccess extends PkNomenclatureAccess
{
  /**
   * Retrieve the Pk DiagnosisNomenclature with a given ID.
   */
	public PkDiagnosisNomenclature findDiagnosisNomenclatureById(long id) throws PelteRoException;

  /**
   * Retrieve the Diagnosis Nomenclature object that has the given code.
   */
	public PkDiagnosisNomenclature findDiagnosisNomenclatureByCode(String code) throws PelteRoException;

  /**
   * Retrieve the list of Diagnosis Nomenclature objects such that the code of of
   * retrieved objects matches the given code string.
   */
	public Collection findDiagnosisNomenclatureByCodeLike(String code) throws PelteRoException;

  /**
   * Retrieve the list of Diagnosis Nomenclature objects such that the
   * description of retrieved objects match the given description string.
   */
	public Collection findDiagnosisNomenclatureByDescriptionLike(String description) throws PelteRoException;

  /**
   * Retrieve all Diagnosis Nomenclature objects.
   */
	public Collection findDiagnosisNomenclatureAll() throws PelteRoException;

  /**
   * Create a Pk DiagnosisNomenclature without a specified ID.
   */
	public PkDiagnosisNomenclature createDiagnosisNomenclature() throws PelteRoException;
}
