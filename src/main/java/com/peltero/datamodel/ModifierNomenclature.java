package com.peltero.datamodel;

import com.peltero.central.PelteRoException;

public class ModifierNomenclature extends Nomenclature
{
  private long defaultAnswer;
  private String question;
  
  public ModifierNomenclature()
  {
    super();
  }
  
  public ModifierNomenclature(Nomenclature nom)
  {
    super(nom);
  }

  /**
   * The reference value's name becomes both the code and the description. Vocabulary and external
   * id stay 0.
   */
  public ModifierNomenclature(ReferenceDataValue rdv)
    throws PelteRoException
  {
    setId(rdv.getId());
    setCode(rdv.getName());
    setDescription(rdv.getName());
  }
  

  /**
   * @return Returns the defaultAnswer.
   */
  public long getDefaultAnswer()
  {
    return defaultAnswer;
  }
  /**
   * @param defaultAnswer The defaultAnswer to set.
   */
  public void setDefaultAnswer(long defaultAnswer)
  {
    this.defaultAnswer = defaultAnswer;
  }
  /**
   * @return Returns the question.
   */
  public String getQuestion()
  {
    return question;
  }
  /**
   * @param question The question to set.
   */
  public void setQuestion(String question)
  {
    this.question = question;
  }
}
