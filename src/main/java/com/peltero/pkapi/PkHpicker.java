package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

/**
 * 
 * Pk Hpicker object.
 * 
 */
public interface PkHpicker extends PkObject, PkHpickerConst {

    /**
     * Get the description.
     */
    public String getDescription() throws PelteRoException;

    /**
     * If this hpicker represents a group of hpickers return 1; otherwise if the
     * hpicker represents a single hpicker value return 0.
     */
    public long getIsBranch() throws PelteRoException;

    /**
     * Get the picker.
     */
    public long getPicker() throws PelteRoException;

    /**
     * If this hpicker is read only, return 1; otherwise return 0.
     */
    public long getReadOnly() throws PelteRoException;

    /**
     * Return the reference id for this hpicker.
     */
    public long getReference() throws PelteRoException;

    /**
     * Retrieve the hpicker type.
     */
    public long getType() throws PelteRoException;

    /**
     * Get the hpicker kind as specified by interface defintion PkHpickerConst.
     */
    public int getKind() throws PelteRoException;

    /**
     * Set the description of this hpicker.
     */
    public void setDescription(String description) throws PelteRoException;

    /**
     * Set this hpicker to be represented as group of hpickers.
     */
    public void setIsBranch(long isBranch) throws PelteRoException;

    /**
     * Set the picker.
     */
    public void setPicker(long picker) throws PelteRoException;

    /**
     * Set this hpicker to be read only.
     */
    public void setReadOnly(long readOnly) throws PelteRoException;

    /**
     * Set the reference id for this hpicker.
     */
    public void setReference(long reference) throws PelteRoException;

    /**
     * Sets the type of this Hpicker.
     */
    public void setType(long type) throws PelteRoException;

    /**
     * Sets the kind for the hpicker; for a list of supported value for kind
     * refer to definition PkHpickerConst.
     */
    public void setKind(int kind) throws PelteRoException;

    /**
     * Return true if this hpicker represents a nomenclature hpicker.
     */
    public boolean isTypeNomenclature() throws PelteRoException;

    /**
     * Return true if the hpickers type represents a freetext entry.
     */
    public boolean isTypeFreeText() throws PelteRoException;
}
