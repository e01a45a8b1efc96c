package com.peltero.accessmodel;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.ModifierNomenclature;
import com.peltero.datamodel.ModifierNomenclatureList;

/**
 * ModifierNomenclatureAccess is the interface between Modifier Nomenclature
 * and DataAccess. It extends NomenclatureAccess.
 */
public interface ModifierNomenclatureAccess
    extends NomenclatureAccess
{
    /**
     * findModifierNomenclatureByCode() finds the one ModifierNomenclature item
     * that has the searchCode.
     */

    public ModifierNomenclature findModifierNomenclatureByCode(String searchCode)
        throws PelteRoException;

    /**
     * findModifierNomenclatureByCodeLike() finds all the Modifiers whose code 
     * is like the searchCode.
     */

    public ModifierNomenclatureList findModifierNomenclatureByCodeLike(String searchCode)
        throws PelteRoException;

    /**
     * findModifierNomenclatureByDescriptionLike() finds all the ModifierNomenclatures 
     * whose description contains the searchDesc string.
     */

    public ModifierNomenclatureList findModifierNomenclatureByDescriptionLike(String searchDesc)
        throws PelteRoException;

    /**
     * findModifierNomenclatureAll() finds all the ModifierNomenclatures.
     */

    public ModifierNomenclatureList findModifierNomenclatureAll()
        throws PelteRoException;

    /**
     * createModifierNomenclature() creates a ModifierNomenclature object.
     */

    public ModifierNomenclature createModifierNomenclature()
        throws PelteRoException;
}
