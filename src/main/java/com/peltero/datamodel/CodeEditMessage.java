package com.peltero.datamodel;

/**
 * Message text belonging to a code edit.
 */
public class CodeEditMessage extends PKSyncObject
{
    /**
     * Stored as given, so null is accepted.
     */
    private String description;

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String newDescription)
    {
        description = newDescription;
    }
}
