/*
 * Holds the int kind codes 1 to 3 for patient-list data filters; PkPlDataFilter inherits them
 * directly.
 */
package com.peltero.pkapi;

public interface PkPlDataFilterConst {
    public static final int TYPE_HUPL = 1;
    public static final int TYPE_HPL = 2;
    public static final int TYPE_HUPL_POPULATOR = 3;
}
