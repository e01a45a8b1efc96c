package com.peltero.datamodel;

import com.peltero.central.PelteRoIllegalArgumentException;

/**
 * <code>PatientCategory</code> represents a grouping or category for patients
 *
 */
public class PatientCategory extends PKSyncObject {

    // private variables for the name of a the patient category
    private String name;

    /**
     * Constructor
     */
    public PatientCategory() {
        super();
    }

    /**
     * Returns the name
     */
    public String getName()
    {
        // Null until setName succeeds, since the field has no initializer.
        return name;
    }

    /**
     * A null name throws and leaves the current name unchanged. Any other string is stored as
     * given.
     */
    public void setName(String newName) throws PelteRoIllegalArgumentException
            {
        if(newName != null)
            this.name = newName;
        else
            throw new PelteRoIllegalArgumentException("PatientCategory.setName: name can't be null");
    }

}
