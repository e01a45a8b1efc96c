/*
 * A category linked to a parent by a long id and to child categories by a long array of ids. It
 * holds a raw Collection of nomenclature entries, a name, key, int type and a byte array of
 * nomenclature indices.
 */
package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

import java.util.ArrayList;
import java.util.Collection;

public interface PkNomenclatureCategory  extends PkObject{
	
    public Collection getNomenclatureList() throws PelteRoException;
    public void setNomenclatureList(Collection nomenclatureList) throws PelteRoException;
	
    /**
     * This method takes the concrete ArrayList type rather than a Collection, so other collection
     * types must be copied into an ArrayList first.
     */
    public boolean isFilteredVocabulary(ArrayList vocabularyList) throws PelteRoException;
	
    public long[] getChildCategoryIds() throws PelteRoException;
    public String getName() throws PelteRoException;
    public long getParentId()throws PelteRoException;
    public void setChildCategoryIds( long[] ids) throws PelteRoException;
    public void setName(String name) throws PelteRoException;
    public void setParentId(long id)throws PelteRoException;
    // nomenclature indices:
    public byte[] getNomenclatureIndices() throws PelteRoException;
    /**
     * The root indicator is returned as a long, not a boolean, and no setter is declared for it.
     */
    public long getIsRoot()throws PelteRoException;
	
    public void setKey(String key)throws PelteRoException;
    public String getKey()throws PelteRoException;	
    
    // type
    public int getType() throws PelteRoException;
    public void setType(int type) throws PelteRoException;
}
