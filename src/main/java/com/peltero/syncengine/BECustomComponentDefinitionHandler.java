package com.peltero.syncengine;

import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoIllegalArgumentException;
import com.peltero.central.PelteRoInvalidIdException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.CustomComponentDefinition;
import com.peltero.datamodel.CustomComponentDefinitionList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKLists;
import com.peltero.repository.Transaction;

import java.util.Iterator;

/**
 * For the Custom Defs in the list of IDs, gets the corresponding actual Def from cache
 * and adds it to the output list.
 */
public class BECustomComponentDefinitionHandler implements BEClassHandler {

  /**
   * Filled on first use by the class lookup below.
   */
  static Class customComponentDefinitionClass;

  /* (non-Javadoc)
   * @see com.peltero.syncengine.BEClassHandler#assembleList(com.peltero.repository.Transaction, com.peltero.central.Session, com.peltero.syncengine.BELists, com.peltero.datamodel.PKLists, com.peltero.datamodel.PKList, com.peltero.central.SemanticStack)
   */
  public PKList assembleList(
    Transaction trans,
    Session session,
    BELists beLists,
    PKLists assembled,
    PKList customComponentdefIds,
    SemanticStack ss)
    throws PelteRoCriticalException {

    //Load up the list from cache
    PKList persistList =
      beLists.getLists("PERSISTENT").getList(
        customComponentDefinitionClass == null ? (customComponentDefinitionClass = classForName("com.peltero.datamodel.CustomComponentDefinition")) : customComponentDefinitionClass);

    //make a list of actual defs to be returned
    CustomComponentDefinitionList populated = new CustomComponentDefinitionList();

    //get the defs to be actualized
    for (Iterator i = customComponentdefIds.iterator(); i.hasNext();) {
      // Items in the id list are used only for their object id. The full definition comes from the
      // persistent list.
      CustomComponentDefinition compdef =
        (CustomComponentDefinition) i.next();

      //put the real Def in the list
      try {
        CustomComponentDefinition persistCustomCompDef =
          (CustomComponentDefinition) persistList.getObjectById(
            compdef.getObjectId());

        populated.add(persistCustomCompDef);
      } catch (PelteRoIllegalArgumentException e) {
        // Any single lookup failure ends the whole assembly. No partial list is returned, and both
        // failure types become critical errors.
        throw new PelteRoCriticalException(
          "BEAssembler.assembleCustomComponentDefinition: Could not add CustomComponentDefinition to list. ",
          e);
      } catch (PelteRoInvalidIdException e) {
        throw new PelteRoCriticalException(
          "BEAssembler.assembleCustomComponentDefinition: Could not find CustomComponentDefinition to add to  list. ",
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
