package com.peltero.syncengine;

import com.peltero.central.PelteRoException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.IODefinition;
import com.peltero.datamodel.IODefinitionList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKLists;
import com.peltero.persistencemodel.PIODefinitionClient;
import com.peltero.repository.Transaction;
import com.peltero.repositoryobjects.PIODefinition;
import com.peltero.repositoryobjects.PKPersistentObject;

import java.util.Iterator;

/**
 * Syncs IO definitions. The backend definitions plus three fixed ones are merged into the
 * persistent list, persistent entries the backend no longer returns are marked deleted, the
 * changes are persisted, and the backend definitions are returned.
 */
public class BEIODefinitionHandler implements BEClassHandler {

  static Class ioDefinitionClass; 
  
  public PKList assembleList(
    Transaction trans,
    Session session,
    BELists beLists,
    PKLists assembled,
    PKList vitalDefList,
    SemanticStack ss)
    throws PelteRoException {

    // Used only to tell copyFields which fields to copy.
    final PIODefinition pIODef = new PIODefinition();
    IODefinitionList populated = new IODefinitionList();

    // Persistent representation of io definitions
    IODefinitionList persistList =
      (IODefinitionList) beLists.getLists("PERSISTENT").getList(
        ioDefinitionClass == null ? (ioDefinitionClass = classForName("com.peltero.datamodel.IODefinition")) : ioDefinitionClass);

    // This is the shared backend list held in beLists, so the fixed definitions added below stay
    // in it after this call.
    IODefinitionList cernerList =
      (IODefinitionList) beLists.getLists("CERNER").getList(
        ioDefinitionClass == null ? (ioDefinitionClass = classForName("com.peltero.datamodel.IODefinition")) : ioDefinitionClass);

    // new format definitions
    long userId = session.getUser().getId();

    // Ids 1 to 3 and sort orders 1 to 3 belong to these fixed definitions. The sort rule below
    // depends on that.
    IODefinition net = createIODefinition(IODefinition.ID_NET_INTAKE, "Net", "Net", userId, IODefinition.SORTORDER_NET_INTAKE);
    IODefinition intake = createIODefinition(IODefinition.ID_INTAKE, "Intake", "In", userId, IODefinition.SORTORDER_INTAKE);
    IODefinition output = createIODefinition(IODefinition.ID_OUTPUT, "Output", "Out", userId, IODefinition.SORTORDER_OUTPUT);

    // Add the fixed Net, Intake and Output definitions
    cernerList.add(net);
    cernerList.add(intake);
    cernerList.add(output);

    // Now sort through the list of cerner definitions and add/update definitions as necessary
    for (Iterator cernIter = cernerList.iterator(); cernIter.hasNext();) {
      IODefinition cernDef = (IODefinition) cernIter.next();

      // Check whether this definition already exists
      IODefinition persistDef =
        (IODefinition) persistList.getObjectById(cernDef.getId());

      // If the definition doesn't exist yet, create it
      if (persistDef == null) {
        // Only net, intake and output (ids 1-3) keep their sort order; all others get 50
        int sort = 50;
        if (cernDef.getId() <= 3) {
          sort = cernDef.getSortOrder();
        }

        persistDef =
          createIODefinition(
            cernDef.getId(),
            cernDef.getName(),
            cernDef.getAbbrevName(),
            userId,
            sort);

        // Marked changed so that persistChanged writes the new definition.
        persistDef.setChanged(true);
        persistList.add(persistDef);
      }

      // Copy the backend fields onto the persistent definition
      PKPersistentObject.copyFields(cernDef, persistDef, pIODef);

      populated.add(cernDef);
    }

    // Mark as deleted any definitions that exist in the persistent list but weren't returned by Cerner
    for (Iterator persistIter = persistList.iterator();
      persistIter.hasNext();
      ) {
      IODefinition persistDef = (IODefinition) persistIter.next();

      // The fixed three were added to cernerList first, so they are never marked deleted here.
      if (!cernerList.contains(persistDef)) {
        persistDef.setDeleted(true);
        persistDef.setChanged(true);
      }
    }

    // Persist (update) the changes
    PIODefinitionClient client = new PIODefinitionClient();
    client.persistChanged(trans, persistList);

    // Returns the backend objects, not the persistent ones.
    return populated;
  }

  private IODefinition createIODefinition(
    long id,
    String name,
    String abbrevName,
    long userId,
    int sortorder)
    throws PelteRoInvalidIdException {
    IODefinition def = new IODefinition();
    def.setId(id);
    def.setName(name);
    def.setAbbrevName(abbrevName);
    def.setSortOrder(sortorder);
    def.setSyncUserId(userId);
    return def;
  }

  static Class classForName(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
