/*
 * Clinical event field definition used for the fields of note definitions.
 */
package com.peltero.datamodel;

public class NoteFieldDefinition extends ClinicalEventFieldDefinition {

   public NoteFieldDefinition () {
     super();
   }
}
