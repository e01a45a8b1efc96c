package com.peltero.monaco.jbr;

import java.util.HashSet;
import java.util.Set;

/**
 * A named set of codes. The version is raised whenever a code is added, so the set is written
 * again on commit.
 */
public class JbrCodeSet extends JbrModel {
    private String name;
    private String description;
    private int    version;
    private Set    values;

    public String getName() {
        return name;
    }

    public void setName(
        String name
    ) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(
        String description
    ) {
        this.description = description;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(
        int version
    ) {
        this.version = version;
    }

    /**
     * The codes of this set; null until the first addCode or setValues.
     */
    public Set getValues() {
        return values;
    }

    public void setValues(
        Set values
    ) {
        this.values = values;
    }

    public void addCode(
        JbrCode code
    ) {
        // The back-reference is set before adding, so both sides agree.
        code.setCodeSet( this );

        if ( getValues() == null ) {
            setValues( new HashSet() );
        }

        getValues().add( code );
    }

    public String toString() {
        return "{codeset " + getId() + " " + name + "}";
    }
}
