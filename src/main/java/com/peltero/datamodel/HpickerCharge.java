/*
 * Charge picker node with type codes 0 for free text, 1 for nomenclature and 2 for a charge macro.
 * setChargeMacro points the node at a macro by storing the macro's id as its reference and marking
 * its type as macro.
 */
package com.peltero.datamodel;

import com.peltero.central.PelteRoException;

public class HpickerCharge extends Hpicker {
    
    public static final long TYPE_FREETEXT          = 0L;
    public static final long TYPE_NOMENCLATURE      = 1L; // existing nomenclature
    public static final long TYPE_MACRO             = 2L; // charge macro

    public HpickerCharge () {
        super(HPICKER_KIND_CHARGE);
    }

    public boolean isTypeNomenclature() {return TYPE_NOMENCLATURE == getType();}
    public boolean isTypeFreeText() {return TYPE_FREETEXT == getType();}
    public boolean isTypeMacro() {return TYPE_MACRO == getType();}
    public long getFreeTextType () { return TYPE_FREETEXT; }
    public long getNomenclatureType () { return TYPE_NOMENCLATURE; }

    /**
     * Reference and type must both be set, because HpickerList.getHpickerForChargeMacro matches on
     * the macro type and on the reference equal to the macro id.
     */
    public void setChargeMacro(ChargeMacro mac) throws PelteRoException {
        this.setReference(mac.getId());
        this.setType(TYPE_MACRO);
    }

}
