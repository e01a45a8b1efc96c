package com.peltero.wellogic;

import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.EventCode;
import com.peltero.datamodel.EventSetList;
import com.peltero.datamodel.NoteDefinition;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.ReferenceDataSet;
import com.peltero.datamodel.SetDefinitionList;

import java.util.Iterator;

/**
 * Note definitions from code set 264. Every definition gets an EventCode carrying its own id.
 */
public class WellogicNoteDefinitionHandler
    extends WellogicCodeSetAsSetDefinitionHandler {

  /** Constructor that takes no parameters
   *
   */
  public WellogicNoteDefinitionHandler()
      throws PelteRoException {
    super("NoteDefinition", static_NoteDefinitionListClass == null ?
          static_NoteDefinitionListClass = classForName(
              "com.peltero.datamodel.NoteDefinitionList") :
          static_NoteDefinitionListClass, 264);
  }

  /**
   * Translates the code set response into NoteDefinitions and adds an EventCode
   * with its own id to each definition.
   *
   * @param bsess the BackendSession
   * @param request the BackendRequest
   * @param response the BackendResponse
   * @param list the empty PKList to populate
   * @param args the BackendArgs
   * @param iterobj the iteration object if a chunking iterator is being used
   * @throws PelteRoException if an error occurs
   */
  public void translate(BackendSession bsess, BackendRequest request, BackendResponse response,
                        PKList list, BackendArgs args, Object iterobj)
      throws PelteRoException {
    // The list must be an EventSetList, otherwise the cast throws ClassCastException.
    EventSetList outList = (EventSetList) list;
    // Must run first: it fills the list that the loop below walks. The loop then covers every
    // entry in the list, including any root.
    super.translate(bsess, request, response, outList, args, iterobj);

    Iterator iter = outList.iterator();
    while (iter.hasNext()) {
      NoteDefinition definition = (NoteDefinition)iter.next();
      definition.addEventCode(new EventCode(definition.getId()));
    }

  }

  /**
   * The list builds its own root through collapseAndInsertRoot instead of the base root. Unlike
   * the base, the code set's id is left unchanged.
   */
  protected long createRoot(SetDefinitionList list, ReferenceDataSet codeSet)
      throws PelteRoException {
    ( (EventSetList) list).collapseAndInsertRoot();
    return 0; // Root id 0: the super handler sets no parent ids
  }

  // Class loader helper code.
  static Class classForName(String clname) {
    try {
      return Class.forName(clname);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  // Auto-generated class static variable.
  static Class static_NoteDefinitionListClass;

}
