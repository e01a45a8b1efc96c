/*
 * Configures the clinical-data base handler for clinical notes through the same getters as the
 * medication-order handler. It uses a chunk size of 500 and loads the NoteList class on first
 * construction.
 */
package com.peltero.wellogic;

import com.peltero.backenddatahandler.BackendDetailHandler;
import com.peltero.backenddatahandler.BackendIdHandler;
import com.peltero.central.PelteRoException;

public class WellogicNoteHandler
    extends WellogicClinicalDataHandler
    implements BackendIdHandler, BackendDetailHandler {

  public WellogicNoteHandler() throws PelteRoException {
    super("Note", 500, static_NoteListClass == null ?
          static_NoteListClass = classForName("com.peltero.datamodel.NoteList") :
          static_NoteListClass);
  }

  String getKeyRequestName() {
    return "ReadPelteRoClinicalNotesKey";
  }

  String getDetailPayloadPath() {
    // Detail requests list their keys under the EventIds payload path.
    return "Payload/EventIds/EventId";
  }

  String getDetailQueryDefinitionName() {
    return "WellogicNote.xml";
  }

  String getDetailRequestName() {
    return "ReadPelteRoClinicalNotes";
  }

  String getIdQueryDefinitionName() {
    return "WellogicNoteId.xml";
  }

  static Class static_NoteListClass; // Auto-generated class static variable.

  // Class loader helper code.
  static Class classForName(String clname) {
    try {
      return Class.forName(clname);
    } catch (ClassNotFoundException e) {
      // A missing list class becomes NoClassDefFoundError, an unchecked error, so callers need not
      // catch ClassNotFoundException.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
