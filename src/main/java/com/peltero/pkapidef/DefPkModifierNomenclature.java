/*
 * Wraps one datamodel ModifierNomenclature record behind the PkModifierNomenclature interface.
 * Getters read the record directly; each setter first calls checkWriteAccess from ObjectBase, so
 * the policy given at construction can refuse the write before the record changes. getPKSyncObject
 * and fromPk expose the same record to the base class and to this package.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.ModifierNomenclature;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkModifierNomenclature;

public class DefPkModifierNomenclature extends ObjectBase
  implements PkModifierNomenclature
{
  /**
   * Final reference to the wrapped record; every accessor goes to it with no local copy.
   */
  final ModifierNomenclature modifiernomenclature;

  public DefPkModifierNomenclature(ModifierNomenclature modifiernomenclature, Session asession, PkAccessPolicy apolicy)
  {
    super(asession, apolicy);
    this.modifiernomenclature = modifiernomenclature; }

  /**
   * Package-private unwrap, used to get the datamodel record back from a Pk wrapper.
   */
  ModifierNomenclature fromPk()
  {
    return this.modifiernomenclature; }

  protected PKSyncObject getPKSyncObject() {
    return this.modifiernomenclature;
  }
  public Session getSession() {
    return this.asession;
  }

  public long getDefaultAnswer() throws PelteRoException {
    long result = this.modifiernomenclature.getDefaultAnswer();
    return result; } 
  /**
   * Runs the write check first, so a refused call throws before the default answer changes; the
   * other setters keep the same order.
   */
  public void setDefaultAnswer(long defaultAnswer) throws PelteRoException { checkWriteAccess();
    this.modifiernomenclature.setDefaultAnswer(defaultAnswer);
  }
  public String getQuestion() throws PelteRoException {
    String result = this.modifiernomenclature.getQuestion();
    return result; } 
  public void setQuestion(String question) throws PelteRoException { checkWriteAccess();
    this.modifiernomenclature.setQuestion(question);
  }
  public long getExternalId() throws PelteRoException {
    long result = this.modifiernomenclature.getExternalId();
    return result; } 
  public void setExternalId(long externalId) throws PelteRoException { checkWriteAccess();
    this.modifiernomenclature.setExternalId(externalId);
  }
  public String getCode() throws PelteRoException {
    String result = this.modifiernomenclature.getCode();
    return result; } 
  public void setCode(String code) throws PelteRoException { checkWriteAccess();
    this.modifiernomenclature.setCode(code);
  }
  public String getDescription() throws PelteRoException {
    String result = this.modifiernomenclature.getDescription();
    return result; } 
  public void setDescription(String description) throws PelteRoException { checkWriteAccess();
    this.modifiernomenclature.setDescription(description);
  }
  public long getVocabulary() throws PelteRoException {
    long result = this.modifiernomenclature.getVocabulary();
    return result; } 
  public void setVocabulary(long vocabulary) throws PelteRoException { checkWriteAccess();
    this.modifiernomenclature.setVocabulary(vocabulary);
  }
  /**
   * Delegates the vocabulary comparison to the record rather than comparing getVocabulary here.
   */
  public boolean isVocabulary(long aVocab) throws PelteRoException {
    boolean result = this.modifiernomenclature.isVocabulary(aVocab);
    return result;
  }
}
