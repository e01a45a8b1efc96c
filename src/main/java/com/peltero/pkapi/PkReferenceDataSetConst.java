package com.peltero.pkapi;

/**
 * Constants used by PkReferenceDataSet objects.
 */
public interface PkReferenceDataSetConst {
}
