package com.peltero.datamodel;

/**
 * The value of one field, defined by a FieldDefinition, inside a set instance.
 */
public class FieldInstance extends PKSyncObject
{
    private long fieldId;
    private String label;
    private String value;

    public FieldInstance()
    {
    }

    /**
     * Links the new field to its set instance, its definition and the user creating it.
     */
    public FieldInstance(PKPersonnel user, SetInstance setInstance, FieldDefinition fieldDefinition)
    {
        setSyncUserId(user.getIdNoException());
        setSyncParentId(setInstance.getIdNoException());
        fieldId = fieldDefinition.getIdNoException();
    }

    public long getFieldId()
    {
        return fieldId;
    }

    public String getLabel()
    {
        return label;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }
}
