/*
 * Turns code set 390 into component definitions: on detail requests the inherited translate walks
 * the code set and calls addCode once per value. Values that share an abbreviated name merge into
 * one definition, which gets one event code per value id.
 */
package com.peltero.wellogic;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.ComponentDefinition;
import com.peltero.datamodel.ComponentDefinitionList;
import com.peltero.datamodel.EventCode;
import com.peltero.datamodel.PKSyncObjectList;
import com.peltero.datamodel.ReferenceDataValue;

public class WellogicComponentDefinitionHandler extends WellogicLabDefinitionHandler {

  /** Constructor.
   *
   * @throws PelteRoException if resources cannot be loaded
   */
  public WellogicComponentDefinitionHandler() throws PelteRoException {
    super("ComponentDefinition", static_ComponentDefinitionListClass == null ? static_ComponentDefinitionListClass = classForName("com.peltero.datamodel.ComponentDefinitionList") : static_ComponentDefinitionListClass, 390);
  }

  static Class static_ComponentDefinitionListClass; // Auto-generated class static variable.

  protected void addCode(PKSyncObjectList syncList, ReferenceDataValue rdv)
          throws PelteRoException {
    ComponentDefinitionList list = (ComponentDefinitionList) syncList;
    String abbrevName = rdv.getAbbrevName();
    // A repeated abbreviated name reuses the first definition, so its id and name come from the
    // first value seen. For example, values 7 and 9 both abbreviated X give one definition with id
    // 7 and event codes 7 and 9.
    ComponentDefinition def = list.getComponentDefinitionByAbbrevName(abbrevName);
    if (def == null) {
      def = new ComponentDefinition();
      def.setId(rdv.getId());
      def.setName(rdv.getName());
      def.setAbbrevName(abbrevName);
      list.add(def);
    }
    def.addEventCode(new EventCode(rdv.getId()));
  }

  // Class loader helper code.
  static Class classForName(String clname) {
    try {
      return Class.forName(clname);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
