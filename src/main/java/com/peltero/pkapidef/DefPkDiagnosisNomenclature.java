/*
 * Wraps a storage-layer diagnosis nomenclature record so it can be handed out through the
 * PkDiagnosisNomenclature interface under a given session and access policy. Getters read straight
 * through to the wrapped record. Each setter calls checkWriteAccess first, so a denied write
 * throws before the record changes.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.DiagnosisNomenclature;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkDiagnosisNomenclature;

public class DefPkDiagnosisNomenclature extends ObjectBase implements PkDiagnosisNomenclature {
  /**
   * Model record that every accessor reads and writes; it is also returned as the sync object.
   */
  final DiagnosisNomenclature diagnosisnomenclature;

  public DefPkDiagnosisNomenclature(DiagnosisNomenclature diagnosisnomenclature,
      Session asession, PkAccessPolicy policy) {
    super(asession, policy);
    this.diagnosisnomenclature = diagnosisnomenclature;
  }

  DiagnosisNomenclature fromPk() {
    return diagnosisnomenclature;
  }

  protected PKSyncObject getPKSyncObject() {
    return diagnosisnomenclature;
  }

  public Session getSession() {
    return asession;
  }

  public long getExternalId() throws PelteRoException {
    long result = diagnosisnomenclature.getExternalId();
    return result;
  }

  public void setExternalId(long externalId) throws PelteRoException {
    // The check comes before the write so a rejected caller leaves the record unchanged; every
    // setter below keeps the same order.
    checkWriteAccess();
    diagnosisnomenclature.setExternalId(externalId);
  }

  public String getCode() throws PelteRoException {
    String result = diagnosisnomenclature.getCode();
    return result;
  }

  public void setCode(String code) throws PelteRoException {
    checkWriteAccess();
    diagnosisnomenclature.setCode(code);
  }

  public String getDescription() throws PelteRoException {
    String result = diagnosisnomenclature.getDescription();
    return result;
  }

  public void setDescription(String description) throws PelteRoException {
    checkWriteAccess();
    diagnosisnomenclature.setDescription(description);
  }

  public long getVocabulary() throws PelteRoException {
    long result = diagnosisnomenclature.getVocabulary();
    return result;
  }

  public void setVocabulary(long vocabulary) throws PelteRoException {
    checkWriteAccess();
    diagnosisnomenclature.setVocabulary(vocabulary);
  }

  /**
   * The comparison is delegated to the record rather than done here against getVocabulary().
   */
  public boolean isVocabulary(long vocabulary) throws PelteRoException {
    boolean result = diagnosisnomenclature.isVocabulary(vocabulary);
    return result;
  }
}
