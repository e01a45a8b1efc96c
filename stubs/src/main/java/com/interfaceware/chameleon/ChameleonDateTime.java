/*
 * Stand-in for the Chameleon HL7 engine library (com.interfaceware.chameleon):
 * a date/time field value.
 */
package com.interfaceware.chameleon;

import java.util.Date;

public class ChameleonDateTime {
    private final Date value;

    public ChameleonDateTime(Date value) {
        this.value = value;
    }

    /** The date, or null for an empty field. */
    public Date value() {
        return value;
    }

    public String toString() {
        return String.valueOf(value);
    }
}
