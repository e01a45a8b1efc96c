package com.peltero.syncengine;

import com.peltero.central.PelteRoCriticalException;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.central.Session;
import com.peltero.datamodel.CustomPanelDefinition;
import com.peltero.datamodel.CustomPanelDefinitionList;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PKLists;
import com.peltero.repository.Transaction;

import java.util.Iterator;

/**
 * Replaces each custom panel definition id with the persistent definition that has the same object
 * id. Any PelteRoException from a lookup or an add ends the whole assembly as a critical
 * error.
 */
public class BECustomPanelDefinitionHandler implements BEClassHandler {
  static Class customPanelDefinitionClass;

  /* (non-Javadoc)
   * @see com.peltero.syncengine.BEClassHandler#assembleList(com.peltero.repository.Transaction, com.peltero.central.Session, com.peltero.syncengine.BELists, com.peltero.datamodel.PKLists, com.peltero.datamodel.PKList, com.peltero.central.SemanticStack)
   */
  public PKList assembleList(Transaction trans, Session session, BELists beLists, PKLists assembled, PKList customPaneldefIds, SemanticStack ss) throws PelteRoCriticalException {
    //Load up the list from cache
    PKList persistList = beLists.getLists("PERSISTENT").getList(
        customPanelDefinitionClass == null ? (customPanelDefinitionClass = classForName("com.peltero.datamodel.CustomPanelDefinition")) : customPanelDefinitionClass);
    
    //make a list of actual defs to b returned
    CustomPanelDefinitionList populated = new CustomPanelDefinitionList();
    
    //get the defs to be actualized
    for ( Iterator i = customPaneldefIds.iterator(); i.hasNext(); ){
      CustomPanelDefinition paneldef = ( CustomPanelDefinition ) i.next();
      
      //put the real Def in the list
      try {
        // Only the object id of the incoming item is used. The returned object is the persistent
        // one.
        CustomPanelDefinition persistCustomPanelDef = ( CustomPanelDefinition ) persistList.getObjectById( paneldef.getObjectId() );
         
        populated.add( persistCustomPanelDef );
      }
      catch (PelteRoException e) {
        throw new PelteRoCriticalException( "BEAssembler.assembleCustomPanelDefinition: Could not add CustomPanelDefinition to list. ", e );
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
