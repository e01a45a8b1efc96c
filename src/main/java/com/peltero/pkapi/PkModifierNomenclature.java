/*
 * A nomenclature entry that adds a question String and a default answer stored as a long, not as
 * text.
 */
package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

public interface PkModifierNomenclature extends PkNomenclature {
	public long getDefaultAnswer() throws PelteRoException;
	public void setDefaultAnswer(long defaultAnswer) throws PelteRoException;

	public String getQuestion() throws PelteRoException;
	public void setQuestion(String question) throws PelteRoException;
}
