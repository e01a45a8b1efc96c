package com.peltero.pkapi;

/**
 * Constants used by PkPreference objects.
 */
public interface PkPreferenceConst {

    /** Preference value is of type boolean. */
    public static final int PREFERENCE_TYPE_BOOLEAN = 1;
    /** Preference value is of type byte. */
    public static final int PREFERENCE_TYPE_BYTE = 2;
    /** Preference value is of type int. */
    public static final int PREFERENCE_TYPE_INT = 3;
    /** Preference value is of type long. */
    public static final int PREFERENCE_TYPE_LONG = 4;
    /** Preference value is of type String. */
    public static final int PREFERENCE_TYPE_STRING = 5;
    /** Preference value is a reference value. */
    public static final int PREFERENCE_TYPE_REFERENCE_VALUE = 6;
    /** Preference value is a list of reference values. */
    public static final int PREFERENCE_TYPE_REFERENCE_VALUE_LIST = 7;
}
