/*
 * Adds charge nomenclature lookups to NomenclatureAccess: by exact code, by code or description
 * pattern, or all entries, plus creating a new entry.
 */
package com.peltero.accessmodel;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.ChargeNomenclature;
import com.peltero.datamodel.ChargeNomenclatureList;

public interface ChargeNomenclatureAccess extends NomenclatureAccess {

    /**
     * The exact-code lookup returns one ChargeNomenclature, while the Like forms and
     * findChargeNomenclatureAll return a ChargeNomenclatureList.
     */
    public ChargeNomenclature findChargeNomenclatureByCode(String code)
    	throws PelteRoException;

    public ChargeNomenclatureList findChargeNomenclatureByCodeLike(String code)
    	throws PelteRoException;

	public ChargeNomenclatureList findChargeNomenclatureByDescriptionLike(String description)
    	throws PelteRoException;

	public ChargeNomenclatureList findChargeNomenclatureAll()
    	throws PelteRoException;
	
    public ChargeNomenclature createChargeNomenclature()
	throws PelteRoException;
}
