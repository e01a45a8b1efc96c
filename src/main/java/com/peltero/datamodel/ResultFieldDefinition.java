/*
 * Marks result field definitions as their own clinical event field definition type.
 */
package com.peltero.datamodel;

public class ResultFieldDefinition extends ClinicalEventFieldDefinition {

}
