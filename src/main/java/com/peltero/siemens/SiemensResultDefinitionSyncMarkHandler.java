/*
 * Handler that gives the base handler an empty name, the value 500 and the ResultDefinitionList
 * class, and whose translate leaves the list unchanged.
 */
package com.peltero.siemens;

import com.peltero.backenddatahandler.BackendArgs;
import com.peltero.backenddatahandler.BackendRequest;
import com.peltero.backenddatahandler.BackendResponse;
import com.peltero.backenddatahandler.BackendSession;
import com.peltero.central.PelteRoException;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.ResultDefinitionList;

public class SiemensResultDefinitionSyncMarkHandler extends SiemensHandler {
  public SiemensResultDefinitionSyncMarkHandler() throws PelteRoException {
    super("",500 ,resultDefinitionListClass == null ? resultDefinitionListClass =
                            classForName("com.peltero.datamodel.ResultDefinitionList") : resultDefinitionListClass);
  }
    /**
     * Created empty; nothing in this class adds to it.
     */
    public static final ResultDefinitionList defs = new ResultDefinitionList();

  static Class resultDefinitionListClass;
  /**
   * Adds nothing to list and ignores every argument.
   */
  public void translate(
	  BackendSession bsess, BackendRequest request, BackendResponse response, PKList list,
	  BackendArgs args, Object iterobj ) throws PelteRoException
	  {
     
	  }

  /**
   * Converts ClassNotFoundException into the unchecked NoClassDefFoundError so the lookup can run
   * inside the super call.
   */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
