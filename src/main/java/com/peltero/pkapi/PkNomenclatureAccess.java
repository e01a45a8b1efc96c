/*
 * Lookup by id or by exact code returns a single PkNomenclature, while the "Like" searches and the
 * category, vocabulary and full listings return raw Collections. createNomenclature takes no
 * arguments, and saveNomenclature takes the entry to store.
 */
package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

import java.util.Collection;

public interface PkNomenclatureAccess {
	public PkNomenclature findNomenclatureById(long id) throws PelteRoException;
	public PkNomenclature findNomenclatureByCode(String sCode)throws PelteRoException;
	public Collection findNomenclatureByCodeLike(String sCode) throws PelteRoException;
	public Collection findNomenclatureByDescriptionLike(String sDescription) throws PelteRoException;
	public Collection findNomenclatureAll() throws PelteRoException;
	public Collection findNomenclaturesByCategory(PkNomenclatureCategory pkcategory) throws PelteRoException;
	public Collection findNomenclatureByVocabulary(long vocabulary) throws PelteRoException;
	public void saveNomenclature(PkNomenclature pknom) throws PelteRoException;
	public PkNomenclature createNomenclature() throws PelteRoException;
}
