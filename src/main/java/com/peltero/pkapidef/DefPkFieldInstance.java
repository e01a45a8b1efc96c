/*
 * Wraps a model FieldInstance as a PkFieldInstance for the given session and policy. Label and
 * value can be read and written, with every write gated by checkWriteAccess first, while the field
 * id can only be read through this interface.
 */
package com.peltero.pkapidef;

import com.peltero.central.PelteRoException;
import com.peltero.central.Session;
import com.peltero.datamodel.FieldInstance;
import com.peltero.datamodel.PKSyncObject;
import com.peltero.pkapi.PkAccessPolicy;
import com.peltero.pkapi.PkFieldInstance;

public class DefPkFieldInstance extends ObjectBase implements PkFieldInstance {
    final FieldInstance fieldinstance;

    public DefPkFieldInstance(final FieldInstance fieldinstance, final Session asession, final PkAccessPolicy policy) {
        super(asession,policy);
        this.fieldinstance=fieldinstance;
    }

    FieldInstance fromPk() { return this.fieldinstance; }

    /**
     * Supplies the wrapped field instance to ObjectBase as its sync object.
     */
    protected PKSyncObject getPKSyncObject() { return this.fieldinstance; }

    public Session getSession() { return this.asession; }

    public void setLabel(final String label)
        throws PelteRoException {
        checkWriteAccess();
        this.fieldinstance.setLabel(label);
    }

    public String getLabel()
        throws PelteRoException {
        final String result = this.fieldinstance.getLabel();
        return result;
    }

    /**
     * The value is passed through as a string, with no parsing or validation at this layer.
     */
    public void setValue(final String value)
        throws PelteRoException {
        checkWriteAccess();
        this.fieldinstance.setValue(value);
    }

    public String getValue()
        throws PelteRoException {
        final String result = this.fieldinstance.getValue();
        return result;
    }


    /**
     * There is no setter for this, so the field id cannot be changed through this wrapper.
     */
    public long getFieldId()
        throws PelteRoException {
        final long result = this.fieldinstance.getFieldId();
        return result;
    }
}
