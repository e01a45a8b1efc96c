/*
 * Defines a note type as an event set, optionally given a name.
 */
package com.peltero.datamodel;

public class NoteDefinition extends EventSet {


   public NoteDefinition () {
     super();
   }

   public NoteDefinition (String name) {
     super();
     this.setName(name);
   }

}
