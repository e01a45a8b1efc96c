package com.peltero.pkapi;

/**
 * Marker interface for objects whose data can be printed in a readable
 * format.
 */
public interface PkPrintable {
}
