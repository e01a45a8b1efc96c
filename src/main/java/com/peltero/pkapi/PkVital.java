/*
 * Clinical event subtype that adds a numeric value read as double.
 */
package com.peltero.pkapi;

import com.peltero.central.PelteRoException;

public interface PkVital extends PkClinicalEvent {
    double getNumericValue() throws PelteRoException;
}
