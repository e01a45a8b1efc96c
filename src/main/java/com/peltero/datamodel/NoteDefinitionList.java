/*
 * Event set list of note definitions whose fields are NoteFieldDefinition objects.
 */
package com.peltero.datamodel;

public class NoteDefinitionList extends EventSetList {

  /* COMPATIBILITY */
  static Class noteDefinitionClass;
  static Class noteFieldDefinitionClass;

   public NoteDefinitionList () {
    // Both classes are looked up only on first use and kept in static fields; classForName turns a
    // missing class into NoClassDefFoundError.
    super(noteDefinitionClass = (noteDefinitionClass==null) ? 
        classForName("com.peltero.datamodel.NoteDefinition") :
        noteDefinitionClass, 
        noteFieldDefinitionClass = (noteFieldDefinitionClass==null) ? 
        classForName("com.peltero.datamodel.NoteFieldDefinition") :
        noteFieldDefinitionClass
   );
   }

  static Class classForName (String s) {
    try {
      return Class.forName(s);
    } catch (ClassNotFoundException cnfe) { 
        throw new NoClassDefFoundError(cnfe.getMessage()); 
    }
  }

}
