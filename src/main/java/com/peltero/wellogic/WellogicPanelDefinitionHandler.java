/*
 * Turns each reference value into a panel definition with an empty component definition list. The
 * constructor gives the superclass the data type name, a lazily loaded PanelDefinitionList class
 * and a number.
 */
package com.peltero.wellogic;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.ComponentDefinitionList;
import com.peltero.datamodel.PKSyncObjectList;
import com.peltero.datamodel.PanelDefinition;
import com.peltero.datamodel.ReferenceDataValue;

public class WellogicPanelDefinitionHandler
	extends WellogicLabDefinitionHandler
{
	public WellogicPanelDefinitionHandler()
		throws PelteRoException {
		
		super("PaneDefinition", panelDefinitionListClass == null ?
                                  (panelDefinitionListClass = classForName("com.peltero.datamodel.PanelDefinitionList")) : panelDefinitionListClass, 
                                  440);
	}

    /**
     * Copies only id, name and abbreviated name from rdv; the new definition is added to the list
     * first and gets its empty component list afterwards.
     */
    protected void addCode(
		PKSyncObjectList list, 
		ReferenceDataValue rdv) 
		throws PelteRoException {
		
		PanelDefinition def = new PanelDefinition();
		def.setId(rdv.getId());
		def.setName(rdv.getName());
        def.setAbbrevName(rdv.getAbbrevName());
		list.add(def);
        // add empty component def list
        def.setDefinitionList(new ComponentDefinitionList());
	}

    /**
     * Filled on the first constructor call, so Class.forName runs once for this class.
     */
    static Class panelDefinitionListClass;

    static Class classForName(String className) {

    try {
      return Class.forName(className);
    } catch (java.lang.ClassNotFoundException cnfe) {
      throw new NoClassDefFoundError(cnfe.getMessage());
    }
  }
}
