/*
 * Wraps the inherited nomenclature lookups so callers get modifier-typed results, and supplies a
 * modifier-specific accessor through getNomenclatureAccess; each find method hands its arguments
 * to the matching parent method and casts what comes back.
 */
package com.peltero.web.services;

import com.peltero.accessmodel.Accessors;
import com.peltero.accessmodel.NomenclatureAccess;
import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.ModifierNomenclature;
import com.peltero.datamodel.ModifierNomenclatureList;

public class ModifierNomenclatureService extends NomenclatureService {
    public ModifierNomenclature findModifierNomenclatureByCode(Session session, String code)
    throws PelteRoException {
        // The cast throws ClassCastException if the inherited lookup returns another nomenclature
        // type; a null result passes through unchanged.
        return (ModifierNomenclature) findNomenclatureByCode(session, code);
    }

    public ModifierNomenclatureList findModifierNomenclatureByCodeLike(Session session, String codeLike)
    throws PelteRoException {
        return (ModifierNomenclatureList) findNomenclatureByCodeSubstring(session, codeLike);
    }

    public ModifierNomenclatureList findModifierNomenclatureByDescriptionLike(Session session, String descriptionLike)
    throws PelteRoException {
        return (ModifierNomenclatureList) findNomenclatureByDescriptionSubstring(session, descriptionLike);
    }

    public ModifierNomenclatureList findModifierNomenclatureAll(Session session)
    throws PelteRoException {
    	return (ModifierNomenclatureList)findNomenclatureAll(session);
    }

    /**
     * Returns the modifier accessor from the shared Accessors singleton for the given session.
     */
    public NomenclatureAccess getNomenclatureAccess(Session session) {
        Accessors accessors = Accessors.getInstance();
        return accessors.getModifierNomenclatureAccess(session);
    }
}
