/*
 * Holds the CT_ field codes, the TYPE_ field types, and the string values used for choosing a
 * value, for defaults and for the short list preference prefix.
 */
package com.peltero.pkapi;

public abstract interface PkChargeHeaderDefinitionConst {
    /**
     * The CT_ values run from 1 to 8 and are not listed in numeric order, and CT_MAX equals the
     * largest of them, 8.
     */
    public static final long CT_DATE = 1L;
    public static final long CT_BILLINGPROVIDER = 2L;
    public static final long CT_REFERRINGPROVIDER = 3L;
    public static final long CT_SECONDARYPROVIDER = 6L;
    public static final long CT_ORDERINGPROVIDER = 7L;
    public static final long CT_ADMITTINGPROVIDER = 7L;
    public static final long CT_BILLINGAREA = 8L;
    public static final long CT_ACCOUNT = 4L;
    public static final long CT_SERVICESITE = 5L;
    public static final long CT_MAX = 8L;
    /**
     * The TYPE_ values run from 1 through 7, and each one is distinct.
     */
    public static final long TYPE_DATE = 1L;
    public static final long TYPE_PROVIDER = 2L;
    public static final long TYPE_ACCOUNT = 3L;
    public static final long TYPE_CODESET = 4L;
    public static final long TYPE_READONLYPROVIDER = 5L;
    public static final long TYPE_TEXT = 6L;
    public static final long TYPE_NUMERIC = 7L;
    public static final String CHOOSE_VALUE = "Choose";
    public static final String DEFAULT_NONE = "None";
    public static final String DEFAULT_SELF = "Self";
    public static final String DEFAULT_FIRST = "First";
    public static final String DEFAULT_LAST = "Last";
    public static final String SHORT_LIST_PREFRENCE_PREFIX = "ChargeHeaderShortList";
}
