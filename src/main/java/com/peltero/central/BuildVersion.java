/*
 * Holds two string constants for the build tag and the build stamp.
 */
package com.peltero.central;

public interface BuildVersion {
    public final static String tag = "MOBILIZER_2_4_6-20051101_2";
    public final static String stamp = "110531";
}
