/*
 * One value of a procedure, made of a field id and its text, linked back to its owning Procedure.
 * The procedure id is not stored but read through that link, so setProcedureId has no effect.
 * getRemapSalt supplies the stored create time for id remapping.
 */
package com.peltero.datamodel;

import com.peltero.repository.Transaction;
import com.peltero.submit.HHIdRemapper;

public class ProcedureField 
        extends PKSyncObject 
        implements HHIdRemapper.Remappable
{
    /**
     * Package-private back-reference, set by Procedure.addField and Procedure.setFieldList. It is
     * null until the field is attached.
     */
    Procedure procedure;
    private long fieldId;
    private String valueText;
    private long hhId;
    private long hhCreateTime;

    public String toString()
    {
        StringBuffer ret = new StringBuffer(super.toString());

        ret.append(" parentId: ");
        // Handles an unattached field, so toString works before a parent is set.
        ret.append(procedure == null ? "null" : String.valueOf(procedure.getSyncIdNoException()));
        ret.append(" valueText: ");
        ret.append(valueText);
        ret.append(" hhId: ");
        ret.append(hhId);
        ret.append(" hhCreateTime: ");
        ret.append(hhCreateTime);

        return ret.toString();
    }

    public Procedure getProcedure()
    {
        return procedure;
    }

    public void setProcedure(Procedure procedure)
    {
        this.procedure = procedure;
    }

    /**
     * Derived from the parent, so calling this on an unattached field throws NullPointerException.
     */
    public long getProcedureId()
    {
        return procedure.getIdNoException();
    }

    /**
     * Ignores its argument, because getProcedureId always reads the id from the linked procedure.
     */
    public void setProcedureId(long id) {}

    public long getFieldId()
    {
        return fieldId;
    }

    public void setFieldId(long fieldId)
    {
        this.fieldId = fieldId;
    }

    public String getValueText()
    {
        return valueText;
    }

    public void setValueText(String valueText)
    {
        this.valueText = valueText;
    }

    public long getHHId()
    {
        return hhId;
    }

    public void setHHId(long hhId)
    {
        this.hhId = hhId;
    }
    
    /**
     * @see com.peltero.submit.HHIdRemapper.Remappable#getRemapSalt()
     */
    public long getRemapSalt()
    {
        // The salt is whatever setHHCreateTime stored, or zero if it was never set.
        return this.getHHCreateTime();
    }
    
    /**
     * @see com.peltero.submit.HHIdRemapper.Remappable#remapChildObjects(long, long, Transaction)
     */
    public void remapChildObjects(long oldId, long newId, Transaction trans) {}

    public long getHHCreateTime() {
        return hhCreateTime;
    }

    public void setHHCreateTime(long hHCreateTime) {
        hhCreateTime = hHCreateTime;
    }
}
