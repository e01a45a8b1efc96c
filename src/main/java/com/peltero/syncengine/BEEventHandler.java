/*
 * Swaps each event in the incoming id list for the persistent event with the same object id and
 * returns those in a new EventList. Ids with no persistent match are skipped. Any PelteRoException
 * from the lookup or the add ends the assembly as a critical error.
 */
package com.peltero.syncengine;

import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.Event;
import com.peltero.datamodel.EventList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKLists;
import com.peltero.repository.Transaction;

import java.util.Iterator;

public class BEEventHandler implements BEClassHandler {

  /**
   * Cached Class key, resolved on first use.
   */
  static Class eventClass; 
  
  public PKList assembleList(
    Transaction trans,
    Session session,
    BELists beLists,
    PKLists assembled,
    PKList eventIds,
    SemanticStack ss)
    throws PelteRoCriticalException {

    PKList persist =
      beLists.getLists("PERSISTENT").getList(eventClass == null ? (eventClass = classForName("com.peltero.datamodel.Event")) : eventClass);

    EventList populated = new EventList();
    for (Iterator i = eventIds.iterator(); i.hasNext();) {
      Event event = (Event) i.next();

      try {
        Event persistEvent = (Event) persist.getObjectById(event.getObjectId());

        // A null lookup result drops the event quietly rather than failing the sync.
        if (persistEvent != null) {
          populated.add(persistEvent);
        }
      } catch (PelteRoException e) {
        throw new PelteRoCriticalException(
          "BEAssembler.assembleEventList : Could not add Event to list.\n",
          e);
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
