/*
 * Pulls note definitions and notes for the user's patient list from the backend and prints them,
 * with no assertions. testNotes fetches the patient list with empty account filters, then the
 * definition ids and their details, then the note ids for those patients and their details. Each
 * detail call takes the id list returned just before it. The notes are then printed through
 * printDocs and passed with the definitions to hookupSetDefId. The session is kept in an instance
 * field that testNotes sets when it begins.
 */
package com.peltero.cerner;

import com.peltero.backenddatahandler.BERepository;
import com.peltero.backenddatahandler.Backend;
import com.peltero.central.Log;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.AccountList;
import com.peltero.datamodel.ClinicalEventList;
import com.peltero.datamodel.NoteDefinition;
import com.peltero.datamodel.NoteDefinitionList;
import com.peltero.datamodel.NoteList;
import com.peltero.datamodel.PatientList;
import com.peltero.datamodel.SastClinicalEvent;
import com.peltero.junit.MobilizerRunner;
import com.peltero.junit.MobilizerTestCase;

import java.util.Iterator;

public class TestNote extends MobilizerTestCase {
  public TestNote(String name) {
    super(name);
  }

  public static void main(String[] args) {
    MobilizerRunner.run(args, testNoteClass == null
        ? testNoteClass = classForName("com.peltero.cerner.TestNote")
        : testNoteClass);
  }

  Session session = null;

  public void testNotes() throws Exception {
    session = defaultLogin();
    Backend beData = BERepository.getInstance().createBackend(session);
    Log.rawDebugln("Getting patient id list..");

    // One semantic stack from the session log is shared by every backend call in this test.
    SemanticStack ss = session.getLog().getStack();

    // Both account lists are newly created and empty when passed here.
    PatientList hupl = beData.getHupl(session.getUser(), new AccountList(), new AccountList(), ss);

    NoteDefinitionList noteDefinitionIdList = beData.getNoteDefinitionIdList(session.getUser(), ss);
    outputln(" nomber of def id is: " + noteDefinitionIdList);

    NoteDefinitionList noteDefinitionList = beData.getNoteDefinitionList(session.getUser(),
        noteDefinitionIdList, ss);
    Log.rawDebugln(" number of defs: " + noteDefinitionList);
    Iterator iter = noteDefinitionList.iterator();
    while (iter.hasNext()) {
      NoteDefinition def = (NoteDefinition) iter.next();
      outputln(def.getName() + ": " + def.getId() + " parent: " + def.getParentId()); 
    }

    outputln(" nummber of patients  :" + hupl);
    // Note ids are requested for the patients returned by getHupl above, so that call must succeed
    // first.
    NoteList noteIdList = beData.getNoteIdList(session.getUser(), hupl, ss);
    outputln(" number of notes id :" + noteIdList);
   
    outputln("getting the Note fields ");
    NoteList noteList = beData.getNoteList(session.getUser(), noteIdList, ss);
    outputln("number notes note detail:" + noteList);
    
    Iterator iter1 = noteDefinitionList.iterator();
    while (iter1.hasNext()) {
      NoteDefinition definition = (NoteDefinition) iter1.next();
      System.out.println("note def: " + definition);
    }
    printDocs(noteList);
    // Called last, after the notes have already been printed.
    noteList.hookupSetDefId(noteDefinitionList);
  }

  /**
   * Each element is cast to SastClinicalEvent; any exception in the loop, including a failed cast,
   * is printed and swallowed, so the test carries on.
   */
  private void printDocs(ClinicalEventList master) {

    try {
      Iterator iter = master.iterator();

      while (iter.hasNext()) {
	SastClinicalEvent ce = (SastClinicalEvent) iter.next();
	System.out.println("Note id :" + ce.getObjectId() + " " + ce.getEventCodeId());
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

  }
  static Class testNoteClass;

static Class classForName(String className) {
    try {
	return Class.forName(className);
    } catch (ClassNotFoundException e) {
	throw new NoClassDefFoundError(e.getMessage());
    }
}

}
