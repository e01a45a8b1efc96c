/*
 * Field definition type for med orders; it adds no members.
 */
package com.peltero.datamodel;

public class MedOrderFieldDefinition extends FieldDefinition {

}
