package com.peltero.syncengine;

import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.IO;
import com.peltero.datamodel.IODefinitionList;
import com.peltero.datamodel.IOList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKLists;
import com.peltero.repository.Transaction;

import java.util.Iterator;

/**
 * Keeps only the backend IOs whose event code maps to an assembled IO definition, and stores that
 * definition id on each IO.
 */
public class BEIOHandler implements BEClassHandler {

  static Class ioClass; 
  static Class ioDefinitionClass;
  
  public PKList assembleList(
    Transaction trans,
    Session session,
    BELists beLists,
    PKLists assembled,
    PKList vitalids,
    SemanticStack ss)
    throws PelteRoException {

    PKList ios =
      beLists.getLists("CERNER").getList(ioClass == null ? (ioClass = classForName("com.peltero.datamodel.IO")) : ioClass);

    // The IODefinition list has to be assembled before IOs, because it holds the event code to
    // definition id mapping.
    IODefinitionList ioDefinitions =
      (IODefinitionList) assembled.getList(
        ioDefinitionClass == null ? (ioDefinitionClass = classForName("com.peltero.datamodel.IODefinition")) : ioDefinitionClass);

    // Copy any valid IOs into the populated list from cerner. An IO is only valid if it has a definition ID set.
    IOList populated = new IOList();
    for (Iterator i = ios.iterator(); i.hasNext();) {
      IO io = (IO) i.next();

      // the io definition returned by Cerner is actually the event code
      // lookup the association
      Long ioDef = ioDefinitions.getDefinitionId(io.getEventCode());

      // Discard IOs that have a null definition ID
      if (ioDef != null) {
        io.setDefinitionId(ioDef);
        populated.add(io);
      } else {
        // An unknown event code is logged as a warning and the IO is dropped, so it does not fail
        // the assembly.
        ss.getLog().warning("IOList", 
          "Event code " + io.getEventCode() + " not found; clinical data with ID " + io.getIdNoException() + " discarded.");
      }
    }

    return populated;
  }
  static Class classForName(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
