/*
 * Creates, saves, deletes and finds categories; the finders work by long id, by int type (matching
 * the int type PkNomenclatureCategory exposes) or for all categories at once.
 */
package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

import java.util.Collection;

public interface PkNomenclatureCategoryAccess {
	public PkNomenclatureCategory findNomenclatureCategoryById(long id) throws PelteRoException;
	public Collection findNomenclatureCategoriesAll() throws com.peltero.central.PelteRoException;
	public Collection findNomenclatureCategoriesByType(int type) throws com.peltero.central.PelteRoException;
	public PkNomenclatureCategory createNomenclatureCategory() throws com.peltero.central.PelteRoException;
	public void saveNomenclatureCategory(PkNomenclatureCategory pkcategory) throws com.peltero.central.PelteRoException;
	public void deleteNomenclatureCategory(PkNomenclatureCategory pkcategory) throws com.peltero.central.PelteRoException;
}
