/*
 * Field definition kind for clinical events, adding nothing to FieldDefinition.
 */
package com.peltero.datamodel;

public class ClinicalEventFieldDefinition extends FieldDefinition {
}
