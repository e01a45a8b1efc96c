/*
 * Procedure-field picker with type 1 for nomenclature and 2 for free text. Unlike the base class,
 * it keeps a real picker id, and HpickerProcedureFieldList treats a node whose picker id equals
 * its own id as top level.
 */
package com.peltero.datamodel;

public class HpickerProcedureField extends Hpicker {
	
    public static final long TYPE_NOMENCLATURE = 1;
    public static final long TYPE_FREETEXT = 2;
    
    /**
     * Starts at 0 until setPicker is called.
     */
    private long pickerId;

    public String toString () {
        return new StringBuffer ()
            .append (super.toString ())
            .append (", pickerid: ").append (pickerId)
            .toString ();
    }

    public long getPicker () {
        return pickerId;
    }

    public void setPicker (long pickerId) {
        this.pickerId = pickerId;
    }

    public HpickerProcedureField () {
        super(HPICKER_KIND_PROCEDUREFIELD);
    }

    public boolean isTypeNomenclature() {return TYPE_NOMENCLATURE == getType();}
    public boolean isTypeFreeText() {return TYPE_FREETEXT == getType();}
    public long getFreeTextType () { return TYPE_FREETEXT; }
    public long getNomenclatureType () { return TYPE_NOMENCLATURE; }
}
