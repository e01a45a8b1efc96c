/*
 * A named procedure type that holds its list of procedure type fields. Fields added through
 * addField or installed with setFieldList get their back-reference set to this type. addFieldGenId
 * first assigns an id from the global UniqueIdGenerator when the field has none. getFieldById
 * scans the list linearly, and toString prints the type followed by each field on its own
 * tab-indented line.
 */
package com.peltero.datamodel;

import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.utils.UniqueIdGenerator;

import java.util.Iterator;

public class ProcedureType extends PKSyncObject {
    private String                      name = null;
    private int                         hidden = 0;
    private ProcedureTypeFieldList      fieldList;

    public ProcedureType()
    {
        fieldList = new ProcedureTypeFieldList();
    }

    public void setSyncId(long newObjectId) throws PelteRoInvalidIdException
    {
        super.setSyncId(newObjectId);
    }

    /**
     * Export is always 3; the setter ignores its value.
     */
    public int getExport() { return 3; }
    public void setExport(int v) {}
    public int getHidden() { return hidden; }
    public void setHidden(int hidden) { this.hidden = hidden; }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void addFieldGenId(Log log, ProcedureTypeField field) throws PelteRoException
    {
        // A zero id means the field has none yet. A field that already has an id keeps it, so the
        // generator is only called for new fields.
        if (field.getIdNoException() == 0L)
            field.setId(UniqueIdGenerator.getGlobalInstance().getUniqueId(log, field));
        addField(field);
    }

    public void addField(ProcedureTypeField field)
            throws PelteRoIllegalArgumentException
    {
        // Unlike Procedure.addField, the list add comes first, so the back-reference is only set
        // when the add succeeds.
        fieldList.add(field);
        field.setProcedureType(this);
    }

    public String toString()
    {
        StringBuffer ret =
                new StringBuffer("ProcedureType: id: " + getIdNoException() + ", name: " + name);

        Iterator i = fieldList.iterator();
        while (i.hasNext())
        {
            ProcedureTypeField field = (ProcedureTypeField)i.next();
            ret.append("\n\t").append(field);
        }
        return ret.toString();
    }

    public ProcedureTypeFieldList getFieldList()
    {
        return fieldList;
    }

    /**
     * Re-parents every field in the new list before adopting it. Fields of the replaced list still
     * point at this type.
     */
    public void setFieldList(ProcedureTypeFieldList list)
    {
        Iterator i = list.iterator();
        while (i.hasNext()) {
            ProcedureTypeField field = (ProcedureTypeField)i.next();
            field.setProcedureType(this);
        }

        this.fieldList = list;
    }

    /**
     * Returns the first field whose sync id equals fieldId. It returns null rather than throwing
     * when nothing matches, so callers must check for null.
     */
    public ProcedureTypeField getFieldById(long fieldId) throws PelteRoInvalidIdException
    {
        Iterator i = fieldList.iterator();
        while (i.hasNext()) {
            ProcedureTypeField field = (ProcedureTypeField)i.next();
            if (field.getSyncId() == fieldId) {
                return field;
            }
        }
        return null;
    }
}
