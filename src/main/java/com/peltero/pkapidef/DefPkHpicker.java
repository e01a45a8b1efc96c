/*
 * Wraps a model Hpicker as a PkHpicker for the given session and policy. Every property is read
 * straight from the model, and each one is written only after checkWriteAccess. Branch and
 * read-only travel as longs and kind as an int, as the model's accessors type them. No conversion
 * or range check happens here, so any value the caller passes reaches the model unchanged.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.Hpicker;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkHpicker;

public class DefPkHpicker extends ObjectBase implements PkHpicker {
    final Hpicker hpicker;

    public DefPkHpicker(final Hpicker hpicker, final Session asession, final PkAccessPolicy policy) {
        super(asession, policy);
        this.hpicker=hpicker;
    }

    Hpicker fromPk() { return this.hpicker; }

    /**
     * Gives ObjectBase the wrapped picker as its sync object.
     */
    protected PKSyncObject getPKSyncObject() { return this.hpicker; }

    public Session getSession() { return this.asession; }

    public String getDescription()
        throws PelteRoException {
        final String result = this.hpicker.getDescription();
        return result;
    }

    /**
     * Returned as the raw long from the model; this wrapper does not turn it into a boolean.
     */
    public long getIsBranch()
        throws PelteRoException {
        final long result = this.hpicker.getIsBranch();
        return result;
    }

    public long getPicker()
        throws PelteRoException {
        final long result = this.hpicker.getPicker();
        return result;
    }

    public long getReadOnly()
        throws PelteRoException {
        final long result = this.hpicker.getReadOnly();
        return result;
    }

    public long getReference()
        throws PelteRoException {
        final long result = this.hpicker.getReference();
        return result;
    }

    public long getType()
        throws PelteRoException {
        final long result = this.hpicker.getType();
        return result;
    }

    /**
     * Kind is an int while type is a long; they are separate properties, each with its own setter.
     */
    public int getKind()
        throws PelteRoException {
        final int result = this.hpicker.getKind();
        return result;
    }

    public void setDescription(final String newDescription)
        throws PelteRoException {
        checkWriteAccess();
        this.hpicker.setDescription(newDescription);
    }

    public void setIsBranch(final long newIsBranch)
        throws PelteRoException {
        checkWriteAccess();
        this.hpicker.setIsBranch(newIsBranch);
    }

    public void setPicker(final long newPicker)
        throws PelteRoException {
        checkWriteAccess();
        this.hpicker.setPicker(newPicker);
    }

    /**
     * Changing the read-only value itself still needs write access, because the check comes before
     * the write, as in every other setter.
     */
    public void setReadOnly(final long readOnly)
        throws PelteRoException {
        checkWriteAccess();
        this.hpicker.setReadOnly(readOnly);
    }

    public void setReference(final long newReference)
        throws PelteRoException {
        checkWriteAccess();
        this.hpicker.setReference(newReference);
    }

    public void setType(final long newType)
        throws PelteRoException {
        checkWriteAccess();
        this.hpicker.setType(newType);
    }

    public void setKind(final int newKind)
        throws PelteRoException {
        checkWriteAccess();
        this.hpicker.setKind(newKind);
    }

    /**
     * Both type tests are answered by the model rather than derived here from getType, so this
     * wrapper adds no rule of its own.
     */
    public boolean isTypeNomenclature()
        throws PelteRoException {
        final boolean result = this.hpicker.isTypeNomenclature();
        return result;
    }

    public boolean isTypeFreeText()
        throws PelteRoException {
        final boolean result = this.hpicker.isTypeFreeText();
        return result;
    }
}
