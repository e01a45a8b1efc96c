/*
 * Reaction entry with a description and an active flag; the flag defaults to false, so a new
 * reaction is inactive until setActive(true).
 */
package com.peltero.datamodel;

public class Reaction extends PKSyncObject
{
    private String description;
    private boolean active;

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public boolean isActive()
    {
        return active;
    }

    public void setActive(boolean active)
    {
        this.active = active;
    }
}
