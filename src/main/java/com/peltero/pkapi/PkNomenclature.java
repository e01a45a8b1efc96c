/*
 * A coded entry with a long external id, a code, a description and a long vocabulary value;
 * isVocabulary takes a long and returns a boolean alongside the getter.
 */
package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

public interface PkNomenclature extends PkObject {
	public long getExternalId() throws PelteRoException;
	public void setExternalId(long externalId) throws PelteRoException;
	public String getCode() throws PelteRoException;
	public void setCode(String code) throws PelteRoException;
	public String getDescription() throws PelteRoException;
	public void setDescription(String description) throws PelteRoException;
	public long getVocabulary() throws PelteRoException;
	public void setVocabulary(long vocabulary) throws PelteRoException;
	public boolean isVocabulary(long v) throws PelteRoException;
}
