/*
 * Holds a procedure-type field's name, type string and sequence number, and links to its type both
 * by name and by object. Only the name and fields with getters are read back.
 */
package com.peltero.datamodel;

/**
 * A field of a procedure type. The parent name is the name of the type it belongs to.
 */
public class ProcedureTypeField extends PKSyncObject {
    private String name;
    private String type;
    private int seq;
    private String parentName;
    private ProcedureType procedureType;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public int getSeq()
    {
        return seq;
    }

    public void setSeq(int seq)
    {
        this.seq = seq;
    }

    public void setParentName(String parentName)
    {
        this.parentName = parentName;
    }

    public void setProcedureType(ProcedureType procedureType)
    {
        this.procedureType = procedureType;
    }

    public String toString()
    {
        // getIdNoException keeps printing from throwing. The parent appears as parentName, not
        // through the procedureType object, so an unset name prints as null.
        return "ProcedureTypeField: id: " + getIdNoException() + ", name: " + name
            + ", type: " + type + ", seq: " + seq + ", parent: " + parentName;
    }
}
