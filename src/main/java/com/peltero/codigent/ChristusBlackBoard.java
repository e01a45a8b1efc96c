/*
 * Builds the same set-instance chains as the Cerner blackboard, except that the note list chain
 * gets one extra ordering constraint on its ID-fetch step.
 */
package com.peltero.codigent;

import com.peltero.blackboard.Chain;
import com.peltero.blackboard.Link;
import com.peltero.central.PelteRoException;
import com.peltero.cerner.CernerBlackBoard;
import com.peltero.control.SyncSession;
import com.peltero.datamodel.NoteDefinitionList;
import com.peltero.datamodel.NoteList;
import com.peltero.syncengine.GetDataTask;
import com.peltero.syncengine.GetIDsTask;

public class ChristusBlackBoard extends CernerBlackBoard {
  
  public ChristusBlackBoard(SyncSession session)
  throws PelteRoException {
    super(session);
  }
  
  // For the note list, the GetIDs link waits on the note definition list
  // being retrieved first
  public Chain createSetInstanceChain(Class listType) throws PelteRoException { 
    String name=listType.getName();
    String noteListClassName = NoteList.class.getName();    
    Chain c=super.createSetInstanceChain(listType);	
    // Names are compared as strings, so only NoteList itself matches; subclasses of NoteList keep
    // the parent's chain unchanged.
    if(name.equals(noteListClassName)) {
      Link l = c.getLink(GetIDsTask.class);
      l.addPreconditionLink(GetDataTask.class, NoteDefinitionList.class);
    }
    return c;
  }
}
