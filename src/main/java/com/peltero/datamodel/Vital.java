/*
 * Numeric clinical event type that adds no members of its own to its parent.
 */
package com.peltero.datamodel;

public class Vital extends NumericClinicalEvent
{
}
