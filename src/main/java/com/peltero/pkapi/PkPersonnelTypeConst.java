package com.peltero.pkapi;

public interface PkPersonnelTypeConst
{
    /**
     * Because of the shared values below, a type id of 6 or 7 cannot tell the paired names apart.
     */
    public final static long TYPE_BILLING = 2;
    public final static long TYPE_REFERRING = 3;
    /** Same value as TYPE_SECONDARY. */
    public final static long TYPE_ATTENDING = 6;
    /** Same value as TYPE_ADMITTING. */
    public final static long TYPE_ORDERING = 7;

    public final static long TYPE_SECONDARY = 6;
    public final static long TYPE_ADMITTING = 7;
}
