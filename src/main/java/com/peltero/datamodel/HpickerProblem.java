/*
 * Problem picker whose two type codes come from four-character strings passed to
 * PKUtils.getLongFromString rather than from small integers.
 */
package com.peltero.datamodel;

import com.peltero.utils.PKUtils;

public class HpickerProblem extends Hpicker {
    public static final long TYPE_FREETEXT = PKUtils.getLongFromString("Free");
    public static final long TYPE_NOMENCLATURE = PKUtils.getLongFromString("StdP"); //standard Problem

	public HpickerProblem () {
        super(HPICKER_KIND_PROBLEM);
    }

    /**
     * A type that matches neither code is neither nomenclature nor free text.
     */
    public boolean isTypeNomenclature() {return TYPE_NOMENCLATURE == getType();}
    public boolean isTypeFreeText() {return TYPE_FREETEXT == getType();}
    public long getFreeTextType () { return TYPE_FREETEXT; }
    public long getNomenclatureType () { return TYPE_NOMENCLATURE; }
}
